// Stand-in for the server API, no part of the plugin.
package org.bukkit;

public enum Material {
    AIR(false), STONE(true), STONE_SLAB(true), OAK_FENCE(true), ENDER_PEARL(false);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() { return solid; }
}
