package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.geometry.Box;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caching view of block shapes read through {@link Blocks}. Each block position is read at most
 * once per instance.
 */
public final class Space {

    /** Source of the block shapes. */
    public interface Blocks {
        /** Adds the solid shape(s) of the block at these co-ordinates to {@code into}. */
        void collect(int x, int y, int z, List<Box> into);
    }

    private final Blocks blocks;
    private final Map<Long, List<Box>> cache = new HashMap<>();

    public Space(Blocks blocks) {
        this.blocks = blocks;
    }

    /** Every block shape that overlaps the given region, also checking one block below it. */
    public List<Box> obstacles(Box region) {
        List<Box> out = new ArrayList<>();
        int x0 = floor(region.minX);
        int x1 = floor(region.maxX);
        // Starts one block lower so a shape that reaches above its own block, such as a fence, is
        // still found.
        int y0 = floor(region.minY) - 1;
        int y1 = floor(region.maxY);
        int z0 = floor(region.minZ);
        int z1 = floor(region.maxZ);
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                // y is the innermost loop, so each column is read bottom to top before moving on.
                for (int y = y0; y <= y1; y++) {
                    for (Box box : shapes(x, y, z)) {
                        if (box.overlaps(region)) {
                            out.add(box);
                        }
                    }
                }
            }
        }
        return out;
    }

    private List<Box> shapes(int x, int y, int z) {
        // packs x (26 bits), z (26 bits) and y (12 bits) into one key
        long key = ((long) (x & 0x3ffffff) << 38) | ((long) (z & 0x3ffffff) << 12) | (y & 0xfff);
        List<Box> shapes = cache.get(key);
        if (shapes == null) {
            List<Box> read = new ArrayList<>(2);
            blocks.collect(x, y, z, read);
            // Empty results share one immutable list, and the cached list is returned as is, so
            // callers must not modify what obstacles() collects from.
            shapes = read.isEmpty() ? Collections.emptyList() : read;
            cache.put(key, shapes);
        }
        return shapes;
    }

    /**
     * Rounds towards negative infinity, unlike the cast: -0.5 casts to 0 and becomes -1, while 2.5
     * stays 2.
     */
    private static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }
}
