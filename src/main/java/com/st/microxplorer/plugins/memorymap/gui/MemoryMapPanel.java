/*
 * Shows the open part's memory regions in an editable table, or first a coprocessor firmware list
 * whose Apply button reserves memory and then switches to the table. Regions are never copied.
 * Each model call re-reads them through MxSystem's current MCU, and every change goes through the
 * memory map service, so a refresh event is all the table needs. Each action clears lastError
 * first, and the red label under either view shows it.
 */
package com.st.microxplorer.plugins.memorymap.gui;

import com.st.microxplorer.mcu.memorymap.CWBFirmware;
import com.st.microxplorer.mcu.memorymap.IMemoryMapService;
import com.st.microxplorer.mcu.memorymap.MemoryRegion;
import com.st.microxplorer.mxsystem.MxSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Panel of the memory management plugin: the coprocessor firmware choice, then the table of the
 * current MCU's memory regions, whose start and size can be edited. The last error shows below.
 */
public class MemoryMapPanel extends JPanel {

	/**
	 * Indices 1 and 2 are the editable start and size; getValueAt reads any index past 2 as Valid.
	 */
	private static final String[] COLUMNS = {"Region", "Start", "Size", "Valid"};

	private final JLabel errorLabel = new JLabel();
	private AbstractTableModel regionsModel;
	private boolean mmCreated = false;
	private String lastError = "";

	public MemoryMapPanel() {
		super(new BorderLayout());
		errorLabel.setForeground(Color.RED);
	}

	/**
	 * Looked up on every call, so the table always shows the part that is open now.
	 */
	private static List<MemoryRegion> regions() {
		return MxSystem.getMxMcu().getMemoryMapService().getRegions();
	}

	/**
	 * Sets the region's start and size from the texts, each decoded as "0x…" or decimal. Text that
	 * is not a number sets the last error and changes nothing.
	 */
	private void setRegion(MemoryRegion region, String start, String size) {
		// Both texts are decoded before the service is called, so a bad size leaves the start
		// unchanged too; " 0x10000 " gives 65536, "010" is read as octal 8, and an empty text
		// throws.
		try {
			long newStart = Long.decode(start.trim());
			long newSize = Long.decode(size.trim());
			MxSystem.getMxMcu().getMemoryMapService().setRegion(region, newStart, newSize);
		} catch (NumberFormatException e) {
			setLastError(region.getName() + ": not a number (" + e.getMessage() + ")");
		}
	}

	public void createView() {
		regionsModel = new AbstractTableModel() {
			@Override
			public int getRowCount() { return regions().size(); }
			@Override
			public int getColumnCount() { return COLUMNS.length; }
			@Override
			public String getColumnName(int column) { return COLUMNS[column]; }
			@Override
			public boolean isCellEditable(int row, int column) { return column == 1 || column == 2; }
			@Override
			public Object getValueAt(int row, int column) {
				MemoryRegion region = regions().get(row);
				switch (column) {
				case 0: return region.getName();
				case 1: return String.format("0x%08X", region.getStart());
				case 2: return String.format("0x%08X", region.getSize());
				default: return region.isValid() ? "yes" : "no";
				}
			}
			@Override
			public void setValueAt(Object value, int row, int column) {
				MemoryRegion region = regions().get(row);
				setLastError("");
				// The column not edited is passed back as its current value in decimal, which
				// decodes unchanged, so only one of start and size moves.
				setRegion(region, column == 1 ? value.toString() : String.valueOf(region.getStart()),
						column == 2 ? value.toString() : String.valueOf(region.getSize()));
				fireTableRowsUpdated(row, row);
			}
		};
		display(new JScrollPane(new JTable(regionsModel)));
		mmCreated = true;
	}

	public void createFwView(LinkedList<CWBFirmware> firmwares, IMemoryMapService service) {
		JList<CWBFirmware> firmwareList = new JList<>(firmwares.toArray(new CWBFirmware[0]));
		JButton apply = new JButton("Apply");
		apply.addActionListener(event -> {
			CWBFirmware firmware = firmwareList.getSelectedValue();
			if(firmware == null) {
				setLastError("Choose a coprocessor firmware first");
				return;
			}
			setLastError("");
			service.applyFirmware(firmware);
			createView();
			activate();
		});
		JPanel fwView = new JPanel(new BorderLayout());
		fwView.add(new JLabel("Coprocessor firmware:"), BorderLayout.NORTH);
		fwView.add(new JScrollPane(firmwareList));
		fwView.add(apply, BorderLayout.SOUTH);
		display(fwView);
	}

	private void display(Component view) {
		removeAll();
		add(view);
		add(errorLabel, BorderLayout.SOUTH);
		revalidate();
		repaint();
	}

	public void activate() {
		// Requires createView to have run, as the model exists only from then; the table then
		// re-reads its row count and every cell.
		regionsModel.fireTableDataChanged();
	}

	public boolean getMMCreated() {
		return mmCreated;
	}

	public String getLastError() {
		return lastError;
	}

	private void setLastError(String error) {
		lastError = error;
		errorLabel.setText(error);
	}

	public boolean serviceContainsInvalidRegion() {
		return regions().stream().anyMatch(region -> !region.isValid());
	}

	/** Writes each region as NAME=start,size. */
	public void saveConfig(String path) {
		// Keyed by region name, so of two regions with one name only the last is kept; SRAM1 at
		// 0x20001000 of size 0x20000 is written SRAM1=0x20001000,0x00020000.
		Properties config = new Properties();
		for(MemoryRegion region : regions()) {
			config.setProperty(region.getName(), String.format("0x%08X,0x%08X", region.getStart(), region.getSize()));
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			config.store(out, "Memory Management");
			setLastError("");
		} catch (IOException e) {
			setLastError("Cannot save " + path + ": " + e.getMessage());
		}
	}

	/** Sets the regions back from a file that saveConfig wrote; a region it lacks stays as it is. */
	public void loadConfig(String path) {
		Properties config = new Properties();
		try (FileInputStream in = new FileInputStream(path)) {
			config.load(in);
			// Cleared once the file is read but before regions are set, so the message of the last
			// region that fails to parse stays.
			setLastError("");
			for(MemoryRegion region : regions()) {
				String value = config.getProperty(region.getName());
				if(value != null) {
					String[] startAndSize = value.split(",");
					// A value without exactly one comma passes an empty size, which fails to
					// decode and leaves the region as it was.
					setRegion(region, startAndSize[0], startAndSize.length == 2 ? startAndSize[1] : "");
				}
			}
		} catch (IOException e) {
			setLastError("Cannot load " + path + ": " + e.getMessage());
		}
	}
}
