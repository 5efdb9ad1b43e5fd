// Stand-in for the Bukkit server API: the server itself, reduced to the host's part. It loads one
// plug-in, runs console lines and tasks on one server thread and prints what players and the
// console receive. It is not a Minecraft server and has no world.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final Logger logger = Logger.getAnonymousLogger();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final ScheduledExecutorService thread =
            Executors.newSingleThreadScheduledExecutor(task -> new Thread(task, "Server thread"));
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }
    };
    private JavaPlugin plugin;
    private Map<String, Object> commands;

    /** Usage: java -jar server.jar PLUGIN.jar, then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        URL jar = new File(args[0]).toURI().toURL();
        Server server = new Server(System.out, new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.console(line)) {
        }
        if (line == null) {
            server.console("stop");
        }
        System.exit(0);
    }

    /** Reads plugin.yml through the loader, creates the plug-in's main class and enables it. */
    @SuppressWarnings("unchecked")
    public Server(PrintStream out, ClassLoader loader) throws Exception {
        this.out = out;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + new SimpleFormatter().formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        Bukkit.server = this;
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Object>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init((String) description.get("name"));
        thread.submit(plugin::onEnable).get();
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScheduledExecutorService getScheduler() {
        // Hands out a plain single-thread executor, where Bukkit's getScheduler gives a
        // BukkitScheduler.
        return thread;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        // Only an exact name, case aside, finds a player here, unlike Bukkit's getPlayer, which
        // also matches a name prefix.
        return players.get(name.toLowerCase());
    }

    /** Runs one console line on the server thread; false once it was stop. */
    public boolean console(String line) throws Exception {
        return thread.submit(() -> run(line)).get();
    }

    private boolean run(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "join":
                    players.put(words[1].toLowerCase(), new Player(words[1], out));
                    logger.info(words[1] + " joined the game");
                    break;
                case "op":
                    online(words[1]).setOp(true);
                    logger.info("Made " + words[1] + " a server operator");
                    break;
                case "quit":
                    pluginManager.callEvent(new PlayerQuitEvent(online(words[1])));
                    players.remove(words[1].toLowerCase());
                    logger.info(words[1] + " left the game");
                    break;
                case "as":
                    dispatch(online(words[1]), words[2]);
                    break;
                case "tab":
                    out.println("[" + words[1] + " tab] " + complete(online(words[1]), words[2]));
                    break;
                case "stop":
                    plugin.onDisable();
                    thread.shutdown();
                    return false;
                default:
                    dispatch(console, line);
            }
        } catch (IllegalArgumentException e) {
            logger.warning(e.getMessage());
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Could not run: " + line, e);
        }
        return true;
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private String command(String label) {
        if (!commands.containsKey(label.toLowerCase())) {
            throw new IllegalArgumentException("Unknown command: " + label);
        }
        return label.toLowerCase();
    }

    private void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        plugin.onCommand(sender, new Command(command(words[0])), words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** A null from the plug-in offers the online players' names that start with the last word. */
    private List<String> complete(Player player, String line) {
        String[] words = line.split(" ", -1);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        List<String> offers = plugin.onTabComplete(player, new Command(command(words[0])), words[0], args);
        if (offers == null) {
            String last = words[words.length - 1].toLowerCase();
            offers = players.values().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(last)).collect(Collectors.toList());
        }
        return offers;
    }
}
