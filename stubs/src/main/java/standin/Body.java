// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.util.UUID;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.util.BoundingBox;

// What the stand-in entities share: an id, a place, and being removed.
abstract class Body implements Entity {
    final StandInServer server;
    private final UUID id = UUID.randomUUID();
    private Location location;
    private boolean dead;

    Body(StandInServer server, Location location) {
        this.server = server;
        this.location = location.clone();
    }

    // A box this wide and high, its bottom centred on the location.
    BoundingBox box(double width, double height) {
        double x = location.getX(), y = location.getY(), z = location.getZ(), half = width / 2;
        return new BoundingBox(x - half, y, z - half, x + half, y + height, z + half);
    }

    @Override public UUID getUniqueId() { return id; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public boolean isValid() { return !dead; }
    @Override public boolean isDead() { return dead; }

    public void teleport(Location to) {
        // This only moves the body. No PlayerTeleportEvent fires and nothing is returned, unlike
        // Bukkit's Player.teleport.
        location = to.clone();
    }

    public void remove() {
        dead = true;
        server.forget(this);
    }

    static final class Dropped extends Body implements Item {
        Dropped(StandInServer server, Location location) {
            super(server, location);
        }

        @Override public BoundingBox getBoundingBox() { return box(0.25, 0.25); }
    }
}
