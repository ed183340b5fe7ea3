// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.util.*;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.*;

public final class StandInWorld implements World {
    private final StandInServer server;
    private final String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();

    StandInWorld(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public void set(int x, int y, int z, Material material) {
        if (material == Material.AIR) blocks.remove(List.of(x, y, z));
        else blocks.put(List.of(x, y, z), material);
    }

    @Override public String getName() { return name; }
    @Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    @Override public int getMaxHeight() { return 320; }
    @Override public int getMinHeight() { return -64; }
    /**
     * Every chunk counts as loaded in this stub, unlike Bukkit, which reports whether it is
     * actually loaded.
     */
    @Override public boolean isChunkLoaded(int chunkX, int chunkZ) { return true; }
    @Override public Block getBlockAt(int x, int y, int z) { return new View(x, y, z); }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        // The ItemStack argument is ignored here, whereas Bukkit drops an entity holding that
        // item.
        Body.Dropped dropped = new Body.Dropped(server, location);
        server.track(dropped);
        return dropped;
    }

    // A material's box relative to its block, or null for none: its collision shape, or its outline.
    private static BoundingBox box(Material type, boolean outline) {
        if (type == Material.STONE_SLAB) return new BoundingBox(0, 0, 0, 1, 0.5, 1);
        if (type == Material.OAK_FENCE) return new BoundingBox(0.375, 0, 0.375, 0.625, outline ? 1 : 1.5, 0.625);
        return type.isSolid() ? new BoundingBox(0, 0, 0, 1, 1, 1) : null;
    }

    private final class View implements Block {
        private final int x, y, z;

        View(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
        @Override public int getZ() { return z; }
        @Override public Material getType() { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }
        @Override public boolean isEmpty() { return getType() == Material.AIR; }
        /**
         * Only air is passable here; Bukkit also counts blocks without collision, such as flowers,
         * as passable.
         */
        @Override public boolean isPassable() { return getType() == Material.AIR; }

        @Override
        public VoxelShape getCollisionShape() {
            BoundingBox box = box(getType(), false);
            return () -> box == null ? List.of() : List.of(box);
        }

        @Override
        public BoundingBox getBoundingBox() {
            BoundingBox b = box(getType(), true);
            return b == null ? new BoundingBox(x, y, z, x, y, z)
                    : new BoundingBox(x + b.getMinX(), y + b.getMinY(), z + b.getMinZ(), x + b.getMaxX(), y + b.getMaxY(), z + b.getMaxZ());
        }
    }
}
