package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.compat.Shapes;
import com.zentelio.dspearlfix7.geometry.Box;

import java.lang.reflect.Method;
import java.util.List;

import org.bukkit.World;
import org.bukkit.block.Block;

/**
 * {@link Space.Blocks} that reads the live block state of a world. Where the server has no
 * {@code World.getMinHeight()}, the minimum build height is taken as zero.
 */
final class WorldBlocks implements Space.Blocks {

    /**
     * Looked up once per class load; null when the running server has no such method.
     */
    private static final Method MIN_HEIGHT = minHeight();

    private final World world;
    private final Shapes shapes;
    private final int minY;
    private final int maxY;

    WorldBlocks(World world, Shapes shapes) {
        this.world = world;
        this.shapes = shapes;
        this.minY = minY(world);
        this.maxY = world.getMaxHeight();
    }

    @Override
    public void collect(int x, int y, int z, List<Box> into) {
        // minY is inclusive and maxY exclusive, so y == maxY is treated as open.
        if (y < minY || y >= maxY) {
            return; // thin air above or below the build range: open
        }
        // never touch an unloaded chunk: calling getBlockAt() on one would load it
        if (!world.isChunkLoaded(x >> 4, z >> 4)) {
            // An unloaded block is reported as a full cube so nothing can pass through it.
            into.add(new Box(x, y, z, x + 1, y + 1, z + 1)); // assume solid
            return;
        }
        Block block = world.getBlockAt(x, y, z);
        // Air adds nothing, so shapes.collect() only sees non-empty blocks.
        if (block.isEmpty()) {
            return;
        }
        shapes.collect(block, into);
    }

    private static Method minHeight() {
        try {
            return World.class.getMethod("getMinHeight");
        } catch (NoSuchMethodException e) {
            return null; // no getMinHeight: the minimum build height is 0
        }
    }

    private static int minY(World world) {
        if (MIN_HEIGHT == null) {
            return 0;
        }
        try {
            // Any failure of the reflective call falls back to 0, the same as a server without the
            // method.
            return (Integer) MIN_HEIGHT.invoke(world);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }
}
