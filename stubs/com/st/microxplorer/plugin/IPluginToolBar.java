// Stands in for the host program's IPluginToolBar: the plugin only passes it around.
package com.st.microxplorer.plugin;

public interface IPluginToolBar {
}
