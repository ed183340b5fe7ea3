// Stand-in for the server API, no part of the plugin.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
