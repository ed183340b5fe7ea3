// Stand-in for the server API, no part of the plugin.
package org.bukkit.configuration;

import java.util.*;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);
    boolean contains(String path);
    boolean isConfigurationSection(String path);
    ConfigurationSection getConfigurationSection(String path);
    String getString(String path);
    String getString(String path, String def);
    boolean getBoolean(String path, boolean def);
    double getDouble(String path, double def);
    List<String> getStringList(String path);
    void set(String path, Object value);
}
