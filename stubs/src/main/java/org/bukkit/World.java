// Stand-in for the server API, no part of the plugin.
package org.bukkit;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Location getSpawnLocation();
    int getMaxHeight();
    int getMinHeight();
    boolean isChunkLoaded(int chunkX, int chunkZ);
    Block getBlockAt(int x, int y, int z);
    Item dropItem(Location location, ItemStack item);
}
