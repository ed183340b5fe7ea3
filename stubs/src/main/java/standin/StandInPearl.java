// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.EnderPearl;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.BoundingBox;

public final class StandInPearl extends Body implements EnderPearl {
    private final StandInPlayer shooter;

    StandInPearl(StandInServer server, StandInPlayer shooter, Location at) {
        super(server, at);
        this.shooter = shooter;
    }

    // The pearl lands where it is: its shooter is teleported there unless the event is cancelled.
    public void land() {
        if (!isValid()) return;
        if (shooter.isValid()) {
            PlayerTeleportEvent event = new PlayerTeleportEvent(shooter, shooter.getLocation(), getLocation(),
                    PlayerTeleportEvent.TeleportCause.ENDER_PEARL);
            server.getPluginManager().callEvent(event);
            if (!event.isCancelled() && event.getTo() != null) shooter.teleport(event.getTo());
        }
        remove();
    }

    @Override public ProjectileSource getShooter() { return shooter; }
    @Override public BoundingBox getBoundingBox() { return box(0.25, 0.25); }
}
