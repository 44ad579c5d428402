// Stands in for the host program's coprocessor firmware entry, one of the firmware database
// (sizes as hex text).
package com.st.microxplorer.mcu.memorymap;

public class CWBFirmware {

	public String firmware;
	public String version;
	public String ram2aOffset;
	public String ram2bOffset;
	public String flashSize;

	@Override
	public String toString() {
		return firmware + " " + version;
	}
}
