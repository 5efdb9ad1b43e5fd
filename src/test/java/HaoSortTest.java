/*
 * Tests the sort plug-in end to end: a test server loads it on a fresh config, console lines are
 * typed, and the lines printed for players, the console and the log are checked. Each test starts
 * with Steve, an operator, and Alex online. Sorts run on HaoSorting threads, so awaitSorts joins
 * them before output is read. The stop step shuts the server down and joins again, so no sort is
 * still running into the next test. Main.map is read to see which players still hold a sort.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.MethodSource;

/** Drives the plug-in through the stand-in server's console, as a server operator would. */
class HaoSortTest {
    /**
     * A relative path, so it must match the folder where the plug-in's config is written under the
     * working directory; start deletes it so each test begins from the packed default.
     */
    private static final Path CONFIG = Path.of("plugins", "HaoSort", "config.yml");
    /**
     * Collects everything the server prints; assertions pick lines out of it by prefix, such as
     * "[Steve sound]" or "[console]".
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        // Without the file, enabling writes the packed config again, so an edit made by
        // reloadReadsChangedConfig does not carry over.
        Files.deleteIfExists(CONFIG);
        // The constructor enables the plug-in on the server thread and waits for it, so the
        // default config and the enable log exist when it returns.
        server = new Server(new PrintStream(printed, true, StandardCharsets.UTF_8), getClass().getClassLoader());
        // Only Steve passes permission checks; the error case run as Alex relies on Alex staying a
        // plain player.
        run("join Steve", "op Steve", "join Alex");
    }

    @AfterEach
    void stop() throws Exception {
        // A test that already sent stop has shut the executor, and a further submit would be
        // rejected.
        if (!server.getScheduler().isShutdown()) {
            run("stop");
        }
        // Joins even after stop, so no sort is still printing or using Main.map when the next test
        // starts.
        awaitSorts();
    }

    /** Runs console lines, then lets the next tick start the sorts they asked for. */
    private void run(String... lines) throws Exception {
        for (String line : lines) {
            server.console(line);
        }
        if (!server.getScheduler().isShutdown()) {
            // On the single server thread this empty task runs only after the work queued before
            // it, so waiting on it lets that tick's work finish.
            server.getScheduler().submit(() -> { }).get();
        }
    }

    private static void awaitSorts() throws InterruptedException {
        // The test holds no reference to the sorts the plug-in starts, so it scans every live
        // thread and picks out the HaoSorting ones.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HaoSorting) {
                thread.join(60000);
                // After up to 60 s per thread, a hung sort fails the test instead of running on
                // into the next one.
                assertFalse(thread.isAlive(), "sort still running");
            }
        }
    }

    private List<String> lines(String prefix) {
        // Reads all output so far; tests call printed.reset when only later output should count.
        return printed.toString(StandardCharsets.UTF_8).lines().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }

    /** The values behind the last n step sounds, which are the finish sweep's. */
    private List<Integer> sweep(String player, int n) {
        List<String> sounds = lines("[" + player + " sound] block.note_block.harp");
        // Each line ends with its pitch, 0.5 + 1.5 * value / n, which is inverted here: for n = 8,
        // a pitch of 2.0 gives 8 and 0.6875 gives 1. Taking the last n lines relies on the sweep
        // being the final n harp sounds.
        return sounds.subList(sounds.size() - n, sounds.size()).stream()
                .map(line -> Math.round((Float.parseFloat(line.substring(line.lastIndexOf(' ') + 1)) - 0.5f) * n / 1.5f))
                .collect(Collectors.toList());
    }

    private static List<Integer> oneTo(int n) {
        return IntStream.rangeClosed(1, n).boxed().collect(Collectors.toList());
    }

    @Test
    void enableWritesDefaultConfigAndLogs() throws Exception {
        // Both this test and the server read config.yml through the test class path, so the
        // written file must equal the packed one byte for byte.
        try (InputStream packed = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            assertEquals(new String(packed.readAllBytes(), StandardCharsets.UTF_8), Files.readString(CONFIG));
        }
        // The join and op log lines from start lack this prefix, so only the plug-in's two enable
        // lines match.
        assertEquals(List.of("[INFO] [HaoSort] Debug is off.", "[INFO] [HaoSort] plugin is enable."), lines("[INFO] [HaoSort]"));
    }

    static Stream<String> everyType() {
        // One command per name in Main.sorttype, each with a length the algorithm accepts: bitonic
        // needs a power of two, and radix takes base 3 before the length.
        return Main.sorttype.stream().map(type -> switch (type) {
            case "bitonic" -> "bitonic 0 Steve 8";
            case "bogo" -> "bogo 0 Steve 4";
            case "slow", "stooge" -> type + " 0 Steve 6";
            case "radix" -> "radix 0 Steve 3 10";
            default -> type + " 0 Steve 10";
        });
    }

    @ParameterizedTest
    @MethodSource("everyType")
    void everyTypeEndsWithGreenSweepOverEachValue(String args) throws Exception {
        // The length is the last word of every generated command, the radix one included.
        int n = Integer.parseInt(args.substring(args.lastIndexOf(' ') + 1));
        run("sort " + args);
        awaitSorts();
        List<Integer> values = sweep("Steve", n);
        if (args.startsWith("random_sort")) {
            // Only random_sort's final order goes unchecked; sorting first still checks that its
            // sweep covers each value exactly once.
            values.sort(null);
        }
        assertEquals(oneTo(n), values);
        List<String> frames = lines("[Steve").stream().filter(line -> line.endsWith("|")).collect(Collectors.toList());
        // The second-last frame must be n green bars, bold optional; for n = 3 that is "[Steve
        // action bar] §2|§2|§2|".
        assertTrue(frames.get(frames.size() - 2).matches("\\[Steve( action bar)?\\] (§2(§l)?\\|){" + n + "}"));
        // A finished sort must have removed its entry.
        assertTrue(Main.map.isEmpty());
    }

    @Test
    void javaSortKeepsEveryValueWhenTheLargestComesFirst() throws Exception {
        // Builds {64, 1, 2, ..., 63}, with the largest value at the front.
        Integer[] values = IntStream.range(0, 64).map(i -> i == 0 ? 64 : i).boxed().toArray(Integer[]::new);
        // Drives HaoSorting directly, without the command; after join the same array is read back,
        // so the sort must work on it in place.
        HaoSorting sort = new HaoSorting();
        sort.setArr(values);
        sort.setPlayer(Bukkit.getPlayer("Steve"));
        sort.setDelay(0L);
        sort.setCommand("java");
        sort.start();
        sort.join();
        assertEquals(oneTo(64), Arrays.asList(values));
    }

    @Test
    void shortArraysUseActionBarAndLongOnesChat() throws Exception {
        // 49 and 50 bracket the switch: bars are expected in the action bar below 50 values and in
        // chat from 50 on.
        run("sort quick 0 Steve 49");
        awaitSorts();
        assertTrue(lines("[Steve] §").isEmpty());
        assertFalse(lines("[Steve action bar] §").isEmpty());
        // Drops the first run's output, so the second half sees only the 50-value sort.
        printed.reset();
        run("sort quick 0 Steve 50");
        awaitSorts();
        assertTrue(lines("[Steve action bar]").isEmpty());
        assertFalse(lines("[Steve] §").isEmpty());
    }

    @Test
    void randomDrawsOneTypeForEveryone() throws Exception {
        // Reads the sorts straight after the start tick, relying on the non-zero delay to keep
        // both in Main.map; command2 is private, hence the reflection.
        run("sort random 50 @a 8");
        Field type = HaoSorting.class.getDeclaredField("command2");
        type.setAccessible(true);
        Object steves = type.get(Main.map.get(Bukkit.getPlayer("Steve")));
        assertTrue(Main.sorttype.contains(steves));
        assertEquals(steves, type.get(Main.map.get(Bukkit.getPlayer("Alex"))));
    }

    @Test
    void radixDefaultsToBaseFourAndRefusesBaseOne() throws Exception {
        run("sort radix 0 Steve");
        awaitSorts();
        // With neither base nor length given, the sweep is expected over 100 values.
        assertEquals(oneTo(100), sweep("Steve", 100));
        run("sort radix 0 Steve 1 8");
        // Base 1 must be refused before any sort starts. The message goes to the console because
        // the console sent the line, and the doubled §c is part of the expected text.
        assertEquals(List.of("[console] §c§cCommand error : Radix can't lower than 2!"), lines("[console]"));
    }

    @Test
    void everyoneSortsUnderAtA() throws Exception {
        run("sort bubble 0 @a 6");
        awaitSorts();
        assertEquals(oneTo(6), sweep("Steve", 6));
        assertEquals(oneTo(6), sweep("Alex", 6));
    }

    @Test
    void stopTellsThePlayerAndDropsTheSort() throws Exception {
        // The delay keeps both sorts alive so there is something to stop; stopping Steve's must
        // leave Alex's running.
        run("sort bubble 50 @a 8", "sort stop Steve");
        assertEquals(List.of("[Steve action bar] §c§lStop sorting"), lines("[Steve action bar] §c"));
        assertFalse(Main.map.containsKey(Bukkit.getPlayer("Steve")));
        assertTrue(Main.map.containsKey(Bukkit.getPlayer("Alex")));
        run("sort stop @a");
        // Steve's line was printed earlier and does not match this prefix, so exactly one new stop
        // line is expected.
        assertEquals(List.of("[Alex action bar] §c§lStop sorting"), lines("[Alex action bar] §c"));
        assertTrue(Main.map.isEmpty());
    }

    @Test
    void reloadReadsChangedConfig() throws Exception {
        // Swaps the harp sound for bell in the written file; the reload must pick this up before
        // the insertion sort plays.
        Files.writeString(CONFIG, Files.readString(CONFIG).replace("harp", "bell"));
        run("sort reload", "sort insertion 0 Steve 4");
        awaitSorts();
        assertEquals(List.of("[console] §aReload finish"), lines("[console]"));
        assertTrue(lines("[Steve sound] block.note_block.harp").isEmpty());
        assertFalse(lines("[Steve sound] block.note_block.bell").isEmpty());
    }

    /**
     * Each row is a typed line and the list Steve is offered. A quoted line with a trailing space
     * asks for the next word. "sort bubble 2" offers 20 to 29, the typed digit followed by each
     * next digit.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "sort s|[selection, shell, slow, stooge, stop]",
        "'sort bubble '|[<Delay (number)>]",
        "sort bubble 2|[20, 21, 22, 23, 24, 25, 26, 27, 28, 29]",
        "'sort bubble 0 '|[Steve, Alex]",
        "sort radix 0 Steve x|[[<radix (number)>]]",
        "'sort bubble 0 Steve '|[[<length>]]",
        "sort stop A|[Alex]"})
    void tabCompletion(String line, String offers) throws Exception {
        run("tab Steve " + line);
        assertEquals(List.of("[Steve tab] " + offers), lines("[Steve tab]"));
    }

    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
        "Steve|sort bubble abc Steve|Command error. To use this command /sort <type>",
        "Steve|sort bubble 0 Nobody|Command error : Player not found.",
        "Steve|sort bubble 0 Steve 0|The length of the array must be greater than 0!",
        "Steve|sort bitonic 0 Steve 6|This algorithm works only when size of input is a power of 2.",
        "Steve|sort stop|Command error : Cannot find player.",
        "Steve|sort stop Nobody|Command error : Player not found.",
        "Steve|sort stop Steve Alex|Command error. To use this command /sort stop [<player>]",
        "Steve|sort reload now|Command error. To use this command /sort reload.",
        "Alex|sort bubble 0 Steve 8|You don't have permission to run this command."})
    void errorsTellTheSenderWithErrorSound(String player, String line, String message) throws Exception {
        run("as " + player + " " + line);
        awaitSorts();
        List<String> told = lines("[" + player);
        // Exactly two lines may reach the sender: the bass error sound first, then a red message,
        // with no bars after them.
        assertEquals(2, told.size(), told::toString);
        assertEquals("[" + player + " sound] block.note_block.bass MASTER 1.0 0.5", told.get(0));
        assertTrue(told.get(1).startsWith("[" + player + "] §c") && told.get(1).contains(message), told.get(1));
        assertTrue(Main.map.isEmpty());
    }

    @Test
    void unknownTypeIsReportedWhereTheBarsWouldBe() throws Exception {
        run("sort nosuch 0 Steve 8");
        awaitSorts();
        // The last action bar line must be the error, in place of the bars.
        assertEquals("[Steve action bar] §c§lSort command not found", lines("[Steve action bar]").get(lines("[Steve action bar]").size() - 1));
        assertTrue(Main.map.isEmpty());
    }

    @Test
    void quitStopsAndDropsTheSort() throws Exception {
        // The quit comes right after the start tick while the delayed sort is still held, and it
        // must drop that sort.
        run("sort bubble 50 Steve 8", "quit Steve");
        assertTrue(Main.map.isEmpty());
    }

    @Test
    void disableStopsEverySort() throws Exception {
        run("sort bubble 50 @a 8", "stop");
        assertTrue(Main.map.isEmpty());
        // Index 2, because the two enable lines come first.
        assertEquals("[INFO] [HaoSort] plugin is disable.", lines("[INFO] [HaoSort]").get(2));
        awaitSorts();
    }
}
