package com.zentelio.dspearlfix7.util;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Thin scheduling helpers. Scheduling is skipped once the plugin has disabled, except in
 *  {@link #next(Runnable)}, which throws instead. */
public final class Tasks {

    private final Plugin plugin;

    public Tasks(Plugin plugin) {
        this.plugin = plugin;
    }

    /** Runs work now when already on the main thread, else schedules it there. */
    public void sync(Runnable work) {
        if (Bukkit.isPrimaryThread()) {
            // Runs even once the plugin is disabled, because no scheduling is needed on this path.
            work.run();
        } else if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTask(plugin, work);
        }
    }

    /** Hands work to the main thread for a later tick, even if the caller happens to already be
     *  on it. */
    public void next(Runnable work) {
        // Unlike the other helpers, this fails loudly so callers know the work will not run.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("DS-PearlFix is disabled");
        }
        Bukkit.getScheduler().runTask(plugin, work);
    }

    /** Runs work on the main thread after a delay of ticks, or null once the plugin is disabled. */
    public BukkitTask later(long ticks, Runnable work) {
        // Callers must handle a null return before cancelling the task.
        return plugin.isEnabled() ? Bukkit.getScheduler().runTaskLater(plugin, work, ticks) : null;
    }

    /** Runs work off the main thread. */
    public void async(Runnable work) {
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, work);
        }
    }
}
