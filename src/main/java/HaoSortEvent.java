/*
 * Stops and removes a quitting player's running sort from Main.map, so a player who leaves has no
 * sort entry left behind.
 */
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class HaoSortEvent implements Listener {

    @EventHandler
    public void onPlayerLeft(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (Main.map.containsKey(p)) {
            Main.map.get(p).stopSort();
            Main.map.remove(p);
        }
    }

}
