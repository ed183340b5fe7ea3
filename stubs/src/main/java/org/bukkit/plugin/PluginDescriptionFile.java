// Stand-in for the server API, no part of the plugin.
package org.bukkit.plugin;

public final class PluginDescriptionFile {
    private final String version, main;

    public PluginDescriptionFile(String version, String main) {
        this.version = version;
        this.main = main;
    }

    public String getVersion() { return version; }
    public String getMain() { return main; }
}
