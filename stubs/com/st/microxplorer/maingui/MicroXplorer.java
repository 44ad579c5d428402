// Stands in for the host program: its main frame and database folder, and an example start that
// opens a part and drives the Memory Management plugin as the host does.
package com.st.microxplorer.maingui;

import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugins.memorymap.MemoryMapView;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;

public class MicroXplorer {

	private static final MicroXplorer MAIN_FRAME = new MicroXplorer();
	private final MainPanel mainPanel = new MainPanel();

	public static MicroXplorer getIMainFrame() {
		return MAIN_FRAME;
	}

	public MainPanel getMainPanel() {
		return mainPanel;
	}

	/** The folder named by the system property mx.db, else stubs/db/ of the checkout. */
	public static String getDataBaseInstallationPath() {
		String path = System.getProperty("mx.db", "stubs/db");
		return path.endsWith("/") ? path : path + "/";
	}

	/** Arguments: the part description (.properties) and the project's configuration file. */
	public static void main(String[] args) throws IOException {
		Mcu mcu = new Mcu(args[0]);
		String configFile = args[1];
		MxSystem.getMxSystem().openProject(mcu);
		MainPanel mainPanel = getIMainFrame().getMainPanel();
		JTabbedPane tabs = new JTabbedPane();
		mainPanel.add(tabs);
		JMenu project = new JMenu("Project");
		MemoryMapView view = new MemoryMapView();
		if (view.isVisible()) {
			tabs.addTab(view.getName(), view.getUI());
			MxSystem.getMxSystem().addPropertyChangeListener(
					event -> tabs.setTitleAt(0, view.isPluginError() ? "Memory Management: ERROR" : view.getName()));
			if (new File(configFile).exists()) {
				view.loadConfig(configFile);
			}
			view.activatePlugin();
			project.add("Save").addActionListener(event -> view.saveConfig(configFile));
		}
		project.add("Close project").addActionListener(event -> MxSystem.getMxSystem().closeProject());
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(project);
		JFrame frame = new JFrame(mcu.getName() + " - host stand-in");
		frame.setJMenuBar(menuBar);
		frame.add(mainPanel);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				view.deactivatePlugin();
			}
		});
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setSize(800, 500);
		frame.setVisible(true);
	}
}
