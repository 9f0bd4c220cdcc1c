// Stand-in for Paper's API.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * The plugin is ignored, so tasks are not tied to it.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask timer = new BukkitTask(task, currentTick + delay, period);
        tasks.add(timer);
        return timer;
    }

    public void tick() {
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.cancelled && task.nextTick <= currentTick) {
                task.nextTick += task.period;
                task.task.run();
            }
        }
        currentTick++;
    }
}
