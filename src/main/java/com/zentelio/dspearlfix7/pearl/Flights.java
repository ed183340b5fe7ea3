package com.zentelio.dspearlfix7.pearl;

import com.zentelio.dspearlfix7.compat.Shapes;
import com.zentelio.dspearlfix7.geometry.Vec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;

/** Follows live pearls every tick and finds the one behind a given teleport. */
final class Flights {
    /**
     * How long to keep following a pearl whose chunk has unloaded (five minutes). When the chunk loads
     * again, the entity is found by its id.
     */
    private static final long UNLOADED_TTL = 300_000L;

    /** How close a flight must be to a teleport's destination for the teleport to be considered its. */
    private static final double MATCH_DISTANCE = 2;

    /**
     * Keyed by pearl id. Insertion order makes tick and claim visit pearls in the order they were
     * thrown.
     */
    private final Map<UUID, Flight> flights = new LinkedHashMap<>();

    void track(Entity pearl, UUID shooter, Passage passage) {
        flights.put(pearl.getUniqueId(), new Flight(
                pearl, shooter, passage, vec(pearl.getLocation()), System.currentTimeMillis()));
    }

    int size() {
        return flights.size();
    }

    void clear() {
        flights.clear();
    }

    /** Follows every pearl one step: drops dead or long-lost ones, and checks the rest for gaps. */
    void tick(Shapes shapes, boolean gaps) {
        if (flights.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        // One Space per world, built lazily and shared by every pearl in that world for this tick
        // only.
        Map<World, Space> spaces = new HashMap<>();

        Iterator<Flight> it = flights.values().iterator();
        while (it.hasNext()) {
            Flight flight = it.next();

            Entity pearl = flight.pearl;
            if (!pearl.isValid()) {
                /*
                 * A pearl in an unloaded chunk is invalid but not dead: look it up again by id, and drop
                 * it only once it has died or has been gone for too long.
                 */
                Entity reloaded = pearl.isDead() ? null : Bukkit.getEntity(flight.pearlId);
                if (reloaded == null || !reloaded.isValid()) {
                    // Still not found: keep the flight until the pearl has died or UNLOADED_TTL
                    // has passed since it was last seen.
                    if (pearl.isDead() || now - flight.seen > UNLOADED_TTL) {
                        it.remove();
                    }
                    continue;
                }
                pearl = reloaded;
                flight.pearl = reloaded;
            }
            // Refreshed only on a valid sighting, so the TTL counts from the last time the pearl
            // was actually found.
            flight.seen = now;

            Location location = pearl.getLocation();
            World world = location.getWorld();
            Vec position = vec(location);

            // Worlds are compared by identity. On a change the trail restarts, and no gap check is
            // run for this step.
            if (world != flight.world) {
                flight.moveTo(world, position);
                continue;
            }

            if (gaps) {
                Space space = spaces.get(world);
                if (space == null) {
                    spaces.put(world, space = new Space(new WorldBlocks(world, shapes)));
                }
                // Tests the step from the previous position before flight.advance makes the new
                // one the latest.
                flight.passage.advance(space, flight.last, position);
            }
            flight.advance(position);
        }
    }

    /**
     * Finds and removes the flight behind a player's teleport: the player's own pearl in the same world,
     * whose last tracked or current position is closest to the destination.
     */
    Flight claim(UUID player, Location to) {
        if (to == null || flights.isEmpty()) {
            return null;
        }
        Vec destination = vec(to);
        Flight best = null;
        // Starts at MATCH_DISTANCE, so only a flight strictly closer than 2 blocks matches. On a
        // tie the strict test keeps the earliest-tracked flight.
        double bestDistance = MATCH_DISTANCE;

        for (Flight flight : flights.values()) {
            if (!flight.shooter.equals(player) || flight.world != to.getWorld()) {
                continue;
            }
            // The teleport may come before the latest tick has recorded the pearl's position, so
            // the nearer of the two is used.
            double distance = Math.min(
                    flight.last.distance(destination),
                    vec(flight.pearl.getLocation()).distance(destination));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = flight;
            }
        }

        if (best != null) {
            // Removed, so that one flight can never be claimed by two teleports.
            flights.remove(best.pearlId);
        }
        return best;
    }

    static Vec vec(Location location) {
        return new Vec(location.getX(), location.getY(), location.getZ());
    }
}
