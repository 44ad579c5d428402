// Stands in for the host program's memory map service: the part's regions, their change events,
// the STM32WB coprocessor firmware database and the memory a firmware reserves.
package com.st.microxplorer.mcu.memorymap;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class MemoryMapService implements IMemoryMapService {

	static final Logger LOG = Logger.getLogger(MemoryMapService.class.getName());

	private final Mcu mcu;
	private final List<MemoryRegion> regions;

	public MemoryMapService(Mcu mcu, List<MemoryRegion> regions) {
		this.mcu = mcu;
		this.regions = regions;
	}

	@Override
	public boolean MMTActivated() {
		return !regions.isEmpty();
	}

	@Override
	public List<MemoryRegion> getRegions() {
		return regions;
	}

	@Override
	public void setRegion(MemoryRegion region, long start, long size) {
		region.start = start;
		region.size = size;
		MicroXplorer.getIMainFrame().getMainPanel().setModified();
		MxSystem.getMxSystem().firePropertyChange(new PropertyChangeEvent(mcu, "EventMcuMemoryMapChange", null, null));
	}

	@Override
	public LinkedList<CWBFirmware> getWBFirmwareDB() {
		if (mcu.getName().startsWith("STM32WB")) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				return mapper.convertValue(mapper.readTree(new File(MicroXplorer.getDataBaseInstallationPath()
						+ "mcu/memory/firmwares_db/STM32WB_CM0.json")).get("cortexM0_firmware_versions"),
						new TypeReference<LinkedList<CWBFirmware>>() {});
			} catch (IOException e) {
				LOG.error(e);
			}
		}
		return new LinkedList<>();
	}

	/** Reserves the firmware's memory for the coprocessor: the end of FLASH, SRAM2a and SRAM2b. */
	@Override
	public void applyFirmware(CWBFirmware firmware) {
		for (MemoryRegion region : regions) {
			switch (region.getName()) {
			case "FLASH":
				setRegion(region, region.start, region.memorySize - Long.decode(firmware.flashSize));
				break;
			case "SRAM2a":
				setRegion(region, region.start, Long.decode(firmware.ram2aOffset));
				break;
			case "SRAM2b":
				setRegion(region, region.start, Long.decode(firmware.ram2bOffset));
				break;
			}
		}
	}

	/** Hands the regions on to the MMT control IP, here the log. */
	public void refreshMMTControlIP() {
		for (MemoryRegion region : regions) {
			LOG.info(String.format("MMT control IP: %s at 0x%08X, 0x%08X bytes", region.getName(), region.start, region.size));
		}
	}
}
