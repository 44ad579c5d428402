/*
 * Checks ParseWBCortexM0FirmwareVersions, which reads coprocessor stack binaries from
 * STM32Cube_FW_WB package folders and appends their versions and memory sizes to the JSON firmware
 * database. The test builds one package with binaries, one without, and a database holding one old
 * entry, then runs the parser twice.
 */
package com.st.microxplorer.plugins.memorymap.model;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParseWBCortexM0FirmwareVersionsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Zeros, then the sizes word, the version word (1.13.0) and the magic word, little-endian. */
	private static byte[] binary(int flash, int ram2a, int ram2b) {
		// Sizes word at offset 16: flash in the low 16 bits, SRAM2a in bits 16 to 23, SRAM2b in
		// bits 24 to 31; the version word holds major 1 in the top byte and minor 13 in the next.
		return ByteBuffer.allocate(32).order(ByteOrder.LITTLE_ENDIAN).putInt(16, ram2b << 24 | ram2a << 16 | flash)
				.putInt(20, 1 << 24 | 13 << 16).putInt(24, 0x23372991).array();
	}

	private List<M0Version> versions(File db) throws IOException {
		return new ObjectMapper().readValue(db, M0Firmwares.class).getCortexM0_firmware_versions();
	}

	@Test
	public void newFirmwaresAreMergedOnce() throws IOException {
		File binaries = new File(folder.getRoot(), "STM32Cube_FW_WB_V1.13.0/Projects/STM32WB_Copro_Wireless_Binaries/STM32WB5x");
		binaries.mkdirs();
		new File(folder.getRoot(), "STM32Cube_FW_WB_V1.12.0").mkdir(); // a package without copro binaries
		Files.write(new File(binaries, "stm32wb1x_BLE_Stack_fw.bin").toPath(), binary(0x20, 10, 20));
		Files.write(new File(binaries, "stm32wb5x_BLE_Stack_full_fw.bin").toPath(), binary(0x20, 10, 20));
		Files.write(new File(binaries, "stm32wb5x_FUS_fw.bin").toPath(), binary(1, 1, 1));
		File db = folder.newFile("STM32WB_CM0.json");
		Files.writeString(db.toPath(), "{\"cortexM0_firmware_versions\":[{\"firmware\":\"old.bin\",\"version\":\"1.0.0\","
				+ "\"ram2aOffset\":\"0x00000000\",\"ram2bOffset\":\"0x00000000\",\"flashSize\":\"0x00000000\"}]}");

		new ParseWBCortexM0FirmwareVersions().run(folder.getRoot().getPath(), db.getPath());
		List<M0Version> versions = versions(db);
		// The old entry stays first, followed by the two stack binaries; the FUS binary adds
		// nothing and the package without binaries is passed over.
		assertEquals(3, versions.size());
		assertEquals("old.bin", versions.get(0).getFirmware());
		for(M0Version version : versions.subList(1, 3)) {
			assertEquals("1.13.0", version.getVersion());
			// The expected sizes imply units: RAM counts 10 and 20 become 10 and 20 KiB (0x2800,
			// 0x5000), and flash 0x20 becomes 0x20 times 4 KiB for wb5x but times 2 KiB for wb1x.
			assertEquals("0x00002800", version.getRam2aOffset());
			assertEquals("0x00005000", version.getRam2bOffset());
			assertEquals(version.getFirmware().contains("wb1") ? "0x00010000" : "0x00020000", version.getFlashSize());
		}

		new ParseWBCortexM0FirmwareVersions().run(folder.getRoot().getPath(), db.getPath());
		// A second run finds the same binaries already listed and adds none.
		assertEquals(3, versions(db).size());
	}
}
