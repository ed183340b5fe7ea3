package com.zentelio.dspearlfix7.pearl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zentelio.dspearlfix7.geometry.Box;
import com.zentelio.dspearlfix7.geometry.Fit;
import com.zentelio.dspearlfix7.geometry.Vec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The pearl geometry on blocks laid out by the test: full cubes, and bottom slabs where asked. */
class GeometryTest {

    /** A stone floor below y = 64, stone at the given blocks and bottom slabs at the given blocks. */
    private static Space space(Set<List<Integer>> stone, Set<List<Integer>> slabs) {
        // Each block coordinate adds its boxes: a full cube for floor or stone, the lower half for
        // a slab; air adds none.
        return new Space((x, y, z, into) -> {
            if (y < 64 || stone.contains(List.of(x, y, z))) into.add(new Box(x, y, z, x + 1, y + 1, z + 1));
            else if (slabs.contains(List.of(x, y, z))) into.add(new Box(x, y, z, x + 1, y + 0.5, z + 1));
        });
    }

    /** A wall across x = 2, z -2..2, with air at the given heights of its column. */
    private static Set<List<Integer>> wall(int... open) {
        Set<List<Integer>> blocks = new HashSet<>();
        for (int z = -2; z <= 2; z++) {
            for (int y = 64; y < 68; y++) {
                // A final copy of y, which the lambda below needs.
                final int height = y;
                if (Arrays.stream(open).noneMatch(o -> o == height)) blocks.add(List.of(2, y, z));
            }
        }
        return blocks;
    }

    @Test
    void landingWalksBackAlongThePathOutOfAWall() {
        // Landed 0.3 into the wall: walked back along the path to the wall's face, the feet 0.3 before it.
        Space walled = space(wall(), Set.of());
        Vec feet = Landing.find(walled, new Vec(2.3, 64, 0.5), 0.6, 1.8, List.of(new Vec(0.5, 64, 0.5)));
        assertEquals(1.7, feet.x, 1e-4);
        assertEquals(64, feet.y, 1e-9);
    }

    @Test
    void passageRecordsTheSqueezeThroughASlitAndResetForgetsIt() {
        // A slab at the wall's foot and stone from y = 65: a slit half a block high.
        Set<List<Integer>> slabs = new HashSet<>();
        for (int z = -2; z <= 2; z++) slabs.add(List.of(2, 64, z));
        Space slit = space(wall(64), slabs);
        Passage passage = new Passage(0.6, 0.6);
        // The first leg ends at x 2.5, still inside the slit.
        passage.advance(slit, new Vec(0.5, 64.6, 0.5), new Vec(2.5, 64.6, 0.5));
        assertNull(passage.gap(), "still squeezed: no gap until there is room again");
        passage.advance(slit, new Vec(2.5, 64.6, 0.5), new Vec(4.5, 64.6, 0.5));
        Vec gap = passage.gap();
        assertNotNull(gap);
        // About 2.0: the wall's near face, where the squeeze began.
        assertEquals(2.0, gap.x, 0.05);
        passage.reset();
        assertNull(passage.gap());
    }

    @Test
    void fitFindsTheClosestFreeSpotAndFallsBackToAGrid() {
        List<Box> blockers = List.of(new Box(-5, -5, -5, 5, 0, 5), new Box(-5, 0, -5, 0.5, 5, 5),
                new Box(-5, 0, 1.2, 5, 5, 5));
        // From (0.4, 0.5, 0.7) the box moves 0.1 in x off the wall ending at 0.5, and 0.1 back in
        // z so its far side, 0.6 + 0.6, meets the wall at z = 1.2; y 0.5 is already above the
        // floor.
        Vec spot = Fit.closest(new Vec(1, 1, 1), 0.6, 1.8, blockers, new Vec(0.4, 0.5, 0.7));
        assertEquals(0.5, spot.x, 1e-9);
        assertEquals(0.5, spot.y, 1e-9);
        assertEquals(0.6, spot.z, 1e-9);

        // 80 specks spread over the search range: far too many combinations, so the grid is used.
        List<Box> specks = new ArrayList<>();
        for (int i = 0; i < 80; i++) {
            // The specks step 0.0075 in x and z and 0.0225 in y along one diagonal.
            double x = 0.4 + i * 0.0075;
            double y = -0.8 + i * 0.0225;
            specks.add(new Box(x, y, x, x + 0.002, y + 0.002, x + 0.002));
        }
        Vec min = Fit.closest(new Vec(1, 1, 1), 0.6, 1.8, specks, new Vec(0.7, 0.1, 0.7));
        assertNotNull(min);
        // Rebuilt from the returned corner with the same 0.6 by 1.8 size.
        Box player = new Box(min.x, min.y, min.z, min.x + 0.6, min.y + 1.8, min.z + 0.6);
        assertFalse(specks.stream().anyMatch(player::overlaps));
    }
}
