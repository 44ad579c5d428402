// Stands in for the host program's plugin base class: the members MemoryMapView uses.
package com.st.microxplorer.plugin;

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;

import java.awt.Component;
import java.io.PrintWriter;

import javax.swing.JTabbedPane;

public abstract class PluginView {

	protected boolean isTool;
	protected MainPanel parentPanel = MicroXplorer.getIMainFrame().getMainPanel();
	private boolean pluginError;

	public void setPluginError(boolean pluginError) {
		this.pluginError = pluginError;
	}

	/** Read by the host to show the plugin's error flag. */
	public boolean isPluginError() {
		return pluginError;
	}

	public abstract String getName();
	public abstract Component getUI();
	public abstract void addToToolBar(IPluginToolBar clToolBar);
	public abstract void addToMenuBar(IPluginMenuBar clMainMenu);
	public abstract boolean isVisible();
	public abstract void resize();
	public abstract Object getSpecificTask(int iTypeTask, Object clParamTask);
	public abstract int generatePdfReport(Document document, int chapterNb);
	public abstract boolean generateTextReport(PrintWriter out);
	public abstract void addToOutputTab(JTabbedPane outputTab);
	public abstract void skipToError(String error);
	public abstract void activatePlugin();
	public abstract void deactivatePlugin();
	public abstract void exit();
	public abstract void saveConfig(String path);
	public abstract void loadConfig(String path);
}
