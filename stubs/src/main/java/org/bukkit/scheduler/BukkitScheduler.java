// Stand-in for the Paper API's BukkitScheduler: tasks run on the main thread by tick, a delay of 0 meaning the next tick.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        private final Runnable work;
        private final long period;
        private long due;

        private Task(Runnable work, long due, long period) {
            this.work = work;
            this.due = due;
            this.period = period;
        }
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskTimer(plugin, task, 0, 0);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        runTaskTimer(plugin, task, delay, 0);
    }

    /**
     * Paper repeats a timer with period 0 every tick; here period 0 or less runs it once, and
     * nothing can be cancelled.
     */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period));
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due <= currentTick) {
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task);
                }
                task.work.run();
            }
        }
    }
}
