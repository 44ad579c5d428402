// Stands in for the host program's system object: the part the host opened and the project events.
package com.st.microxplorer.mxsystem;

import com.st.microxplorer.mcu.Mcu;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class MxSystem {

	private static final MxSystem MX_SYSTEM = new MxSystem();
	private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);
	private Mcu mcu;

	public static MxSystem getMxSystem() {
		return MX_SYSTEM;
	}

	public static Mcu getMxMcu() {
		return MX_SYSTEM.mcu;
	}

	public void openProject(Mcu mcu) {
		this.mcu = mcu;
	}

	public void closeProject() {
		firePropertyChange(new PropertyChangeEvent(this, "EventMxSystemCloseProject", null, null));
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		listeners.addPropertyChangeListener(listener);
	}

	public void firePropertyChange(PropertyChangeEvent event) {
		listeners.firePropertyChange(event);
	}
}
