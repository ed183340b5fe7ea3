// Stand-in host for the server API stand-in, no part of the plugin.
package standin;

import java.util.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.*;

// Runs the due tasks, in order, on each tick of the host; an async task on a new thread at once.
final class Scheduler implements BukkitScheduler {
    private final class Task implements BukkitTask {
        final Plugin plugin;
        final Runnable work;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(Plugin plugin, Runnable work, long delay, long period) {
            // Bukkit throws IllegalPluginAccessException here; this stub throws
            // IllegalStateException.
            if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register a task while disabled");
            this.plugin = plugin;
            this.work = work;
            this.due = now + Math.max(1, delay);
            this.period = period;
        }

        @Override
        public void cancel() {
            cancelled = true;
            synchronized (Scheduler.this) {
                tasks.remove(this);
            }
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long now;

    private synchronized BukkitTask schedule(Plugin plugin, Runnable work, long delay, long period) {
        Task task = new Task(plugin, work, delay, period);
        tasks.add(task);
        return task;
    }

    @Override public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(plugin, task, 1, 0); }
    @Override public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, 0); }
    @Override public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) { return schedule(plugin, task, delay, Math.max(1, period)); }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable work) {
        Task task = new Task(plugin, work, 0, 0);
        Thread thread = new Thread(() -> {
            if (!task.cancelled) work.run();
        });
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            now++;
            for (Task t : tasks) if (t.due <= now) due.add(t);
            due.sort(Comparator.comparingLong(t -> t.due)); // stable: in the order they were scheduled
        }
        for (Task task : due) {
            synchronized (this) {
                if (!tasks.contains(task)) continue;
                if (task.period > 0) task.due = now + task.period;
                else tasks.remove(task);
            }
            // A task's exception leaves tick and skips the remaining due tasks; Bukkit logs it and
            // goes on.
            task.work.run();
        }
    }

    synchronized void cancel(Plugin plugin) {
        tasks.removeIf(t -> t.plugin == plugin && (t.cancelled = true));
    }
}
