// Stand-in for the server API, no part of the plugin.
package org.bukkit.entity;

public interface Item extends Entity {
}
