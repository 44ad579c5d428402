// Stands in for the host program's IPluginColorsManager: the plugin only passes it around.
package com.st.microxplorer.plugin;

public interface IPluginColorsManager {
}
