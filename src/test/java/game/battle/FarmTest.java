/*
 * Drives the farm screen (screen 17) of a running game by key presses and checks the result
 * through the game's own fields, reached by reflection through GameDriver. The emulator and a new
 * game start once for the whole class, so plots, stacks, gold and level carry over from test to
 * test and run order can matter. Before each test the weather, the facility table and the cursor
 * are reset and Back is pressed until the menu bar has focus. The helpers prepare plots and stacks
 * directly, move the cursor, and wait a bounded number of 90 ms frames for the screen to react.
 */
package game.battle;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The farm (screen 17) from a new game: menu bar, cursor and the jobs on the plots, run by keys. */
public class FarmTest {

    /**
     * Class names for the reflective lookups: the farm screen and the canvas that owns the
     * inventories.
     */
    static final String BS = "game.battle.BattleScreen", GC = "game.GameCanvas";

    @BeforeClass
    public static void boot() throws Exception {
        // Starts the emulator, picks English and opens the farm from a new game; later calls in
        // the same JVM skip the start.
        toFarm();
    }

    /** To the menu bar, sunny (rain clears pests), no facility; Back is not read on a helper. */
    @Before
    public void menu() throws Exception {
        // Byte, since call matches setState by name and argument count only and reflection unboxes
        // it to the byte parameter.
        call("game.Network", "setState", new Object[] {new Byte((byte) 0)});
        // equipB holds category 3 stacks (see give), so no facility stays owned from a previous
        // test.
        table("equipB").clear();
        put(get(BS, "cursorSprite"), "xPos", get(plot(0, 0, 0), "xPos"));
        put(get(BS, "cursorSprite"), "yPos", get(plot(0, 0, 0), "yPos"));
        // Back leaves a sub mode or cursor state one step at a time; five presses bound the loop,
        // and the assert fails the test if the menu bar (state 0) was not reached.
        for (int i = 0; i < 5 && (state() != 0 || ((Boolean) get(BS, "inSubMode")).booleanValue()); i++) {
            key(SOFT_RIGHT);
        }
        assertEquals(0, state());
    }

    /**
     * Like GameDriver.get but writing; a field found on no class in the chain is silently left
     * alone.
     */
    public static void put(Object o, String f, Object v) throws Exception {
        for (Class k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                java.lang.reflect.Field fl = k.getDeclaredField(f);
                fl.setAccessible(true);
                fl.set(o, v);
                return;
            } catch (NoSuchFieldException e) {
            }
        }
    }

    static int state() throws Exception {
        return getInt(BS, "state");
    }

    /**
     * Grid 0 is playerGrid, any other number enemyGrid; indexed by row, then column.
     */
    static Object plot(int grid, int r, int c) throws Exception {
        return ((Object[]) ((Object[]) get(BS, grid == 0 ? "playerGrid" : "enemyGrid"))[r])[c];
    }

    public static int num(Object o, String f) throws Exception {
        return ((Number) get(o, f)).intValue();
    }

    static boolean flag(Object o, String f) throws Exception {
        return ((Boolean) get(o, f)).booleanValue();
    }

    public static Hashtable table(String name) throws Exception {
        return (Hashtable) get(GC, name);
    }

    static String text(int i) throws Exception {
        return ((String[]) get("app.engine.data.Assets", "texts"))[i];
    }

    static Object item(int cat, int id) throws Exception {
        return call("game.item.Command", "create", new Object[] {new Byte((byte) cat), new Short((short) id)});
    }

    /** Gives n of an item (as the shop does) and returns its stack. */
    static Object give(int cat, int id, int n) throws Exception {
        // The trailing Byte 1 is passed as the shop passes it. The stack is then looked up by the
        // key string of Command data[3]: seed 2 gives 0 << 24 | 2 << 16 = 131072, so "131072" in
        // itemsA.
        call(GC, "addItemStack", new Object[] {item(cat, id), new Integer(n), new Byte((byte) 1)});
        return table(cat == 3 ? "equipB" : cat == 1 ? "equipA" : "itemsA").get(String.valueOf(cat << 24 | id << 16));
    }

    public static int count(Object stack) throws Exception {
        return ((int[]) get(stack, "data"))[2];
    }

    /** A bought plot without needs, planted with the seed when seed >= 0. */
    public static Object ready(Object p, int seed) throws Exception {
        // A planted plot is uprooted first so that planting below starts from an empty plot.
        if (get(p, "cropType") != null) {
            call(p, "uproot", new Object[0]);
        }
        // Action 22 is the state of a bought plot: the buy test sees animSpeed 22 after buying and
        // 20 on a plot left unbought.
        call(p, "setAction", new Object[] {new Integer(22)});
        put(p, "pestReady", Boolean.FALSE);
        if (seed >= 0) {
            Object s = item(0, seed);
            // Count 1 and group 1 (seed form) in data[8]; the other header fields are zero.
            put(s, "data", new int[] {0, seed, 1, 0, 0, 0, 0, 0, 1});
            call(p, "plant", new Object[] {s});
        }
        return p;
    }

    public static Object ripe(Object p) throws Exception {
        // Growth one past stats[10] hundreds: with stats[10] = 6 this gives 601.
        put(p, "growth", new Integer(((short[]) get(get(p, "cropType"), "stats"))[10] * 100 + 1));
        return p;
    }

    /** Puts the cursor on an actor and waits until the screen has picked its state there. */
    public static void hover(Object a, int want) throws Exception {
        Object c = get(BS, "cursorSprite"), sp = get(c, "sprite");
        put(c, "xPos", get(a, "xPos"));
        put(c, "yPos", get(a, "yPos"));
        boolean isPlot = a.getClass().getName().endsWith("Plot");
        // Waits up to 100 frames (about 9 s) until the screen state is want (skipped when want is
        // negative), a hovered plot is the selected tile, and bit 8 of the cursor sprite's flags
        // is clear.
        for (int i = 0; i < 100 && (state() != want && want >= 0 || isPlot && get(BS, "selectedTile") != a
                || (num(sp, "flags") & 8) != 0); i++) {
            frames(1);
        }
        // With a negative want this compares the state with itself, so only the wait applies.
        assertEquals(want < 0 ? state() : want, state());
    }

    public static void cursorState() throws Exception {
        key(SOFT_RIGHT);
        assertEquals(1, state());
    }

    /** The lines of a visible text box, each ended by "|"; icons show as "$". */
    static String message(String box) throws Exception {
        Object b = get(BS, box);
        Object[] lines = (Object[]) get(b, "lines");
        StringBuffer s = new StringBuffer();
        // Segments of a line end at the first null; a hidden box gives "" whatever its lines hold.
        for (int i = 0; i < num(b, "lineCount"); i++) {
            String[] seg = (String[]) get(lines[i], "segments");
            for (int j = 0; seg != null && j < seg.length && seg[j] != null; j++) {
                s.append(seg[j]);
            }
            s.append('|');
        }
        return flag(b, "visible") ? s.toString() : "";
    }

    static void waitFor(Object o, String f, boolean v) throws Exception {
        for (int i = 0; i < 100 && flag(o, f) != v; i++) {
            frames(1);
        }
        assertEquals(f, v, flag(o, f));
    }

    /** Picks a menu bar entry by keys and confirms it. */
    static void entry(int n) throws Exception {
        // Down steps the index through the four entries with wrap, as the first test shows; an
        // index that is never reached keeps this loop going.
        while (getInt(BS, "menuIndex") != n) {
            key(DOWN);
        }
        key(FIRE);
    }

    @Test
    public void menuBarCyclesShowsHintAndBackFreesTheCursor() throws Exception {
        int i = getInt(BS, "menuIndex");
        key(UP);
        // Up from entry 0 wraps to 3: (0 + 3) % 4.
        assertEquals((i + 3) % 4, getInt(BS, "menuIndex"));
        // The hint is not shown at once; the loop then polls for up to about 5 s until it appears.
        assertEquals("", message("messageBox"));
        for (int t = 0; t < 500 && message("messageBox").length() == 0; t++) {
            Thread.sleep(10);
        }
        // Hint texts per entry: 0 uses text 21, 1 text 1, 2 text 22, 3 text 5.
        assertEquals(text(new int[] {21, 1, 22, 5}[(i + 3) % 4]) + "|", message("messageBox"));
        key(DOWN);
        key(DOWN);
        assertEquals((i + 1) % 4, getInt(BS, "menuIndex"));
        cursorState();
        Object c = get(BS, "cursorSprite");
        int x = num(c, "xPos"), y = num(c, "yPos");
        key(RIGHT);
        key(DOWN);
        // From the menu bar Back frees the cursor (state 1), and the arrows then move it right and
        // down.
        assertTrue(num(c, "xPos") > x && num(c, "yPos") > y);
    }

    @Test
    public void confirmDescribesCropTimeLeftAndBoosts() throws Exception {
        Object p = ready(plot(0, 0, 0), 0);
        put(p, "growth", new Integer(250));
        put(p, "fenced", Boolean.TRUE);
        cursorState();
        hover(p, 1);
        key(FIRE);
        String m = message("messageBox");
        assertTrue(m, m.endsWith("Turnip seeds|" + text(27) + "0" + text(14) + "3" + text(15) + "|$" + text(51) + "|"));
    }

    @Test
    public void plantTakesSeedsUntilTheStackIsGone() throws Exception {
        Object p = ready(plot(0, 2, 0), -1), q = ready(plot(0, 2, 1), -1);
        Object seeds = give(0, 2, 2);
        // Entry 1 opens the seed list (sub mode); Fire picks the seed stack before the plot is
        // chosen.
        entry(1);
        assertTrue(((Boolean) get(BS, "inSubMode")).booleanValue());
        key(FIRE);
        hover(p, 2);
        key(FIRE);
        // animSpeed 21 is the planted plot, against 22 for empty.
        assertEquals(21, num(p, "animSpeed"));
        assertEquals(2, ((int[]) get(get(p, "cropType"), "data"))[1]);
        assertEquals(1, count(seeds));
        hover(q, 2);
        key(FIRE);
        assertNotNull(get(q, "cropType"));
        // The second planting takes the last seed, so the stack leaves itemsA and the screen
        // returns to the menu bar.
        assertTrue(table("itemsA").isEmpty());
        assertEquals(0, state());
    }

    @Test
    public void eachFarmToolWorksOnceThenSaysItIsActive() throws Exception {
        Object p = ready(plot(1, 0, 0), 0);
        String[] boost = {"waterBoosted", "fenced", "sprinklerOn"};
        for (int i = 0; i < 3; i++) {
            menu();
            // Tools 40, 41 and 42 of category 1 land in equipA, which is cleared after each round
            // so the next tool is the only one offered.
            Object tool = give(1, 40 + i, 2);
            entry(2);
            key(FIRE);
            hover(p, 3);
            int g = num(p, "growth");
            key(FIRE);
            // The first tool adds between 150 and 159 growth; the other two add under 10, the
            // growth of the frames that pass.
            assertTrue(num(p, "growth") - g >= (i == 0 ? 150 : 0) && num(p, "growth") - g < (i == 0 ? 160 : 10));
            assertTrue(flag(p, boost[i]));
            assertEquals(1, count(tool));
            hover(p, 3);
            key(FIRE);
            // A second use on the boosted plot shows text 44 + i and takes no tool from the stack.
            assertTrue(message("messageBox").indexOf(text(44 + i)) >= 0);
            assertEquals(1, count(tool));
            table("equipA").clear();
        }
        assertEquals(50, num(p, "fenceLevel"));
    }

    @Test
    public void uprootClearsThePlot() throws Exception {
        Object p = ready(plot(1, 0, 1), 0);
        entry(3);
        hover(p, 4);
        key(FIRE);
        assertNull(get(p, "cropType"));
        assertEquals(22, num(p, "animSpeed"));
    }

    @Test
    public void clearingThePlantedCropLeavesAnEmptyPlot() throws Exception {
        Object p = ready(plot(1, 2, 0), 0);
        // Planting null and advancing one step must empty the plot and give it the bought-plot
        // action 22 again.
        call(p, "plant", new Object[] {null});
        call(p, "advance", new Object[0]);
        assertNull(get(p, "cropType"));
        assertEquals(22, num(p, "animSpeed"));
    }

    @Test
    public void tendWeedAndFertiliseClearTheirNeed() throws Exception {
        Object p = ready(plot(1, 1, 0), 0);
        cursorState();
        String[] need = {"pestReady", "weedReady", "fertReady"};
        for (int i = 0; i < 3; i++) {
            put(p, need[i], Boolean.TRUE);
            // Each need gives its own state on hover: pest 5, weed 6, fertiliser 7.
            hover(p, new int[] {5, 6, 7}[i]);
            key(FIRE);
            waitFor(p, need[i], false);
        }
    }

    @Test
    public void harvestStoresCropGivesExpAndLevelThenClears() throws Exception {
        Object p = ripe(ready(plot(0, 3, 0), 0));
        // The coin count is put one below its target before harvesting; after the harvest it reads
        // 3.
        int level = timer(3);
        set(GC, "coinCount", new Integer(getInt(GC, "coinTarget") - 1));
        cursorState();
        hover(p, 8);
        key(FIRE);
        // Crop 0 in category 0 has key 0 << 24 | 0 << 16 = 0, so the stack is "0" in itemsB, in
        // group 2 (crop form).
        int[] crop = (int[]) get(table("itemsB").get("0"), "data");
        assertEquals(4, crop[2]);
        assertEquals(2, crop[8]);
        assertEquals(level + 1, timer(3));
        assertEquals(3, getInt(GC, "coinCount"));
        assertEquals(4, num(p, "lastGain"));
        assertTrue(flag(p, "selected"));
        // A harvested plot stays selected and hovering it now gives state 10, whose confirm clears
        // it.
        hover(p, 10);
        key(FIRE);
        assertNull(get(p, "cropType"));
    }

    @Test
    public void harvesterFromEitherFieldSweepsEveryRipePlot() throws Exception {
        Object a = ripe(ready(plot(0, 3, 1), 2)), b = ripe(ready(plot(0, 3, 2), 2)), c = ripe(ready(plot(1, 2, 2), 2));
        // Facility 80 lets a harvest on the pasture grid sweep the ripe plots of the farm grid
        // too; the cursor then shows animation 9.
        give(3, 80, 1);
        cursorState();
        hover(c, 8);
        assertEquals(9, num(get(get(BS, "cursorSprite"), "sprite"), "anim"));
        key(FIRE);
        waitFor(a, "selected", true);
        waitFor(b, "selected", true);
        // Crop 2 is stored under key 2 << 16 = 131072 and ends with 15 in the stack.
        assertEquals(15, count(table("itemsB").get(String.valueOf(2 << 16))));
    }

    @Test
    public void buyPlotPaysFromGoldOrRefuses() throws Exception {
        Object p = plot(0, 1, 0), q = plot(0, 1, 1);
        // Curve 2 of calcRowScore is the plot price, by the plots already bought (spentCount).
        int price = ((Integer) call(GC, "calcRowScore", new Object[] {new Integer(2), get(BS, "spentCount")})).intValue();
        setTimer(4, price + 7);
        cursorState();
        hover(p, 1);
        key(FIRE);
        assertTrue(message("popupMenu").indexOf(String.valueOf(price)) >= 0);
        key(FIRE);
        assertEquals(22, num(p, "animSpeed"));
        assertEquals(7, timer(4));
        // Negative want: only the cursor move is awaited; the first Fire opens the buy prompt and
        // the second confirms, which 7 gold cannot pay, so text 84 shows and the plot stays
        // unbought (20).
        hover(q, -1);
        key(FIRE);
        key(FIRE);
        assertEquals(text(84) + "|", message("messageBox"));
        assertEquals(20, num(q, "animSpeed"));
        assertEquals(7, timer(4));
    }

    @Test
    public void facilityHelpersTendWeedAndFertiliseAllPlots() throws Exception {
        Object p = ready(plot(0, 0, 2), 0), q = ready(plot(1, 1, 1), 0);
        String[] slot = {"bottomSlot", "upperRightSlot", "upperLeftSlot"};
        String[] need = {"pestReady", "weedReady", "fertReady"};
        cursorState();
        for (int i = 0; i < 3; i++) {
            // Facilities 71, 72 and 73 each show a slot; confirming a slot clears its need on
            // plots of both grids.
            give(3, 71 + i, 1);
            put(get(BS, slot[i]), "visible", Boolean.TRUE);
            put(p, need[i], Boolean.TRUE);
            put(q, need[i], Boolean.TRUE);
            hover(get(BS, slot[i]), -1);
            key(FIRE);
            assertFalse(flag(p, need[i]) || flag(q, need[i]));
        }
    }

    @Test
    public void hudShowsGoldLevelDayAndHour() throws Exception {
        setTimer(4, 321);
        // 5150 is built as 2 × 2400 + 3 × 100 + 50, and the HUD must read day 2 and hour 3 from
        // it.
        setTimer(5, 2 * 2400 + 3 * 100 + 50);
        frames(3);
        assertEquals("2", get(get(BS, "dayLabel"), "text"));
        assertEquals("3", get(get(BS, "hourLabel"), "text"));
        assertEquals("321", get(get(BS, "goldLabel"), "text"));
        assertEquals(String.valueOf(timer(3)), get(get(BS, "stepLabel"), "text"));
    }

    @Test
    public void cropsGrowThroughStagesAndGetNeeds() throws Exception {
        Object p = ready(plot(1, 0, 2), 0);
        Object sp = get(p, "cropSprite");
        for (int i = 0; i < 3; i++) {
            // Growth 101, 301 and 601 must give crop animations 1, 2 and 3.
            put(p, "growth", new Integer(new int[] {101, 301, 601}[i]));
            frames(3);
            assertEquals(i + 1, num(sp, "anim"));
        }
        ready(p, 0);
        // These extras are the crop stack's own copy made by Command.create, so chance 100 changes
        // only this crop and leaves the ItemTable row alone.
        short[] chance = (short[]) get(get(p, "cropType"), "extras");
        String[] need = {"pest", "weed", "fert"};
        for (int i = 0; i < 3; i++) {
            chance[i] = 100;
            // Setting the timer to its delay makes the need come due on the next check instead of
            // after the full wait.
            put(p, need[i] + "Timer", get(p, need[i] + "Delay"));
            waitFor(p, need[i] + "Ready", true);
        }
    }
}
