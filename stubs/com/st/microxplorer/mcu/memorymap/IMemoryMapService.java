// Stands in for the host program's memory map service interface: what the plugin calls.
package com.st.microxplorer.mcu.memorymap;

import java.util.LinkedList;
import java.util.List;

public interface IMemoryMapService {

	boolean MMTActivated();

	LinkedList<CWBFirmware> getWBFirmwareDB();

	List<MemoryRegion> getRegions();

	void setRegion(MemoryRegion region, long start, long size);

	void applyFirmware(CWBFirmware firmware);
}
