// Stand-in for the server API, no part of the plugin.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.*;

public class PlayerTeleportEvent extends Event implements Cancellable {
    private final Player player;
    private final TeleportCause cause;
    private Location to;
    private boolean cancelled;

    /**
     * The from location is dropped, unlike Bukkit, whose getFrom returns it.
     */
    public PlayerTeleportEvent(Player player, Location from, Location to, TeleportCause cause) {
        this.player = player;
        this.to = to;
        this.cause = cause;
    }

    public Player getPlayer() { return player; }
    public Location getTo() { return to; }
    public void setTo(Location to) { this.to = to; }
    public TeleportCause getCause() { return cause; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }

    public enum TeleportCause { ENDER_PEARL }
}
