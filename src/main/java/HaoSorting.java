/*
 * Shows a sort running step by step to a Bukkit player: the array is drawn as a row of bars
 * coloured by value, the positions being worked on are highlighted, and each value touched plays a
 * tone. An instance is filled through its setters, then run passes through filter, which picks a
 * sort by the command string and lets it reorder arr in place. Each sort step sets the shared
 * index and pitch lists and calls displaySort, which renders the frame in chat or the action bar,
 * plays the tones and sleeps for the delay. The sorts check running around their frames, and
 * stopSort clears it; a completed run ends in finish, a green sweep that also removes the player
 * from Main.map and this class's map.
 */
import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.logging.Level;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.SoundCategory;
import org.bukkit.entity.Player;

/**
 * Each instance carries one sort job: the setters fill arr, command, player and delay before the
 * thread starts, because filter reads them without checks, and the chosen sort then works on that
 * same arr in place for the whole run.
 */
public class HaoSorting extends Thread {
    //Map, The Key is Player(Creator), The Value is the data object of the thread that executes the sorting program
    public static Map<Player, HaoSorting> map = Collections.synchronizedMap(new HashMap<>());
    //The array for sorting
    private Integer[] arr;
    //The flag used to determine the sorting algorithm
    private String command;
    /**
     * Follow-up command for the "random" case: randomize copies it into command and re-enters
     * filter, so it can name any case of the switch, including "finish" to play only the closing
     * sweep.
     */
    private String command2;

    /**
     * Returns the label last set by a step: "Sorting" in most sorts, "Sorting..." in
     * cocktailSort's forward pass, "Finish" during finish, and null before any step has set it.
     */
    public String getTitle() {
        return title;
    }

    //The player who created the thread
    private Player player;
    //Delay
    private Long delay;
    /**
     * This parameter needs to be set to an integer value while using a radix sort method.
     * The default value is 4.
     */
    private Integer radix;
    /*==================Sound==========================*/
    //PITCH
    //The ArrayList of the pitch
    private final ArrayList<Float> pitch = new ArrayList<>();
    //The delivered pitch (get by getPitch())
    public Float[] getPitch() {
        // Copies the pitch list in order into a new array, so the array handed to playSortingSound
        // is not changed by a later setPitch; an empty list gives an empty array and no sound.
        Float[] out = new Float[pitch.size()];
        for (int ii = 0; ii < pitch.size(); ii++) {
            out[ii] = pitch.get(ii);
        }
        return out;
    }
    //INDEX
    //The ArrayList of the sorted index
    private final ArrayList<Integer> index = new ArrayList<>();
    //The delivered index (get by getIndex())
    public int[] getIndex() {
        return index.stream().mapToInt(i -> i).toArray();
    }
    public Player getPlayer() {
        return player;
    }
    public Long getDelay() {
        return delay;
    }
    //TITLE
    private String title;
    //Whether the sorting is still running
    protected boolean running;
    private void setTitle(String title) {
        this.title = title;
    }
    /*========Setter==========*/
    private void setIndex(Integer... x) {
        index.clear();
        index.addAll(Arrays.asList(x));
    }
    /**
     * Same replacement for a primitive array, used by countSort's highlight table and by finish's
     * growing list of settled positions.
     */
    private void setIndex(int[] x) {
        index.clear();
        for (int i = 0; i < x.length; i++) {
            index.add(x[i]);
        }
    }
    public void setArr(Integer[] arr) {
        this.arr = arr;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCommand2(String command) {
        command2 = command;
    }

    public void setPlayer(Player p) {
        this.player = p;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public void setRadix(Integer radix) {
        this.radix = radix;
    }

    /**
     * Every frame ends here: it draws arr with this instance's current index and pitch, then
     * sleeps delay milliseconds. An interrupt from stopSort ends the sleep early; throwing the
     * exception clears the interrupt status, so later sleeps are not shortened and the sorts rely
     * on running to stop.
     */
    public void displaySort(Integer[] arr, ChatColor indexColor, long delay) {

        displaySort(this, arr, indexColor);
        try {
            Thread.sleep(delay);
        } catch (InterruptedException ex) {
            if (Main.getDebugBoolean()) {
                player.sendMessage(ChatColor.YELLOW + "Thread Interrupted!");
                Bukkit.getLogger().log(Level.INFO, "Thread : {0} > interrupted.", player.getName());
            }
        }
    }

    /**
     * These overloads fill in black for highlighted bars and the delay field, and all end in the
     * three-argument form above; finish and randomize call that form directly to pass a delay of
     * their own.
     */
    public void displaySort() {
        displaySort(arr, ChatColor.BLACK, delay);
    }

    public void displaySort(Integer[] arr) {
        displaySort(arr, ChatColor.BLACK, delay);
    }

    public void displaySort(ChatColor indexColor) {
        displaySort(arr, indexColor, delay);
    }

    /**
     * Boxes the primitive array into a new Integer array, so the frame draws a copy of the values
     * at this moment.
     */
    public void displaySort(int[] arr, ChatColor indexColor) {
        Integer[] a = new Integer[arr.length];
        for (int k = 0; k < arr.length; k++) {
            a[k] = arr[k];
        }
        displaySort(a, indexColor, delay);
    }

    public void displaySort(Integer[] arr, ChatColor indexColor) {
        displaySort(arr, indexColor, delay);
    }

    public void displaySort(int[] arr) {
        displaySort(arr, ChatColor.BLACK);
    }

    /**
     * Replaces the pitches for the next frame; bubbleSort and cocktailSort add a second tone by
     * appending to pitch directly after this call.
     */
    public void setPitch(Float... in) {
        pitch.clear();
        pitch.addAll(Arrays.asList(in));
    }

    @Override
    public void run() {
        // The whole job runs on this thread through filter; randomize may re-enter filter on the
        // same thread before this call returns.
        filter();
    }

    /**
     * Picks the sort by command, runs it on arr, then plays the closing sweep when runFinish and
     * running allow it.
     */
    private void filter() {
        if (Main.getDebugBoolean()) {
            player.sendMessage("Thread name : " + getName());
            player.sendMessage(ChatColor.YELLOW + "Sound Value : " + String.valueOf(Main.getSoundValue()));
            player.sendMessage(Arrays.toString(arr));
        }
        this.running = true;
        // Whether the closing sweep should run after the switch; the cases that already ran it
        // through a nested filter, and the error case, clear it.
        boolean runFinish = true;
        switch (command) {
            case "selection":
                selectsort(arr);
                break;
            case "quick":
                // The range sorts get inclusive bounds 0 and arr.length - 1; for an empty or
                // one-element array their bound checks do nothing and finish runs at once.
                qsort(arr, 0, arr.length - 1);
                break;
            case "insertion":
                inssort(arr);
                break;
            case "merge":
                mergesort(arr, 0, arr.length - 1);
                break;
            case "bubble":
                bubbleSort(arr);
                break;
            case "cocktail":
                cocktailSort(arr);
                break;
            case "shell":
                shellsort(arr);
                break;
            case "heap":
                heapsort(arr);
                break;
            case "radix":
                // Radix defaults to 4, giving base-4 digits; countSort sizes its count table by
                // it, and radixsort's exp only advances when it is at least 2.
                if (radix == null) radix = 4;
                radixsort(arr, arr.length);
                break;
            case "bogo":
                bogoSort(arr);
                break;
            case "stop":
                // "stop" sorts nothing; stopSort clears running, so the check after the switch
                // skips finish.
                stopSort();
                break;
            case "bitonic":
                // Direction 1 asks for ascending order, since compAndSwap swaps a pair under that
                // direction when the first value is larger.
                bitonicSort(arr, 0, arr.length, 1);
                break;
            case "random":
                // Shuffles with half the length-based delay, then runs command2; with 100 elements
                // getTimeDelay gives 33 capped to 20, so each shuffle frame sleeps 10 ms.
                randomize(arr, arr.length, command2, getTimeDelay(arr.length) / 2);
                // The nested filter call already ran finish; runFinish stops the outer call from
                // running it a second time.
                runFinish = false;
                break;
            case "slow":
                slowSort(arr, 0, arr.length - 1);
                break;
            case "stooge":
                stoogesort(arr, 0, arr.length - 1);
                break;
            case "java":
                javasort(arr, 0, arr.length - 1, true);
                break;
            case "inplace_merge":
                inplaceMergeSort(arr, 0, arr.length - 1);
                break;
            case "random_sort":
                // Shuffles at the configured delay and then runs "finish", which sorts nothing, so
                // the player sees a shuffle followed by the green sweep over the shuffled array.
                randomize(arr, arr.length, "finish", delay);
                runFinish = false;
                break;
            // No sort: runFinish stays true, so only the closing sweep plays over arr as given.
            case "finish":
                break;
            default:
                // An unknown command stops this job, removes the player from Main.map and reports
                // the error where the bars would appear; stopSort itself removes this class's map
                // entry if one exists.
                TextComponent text = new TextComponent("Sort command not found");
                text.setColor(ChatColor.RED);
                text.setBold(true);
                runFinish = false;
                stopSort();
                Main.map.remove(player);
                // Long arrays go to chat and short ones to the action bar, the same threshold
                // displaySort uses, so the message appears where the bars were drawn.
                if (arr.length >= Main.getActionBarLength())
                    player.spigot().sendMessage(ChatMessageType.CHAT, text);
                else
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, text);
                break;
        }
        // Both are needed: runFinish is false after the random cases and the error case, and
        // running is false after a stop.
        if (runFinish && running) {
            finish(arr);
        }
    }

    /**
     * Shuffles arr in place from the last index down, drawing each swap at the given delay, then
     * stores command and re-enters filter to run it on the shuffled array. The stored command
     * replaces the field, so afterwards command no longer names the shuffle.
     */
    private void randomize(Integer[] arr, int n, String command, Long delay) {
        index.clear();
        displaySort(this, this.arr, ChatColor.RED);
        int i = n - 1;
        boolean loop = true;
        while (loop) {
            // A stop here returns before the nested filter, and the caller clears runFinish right
            // after, so no sweep plays.
            if (!running) return;
            Random r = new Random();
            if (i > 0) {
                // j is drawn from 0 to i - 1, never i itself, so each of the n - 1 steps moves the
                // element at i. With n 3: i 2 swaps with 0 or 1, then i 1 swaps with 0, and the
                // loop ends at i 0.
                int j = r.nextInt(i);
                int temp = arr[i];
                arr[i] = arr[j];
                arr[j] = temp;
                // The tones come from the positions i - 1 and j - 1, not from the values, so the
                // sound follows where the swap happens.
                setPitch(soundPCal(0.5f, (float) arr.length, i - 1), soundPCal(0.5f, (float) arr.length, j - 1));
                i--;
                // After the decrement this highlights the next position to be filled rather than
                // the one just swapped.
                setIndex(i);
            } else {
                loop = false;
                continue;
            }
            displaySort(arr, ChatColor.BLACK, delay);
        }
        // Clearing index and pitch keeps the last shuffle frame's highlights and tones out of the
        // first frame of the next command.
        index.clear();
        pitch.clear();
        setArr(arr);
        setCommand(command);
        // The re-entered filter sets running again and ends with finish, which is why the callers
        // set runFinish to false.
        filter();
    }

    /**
     * Each outer step scans the unsorted tail for the smallest value and swaps it to position i,
     * so after step i the first i + 1 positions hold the smallest values in order.
     */
    private void selectsort(Integer[] arr) {
        int temp, min_idx;
        int n = arr.length;
        for (int i = 0; i < n - 1; i++) {
            // When stopped, the remaining outer steps do nothing instead of returning, so no
            // element moves after the stop.
            if (running) {
                min_idx = i;
                for (int j = i + 1; j < n; j++) {
                    if (!running) return;
                    setPitch(soundPCal(0.5f, (float) arr.length, arr[j]));
                    // Highlights the slot being filled, the scan position and the smallest value
                    // found so far.
                    setIndex(i, j, min_idx);
                    setTitle("Sorting");
                    displaySort(arr);
                    if (arr[j] < arr[min_idx]) {
                        min_idx = j;
                    }
                }
                temp = arr[min_idx];
                arr[min_idx] = arr[i];
                arr[i] = temp;
            }
        }
        // Final frame after the last swap, since the loop draws only before comparisons.
        displaySort(arr);
        setArr(arr);
    }

    /**
     * Partitions low..high around the last element: smaller values are gathered at the front, then
     * the pivot is swapped in right after them and its position returned. For [3, 1, 2] the pivot
     * is 2; only 1 is smaller, giving [1, 3, 2], and the pivot swap makes [1, 2, 3] with 1
     * returned.
     */
    private int partition(Integer[] arr, int low, int high) {
        int pivot = arr[high];
        int temp;
        int i = low - 1;
        for (int j = low; j < high; j++) {
            // The 0 returned on a stop is not a real pivot position; both recursive qsort calls
            // then return at once because running is false.
            if (!running) return 0;
            // arr[i + 1] is the slot the next smaller value will take; i + 1 is never below low,
            // so the read stays in range.
            setPitch(soundPCal(0.5f, (float) arr.length, arr[j]), soundPCal(0.5f, (float) arr.length, arr[i + 1]));
            setIndex(i, j);
            setTitle("Sorting");
            displaySort(arr);
            if (!running) return 0;
            if (arr[j] < pivot) {
                i++;
                temp = arr[i];
                arr[i] = arr[j];
                arr[j] = temp;
            }
        }
        // i may still be low - 1 here, which highlights no bar when low is 0.
        setIndex(i);
        displaySort(arr);
        temp = arr[i + 1];
        arr[i + 1] = arr[high];
        arr[high] = temp;
        return i + 1;
    }

    /**
     * Sorts low..high inclusive; each call places one pivot for good and recurses on the parts on
     * either side of it.
     */
    private void qsort(Integer[] arr, int low, int high) {
        if (!running) return;
        if (low < high) {
            int pi = partition(arr, low, high);
            qsort(arr, low, pi - 1);
            qsort(arr, pi + 1, high);
        }
    }

    /**
     * Takes each element from index 1 onward as key and shifts larger values of the sorted prefix
     * one place right until key's slot is found. While shifting, the array holds one value twice
     * and lacks key, and the frames show that until key is written back.
     */
    private void inssort(Integer[] arr) {
        if (!running) return;
        int n = arr.length;
        for (int i = 1; i < n; i++) {
            if (!running) return;
            int key = arr[i];
            int j = i - 1;
            while (j >= 0 && arr[j] > key) {
                if (!running) return;
                setPitch(soundPCal(0.5f, (float) arr.length, arr[j]));
                setIndex(i, j);
                setTitle("Sorting");
                displaySort(arr);
                arr[j + 1] = arr[j];
                j = j - 1;
            }
            arr[j + 1] = key;
        }
    }

    /**
     * Merges the sorted runs l..m and m + 1..r through the copies L and R. Ties take from L first,
     * so equal values keep their left-to-right order.
     */
    private void merge(Integer[] arr, int l, int m, int r) {
        if (!running) return;
        int i, j, k;
        int n1 = m - l + 1;
        int n2 = r - m;
        int[] L = new int[n1];
        int[] R = new int[n2];
        for (i = 0; i < n1; i++) {
            if (!running) return;
            L[i] = arr[l + i];
        }
        for (j = 0; j < n2; j++) {
            if (!running) return;
            R[j] = arr[m + 1 + j];
        }
        i = 0;
        j = 0;
        k = l;
        while (i < n1 && j < n2) {
            if (!running) return;
            if (L[i] <= R[j]) {
                arr[k] = L[i];
                i++;
                setPitch(soundPCal(0.5f, (float) arr.length, L[i - 1]));
                // The highlight is the next unread position of the right run in arr, plus k, the
                // next slot to write, added after the increment.
                setIndex(j + m + 1);
            } else {
                arr[k] = R[j];
                j++;
                setPitch(soundPCal(0.5f, (float) arr.length, R[j - 1]));
                setIndex(j + m + 1);
            }
            k++;
            index.add(k);
            displaySort(arr);
        }
        // Once one copy is used up, the rest of the other is copied as is; at most one of these
        // two loops has anything left.
        while (i < n1) {
            if (!running) return;
            arr[k] = L[i];
            i++;
            k++;
            setPitch(soundPCal(0.5f, (float) arr.length, arr[k - 1]));
            setIndex(k);
            setTitle("Sorting");
            displaySort(arr);
        }
        while (j < n2) {
            if (!running) return;
            arr[k] = R[j];
            j++;
            k++;
            setPitch(soundPCal(0.5f, (float) arr.length, arr[k - 1]));
            setIndex(k);
            setTitle("Sorting");
            displaySort(arr);
        }
    }

    /**
     * Merges the sorted runs start..mid and mid + 1..end inside arr without a buffer. When the
     * first right value is smaller, it is rotated into place by shifting the left run's remainder
     * one step right, so start, mid and start2 all advance by one. For [1, 4, 2, 3]: 1 stays, then
     * 2 and 3 are rotated in front of 4, giving [1, 2, 3, 4].
     */
    private void inplaceMerge(Integer[] arr, int start, int mid, int end) {
        if (!running) return;
        int start2 = mid + 1;
        // If the left run's last value is not above the right run's first, the runs are already in
        // order and nothing is drawn.
        if (arr[mid] <= arr[start2]) {
            return;
        }
        int[] pitchArr;
        while (start <= mid && start2 <= end) {
            if (!running) return;
            if (arr[start] <= arr[start2]) {
                pitchArr = new int[]{arr[start], arr[start2]};
                setPitch(soundPCal(0.5f, 2.0f, (float) arr.length, pitchArr));
                setIndex(start, start2);
                displaySort(arr);
                start++;
            } else {
                // Saves the right value before the shift overwrites its slot.
                int value = arr[start2];
                int iindex = start2;
                while (iindex != start) {
                    if (!running) return;
                    pitchArr = new int[]{arr[iindex]};
                    setPitch(soundPCal(0.5f, 2.0f, (float) arr.length, pitchArr));
                    setIndex(start, start2, iindex);
                    displaySort(arr);
                    arr[iindex] = arr[iindex - 1];
                    iindex--;
                }
                arr[start] = value;

                start++;
                mid++;
                start2++;
            }
        }
    }

    /**
     * Splits at the midpoint with integer division, sorts both halves, then merges them. Clearing
     * pitch and index after each merge keeps that merge's last tones and highlights out of the
     * next frame drawn elsewhere.
     */
    private void mergesort(Integer[] arr, int l, int r) {
        if (l < r) {
            if (!running) return;
            int m = (l + r) / 2;
            mergesort(arr, l, m);
            if (!running) return;
            mergesort(arr, m + 1, r);
            merge(arr, l, m, r);
            pitch.clear();
            index.clear();
        }
    }

    /**
     * Same split as mergesort, but each merge works in place, costing one shift per remaining
     * left-run element for every value rotated in.
     */
    private void inplaceMergeSort(Integer[] arr, int l, int r) {
        if (l < r) {
            if (!running) return;
            int m = (l + r) / 2;
            inplaceMergeSort(arr, l, m);
            if (!running) return;
            inplaceMergeSort(arr, m + 1, r);
            inplaceMerge(arr, l, m, r);
            pitch.clear();
            index.clear();
        }
    }

    /**
     * Each pass carries the largest value of the unsorted front to position n - 1 - i, so the
     * inner bound shrinks by one per pass.
     */
    private void bubbleSort(Integer[] arr) {
        int temp;
        int n = arr.length;
        for (int i = 0; i < n - 1; i++) {
            if (!running) return;
            for (int j = 0; j < n - i - 1; j++) {
                if (!running) return;
                setPitch(soundPCal(0.5f, (float) arr.length, arr[j]));
                // A second tone for the left neighbour, appended after setPitch replaced the list.
                if (j != 0) pitch.add(soundPCal(0.5f, (float) arr.length, arr[j - 1]));
                // Highlights the last position this pass can reach and the element left of j; at j
                // 0 that is -1, which matches no bar.
                setIndex((n - 1) - i, (j - 1));
                setTitle("Sorting");
                displaySort(arr);
                if (!running) return;
                if (arr[j] > arr[j + 1]) {
                    temp = arr[j];
                    arr[j] = arr[j + 1];
                    arr[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Alternates a forward pass, which carries the largest remaining value to end - 1, with a
     * backward pass, which carries the smallest to start; end is exclusive and both bounds close
     * in by one per round.
     */
    private void cocktailSort(Integer[] a) {
        boolean swapped = true;
        int start = 0;
        int end = a.length;
        while (swapped) {
            swapped = false;
            for (int i = start; i < end - 1; i++) {
                if (!running) return;
                setPitch(soundPCal(0.5f, (float) a.length, a[i]));
                if (i != 0) pitch.add(soundPCal(0.5f, (float) a.length, a[i - 1]));
                // end is exclusive, so in the first round its highlight at a.length matches no
                // bar.
                setIndex(i, end, start);
                setTitle("Sorting...");
                displaySort(a);
                if (!running) return;
                if (a[i] > a[i + 1]) {
                    int temp = a[i];
                    a[i] = a[i + 1];
                    a[i + 1] = temp;
                    swapped = true;
                }
            }
            // A forward pass without a swap means the range is in order, so the backward pass is
            // skipped.
            if (!swapped) break;
            swapped = false;
            end = end - 1;
            // Starts at the new end - 1, so its first comparison is with a[end], the value the
            // forward pass just placed.
            for (int i = end - 1; i >= start; i--) {
                if (!running) return;
                setPitch(soundPCal(0.5f, (float) a.length, a[i]));
                if (i != 0) pitch.add(soundPCal(0.5f, (float) a.length, a[i - 1]));
                setIndex(i, end, start);
                setTitle("Sorting");
                displaySort(a);
                if (!running) return;
                if (a[i] > a[i + 1]) {
                    int temp = a[i];
                    a[i] = a[i + 1];
                    a[i + 1] = temp;
                    swapped = true;
                }
            }
            start = start + 1;
        }
    }

    /**
     * Gapped insertion sort with gaps n / 2, n / 4 and so on down to 1; for n 10 the gaps are 5, 2
     * and 1. The last pass is a plain insertion sort over an array the larger gaps have nearly
     * ordered.
     */
    private void shellsort(Integer[] arr) {
        int n = arr.length;
        for (int gap = n / 2; gap > 0; gap /= 2) {
            for (int i = gap; i < n; i += 1) {
                int temp = arr[i];
                int j;
                for (j = i; j >= gap && arr[j - gap] > temp; j -= gap) {
                    if (!running) return;
                    // The first tone follows position j and the second the value at j.
                    setPitch(soundPCal(0.5f, (float) arr.length, j), soundPCal(0.5f, (float) arr.length, arr[j]));
                    setIndex(i, j);
                    setTitle("Sorting");
                    displaySort(arr);
                    if (!running) return;
                    arr[j] = arr[j - gap];
                }
                // Puts the held element into the slot the shifts opened; the shifts copied over
                // its old slot, so temp is its only copy until here.
                arr[j] = temp;
            }
        }
    }

    /**
     * First builds a max heap by sifting down every parent from n / 2 - 1 to 0; for n 10 that
     * starts at 4. Then it repeatedly swaps the root, the largest remaining value, to the end and
     * sifts the new root down in a heap shrunk by one.
     */
    private void heapsort(Integer[] arr) {
        int n = arr.length;
        int temp;
        for (int i = n / 2 - 1; i >= 0; i--) {
            if (!running) return;
            setPitch(soundPCal(0.5f, (float) arr.length, i), soundPCal(0.5f, (float) arr.length, arr[i]));
            // n is one past the last index, so only i is lit.
            setIndex(i, n);
            setTitle("Sorting");
            displaySort(arr);
            if (!running) return;
            heapify(arr, n, i);
        }
        for (int i = n - 1; i > 0; i--) {
            if (!running) return;
            setPitch(soundPCal(0.5f, (float) arr.length, i), soundPCal(0.5f, (float) arr.length, arr[i]));
            setIndex(i, n);
            setTitle("Sorting");
            displaySort(arr);
            if (!running) return;
            temp = arr[0];
            arr[0] = arr[i];
            arr[i] = temp;
            heapify(arr, i, 0);
        }
    }

    /**
     * Sifts arr[i] down within the first n elements: it swaps with the larger child at 2i + 1 or
     * 2i + 2 when that child is bigger, then continues from the child's slot. The frame is drawn
     * after the recursive call returns, so deeper swaps show first, and a frame is drawn even when
     * nothing moved.
     */
    private void heapify(Integer[] arr, int n, int i) {
        if (!running) return;
        int largest = i;
        int l = 2 * i + 1;
        int r = 2 * i + 2;
        if (l < n && arr[l] > arr[largest])
            largest = l;
        if (r < n && arr[r] > arr[largest])
            largest = r;
        if (largest != i) {
            int swap = arr[i];
            arr[i] = arr[largest];
            arr[largest] = swap;
            heapify(arr, n, largest);
        }
        setPitch(soundPCal(0.5f, (float) arr.length, i), soundPCal(0.5f, (float) arr.length, arr[i]));
        setIndex(i, largest, n);
        setTitle("Sorting");
        displaySort(arr);
    }

    /**
     * Needs n of at least 1; with an empty array the read of arr[0] throws, so the "radix" case
     * cannot run on an empty array.
     */
    int getMax(Integer[] arr, int n) {
        int mx = arr[0];
        for (int i = 1; i < n; i++)
            if (arr[i] > mx)
                mx = arr[i];
        return mx;
    }

    /**
     * One stable counting pass on the digit (value / exp) % radix. With radix 4 the value 6 has
     * digit 2 at exp 1 and digit 1 at exp 4. Values must be non-negative, since a negative digit
     * would index count out of range. The counting loop draws frames over the unchanged array;
     * only the copy-back below changes arr.
     */
    private void countSort(Integer[] arr, int n, int exp) {
        Integer[] output = new Integer[n];
        Integer[] count = new Integer[radix];
        Arrays.fill(count, 0);

        for (int i = 0; i < n; i++) {
            if (!running) return;
            count[(arr[i] / exp) % radix]++;
            setPitch(soundPCal(0.5f, (float) arr.length, arr[i]));
            setIndex(i, n);
            setTitle("Sorting");
            displaySort(arr);
            if (!running) return;
        }
        // Prefix sums: count[d] becomes the number of values with digit at most d, which is one
        // past the last output slot for digit d.
        for (int i = 1; i < radix; i++) {
            count[i] += count[i - 1];
        }
        // Filling from the back keeps values with equal digits in their current order, which the
        // next, higher digit pass relies on.
        for (int i = n - 1; i >= 0; i--) {
            output[count[(arr[i] / exp) % radix] - 1] = arr[i];
            count[(arr[i] / exp) % radix]--;
        }
        int[] stripes = new int[radix];
        for (int i = 0; i < radix; i++) {
            stripes[i] = i;
        }
        int[] highlight = new int[radix * 2];
        // Runs ceil(n / radix) times: the integer division n / radix, plus 1 when there is a
        // remainder. With n 10 and radix 4 that is 2 + 1 = 3.
        for (int i = 0; i < n / radix + (n % radix != 0 ? 1 : 0); i++) {
            if (!running) return;
            // Copies output back in radix parallel stripes, each starting at stripe * n / radix in
            // integer division. With n 10 and radix 4 the stripes start at 0, 2, 5 and 7, so the
            // first frame writes 0, 2, 5 and 7 and the next writes 1, 3, 6 and 8. Stripes can
            // overlap, so a position may be written twice, each time with the same output value.
            for (int stripe : stripes) {
                if (!running) return;
                arr[stripe * n / radix + i] = output[stripe * n / radix + i];
                // highlight keeps each stripe's current position in its first radix slots and
                // each stripe's start in its last radix slots, and all of them are highlighted
                // together.
                highlight[stripe] = stripe * n / radix + i;
                highlight[radix + stripe] = stripe * n / radix;
                setPitch(soundPCal(0.5f, (float) arr.length, arr[stripe * n / radix + i]));
                setIndex(highlight);
                setTitle("Sorting");
                displaySort(arr);
                if (!running) return;
            }
        }
    }

    /**
     * Runs one counting pass per base-radix digit of the largest value: exp takes 1, radix, radix
     * squared and so on while m / exp is above 0. With a largest value of 20 and radix 4, exp is
     * 1, 4 and 16, so three passes.
     */
    private void radixsort(Integer[] arr, int n) {
        int m = getMax(arr, n);
        for (int exp = 1; m / exp > 0; exp *= radix) {
            if (!running) return;
            countSort(arr, n, exp);
        }
    }

    /**
     * Shuffles until isSorted passes; isSorted also answers true on a stop, which is what ends
     * this loop then.
     */
    private void bogoSort(Integer[] a) {
        while (!isSorted(a)) {
            if (!running) return;
            shuffle(a);
        }
    }

    /**
     * Swaps each position i with a random position below it; for i 0 the random index is 0, so the
     * first step swaps an element with itself.
     */
    private void shuffle(Integer[] a) {
        for (int i = 0; i < a.length; i++) {
            if (!running) return;
            int random = (int) (Math.random() * i);
            setPitch(soundPCal(0.5f, (float) a.length, a[i]), soundPCal(0.5f, (float) a.length, a[random]));
            setIndex(i, random);
            setTitle("Sorting");
            displaySort(a);
            if (!running) return;
            swap(a, i, random);
        }
    }

    private void swap(Integer[] a, int i, int j) {
        int temp = a[i];
        a[i] = a[j];
        a[j] = temp;
    }

    /**
     * Walks adjacent pairs and stops at the first descent, drawing each comparison. On a stop it
     * answers true so bogoSort's loop ends instead of shuffling again.
     */
    private boolean isSorted(Integer[] a) {
        if (!running) return true;
        for (int i = 1; i < a.length; i++) {
            setPitch(soundPCal(0.5f, (float) a.length, i), soundPCal(0.5f, (float) a.length, a[i - 1]));
            setIndex(i);
            displaySort(a);
            if (!running) return true;
            if (a[i] < a[i - 1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears running on this instance and on the one registered for the player, which may be a
     * different thread, then interrupts both so a pending sleep ends at once. Only this class's
     * map entry is removed here; Main.map is left to the caller. The player is told "Stop sorting"
     * where the bars are drawn.
     */
    public void stopSort() {
        TextComponent tc = new TextComponent("Stop sorting");
        tc.setColor(ChatColor.RED);
        tc.setBold(true);
        if (arr.length >= Main.getActionBarLength())
            player.spigot().sendMessage(ChatMessageType.CHAT, tc);
        else
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, tc);
        running = false;
        if (map.containsKey(player)) {
            map.get(player).running = false;
            map.get(player).interrupt();
            map.remove(player);
        }
        this.interrupt();
    }

    /**
     * Puts a[i] and a[j] in the order given by dir, 1 for ascending and 0 for descending. With
     * a[i] 5, a[j] 3 and dir 1 they swap; with dir 0 they stay. Frames are drawn only for swaps.
     */
    private void compAndSwap(Integer[] a, int i, int j, int dir) {
        if (!running) return;
        if ((a[i] > a[j] && dir == 1) || (a[i] < a[j] && dir == 0)) {
            int temp = a[i];
            a[i] = a[j];
            a[j] = temp;
            setPitch(soundPCal(0.5f, (float) a.length, a[i]));
            setIndex(i, j);
            setTitle("Sorting");
            displaySort(a);
        }
    }

    /**
     * Compares each element of the first half with the one k places on, then merges both halves
     * the same way; this orders a bitonic run of cnt elements by dir.
     */
    private void bitonicMerge(Integer[] a, int low, int cnt, int dir) {
        if (!running) return;
        if (cnt > 1) {
            int k = cnt / 2;
            for (int i = low; i < low + k; i++) {
                compAndSwap(a, i, i + k, dir);
            }
            bitonicMerge(a, low, k, dir);
            bitonicMerge(a, low + k, k, dir);
        }
    }

    /**
     * Sorts the first half ascending and the second descending, which makes the range bitonic,
     * then merges it in direction dir. With cnt 8 the halves are 4 and 4, and the recursion goes
     * down to single elements.
     */
    private void bitonicSort(Integer[] a, int low, int cnt, int dir) {
        if (cnt > 1) {
            int k = cnt / 2;
            bitonicSort(a, low, k, 1);
            bitonicSort(a, low + k, k, 0);
            bitonicMerge(a, low, cnt, dir);
        }
    }

    /**
     * Orders the two ends, then for more than two elements sorts the first two thirds, the last
     * two thirds and the first two thirds again, with t the length divided by 3. For l 0 and h 5
     * the length is 6 and t is 2, so the calls cover 0..3, 2..5 and 0..3.
     */
    private void stoogesort(Integer[] arr, int l, int h) {
        if (!running) return;
        if (l >= h)
            return;
        int temp;
        if (arr[l] > arr[h]) {
            temp = arr[l];
            arr[l] = arr[h];
            arr[h] = temp;
        }
        if (h - l + 1 > 2) {
            int t = (h - l + 1) / 3;
            stoogesort(arr, l, h - t);
            stoogesort(arr, l + t, h);
            stoogesort(arr, l, h - t);
            setIndex(l, h);
            setPitch(soundPCal(0.5f, (float) arr.length, arr[l]), soundPCal(0.5f, (float) arr.length, arr[h]));
            setTitle("Sorting");
            displaySort(arr);
        }
    }

    /**
     * Sorts both halves, moves the larger of their maxima, at m and j, to position j, then sorts
     * i..j - 1 again, so each call fixes only the last position. m is computed as i + (j - i) / 2
     * so the sum cannot overflow.
     */
    private void slowSort(Integer[] a, int i, int j) {
        if (!running) return;
        if (i >= j) {
            return;
        }
        int temp;
        int m = i + (j - i) / 2;
        slowSort(a, i, m);
        slowSort(a, m + 1, j);
        if (a[j] < a[m]) {
            temp = a[j];
            a[j] = a[m];
            a[m] = temp;
        }
        setPitch(soundPCal(0.5f, (float) a.length, a[i]), soundPCal(0.5f, (float) a.length, a[j]));
        setIndex(i, j);
        displaySort(a);
        if (!running) return;
        slowSort(a, i, j - 1);
    }

    /**
     * Quicksort over a[left..right] inclusive with one or two pivots chosen from five samples,
     * falling back to insertion sort below 47 elements. leftmost marks a range starting at the
     * array's left end; other ranges rely on a[left - 1] being no larger than any element of the
     * range, which lets their inner loops run without a lower-bound check.
     */
    private void javasort(Integer[] a, int left, int right, boolean leftmost) {
        int length = right - left + 1;
        if (length < 47) {
            if (leftmost) {
                // Plain insertion sort with an explicit check that stops j at left, needed because
                // no sentinel lies before index 0.
                for (int i = left, j = i; i < right; j = ++i) {
                    if (!running) return;
                    Integer ai = a[i + 1];
                    while (ai < a[j]) {
                        setPitch(soundPCal(0.5f, (float) a.length, a[j]));
                        setIndex(i, j);
                        displaySort(a);
                        if (!running) return;
                        a[j + 1] = a[j];
                        if (j-- == left) {
                            break;
                        }
                    }
                    a[j + 1] = ai;
                }
                return;
            }
            // Skips the ascending prefix and returns if it reaches right. In the condition, a[left
            // - 1] is read after ++left, so it compares each element with its left neighbour.
            do {
                if (left >= right) {
                    return;
                }
            } while (a[++left] >= a[left - 1]);

            // Pair insertion sort: two elements are inserted per step
            for (int k = left; ++left <= right; k = ++left) {
                if (!running) return;
                Integer a1 = a[k];
                Integer a2 = a[left];

                // Orders the pair so a1 holds the larger value.
                if (a1 < a2) {
                    a2 = a1;
                    a1 = a[left];
                }

                while (a1 < a[--k]) {
                    if (!running) return;
                    setPitch(soundPCal(0.5f, (float) a.length, a[k]));
                    setIndex(k);
                    displaySort(a);
                    if (!running) return;
                    a[k + 2] = a[k];
                }
                a[++k + 1] = a1;
                while (a2 < a[--k]) {
                    if (!running) return;
                    setPitch(soundPCal(0.5f, (float) a.length, a[k]));
                    setIndex(k);
                    displaySort(a);
                    if (!running) return;
                    a[k + 1] = a[k];
                }
                a[k + 1] = a2;
            }
            // The last element is inserted on its own under the same sentinel bound; if it is
            // already in place the loop makes no shift.
            Integer last = a[right];

            while (last < a[--right]) {
                if (!running) return;
                setPitch(soundPCal(0.5f, (float) a.length, a[right]));
                setIndex(last, right, left);
                displaySort(a);
                if (!running) return;
                a[right + 1] = a[right];
            }
            a[right + 1] = last;
            return;
        }

        // About length / 7 using shifts: length / 8 + length / 64 + 1. For left 0 and right 99,
        // seventh is 12 + 1 + 1 = 14, the middle e3 is 49, and the samples sit at 21, 35, 49, 63
        // and 77.
        int seventh = (length >> 3) + (length >> 6) + 1;

        // The unsigned shift halves the sum correctly even if left + right exceeds the int range.
        int e3 = (left + right) >>> 1;
        int e2 = e3 - seventh;
        int e1 = e2 - seventh;
        int e4 = e3 + seventh;
        int e5 = e4 + seventh;

        // Insertion sort of the five samples in place, so afterwards a[e1] <= a[e2] <= a[e3] <=
        // a[e4] <= a[e5].
        if (a[e2] < a[e1]) {
            Integer t = a[e2];
            a[e2] = a[e1];
            a[e1] = t;
        }

        if (a[e3] < a[e2]) {
            Integer t = a[e3];
            a[e3] = a[e2];
            a[e2] = t;
            if (t < a[e1]) {
                a[e2] = a[e1];
                a[e1] = t;
            }
        }
        if (a[e4] < a[e3]) {
            Integer t = a[e4];
            a[e4] = a[e3];
            a[e3] = t;
            if (t < a[e2]) {
                a[e3] = a[e2];
                a[e2] = t;
                if (t < a[e1]) {
                    a[e2] = a[e1];
                    a[e1] = t;
                }
            }
        }
        if (a[e5] < a[e4]) {
            Integer t = a[e5];
            a[e5] = a[e4];
            a[e4] = t;
            if (t < a[e3]) {
                a[e4] = a[e3];
                a[e3] = t;
                if (t < a[e2]) {
                    a[e3] = a[e2];
                    a[e2] = t;
                    if (t < a[e1]) {
                        a[e2] = a[e1];
                        a[e1] = t;
                    }
                }
            }
        }

        int less = left;
        int great = right;

        // When any two neighbouring samples are equal, one pivot with three-way partitioning is
        // used. Afterwards left..less - 1 holds smaller values, less..great values equal to the
        // pivot and great + 1..right larger ones.
        if (Objects.equals(a[e1], a[e2]) || Objects.equals(a[e2], a[e3]) || Objects.equals(a[e3], a[e4]) || Objects.equals(a[e4], a[e5])) {
            // Single-pivot partitioning around the middle sample
            double pivot = a[e3];
            for (int k = less; k <= great; ++k) {
                if (!running) return;
                if (a[k] == pivot) {
                    continue;
                }
                Integer ak = a[k];
                if (ak < pivot) {
                    int[] pitchVar = {a[k], a[great], a[less]};
                    setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar));
                    setIndex(k, great, less, left, right);
                    displaySort(a);
                    if (!running) return;
                    a[k] = a[less];
                    a[less] = ak;
                    ++less;
                } else { 
                    // Moves great left past values already above the pivot, so a[great] then holds
                    // a value to trade with ak.
                    while (a[great] > pivot) {
                        int[] pitchVar = {a[k], a[great], a[less]};
                        setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar));
                        setIndex(k, great, less, left, right);
                        displaySort(a);
                        if (!running) return;
                        great--; 
                    }
                    // A smaller a[great] goes to less, the value at less moves to k and ak goes to
                    // great; an equal one is simply written at k.
                    if (a[great] < pivot) {
                        a[k] = a[less];
                        a[less] = a[great];
                        ++less;
                    } else { 
                        setPitch(soundPCal(0.5f, (float) a.length, a[k]));
                        setIndex(k);
                        displaySort(a);
                        if (!running) return;
                        a[k] = a[great];
                    }
                    a[great] = ak;
                    --great;
                }
            }
            if (!running) return;

            // Only the outer parts recurse; the run equal to the pivot is already in its final
            // place.
            javasort(a, left, less - 1, leftmost);
            javasort(a, great + 1, right, false);

        } else {
            // Dual-pivot partitioning with the second and fourth samples
            Integer pivot1 = a[e2];
            Integer pivot2 = a[e4];
            a[e2] = a[left];
            a[e4] = a[right];

            // Skips the elements that already lie on their side of the pivots.
            while (a[++less] < pivot1);
            while (a[--great] > pivot2);

            // Both scans above stop at e3 at the latest, since a[e3] lies between the pivots. From
            // here left + 1..less - 1 holds values below pivot1, less..k - 1 values between the
            // pivots, and great + 1..right - 1 values above pivot2.
            int k = less - 1;
            outer:
            while (++k <= great) {
                if (!running) return;
                Integer ak = a[k];
                if (ak < pivot1) {
                    int[] pitchVar = {a[k], a[less], a[great]};
                    setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar));
                    setIndex(k, left, right, less, great);
                    displaySort(a);
                    if (!running) return;
                    a[k] = a[less];
                    a[less] = ak;
                    ++less;
                } else if (ak > pivot2) {
                    // Moves great down past values above pivot2; at the first value that is not,
                    // ak is traded into that slot by a two- or three-way move. If great runs down
                    // to k, every element has been placed and the partition loop ends.
                    do {
                        if (a[great] <= pivot2) {
                            if (a[great] < pivot1) {
                                a[k] = a[less];
                                a[less] = a[great];
                                ++less;
                            } else {
                                a[k] = a[great];
                            }
                            a[great] = ak;
                            --great;
                            continue outer;
                        }
                        int[] pitchVar = {a[k], a[less], a[great]};
                        setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar));
                        setIndex(k, left, right, less, great);
                        displaySort(a);
                        if (!running) return;
                    } while (great-- != k);
                    break;
                }
            }

            // Moves each pivot into the slot just inside its group and the value there out to the
            // end freed earlier, so pivot1 sits at less - 1 and pivot2 at great + 1, both final.
            a[left] = a[less - 1];
            a[less - 1] = pivot1;
            a[right] = a[great + 1];
            a[great + 1] = pivot2;

            // The outer parts exclude both pivots; the right part has pivot2 just before it, which
            // acts as its sentinel.
            javasort(a, left, less - 2, leftmost);
            javasort(a, great + 2, right, false);

            // When the middle part is wider than the span from e1 to e5, values equal to either
            // pivot are moved to its two ends before it is sorted, so that recursion does not have
            // to reorder them.
            if (less < e1 && e5 < great) {
                while (Objects.equals(a[less], pivot1)) {
                    less++;
                }
                while (Objects.equals(a[great], pivot2)) {
                    great--;
                }

                // Same loop shape as the main partition, but it separates values equal to pivot1
                // and pivot2 instead of comparing against them.
                k = less - 1;
                center:
                while (++k <= great) {
                    if (!running) return;
                    Integer ak = a[k];
                    if (Objects.equals(ak, pivot1)) {
                        int[] pitchVar = {a[k], a[great], a[less]};
                        setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar));
                        setIndex(k, great, less, left, right);
                        displaySort(a);
                        if (!running) return;
                        a[k] = a[less];
                        a[less] = ak;
                        ++less;
                    } else if (Objects.equals(ak, pivot2)) {
                        do {
                            if (!Objects.equals(a[great], pivot2)) {
                                if (Objects.equals(a[great], pivot1)) {
                                    a[k] = a[less];
                                    a[less] = a[great];
                                    ++less;
                                } else {
                                    a[k] = a[great];
                                    int[] pitchVar2 = {a[k], a[great], a[less]};
                                    setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar2));
                                    setIndex(k, great, less, left, right);
                                    displaySort(a);
                                    if (!running) return;
                                }
                                a[great] = ak;
                                --great;
                                continue center;
                            }
                            int[] pitchVar = {a[k], a[great], a[less]};
                            setPitch(soundPCal(0.5f, 2.0f, (float) a.length, pitchVar));
                            setIndex(k, great, less, left, right);
                            if (!running) return;
                            displaySort(a);
                            if (!running) return;
                        } while (great-- != k);
                        break;
                    }
                }

            }
            if (!running) return;
            // The middle part is sorted whether or not the equal values were pulled out; the
            // pivot1 value just left of it is its sentinel.
            javasort(a, less, great, false);
        }

    }

    /**
     * Sweeps a growing dark green highlight from index 0 to the end, one frame per element at half
     * the length-based delay, then draws a plain frame and removes the player from both maps. A
     * stop during the sweep returns early and leaves the map entries to stopSort and its caller.
     */
    private void finish(Integer[] a) {
        if (!running) return;
        ArrayList<Integer> finished = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (!running) return;
            setPitch(soundPCal(0.5f, (float) a.length, a[i]));
            finished.add(i);
            int[] b = finished.stream().mapToInt(Integer::intValue).toArray();
            setIndex(b);
            setTitle("Finish");
            displaySort(a, ChatColor.DARK_GREEN, getTimeDelay(a.length) / 2);
            if (!running) return;
        }
        // With index and pitch cleared, the last frame shows every bar in its value colour and
        // plays no tone.
        index.clear();
        pitch.clear();
        displaySort(a);
        Main.map.remove(player);
        map.remove(player);
    }

    /**
     * Gives a per-frame delay in milliseconds from 3360 / length in integer division, capped at
     * 20: 100 elements give 20, 200 give 16 and more than 3360 give 0. The out <= 0.1 test only
     * matches 0, since out is whole, and length must be positive because 0 makes the division
     * throw.
     */
    protected static long getTimeDelay(int length) {
        long out = 3360 / length;
        return (out >= 20) ? 20 : (out <= 0.1 ? 0 : out);
    }

    /**
     * Builds each frame twice, as a colour-coded string for chat and as components for the action
     * bar, and sends only the one chosen by array length. Highlighted positions use the given
     * colour; the rest are coloured by value.
     */
    private void displaySort(Player player, Integer[] arr, int[] selectIndex, Float[] pitch, ChatColor IndexColor) {
        String message = "";
        ComponentBuilder cb = new ComponentBuilder();
        ArrayList<Integer> selected = new ArrayList<>();
        for (int j = 0; j <= selectIndex.length - 1; j++) {
            selected.add(selectIndex[j]);
        }
        for (int i = 0; i < arr.length; i++) {
            if (selected.contains(i)) {
                message += IndexColor + "|";
                cb.append("|").color(IndexColor).bold(true);
            } else {
                // getHSBColor uses only the fractional part of the hue, so the whole number
                // arr.length drops out and the hue is 1 - value / length for values between 0 and
                // length. With 100 elements the value 25 gives 99.75, hue 0.75.
                Color color = Color.getHSBColor(arr.length - (float) arr[i] / arr.length, 1F, 1F);
                message += ChatColor.of(color) + "|";
                cb.append("|").color(ChatColor.of(color)).bold(true);
            }
        }
        //Different execution depending on the number of elements
        if (arr.length >= Main.getActionBarLength()) {
            // The blank line before the bars keeps consecutive frames apart in chat.
            player.sendMessage("");
            player.sendMessage(message);
        } else {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, cb.create());
        }
        playSortingSound(player, pitch);

    }

    /**
     * Plays one sound per non-zero pitch at the player's location in the master category with the
     * configured volume, so two pitches give two overlapping tones.
     */
    private static void playSortingSound(Player player, Float[] pitch) {
        for (Float soundPitch : pitch) {
            if (soundPitch != 0f) {
                player.playSound(player.getLocation(), Main.getSound(), SoundCategory.MASTER, Main.getSoundValue(), soundPitch);
            }
        }
    }

    /**
     * Draws arr with the player, highlights and pitches taken from obj, without sleeping; inside
     * this class obj is always this.
     */
    public void displaySort(HaoSorting obj, Integer[] arr, ChatColor IndexColor) {
        displaySort(obj.getPlayer(), arr, obj.getIndex(), obj.getPitch(), IndexColor);
    }

    /**
     * Maps n linearly from 0..length onto min..max. With min 0.5, max 2, length 100 and n 50 the
     * result is 0.5 + 0.015 × 50 = 1.25; n above length gives a pitch above max.
     */
    public static Float soundPCal(Float min, Float max, Float length, Float n) {
        return min + ((max - min) / length) * n;
    }

    /**
     * The shorter overloads fix max at 2.0 and, where no min is given, min at 0.5, the range the
     * sorts use throughout.
     */
    public static Float soundPCal(Float min, Float length, Float n) {
        return soundPCal(min, 2.0f, length, n);
    }

    public static Float soundPCal(Float length, Float n) {
        return soundPCal(0.5f, 2.0f, length, n);
    }

    public static Float soundPCal(Float min, Float length, int n) {
        return soundPCal(min, length, (float) n);
    }

    public static Float soundPCal(Float length, int n) {
        return soundPCal(length, (float) n);
    }

    /**
     * Converts each element with the same mapping, keeping order.
     */
    public static Float[] soundPCal(Float min, Float max, Float length, Float[] n) {
        ArrayList<Float> outlist = new ArrayList<>();
        for (Float f : n) {
            outlist.add(soundPCal(min, max, length, f));
        }
        Float[] out = new Float[outlist.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = outlist.get(i);
        }
        return out;
    }

    /**
     * int[] and Integer[] inputs are widened to Float and funnel into the array overload above.
     */
    public static Float[] soundPCal(Float min, Float max, Float length, int[] n) {
        Float[] fn = new Float[n.length];
        for (int i = 0; i < fn.length; i++) {
            fn[i] = (float) n[i];
        }
        return soundPCal(min, max, length, fn);
    }

    public static Float[] soundPCal(Float min, Float max, Float length, Integer[] n) {
        int[] a = new int[n.length];
        for (int i = 0; i < n.length; i++) {
            a[i] = n[i];
        }
        return soundPCal(min, max, length, a);
    }
}
