/*
 * Holds one coprocessor firmware entry as strings: the file name, a dotted version, and two RAM
 * offsets and a flash size as fixed-width hex text.
 */
package com.st.microxplorer.plugins.memorymap.model;

public class M0Version {

	private String firmware;
	private String version;
	private String ram2aOffset;
	private String ram2bOffset;
	private String flashSize;
	
	/**
	 * Needed by Jackson to create entries when reading the JSON file, after which the setters fill
	 * the fields.
	 */
	public M0Version() {
	}
	
	/**
	 * Joins the version parts with dots, so 1, 13 and 2 give 1.13.2, and formats each number as
	 * eight upper-case hex digits after a lower-case 0x, so 126976 gives 0x0001F000.
	 */
	public M0Version(String firmware, String majorVersion, String minorVersion, String subVersion, long ram2aOffset,
			long ram2bOffset, long flashSize) {

		this.firmware = firmware;
		this.version = majorVersion +"."+ minorVersion+"."+subVersion;
		this.ram2aOffset = "0x" + String.format("%08x", ram2aOffset).toUpperCase();
		this.ram2bOffset = "0x" + String.format("%08x", ram2bOffset).toUpperCase();
		this.flashSize = "0x" + String.format("%08x", flashSize).toUpperCase();
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getRam2aOffset() {
		return ram2aOffset;
	}

	public void setRam2aOffset(String ram2aOffset) {
		this.ram2aOffset = ram2aOffset;
	}

	public String getRam2bOffset() {
		return ram2bOffset;
	}

	public void setRam2bOffset(String ram2bOffset) {
		this.ram2bOffset = ram2bOffset;
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getFlashSize() {
		return flashSize;
	}

	public void setFlashSize(String flashSize) {
		this.flashSize = flashSize;
	}
}
