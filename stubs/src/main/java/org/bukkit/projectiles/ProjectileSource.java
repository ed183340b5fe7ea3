// Stand-in for the server API, no part of the plugin.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
