// Stands in for the host program's memory region: valid while it lies inside the memory that its
// part description gave.
package com.st.microxplorer.mcu.memorymap;

public class MemoryRegion {

	private final String name;
	final long memoryStart;
	final long memorySize;
	long start;
	long size;

	public MemoryRegion(String name, long start, long size) {
		this.name = name;
		this.memoryStart = this.start = start;
		this.memorySize = this.size = size;
	}

	public String getName() {
		return name;
	}

	public long getStart() {
		return start;
	}

	public long getSize() {
		return size;
	}

	public boolean isValid() {
		return start >= memoryStart && size >= 0 && start + size <= memoryStart + memorySize;
	}
}
