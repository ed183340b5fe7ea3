// Stand-in for the server API, no part of the plugin.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.util.*;

public interface Block {
    int getX();
    int getY();
    int getZ();
    Material getType();
    boolean isEmpty();
    boolean isPassable();
    BoundingBox getBoundingBox();
    VoxelShape getCollisionShape();
}
