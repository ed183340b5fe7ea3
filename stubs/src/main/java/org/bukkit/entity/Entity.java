// Stand-in for the server API, no part of the plugin.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.util.BoundingBox;

public interface Entity {
    UUID getUniqueId();
    World getWorld();
    Location getLocation();
    boolean isValid();
    boolean isDead();
    BoundingBox getBoundingBox();
}
