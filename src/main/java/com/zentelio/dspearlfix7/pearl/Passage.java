package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.geometry.Box;
import com.zentelio.dspearlfix7.geometry.Fit;
import com.zentelio.dspearlfix7.geometry.Vec;

import java.util.List;

/**
 * Follows a pearl's path and finds where it went through a gap too small for a player.
 */
public final class Passage {
    /** Width of a player. */
    public static final double WIDTH = 0.6;

    /** Distance between the points tested along each step of the pearl. */
    static final double STEP = 1.0 / 32;

    /** How far above the player's height obstacles are gathered, for shapes taller than a block. */
    static final double OVERHANG = 0.500001;

    private final double width;
    private final double height;

    private boolean squeezed;
    private Vec squeezeStart;
    private Vec gap;

    public Passage(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Tests the path from one position of the pearl to the next: remembers where it first got squeezed,
     * and takes that as a gap once there is room again.
     *
     * @param space the obstacles of this world
     * @param from the position before the movement
     * @param to the position after the movement
     */
    public void advance(Space space, Vec from, Vec to) {
        double length = from.distance(to);
        // No movement: nothing to test, and the squeeze state stays as it is.
        if (length < 1e-6) {
            return;
        }

        // Grown by the player's size, plus OVERHANG above, so that shapes reaching over their own
        // block are gathered too.
        Box region = Box.spanning(from, to).grow(width, height + OVERHANG, width);
        List<Box> obstacles = space.obstacles(region);

        // Nothing near the path: there is room everywhere.
        if (obstacles.isEmpty()) {
            fits();
            return;
        }

        // At least one step. For example, a 1-block move tests 32 points 1/32 apart, the last one
        // exactly at to.
        int steps = Math.max(1, (int) Math.ceil(length / STEP));

        for (int i = 1; i <= steps; i++) {
            Vec point = from.lerp(to, (double) i / steps);

            if (room(point, obstacles)) {
                fits();
            } else if (!squeezed) {
                squeezed = true;
                squeezeStart = point;
            }
        }
    }

    /**
     * Room for the player at these feet, or on top of a shape taller than a block that the feet are
     * already inside.
     */
    private boolean room(Vec point, List<Box> obstacles) {
        if (Fit.exists(point, width, height, obstacles)) {
            return true;
        }

        double top = overhangTop(point, obstacles);
        // Otherwise, try standing on top of the tallest such shape.
        return !Double.isNaN(top) && Fit.exists(new Vec(point.x, top, point.z), width, height, obstacles);
    }

    /** The highest top of the taller-than-a-block shapes that the feet are inside, or NaN. */
    private double overhangTop(Vec p, List<Box> obstacles) {
        double top = Double.NaN;

        for (Box b : obstacles) {
            // Only shapes that reach above their own block.
            double blockTop = Math.floor(b.minY + 1e-9) + 1;
            if (b.maxY <= blockTop + 1e-9) {
                continue;
            }

            // The feet are in the part above the block, and the shape overlaps the player horizontally.
            if (p.y < blockTop || p.y >= b.maxY) {
                continue;
            }
            if (b.maxX <= p.x - width || b.minX >= p.x + width
                    || b.maxZ <= p.z - width || b.minZ >= p.z + width) {
                continue;
            }

            top = Double.isNaN(top) ? b.maxY : Math.max(top, b.maxY);
        }

        return top;
    }

    private void fits() {
        if (squeezed && gap == null) {
            // Only the first gap is recorded; later ones never replace it until reset.
            gap = squeezeStart;
        }
        squeezed = false;
    }

    public Vec gap() {
        return gap;
    }

    public boolean squeezed() {
        return squeezed;
    }

    public void reset() {
        squeezed = false;
        squeezeStart = null;
        gap = null;
    }
}
