package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.geometry.Box;
import com.zentelio.dspearlfix7.geometry.Fit;
import com.zentelio.dspearlfix7.geometry.Vec;

import java.util.List;

/**
 * Finds where to put a pearl's rider when the spot where it landed has no room, by walking back along
 * the pearl's path.
 */
public final class Landing {
    /** How far back along the path, from where the pearl landed, to look for room for the player. */
    static final double BACKTRACK = 1.5;

    /** Distance between the points tested along the path. */
    static final double STEP = 0.1;

    private Landing() {
    }

    /**
     * Finds, along the flight, the place to put the player: usually where the pearl landed, and if
     * there is no room there, a bit further back along the path.
     *
     * @param space the world's space at the moment of the teleport
     * @param destination where the teleport puts the player's feet
     * @param path the pearl's most recent positions, most recent first
     * @return a position with room for the player, or {@code null} if no room was found in the last
     *     stretch of the flight
     */
    public static Vec find(Space space, Vec destination, double width, double height, List<Vec> path) {
        Vec feet = around(space, destination, width, height);
        if (feet != null) {
            return feet;
        }

        // Up to 1.5 blocks back in total, spread over as many path segments as that takes.
        double remaining = BACKTRACK;
        Vec from = destination;
        Vec miss = destination;

        for (Vec previous : path) {
            double length = from.distance(previous);
            // Repeated points are skipped, since the fraction below divides by the segment length.
            if (length < 1e-9) {
                continue;
            }
            double span = Math.min(length, remaining);
            // For example, a span of 0.35 gives 4 steps of 0.0875 each.
            int steps = (int) Math.ceil(span / STEP);

            for (int i = 1; i <= steps; i++) {
                // The loop starts at i = 1, so the starting point, already tested, is not tried
                // again.
                Vec point = from.lerp(previous, (span * i / steps) / length);
                feet = around(space, point, width, height);
                if (feet != null) {
                    // The room lies somewhere between the last miss and this hit, so narrow it
                    // down toward the landing point.
                    return closestRoom(space, miss, point, feet, width, height);
                }
                miss = point;
            }

            remaining -= span;
            // The budget ran out inside this segment, so there is nothing further back to try.
            if (remaining <= 1e-9) {
                return null;
            }
            from = previous;
        }
        return null;
    }

    /**
     * Bisects between the last point without room and the first with room, to end up as close to the
     * landing point as possible.
     */
    private static Vec closestRoom(Space space, Vec miss, Vec hit, Vec feet, double width, double height) {
        // Twenty halvings shrink the interval about a million times, so a 0.1 step ends within
        // about 1e-7.
        for (int i = 0; i < 20; i++) {
            Vec middle = miss.lerp(hit, 0.5);
            Vec found = around(space, middle, width, height);
            if (found != null) {
                hit = middle;
                feet = found;
            } else {
                miss = middle;
            }
        }
        return feet;
    }

    private static Vec around(Space space, Vec point, double width, double height) {
        // Gathers obstacles within one width and one height of the point on every side.
        Box reach = new Box(
                point.x - width, point.y - height, point.z - width,
                point.x + width, point.y + height, point.z + width);

        // Fit works with the box's minimum corner, so shift by half the width on the way in and
        // back on the way out. Both the input and the result are feet centres.
        double half = width / 2;
        Vec min = Fit.closest(point, width, height, space.obstacles(reach),
                point.add(-half, 0, -half));
        return min == null ? null : min.add(half, 0, half);
    }
}
