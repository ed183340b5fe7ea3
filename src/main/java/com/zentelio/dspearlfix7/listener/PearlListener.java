package com.zentelio.dspearlfix7.listener;

import com.zentelio.dspearlfix7.pearl.PearlGuard;

import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

/** Hands the server's pearl events to the guard. */
public final class PearlListener implements Listener {

    private final PearlGuard guard;

    public PearlListener(PearlGuard guard) {
        this.guard = guard;
    }

    /** Only watches, so a pearl another plugin stopped is never followed. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLaunch(ProjectileLaunchEvent event) {
        if (event.getEntity() instanceof EnderPearl pearl && pearl.getShooter() instanceof Player player) {
            guard.launched(pearl, player);
        }
    }

    /** Highest, so the guard's new destination or cancel is the one that stands. */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onTeleport(PlayerTeleportEvent event) {
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            guard.teleport(event);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        guard.forget(event.getPlayer());
    }
}
