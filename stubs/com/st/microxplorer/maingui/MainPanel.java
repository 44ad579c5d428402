// Stands in for the host program's main panel: the project's modified flag, the output tab and the
// colors manager handed to plugins.
package com.st.microxplorer.maingui;

import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MainPanel extends JPanel {

	private final JTextArea outputTab = new JTextArea("Output", 3, 60);
	private final IPluginColorsManager mcuColorsManager = new IPluginColorsManager() {};
	private boolean modified;

	public MainPanel() {
		super(new BorderLayout());
		add(outputTab, BorderLayout.SOUTH);
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified() {
		modified = true;
	}

	public void resetModified() {
		modified = false;
	}

	public void showOutputTab(boolean show) {
		outputTab.setVisible(show);
	}

	public IPluginColorsManager getMcuColorsManager() {
		return mcuColorsManager;
	}
}
