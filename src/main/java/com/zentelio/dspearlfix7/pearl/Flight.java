package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.geometry.Vec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import org.bukkit.World;
import org.bukkit.entity.Entity;

/** One in-flight pearl and its recent trail. */
final class Flight {
    /**
     * At most six earlier positions are kept, so path() returns up to seven points.
     */
    private static final int KEPT = 6;

    /** The pearl's id, so the entity can be found again after its chunk reloads. */
    final UUID pearlId;

    final UUID shooter;
    final Passage passage;

    /**
     * Replaced when the entity is looked up again by id after its chunk reloads.
     */
    Entity pearl;
    World world;
    Vec last;
    /**
     * Wall-clock millis of the last tick on which the pearl was valid.
     */
    long seen;

    private final Deque<Vec> previous = new ArrayDeque<>();

    Flight(Entity pearl, UUID shooter, Passage passage, Vec start, long now) {
        this.pearlId = pearl.getUniqueId();
        this.shooter = shooter;
        this.passage = passage;
        this.pearl = pearl;
        this.world = pearl.getWorld();
        this.last = start;
        this.seen = now;
    }

    /** Stores the last place and starts a new one: the pearl moved forward one tick. */
    void advance(Vec position) {
        // The newest goes to the front, and the oldest is dropped once more than KEPT are held.
        previous.addFirst(last);
        while (previous.size() > KEPT) {
            previous.removeLast();
        }
        last = position;
    }

    /** The pearl changed world: the trail does not apply over there, so start over. */
    void moveTo(World world, Vec position) {
        this.world = world;
        this.last = position;
        previous.clear();
        // A squeeze that began in the old world must not become a gap in the new one.
        passage.reset();
    }

    /** The latest position followed by the earlier ones, most recent first. */
    List<Vec> path() {
        List<Vec> path = new ArrayList<>(previous.size() + 1);
        path.add(last);
        path.addAll(previous);
        return path;
    }
}
