/*
 * Plugin view for the memory map tool. It listens to system property events from construction on,
 * builds its MemoryMapPanel lazily in getUI, and keeps the plugin error flag in step with the
 * panel when the project closes or the MCU memory map changes. getUI must run before
 * activatePlugin, saveConfig or loadConfig, since those use the panel directly. Activation builds
 * the panel view once and then refreshes it. Deactivation asks the memory map service to refresh
 * while a wait cursor is shown, and save and load go straight to the panel.
 */
package com.st.microxplorer.plugins.memorymap;

import com.lowagie.text.Document;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.memorymap.CWBFirmware;
import com.st.microxplorer.mcu.memorymap.IMemoryMapService;
import com.st.microxplorer.mcu.memorymap.MemoryMapService;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.memorymap.gui.MemoryMapPanel;

import java.awt.Component;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.LinkedList;

import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

public class MemoryMapView extends PluginView implements PropertyChangeListener{
	
	static final Logger LOG = Logger.getLogger(MemoryMapView.class.getName());

	protected MemoryMapPanel memoryMapPanel;
	/**
	 * Shared by all instances and read through getMcuColorsManager; it stays null until the first
	 * getUI call copies it from the parent panel.
	 */
	protected static IPluginColorsManager mcuColorsManager;
	protected static IMemoryMapService mService = null;
	
	/**
	 * Registers on the system singleton at construction, so events arrive even before the UI has
	 * been built.
	 */
	public MemoryMapView() {
		isTool=true;
		MxSystem.getMxSystem().addPropertyChangeListener(this);
	}
	
	@Override
	public String getName() {
		// The HTML markup lets the Swing tab label show the name on two lines.
		return "<html>Memory<br>Management&nbsp;</html>";
	}
	
	@Override
	public Component getUI() {
		if(memoryMapPanel == null){
			memoryMapPanel = new MemoryMapPanel();
			mcuColorsManager = parentPanel.getMcuColorsManager();
		}
		return memoryMapPanel;
	}

	@Override
	public void addToToolBar(IPluginToolBar clToolBar) { }

	@Override
	public void addToMenuBar(IPluginMenuBar clMainMenu) { }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events from other sources are ignored, and of the property names only the project close
		// and memory map change events lead to an update.
		if((evt.getSource() instanceof Mcu ) || (evt.getSource() instanceof MxSystem)){
			String eventName = evt.getPropertyName();
			
			switch (eventName){
				
			case "EventMxSystemCloseProject":
			case "EventMcuMemoryMapChange":
				updatePlugin();
			break;
			}
		}
	}	
	
	/**
	 * Sets the error flag when the panel reports a non-empty last error or an invalid region and
	 * clears it otherwise; does nothing before getUI has created the panel.
	 */
	private void updatePlugin() {
		if(memoryMapPanel!=null) {
			
			String lastError = memoryMapPanel.getLastError();
			boolean serviceContainsInvalidRegion =
					memoryMapPanel.serviceContainsInvalidRegion();
			if(lastError.isEmpty()  && ! serviceContainsInvalidRegion) {
				setPluginError(false);
			}else {
				setPluginError(true);
			}
		}
		
	}

	@Override
	public boolean isVisible() {
		// The tool is shown only for an MCU that reports a memory map.
		return MxSystem.getMxMcu().getMemoryMapAvailable();
	}

	@Override
	public void resize() {	}

	@Override
	public Object getSpecificTask(int iTypeTask, Object clParamTask) {
		return null;
	}

	@Override
	public int generatePdfReport(Document document, int chapterNb) {
		return 0;
	}

	@Override
	public boolean generateTextReport(PrintWriter out) {
		return true;
	}
	
	@Override
	public void addToOutputTab(JTabbedPane outputTab) {}

	@Override
	public void skipToError(String error) {}
	
	@Override
	public void activatePlugin() {
		// Captured before any work so that an unmodified project can be marked unmodified again at
		// the end.
		boolean modifiedState = MicroXplorer.getIMainFrame().getMainPanel().isModified();

		if(MxSystem.getMxMcu().getMemoryMapAvailable()) {
			
			// When the memory map is available but activation in the service fails, the method
			// logs and stops without touching the panel.
			if(!MxSystem.getMxMcu().getMemoryMapService().MMTActivated()) {
				LOG.info("MMT activation has failed!");
				return;
			}
			
		}
		/*
		 * Use getMMCreated() as criterium for creating the view so that it s not created every time
		 * plugin is selected. If view is already created, just activate the plugin so the config is 
		 * used (refreshed).
		 */		
		if(!memoryMapPanel.getMMCreated()) {
			
			LinkedList<CWBFirmware> listOfWbFirmwares = MxSystem.getMxMcu().getMemoryMapService().getWBFirmwareDB();
			
			// A non-empty firmware list selects the firmware view, and the method then returns
			// before activate and before the modified flag is restored.
			if(! listOfWbFirmwares.isEmpty()){
				memoryMapPanel.createFwView(listOfWbFirmwares, MxSystem.getMxMcu().getMemoryMapService());
				return;
			}
			
			memoryMapPanel.createView();
		}
		
		memoryMapPanel.activate();
		
		//keep the project unmodified if it was unmodified before activation
		if(!modifiedState) {
			MainPanel lMainPanel = MicroXplorer.getIMainFrame().getMainPanel();
			lMainPanel.resetModified();
		}
		
	}
	
	@Override
	public void deactivatePlugin() {
		// Each main panel step is skipped when there is no main panel, but the service refresh
		// still runs, and the cast requires the service to be a MemoryMapService.
		MainPanel lMainPanel = MicroXplorer.getIMainFrame().getMainPanel();
		if(lMainPanel != null){
			lMainPanel.showOutputTab(false);
		}
		if(lMainPanel != null){
			lMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		((MemoryMapService) MxSystem.getMxMcu().getMemoryMapService()).refreshMMTControlIP();
		if(lMainPanel != null){
			lMainPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		
	}
	
	@Override
	public void exit(){}
	
	@Override
	public void saveConfig(String path) {
		memoryMapPanel.saveConfig(path);
	}

	@Override
	public void loadConfig(String path) {
		memoryMapPanel.loadConfig(path);
	}
	
	public static IPluginColorsManager getMcuColorsManager(){
		return mcuColorsManager;
	}

}
