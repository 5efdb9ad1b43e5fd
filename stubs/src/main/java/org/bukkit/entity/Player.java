// Stand-in for the Bukkit server API: an online player; what they receive is printed with their name.
package org.bukkit.entity;

import java.io.PrintStream;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Location;
import org.bukkit.SoundCategory;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {
    private final String name;
    private final PrintStream out;
    private final Spigot spigot = new Spigot();
    private volatile boolean op;

    public Player(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    /** Every permission the plug-in asks for defaults to op. */
    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + name + "] " + message);
    }

    public Location getLocation() {
        // Gives an empty Location with no world or coordinates, unlike Bukkit, where it is the
        // player's current position.
        return new Location();
    }

    public void playSound(Location location, String sound, SoundCategory category, float volume, float pitch) {
        out.println("[" + name + " sound] " + sound + " " + category + " " + volume + " " + pitch);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String where = position == ChatMessageType.ACTION_BAR ? " action bar" : "";
            out.println("[" + name + where + "] " + TextComponent.toLegacyText(components));
        }
    }
}
