/*
 * Bukkit plugin behind the /sort command, which parses a sort type, delay, target player and an
 * optional radix and array length, builds the array 1..n and hands it to one HaoSorting per
 * player. The HaoSorting is kept in the static map, which onCommand, the quit listener and
 * stopSortAll share to stop a sort and drop its entry. Config values are copied into static fields
 * on enable and on reload and read back through the static getters. Tab completion follows the
 * same argument layout as onCommand, including the extra radix slot.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;
import org.bukkit.SoundCategory;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Main extends JavaPlugin {

    /**
     * Holds at most one running sort per player. It is static so the quit listener and stopSortAll
     * can reach it. It is synchronized because each sort's own thread removes its entry at the end.
     */
    public static Map<Player, HaoSorting> map = Collections.synchronizedMap(new HashMap<>());
    /**
     * Read from the "Debug" key. When true, onTabComplete offers "music" and onCommand keeps
     * "music" with 3 or 4 arguments off the normal sort path.
     */
    private static boolean debug;
    private static float SoundValue;
    private static String Sound;
    private static String ErrorSound;
    private static float ErrorSoundValue;
    private static float ErrorSoundPitch;
    /**
     * Read with getInt, so a missing key gives 0.
     */
    private static Integer MaxActionBarArrayLength;

    public static boolean getDebugBoolean() {
        return debug;
    }

    public static float getSoundValue() {
        return SoundValue;
    }

    public static String getSound() {
        return Sound;
    }

    public static String getErrorSound() {
        return ErrorSound;
    }

    public static Float getErrorSoundValue() {
        return ErrorSoundValue;
    }

    public static Float getErrorSoundPitch() {
        return ErrorSoundPitch;
    }

    public static Integer getActionBarLength() {
        return MaxActionBarArrayLength;
    }

    /**
     * Plays the configured error sound at the player's location in the MASTER category, then sends
     * the message in red.
     */
    public static void error(Player player, String message) {
        player.playSound(player.getLocation(), getErrorSound(), SoundCategory.MASTER, getErrorSoundValue(), getErrorSoundPitch());
        player.sendMessage(ChatColor.RED + message);
    }

    /**
     * Console and other non-player senders get only the red text, because a sound needs a player
     * location.
     */
    public static void error(CommandSender sender, String message) {
        if (sender instanceof Player) {
            Player player = (Player) sender;
            player.playSound(player.getLocation(), getErrorSound(), SoundCategory.MASTER, getErrorSoundValue(), getErrorSoundPitch());
        }
        sender.sendMessage(ChatColor.RED + message);
    }

    /**
     * Builds the boxed ascending array 1..length, for example length 4 gives [1, 2, 3, 4]; a
     * length of 0 or less would give an empty array, but sort rejects that first.
     */
    private static Integer[] getarr(int length) {
        List<Integer> arr = new ArrayList<>();
        for (int j = 1; j <= length; j++) {
            arr.add(j);
        }
        return arr.toArray(new Integer[arr.size()]);
    }

    /**
     * Validates the length and passes the request to startSort. A null radix is allowed and is
     * passed on unchanged to the HaoSorting.
     */
    public void sort(Player player, String command, Double delay, Integer radix, Integer length) {
        if (length <= 0) {
            error(player, ChatColor.RED + "The length of the array must be greater than 0!");
            return;
        }
        if (command.equalsIgnoreCase("bitonic")) {
            // Bitonic needs a power of 2 of at least 2: 128 passes because 2^7 equals 128, while
            // 100 fails because the loop reaches 2^7 = 128 > 100 without a match.
            if (Main.isAPowerOf(length, 2)) {
                startSort(getarr(length), length, player, delay, command, radix);
            } else {
                error(player, ChatColor.RED + "This algorithm works only when size of input is a power of 2.");
            }
        } else {
            startSort(getarr(length), length, player, delay, command, radix);
        }
    }

    /**
     * Overload without a radix, used by every non-radix path in onCommand.
     */
    public void sort(Player player, String command, Double delay, Integer length) {
        sort(player,command,delay,null,length);
    }

    /**
     * Replaces the player's entry in the map with a new HaoSorting that holds the array, player,
     * delay, sort type and radix, and then starts it.
     */
    void startSort(Integer[] arr, int n, final Player player, final Double delay, final String command, final Integer radix) {
        // The setup is scheduled with zero delay, so it runs as a server task on a later tick
        // rather than inside the command call.
        new BukkitRunnable() {
            @Override
            public void run() {
                // When the player has no entry, map.get returns null and the stopSort call throws
                // NullPointerException, which is swallowed; otherwise the existing sort is told to
                // stop.
                try {
                    map.get(player).stopSort();
                } catch (NullPointerException ex) {
                }
                // If an entry is still registered after the stop, the new request is dropped
                // rather than replacing it. The onCommand paths remove the entry before calling
                // sort.
                if (map.containsKey(player)) {
                    return;
                }
                if (map.containsValue(map.get(player))) {
                    return;
                }
                // The entry is registered before start, so stopSortAll, the stop command and the
                // quit listener can find the sort while it runs.
                map.put(player,new HaoSorting());
                map.get(player).setArr(arr);
                map.get(player).setPlayer(player);
                // longValue drops the fraction, so a delay of 2.7 becomes 2.
                map.get(player).setDelay(delay.longValue());
                map.get(player).setCommand("random");
                map.get(player).setCommand2(command);
                map.get(player).setRadix(radix);
                map.get(player).setName(player.getName());
                map.get(player).start();
            }
        }.runTaskLater(this, 0);
    }

    @Override
    public void onEnable() {
        // The default config is written before loadConfigValues so its keys exist on the first
        // start.
        saveDefaultConfig();
        loadConfigValues();
        if (Main.debug) {
            Bukkit.getServer().getLogger().info("[HaoSort] Debug is on.");
        } else {
            Bukkit.getServer().getLogger().info("[HaoSort] Debug is off.");
        }
        Bukkit.getServer().getLogger().info("[HaoSort] plugin is enable.");

        // Without this listener, a player who quits would keep a running sort and a map entry.
        Bukkit.getServer().getPluginManager().registerEvents(new HaoSortEvent(), this);
    }

    @Override
    public void onDisable() {
        // Stops and interrupts every running sort so none outlives the plugin.
        stopSortAll();
        Bukkit.getServer().getLogger().info("[HaoSort] plugin is disable.");
    }

    /**
     * Sort types offered for the first argument, and the pool that "random" draws from.
     * "random_sort" is a separate entry from the "random" keyword.
     */
    public static List<String> sorttype = Arrays.asList("selection", "quick", "insertion", "merge", "bubble", "cocktail", "shell", "heap", "radix", "bogo", "bitonic", "slow", "stooge", "java", "inplace_merge", "random_sort");

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before the command name, so a sender without permission only
        // ever gets this error.
        if (!sender.hasPermission("haosorting.command")) {
            Main.error(sender, "You don't have permission to run this command.");
            return true;
        }
        if (command.getName().equalsIgnoreCase("sort")) {
            // "reload" takes no further arguments, so "/sort reload x" gets the usage error.
            if (args.length >= 1 && args[0].equalsIgnoreCase("reload")) {
                if (args.length == 1) {
                    reset();
                    sender.sendMessage(ChatColor.GREEN + "Reload finish");
                } else {
                    Main.error(sender, "Command error. To use this command /sort reload.");
                }
            } else if (args.length >= 3 && args.length <= 4 && !(args[0].equalsIgnoreCase("radix") && args.length != 3) && !(args[0].equalsIgnoreCase("music") && debug) && !args[0].equalsIgnoreCase("stop")) {
                // Generic path: 3 or 4 arguments and not "stop". "radix" gets here only with
                // exactly 3 arguments, so it has no radix value, and debug mode keeps "music" out.
                // The type name itself is not checked against sorttype here.
                try {
                    if (args[0].equalsIgnoreCase("random")) {
                        // Math.random() * 16 falls in [0, 16), and the cast gives an index from 0
                        // to 15. The replacement comes before the length default, so a random pick
                        // of "bitonic" still gets 128.
                        args[0] = sorttype.get((int) (Math.random() * sorttype.size()));
                    }
                    if (args[2].equals("@a")) {
                        // Each online player's old sort is stopped and removed in the map stage,
                        // then a new one is requested in forEachOrdered. With no players online,
                        // nothing is parsed and no error can occur.
                        Bukkit.getOnlinePlayers().stream().map((p) -> {
                            if (map.containsKey(p)) {
                                map.get(p).stopSort();
                                map.remove(p);
                            }
                            return p;
                        }).forEachOrdered((p) -> {
                            if (args.length == 3) {
                                // The default length is 128 for bitonic because it must be a power
                                // of 2, and 100 for the other types.
                                sort(p, args[0], Double.parseDouble(args[1]), args[0].equalsIgnoreCase("bitonic") ? 128 : 100);
                            } else {
                                sort(p, args[0], Double.parseDouble(args[1]), Integer.parseInt(args[3]));
                            }
                        });
                    } else {
                        // getPlayer may return null. The containsKey check below is still harmless
                        // then, because a null key is never put in the map.
                        Player target = Bukkit.getServer().getPlayer(args[2]);
                        if (map.containsKey(target)) {
                            map.get(target).stopSort();
                            map.remove(target);
                        }
                        if (target != null) {
                            if (args.length == 3) {
                                sort(target, args[0], Double.parseDouble(args[1]), args[0].equalsIgnoreCase("bitonic") ? 128 : 100);
                            } else {
                                sort(target, args[0], Double.parseDouble(args[1]), Integer.parseInt(args[3]));
                            }
                        } else {
                            Main.error(sender, ChatColor.RED + "Command error : Player not found.");
                        }
                    }
                } catch (NumberFormatException ex) {
                    // Reached when the delay or the length is not a number. In the "@a" path the
                    // parse runs per player inside the lambda, so the exception ends the loop
                    // after the first player's old sort was already removed.
                    Main.error(sender, ChatColor.RED + "Command error. To use this command /sort <type> <delay(miliseconds)> <player> [<length>].");
                }
            } else if (args.length >= 4 && args[0].equalsIgnoreCase("radix") && args.length <= 5) {
                // Radix path: 4 or 5 arguments, where args[3] is the radix and the optional
                // args[4] is the length, which defaults to 100.
                try {
                    // The radix is parsed before the target is resolved, so a radix of 1 or less,
                    // for example "/sort radix 10 Steve 1", is rejected for every target,
                    // including "@a".
                    if (Integer.parseInt(args[3]) <= 1) {
                        Main.error(sender, ChatColor.RED + "Command error : Radix can't lower than 2!");
                    } else if (args[2].equals("@a")) {
                        Bukkit.getOnlinePlayers().stream().map((p) -> {
                            if (map.containsKey(p)) {
                                map.get(p).stopSort();
                                map.remove(p);
                            }
                            return p;
                        }).forEachOrdered((p) -> {
                            if (args.length == 4) {
                                sort(p, args[0], Double.parseDouble(args[1]), Integer.parseInt(args[3]),100);
                            } else {
                                sort(p, args[0], Double.parseDouble(args[1]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
                            }
                        });
                    } else {
                        Player target = Bukkit.getServer().getPlayer(args[2]);
                        if (map.containsKey(target)) {
                            map.get(target).stopSort();
                            map.remove(target);
                        }
                        if (target != null) {
                            if (args.length == 4) {
                                sort(target, args[0], Double.parseDouble(args[1]), Integer.parseInt(args[3]),100);
                            } else {
                                sort(target, args[0], Double.parseDouble(args[1]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
                            }
                        } else {
                            Main.error(sender, ChatColor.RED + "Command error : Player not found.");
                        }
                    }
                } catch (NumberFormatException ex) {
                    Main.error(sender, ChatColor.RED + "Command error. To use this command /sort <type> <delay(miliseconds)> <player> [<radix (Integer Number)>] [<length>].");
                }
            } else if (args.length >= 1 && args[0].equalsIgnoreCase("stop")) {
                // "/sort stop" and "/sort stop @a" both stop every sort but report an error when
                // nothing is running; a named player stops only that player's sort.
                switch (args.length) {
                    case 1:
                        if (map.isEmpty()) {
                            Main.error(sender, "Command error : Cannot find player.");
                        } else {
                            stopSortAll();
                        }
                        break;
                    case 2:
                        if (args[1].equals("@a")) {
                            if (map.isEmpty()) {
                                Main.error(sender, "Command error : Cannot find player.");
                            } else {
                                stopSortAll();
                            }
                        } else {
                            Player target = Bukkit.getPlayer(args[1]);
                            if (target != null) {
                                if (map.containsKey(target)) {
                                    map.get(target).stopSort();
                                    // Unlike the sort paths, which only call stopSort before
                                    // removing, this path also interrupts the sort before removing
                                    // its entry.
                                    map.get(target).interrupt();
                                    map.remove(target);
                                } else {
                                    Main.error(sender, "Command error : Can't stop target sort.");
                                }
                            } else {
                                Main.error(sender, "Command error : Player not found.");
                            }
                        }
                        break;
                    default:
                        Main.error(sender, ChatColor.RED + "Command error. To use this command /sort stop [<player>]");
                        break;
                }
            } else {
                // Also reached for "music" with 3 or 4 arguments in debug mode, since no branch of
                // this method starts it.
                Main.error(sender, ChatColor.RED + "Command error. To use this command /sort <type> <delay(miliseconds)> <player> [<length>].");
            }
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Without permission, or for another command, the method falls through to the final return
        // of null.
        if (command.getName().equalsIgnoreCase("sort") && sender.hasPermission("haosorting.command")) {
            if (args.length == 1) {
                List<String> returntype = new ArrayList<>();
                ArrayList<String> names = new ArrayList<>();
                sorttype.forEach(type -> {
                    names.add(type);
                });
                names.add("stop");
                names.add("reload");
                names.add("random");
                // Matching is a case-insensitive prefix test, so "bu" gives "bubble", and an empty
                // first argument lists every name.
                names.stream().filter(type -> type.toLowerCase().startsWith(args[0].toLowerCase())).forEachOrdered(type -> {
                    returntype.add(type);
                });
                if (debug) {
                    if ("music".toLowerCase().startsWith(args[0].toLowerCase())) {
                        returntype.add("music");
                    }
                }
                return returntype;
            } else if (args.length >= 2 && (args[0].equalsIgnoreCase("stop") || args[0].equalsIgnoreCase("reload"))) {
                // Null lets the server fill in its default suggestions, which are online player
                // names, for a stop target or any later argument.
                return null;
            } else if (args.length == 2 && !(args[0].equalsIgnoreCase("music") && debug)) {
                List<String> returntype = new ArrayList<>();
                // The pattern also matches the empty string, so the explicit length check is
                // needed to show the placeholder for an empty argument. Non-digit input shows the
                // placeholder too.
                if ((args[args.length - 1].length() == 0) || !args[args.length - 1].matches("^[0-9]*$")) {
                    returntype.add("<Delay (number)>");
                } else {
                    // Offers the typed digits followed by each digit 0-9, for example "15" gives
                    // "150" through "159".
                    for (int i = 0; i < 10; i++) {
                        returntype.add(args[args.length - 1] + String.valueOf(i));
                    }
                }
                return returntype;
            } else if (args.length == 3) {
                // player name: let the server suggest online players
                return null;
            } else if (args.length == 4 && args[0].equalsIgnoreCase("radix")) {
                // Fourth argument of a radix command: the radix, suggested like the delay.
                List<String> out = new ArrayList<>();
                if ((args[args.length - 1].length() == 0) || !args[args.length - 1].matches("^[0-9]*$")) {
                    out.add("[<radix (number)>]");
                } else {
                    for (int i = 0; i < 10; i++) {
                        out.add(args[args.length - 1] + String.valueOf(i));
                    }
                }
                return out;
            } else if (args.length == 2 && args[0].equalsIgnoreCase("music") && debug) {
                // The "music" branch offers a single "-" in the second slot. The earlier
                // 2-argument branch skips this case, so it is reached only here.
                List<String> out = new ArrayList<>();
                out.add("-");
                return out;
            } else if (((args.length == 4 && !args[0].equalsIgnoreCase("radix") && !(args[0].equalsIgnoreCase("music") && debug) && !args[0].equalsIgnoreCase("stop"))
                    || (args.length == 5 && args[0].equalsIgnoreCase("radix")))) {
                // Length slot: the fourth argument for normal types, or the fifth for radix.
                List<String> out = new ArrayList<>();
                if ((args[args.length - 1].length() == 0) || !args[args.length - 1].matches("^[0-9]*$")) {
                    out.add("[<length>]");
                } else {
                    for (int i = 0; i < 10; i++) {
                        out.add(args[args.length - 1] + String.valueOf(i));
                    }
                }
                return out;
            }
        }
        return null;
    }

    /**
     * Checks whether n equals base raised to some exponent of at least 1.
     */
    public static boolean isAPowerOf(int n, final int base) {
        // The exponent starts at 1, so n = 1 and any n below base return false without a match.
        // The loop stops once base^i exceeds n; for example, n = 8 with base 2 matches at i = 3.
        for (int i = 1; n >= Math.pow(base, i); i++) {
            if (Math.pow(base, i) == n) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reloads the config file.
     */
    private void reset() {
        // saveDefaultConfig writes the bundled config.yml only when it is missing.
        if (!new File("plugin/haosort/config.yml").exists()) {
            saveDefaultConfig();
        }
        getLogger().info("[Haosort] reload...");
        // The config is reloaded before loadConfigValues so the static fields pick up the new file.
        reloadConfig();
        loadConfigValues();
        getLogger().info("[Haosort] reload finish");
    }

    public void loadConfigValues() {
        // Sound names are read as plain strings and passed straight to playSound.
        Sound = (String) getConfig().get("Sound");
        debug = getConfig().getBoolean("Debug");
        // Going through String.valueOf lets the YAML value be an int or a decimal, such as 1 or
        // 0.5. A missing key becomes the text "null", and parseFloat then throws
        // NumberFormatException.
        SoundValue = Float.parseFloat(String.valueOf(getConfig().get("SoundValue")));
        ErrorSound = (String) getConfig().get("ErrorSound");
        ErrorSoundPitch = Float.parseFloat(String.valueOf(getConfig().get("ErrorSoundPitch")));
        ErrorSoundValue = Float.parseFloat(String.valueOf(getConfig().get("ErrorSoundValue")));
        // Every value is overwritten on each call, so a reload replaces the earlier settings.
        MaxActionBarArrayLength = getConfig().getInt("MaxActionBarArrayLength");
    }

    /**
     * stop all sort from list.
     */
    public static void stopSortAll() {
        // Every sort is stopped and interrupted first, and the maps are cleared only afterwards,
        // because removing entries while streaming over entrySet would throw
        // ConcurrentModificationException. The map is held meanwhile so no finishing sort removes
        // its entry during the stream.
        synchronized (map) {
            map.entrySet().stream().map((entry) -> {
                entry.getValue().stopSort();
                return entry;
            }).forEachOrdered((entry) -> {
                entry.getValue().interrupt();
            });
            map.clear();
        }
        // Also empties the static map on HaoSorting. This happens after the lock on Main.map is
        // released.
        HaoSorting.map.clear();
    }
}
