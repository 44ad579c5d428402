// Stands in for the host program's IPluginMenuBar: the plugin only passes it around.
package com.st.microxplorer.plugin;

public interface IPluginMenuBar {
}
