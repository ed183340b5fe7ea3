// Stand-in for the server API, no part of the plugin.
package org.bukkit.plugin;

import org.bukkit.event.*;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
    void callEvent(Event event);
}
