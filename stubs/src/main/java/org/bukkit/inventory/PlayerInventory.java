// Stand-in for the server API, no part of the plugin.
package org.bukkit.inventory;

import java.util.HashMap;

public interface PlayerInventory {
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
}
