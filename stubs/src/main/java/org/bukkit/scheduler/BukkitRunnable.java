// Stand-in for the Bukkit server API: a task for the server thread.
package org.bukkit.scheduler;

import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    /** Runs this task on the server thread after the given number of 50 ms ticks. */
    public void runTaskLater(Plugin plugin, long delay) {
        Bukkit.getServer().getScheduler().schedule(this, delay * 50, TimeUnit.MILLISECONDS);
    }
}
