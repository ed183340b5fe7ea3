// Stand-in for the server API, no part of the plugin.
package org.bukkit;

public enum GameMode {
    /**
     * Only two modes; Bukkit's enum also has ADVENTURE and SPECTATOR.
     */
    SURVIVAL, CREATIVE
}
