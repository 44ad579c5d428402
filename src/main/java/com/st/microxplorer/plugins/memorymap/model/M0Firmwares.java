/*
 * Top-level object mapped to and from the firmware JSON file, holding the entry list under the key
 * Jackson derives from its getter, cortexM0_firmware_versions.
 */
package com.st.microxplorer.plugins.memorymap.model;

import java.util.ArrayList;
import java.util.List;

public class M0Firmwares {

	private List<M0Version> cortexM0_firmware_versions;

	public M0Firmwares() {

		cortexM0_firmware_versions = new ArrayList<M0Version>();
	}

	public void addVersion(M0Version version) {
		this.getCortexM0_firmware_versions().add(version);
		
	}

	public List<M0Version> getCortexM0_firmware_versions() {
		return cortexM0_firmware_versions;
	}
	/**
	 * Replaces the list reference rather than copying its entries.
	 */
	public void setCortexM0_firmware_versions(List<M0Version> cortexM0FirmwareVersions) {
		cortexM0_firmware_versions = cortexM0FirmwareVersions;
		
	}
}
