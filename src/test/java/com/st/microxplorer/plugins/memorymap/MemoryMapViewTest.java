package com.st.microxplorer.plugins.memorymap;

import static org.junit.Assert.*;

import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MemoryMapViewTest {

	/**
	 * Mcu sorts regions by start, so FLASH is row 0 and SRAM1, with room for 0x20000 bytes from
	 * 0x20000000, is row 1.
	 */
	static final String PART = "name=STM32L4\nmemoryMapAvailable=true\nFLASH=0x08000000,0x100000\nSRAM1=0x20000000,0x20000\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MainPanel mainPanel = MicroXplorer.getIMainFrame().getMainPanel();

	/** Opens the part as the host does and builds the plugin's UI. */
	private MemoryMapView open(String description) throws IOException {
		File part = folder.newFile();
		Files.writeString(part.toPath(), description);
		MxSystem.getMxSystem().openProject(new Mcu(part.getPath()));
		MemoryMapView view = new MemoryMapView();
		view.getUI();
		return view;
	}

	/**
	 * Depth first, returning the first component whose class is exactly the given one, so
	 * subclasses never match; null when there is none, which the firmware test uses to see that no
	 * table exists yet.
	 */
	private static <T> T find(Component component, Class<T> type) {
		if(component.getClass() == type) {
			return type.cast(component);
		}
		if(component instanceof Container) {
			for(Component child : ((Container) component).getComponents()) {
				T found = find(child, type);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void activationShowsRegionsAndEditsKeepErrorFlagInStep() throws IOException {
		MemoryMapView view = open(PART);
		assertTrue(view.isVisible());
		mainPanel.resetModified();
		view.activatePlugin();
		assertFalse(mainPanel.isModified());
		JTable table = find(view.getUI(), JTable.class);
		assertEquals(2, table.getRowCount());
		assertEquals("0x20000000", table.getValueAt(1, 1));

		// 0x20000000 + 0x30000 ends past SRAM1's end at 0x20020000, so the region turns invalid
		// and the view's error flag follows; 0x10000 fits again and clears it.
		table.setValueAt("0x30000", 1, 2);
		assertTrue(view.isPluginError());
		assertEquals("no", table.getValueAt(1, 3));
		table.setValueAt("0x10000", 1, 2);
		assertFalse(view.isPluginError());

		// A text that is not a number records a message and keeps the old start.
		table.setValueAt("big", 1, 1);
		assertNotEquals("", view.memoryMapPanel.getLastError());
		assertEquals("0x20000000", table.getValueAt(1, 1));
		MxSystem.getMxSystem().closeProject();
		assertTrue(view.isPluginError());
	}

	@Test
	public void failedActivationCreatesNoView() throws IOException {
		// With no region lines Mcu builds an empty list, so nothing is created and the panel stays
		// empty; without memoryMapAvailable the view is not even visible.
		MemoryMapView view = open("name=STM32L4\nmemoryMapAvailable=true\n");
		view.activatePlugin();
		assertFalse(view.memoryMapPanel.getMMCreated());
		assertEquals(0, view.memoryMapPanel.getComponentCount());
		assertFalse(open("name=STM32L4\n").isVisible());
	}

	@Test
	public void firmwareChoiceReservesCoprocessorMemory() throws IOException {
		File db = folder.newFolder();
		File firmwares = new File(db, "mcu/memory/firmwares_db/STM32WB_CM0.json");
		firmwares.getParentFile().mkdirs();
		Files.writeString(firmwares.toPath(), "{\"cortexM0_firmware_versions\":[{\"firmware\":\"stm32wb5x_BLE_Stack_fw.bin\","
				+ "\"version\":\"1.13.0\",\"ram2aOffset\":\"0x00002000\",\"ram2bOffset\":\"0x00004000\",\"flashSize\":\"0x00020000\"}]}");
		// Points the database folder at the temporary one; cleared in finally so other tests use
		// the default path.
		System.setProperty("mx.db", db.getPath());
		try {
			MemoryMapView view = open("name=STM32WB55RG\nmemoryMapAvailable=true\nFLASH=0x08000000,0x100000\n"
					+ "SRAM2a=0x20030000,0x8000\nSRAM2b=0x20038000,0x8000\n");
			view.activatePlugin();
			assertNull(find(view.getUI(), JTable.class));
			JButton apply = find(view.getUI(), JButton.class);
			apply.doClick();
			assertNotEquals("", view.memoryMapPanel.getLastError());

			find(view.getUI(), JList.class).setSelectedIndex(0);
			apply.doClick();
			JTable table = find(view.getUI(), JTable.class);
			// Rows by start are FLASH, SRAM2a, SRAM2b; FLASH keeps 0x100000 - 0x20000 = 0xE0000
			// and the SRAM2 sizes become the firmware's offsets.
			assertEquals("0x000E0000", table.getValueAt(0, 2));
			assertEquals("0x00002000", table.getValueAt(1, 2));
			assertEquals("0x00004000", table.getValueAt(2, 2));
		} finally {
			System.clearProperty("mx.db");
		}
	}

	@Test
	public void savedConfigurationLoadsBackOnAFreshPart() throws IOException {
		MemoryMapView view = open(PART);
		view.activatePlugin();
		// Moves SRAM1 up by 0x1000; the new start is set and saved even though the region now runs
		// past its memory.
		find(view.getUI(), JTable.class).setValueAt("0x20001000", 1, 1);
		File config = new File(folder.getRoot(), "memory.properties");
		view.saveConfig(config.getPath());

		// A second open builds new regions from the description, so only loadConfig can bring the
		// moved start back.
		MemoryMapView fresh = open(PART);
		fresh.loadConfig(config.getPath());
		assertEquals("", fresh.memoryMapPanel.getLastError());
		assertEquals(0x20001000L, MxSystem.getMxMcu().getMemoryMapService().getRegions().get(1).getStart());

		fresh.loadConfig(config.getPath() + ".missing");
		assertNotEquals("", fresh.memoryMapPanel.getLastError());
		Files.writeString(config.toPath(), "SRAM1=0x20000000\n");
		fresh.loadConfig(config.getPath());
		assertNotEquals("", fresh.memoryMapPanel.getLastError());
	}

	@Test
	public void deactivationHidesOutputTabAndRestoresCursor() throws IOException {
		MemoryMapView view = open(PART);
		mainPanel.showOutputTab(true);
		view.deactivatePlugin();
		assertFalse(mainPanel.getComponent(0).isVisible());
		assertEquals(Cursor.DEFAULT_CURSOR, mainPanel.getCursor().getType());
	}
}
