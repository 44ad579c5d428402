// Stands in for the host program's MCU: a part read from a .properties description holding its
// name, whether its memory map is available, and one line NAME=start,size (hex) per memory region.
package com.st.microxplorer.mcu;

import com.st.microxplorer.mcu.memorymap.IMemoryMapService;
import com.st.microxplorer.mcu.memorymap.MemoryMapService;
import com.st.microxplorer.mcu.memorymap.MemoryRegion;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

public class Mcu {

	private final Properties description = new Properties();
	private final MemoryMapService memoryMapService;

	public Mcu(String descriptionPath) throws IOException {
		try (FileInputStream in = new FileInputStream(descriptionPath)) {
			description.load(in);
		}
		List<MemoryRegion> regions = new ArrayList<>();
		for (String name : description.stringPropertyNames()) {
			String[] startAndSize = description.getProperty(name).split(",");
			if (startAndSize.length == 2) {
				regions.add(new MemoryRegion(name, Long.decode(startAndSize[0].trim()), Long.decode(startAndSize[1].trim())));
			}
		}
		regions.sort(Comparator.comparingLong(MemoryRegion::getStart));
		memoryMapService = new MemoryMapService(this, regions);
	}

	public String getName() {
		return description.getProperty("name", "");
	}

	public boolean getMemoryMapAvailable() {
		return Boolean.parseBoolean(description.getProperty("memoryMapAvailable"));
	}

	public IMemoryMapService getMemoryMapService() {
		return memoryMapService;
	}
}
