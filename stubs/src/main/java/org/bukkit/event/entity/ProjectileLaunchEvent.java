// Stand-in for the server API, no part of the plugin.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class ProjectileLaunchEvent extends Event implements Cancellable {
    private final Projectile projectile;
    private boolean cancelled;

    public ProjectileLaunchEvent(Entity what) {
        // Casts at construction; Bukkit's getEntity does the cast instead.
        this.projectile = (Projectile) what;
    }

    public Projectile getEntity() { return projectile; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
