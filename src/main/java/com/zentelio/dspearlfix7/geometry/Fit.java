package com.zentelio.dspearlfix7.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Finds free positions for a player-sized box among obstacle boxes. */
public final class Fit {

    /** Above this many candidate combinations the search falls back to a fixed grid. */
    private static final long MAX_COMBINATIONS = 200_000L;

    /** Grid spacing used when there are too many candidate combinations. */
    private static final double GRID = 1.0d / 32.0d;

    private Fit() {
    }

    /** The free position closest to the preferred point, or null when none fits. */
    public static Vec closest(Vec point, double pad, double height, List<Box> blockers, Vec preferred) {
        return search(point, pad, height, blockers, preferred, false);
    }

    /** Whether at least one free spot exists around the point. */
    public static boolean exists(Vec from, double pad, double height, List<Box> blockers) {
        return search(from, pad, height, blockers, from, true) != null;
    }

    /**
     * The free collider minimum corner, within pad and height below the point, closest to the
     * target; with any set, the first free one found. Returns null when nothing fits.
     */
    private static Vec search(Vec from, double pad, double height, List<Box> blockers, Vec target, boolean any) {
        // The search space is the collider's minimum corner: the box may sit up to pad lower on x
        // and z and up to height lower on y, so it still contains the point.
        double[] min = {from.x - pad, from.y - height, from.z - pad};
        double[] max = {from.x, from.y, from.z};
        double[] extent = {pad, height, pad};
        double[] aim = {
                clamp(target.x, min[0], max[0]),
                clamp(target.y, min[1], max[1]),
                clamp(target.z, min[2], max[2])
        };
        // Any blocker that does not touch this wider range cannot intersect any candidate box, so
        // it is left out of the fit tests.
        Box range = new Box(from.x - pad, from.y - height, from.z - pad,
                from.x + pad, from.y + height, from.z + pad);
        List<Box> nearby = new ArrayList<>();
        for (Box blocker : blockers) {
            if (blocker.overlaps(range)) {
                nearby.add(blocker);
            }
        }
        if (nearby.isEmpty()) {
            // With no blockers nearby, the clamped target itself is free.
            return new Vec(aim[0], aim[1], aim[2]);
        }

        double[][] axes = new double[3][];
        long combinations = 1;
        for (int axis = 0; axis < 3; axis++) {
            axes[axis] = candidates(axis, min[axis], max[axis], aim[axis], extent[axis], nearby);
            combinations *= axes[axis].length;
        }
        // Candidate counts multiply across axes; for example 60 values on each axis give 216,000
        // combinations, which is over the limit and switches to the 1/32 grid.
        if (combinations > MAX_COMBINATIONS) {
            for (int axis = 0; axis < 3; axis++) {
                axes[axis] = grid(min[axis], max[axis], aim[axis]);
            }
        }

        Vec best = null;
        double bestDistance = Double.MAX_VALUE;
        for (double x : axes[0]) {
            double dx = square(x - aim[0]);
            // Each axis is sorted by distance to the aim, so once the partial squared distance
            // reaches the best found so far, every later value on that axis is worse too.
            if (dx >= bestDistance) {
                break;
            }
            for (double y : axes[1]) {
                double dxy = dx + square(y - aim[1]);
                if (dxy >= bestDistance) {
                    break;
                }
                for (double z : axes[2]) {
                    double distance = dxy + square(z - aim[2]);
                    if (distance >= bestDistance) {
                        break;
                    }
                    if (free(x, y, z, pad, height, nearby)) {
                        best = new Vec(x, y, z);
                        if (any) {
                            return best;
                        }
                        bestDistance = distance;
                    }
                }
            }
        }
        return best;
    }

    private static boolean free(double minX, double minY, double minZ, double pad, double height, List<Box> blockers) {
        double maxX = minX + pad;
        double maxY = minY + height;
        double maxZ = minZ + pad;
        for (Box blocker : blockers) {
            // A 1e-7 tolerance lets boxes that only touch, or that overlap by rounding error,
            // count as free.
            if (minX < blocker.maxX - 1e-7 && maxX > blocker.minX + 1e-7
                    && minY < blocker.maxY - 1e-7 && maxY > blocker.minY + 1e-7
                    && minZ < blocker.maxZ - 1e-7 && maxZ > blocker.minZ + 1e-7) {
                return false;
            }
        }
        return true;
    }

    /** Candidate position of the collider minimum, sorted by distance to the target. */
    private static double[] candidates(int axis, double min, double max, double aim, double extent, List<Box> blockers) {
        double[] values = new double[3 + 2 * blockers.size()];
        int n = 0;
        values[n++] = aim;
        values[n++] = min;
        values[n++] = max;
        for (Box blocker : blockers) {
            // A box placed flush before the blocker has its minimum corner at the blocker's
            // minimum minus the extent; a box placed flush after starts at the blocker's maximum.
            // Only values strictly inside the range are added, because the bounds themselves are
            // already in the list.
            double before = blocker.min(axis) - extent;
            double after = blocker.max(axis);
            if (before > min && before < max) {
                values[n++] = before;
            }
            if (after > min && after < max) {
                values[n++] = after;
            }
        }
        return byDistance(Arrays.copyOf(values, n), aim);
    }

    /** Evenly spaced positions from min to max plus the aim, sorted by distance to the aim. */
    private static double[] grid(double min, double max, double aim) {
        // Rounding up and capping each value at max makes max itself one of the grid points.
        int steps = (int) Math.ceil((max - min) / GRID);
        double[] values = new double[steps + 2];
        for (int i = 0; i <= steps; i++) {
            values[i] = Math.min(max, min + i * GRID);
        }
        values[steps + 1] = aim;
        return byDistance(values, aim);
    }

    private static double[] byDistance(double[] values, double aim) {
        Arrays.sort(values);
        int n = 0;
        for (double value : values) {
            // After the ascending sort, values closer than 1e-9 to the last kept one are treated
            // as duplicates and removed.
            if (n == 0 || value - values[n - 1] > 1e-9d) {
                values[n++] = value;
            }
        }
        Double[] boxed = new Double[n];
        for (int i = 0; i < n; i++) {
            boxed[i] = values[i];
        }
        Arrays.sort(boxed, Comparator.comparingDouble(value -> Math.abs(value - aim)));
        double[] sorted = new double[n];
        for (int i = 0; i < n; i++) {
            sorted[i] = boxed[i];
        }
        return sorted;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private static double square(double value) {
        return value * value;
    }
}
