// Stand-in for the server API, no part of the plugin.
package org.bukkit.util;

import java.util.Collection;

public interface VoxelShape {
    Collection<BoundingBox> getBoundingBoxes();
}
