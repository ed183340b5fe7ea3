// Stand-in for the server API, no part of the plugin.
package org.bukkit.plugin;

public interface Plugin {
    boolean isEnabled();
}
