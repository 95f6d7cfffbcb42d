/*
 * Exercises the pasture screen of BattleScreen2, reached from a fresh farm, and checks it by
 * reading and writing its fields by reflection. It covers the menu bar, hero movement, adding
 * animals up to the level limit, buying feed, feed and drink tools, tending, collecting,
 * production and level gain, the HUD, the animals' own cycle and the path finder's bounds. boot
 * reaches screen 19 once. toMenu then puts each test on menu entry 0 with an empty pasture and
 * cleared C tables. The static helpers build item commands, read stack counts from GameCanvas's
 * hashtables and move animals under the hero, where FIRE acts on them.
 */
package game.battle;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pasture jobs (screen 19), reached from a new game with key 0 on the farm. */
public class PastureTest {
    /**
     * P and G name the classes whose static fields nearly every call here reads or writes.
     */
    static final String P = "game.battle.BattleScreen2", G = "game.GameCanvas";

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
        key('0');
        waitScreen(19);
    }

    /** Menu bar on entry 0, an empty pasture, normal time. */
    @Before
    public void toMenu() throws Exception {
        set(G, "frameDelay", new Integer(100));
        // Keys sent while the hero's action or a message is running would be held, so the method
        // waits for both to end before pressing SOFT_RIGHT or DOWN.
        idle();
        // Mode 0 is the menu bar; any other mode is left with one SOFT_RIGHT.
        if (getInt(P, "mode") != 0) {
            key(SOFT_RIGHT);
        }
        // Each animal left over is marked inactive with effectFrame 50, and two frames let the
        // screen's own update handle it; unitCount and the itemsC and equipC tables are then reset
        // so the test starts empty.
        Object[] units = (Object[]) get(P, "units");
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                put(units[i], "inactive", Boolean.TRUE);
                put(units[i], "effectFrame", new Integer(50));
            }
        }
        frames(2);
        set(P, "unitCount", new Integer(0));
        ((Hashtable) get(G, "itemsC")).clear();
        ((Hashtable) get(G, "equipC")).clear();
        // At most four DOWNs, one full turn of the four-entry bar, bring menuIndex back to 0 from
        // any entry.
        for (int i = 0; i < 4 && getInt(P, "menuIndex") != 0; i++) {
            key(DOWN);
        }
        assertEquals(0, getInt(P, "mode"));
    }

    /** Waits out the hero's one-shot action and the message, which hold the cursor keys. */
    static void idle() throws Exception {
        Object sprite = get(get(P, "hero"), "sprite");
        // Flag value 8 on the hero's sprite marks the running action. The loop stops after 100
        // frames, so a state that never clears shows up as a failed assertion instead of an
        // endless wait.
        for (int i = 0; i < 100 && ((num(sprite, "flags") & 8) != 0 || flag(get(P, "messageBox"), "visible")); i++) {
            frames(1);
        }
    }

    static Object cmd(int category, int id) throws Exception {
        // Command.create takes a category byte and a short id; in these tests category 2 with id
        // 20 is the chick and also keys its eggs.
        return call("game.item.Command", "create", new Object[] {new Byte((byte) category), new Short((short) id)});
    }

    static Object item(int category, int id, int count, int group) throws Exception {
        Object c = cmd(category, id);
        // addItemStack puts count units of the new command into stock under the given group byte;
        // the command is returned so its count can be read back.
        call(G, "addItemStack", new Object[] {c, new Integer(count), new Byte((byte) group)});
        return c;
    }

    static int count(String table, Object c) throws Exception {
        // Stacks are keyed by the string form of element 3 of the command's data, and element 2 of
        // the stored stack's data is its count; a missing key counts as 0.
        Object s = ((Hashtable) get(G, table)).get(String.valueOf(((int[]) get(c, "data"))[3]));
        return s == null ? 0 : ((int[]) get(s, "data"))[2];
    }

    static int num(Object o, String f) throws Exception {
        return ((Number) get(o, f)).intValue();
    }

    static boolean flag(Object o, String f) throws Exception {
        return ((Boolean) get(o, f)).booleanValue();
    }

    static void put(Object o, String name, Object v) throws Exception {
        java.lang.reflect.Field f = null;
        // The loop walks up the superclasses until one declares the name, so inherited actor
        // fields can be written; a name declared nowhere ends in a NullPointerException once the
        // walk passes Object.
        for (Class k = o.getClass(); f == null; k = k.getSuperclass()) {
            try {
                f = k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        f.setAccessible(true);
        f.set(o, v);
    }

    /** Opens menu entry n from entry 0. */
    static void entry(int n) throws Exception {
        keys(DOWN, n);
        key(FIRE);
    }

    /** The text of the message box, its lines ended by '|'. */
    static String message() throws Exception {
        Object[] lines = (Object[]) get(get(P, "messageBox"), "lines");
        StringBuffer b = new StringBuffer();
        // Lines stop at the first null entry and each line's segments at their first null, so the
        // result has the form "a|b|" that the tests build from text entries.
        for (int i = 0; i < lines.length && lines[i] != null; i++) {
            String[] s = (String[]) get(lines[i], "segments");
            for (int j = 0; j < s.length && s[j] != null; j++) {
                b.append(s[j]);
            }
            b.append('|');
        }
        return b.toString();
    }

    static String text(int i) throws Exception {
        return ((String[]) get("app.engine.data.Assets", "texts"))[i];
    }

    /** Adds an animal through menu entry 1 (left on entry 0) and returns it. */
    static Object addAnimal(int id) throws Exception {
        // The array is copied before the add so the new animal can be found as the first slot
        // whose occupant changed.
        Object[] units = (Object[]) ((Object[]) get(P, "units")).clone();
        item(2, id, 1, 1);
        entry(1);
        // FIRE places the animal from the list, SOFT_RIGHT leaves the list, and UP moves the bar
        // from entry 1 back to 0.
        key(FIRE);
        key(SOFT_RIGHT);
        key(UP);
        Object[] now = (Object[]) get(P, "units");
        // The loop has no bound: if no slot changed, it runs past the array's end and throws,
        // which fails the calling test.
        for (int i = 0;; i++) {
            if (now[i] != null && now[i] != units[i]) {
                return now[i];
            }
        }
    }

    /** Puts the animal under the hero (the hero's walk is the first test). */
    static void under(Object animal) throws Exception {
        Object hero = get(P, "hero");
        // Animal and hero positions share the fixed-point form built in step (pixels shifted left
        // by 8), so copying them places the animal exactly under the hero; three frames let the
        // screen register it.
        put(animal, "xPos", get(hero, "xPos"));
        put(animal, "yPos", get(hero, "yPos"));
        frames(3);
    }

    /** Menu entry 0 (free cursor), then the animal under the hero. */
    static void hover(Object animal) throws Exception {
        // FIRE on entry 0 enters the free-cursor mode, mode 1.
        key(FIRE);
        idle();
        under(animal);
    }

    @Test
    public void menuBarHasFourEntriesAndArrowsMoveTheHero() throws Exception {
        // Three DOWNs reach the last entry, one more wraps to 0, and UP wraps back to 3, which
        // shows the bar has four entries; DOWN then FIRE opens entry 0.
        keys(DOWN, 3);
        assertEquals(3, getInt(P, "menuIndex"));
        key(DOWN);
        assertEquals(0, getInt(P, "menuIndex"));
        key(UP);
        assertEquals(3, getInt(P, "menuIndex"));
        key(DOWN);
        key(FIRE);
        idle();
        assertEquals(1, getInt(P, "mode"));
        Object hero = get(P, "hero");
        int x = num(hero, "xPos"), y = num(hero, "yPos");
        key(RIGHT);
        key(DOWN);
        assertTrue(num(hero, "xPos") > x && num(hero, "yPos") > y);
        key(SOFT_RIGHT);
        assertEquals(0, getInt(P, "mode"));
    }

    @Test
    public void confirmOnAnAnimalDescribesIt() throws Exception {
        Object a = addAnimal(20);
        // Food, drink and a long drinkDuration are set so the description, whose first line is
        // "$Chick", also holds texts 63 and 68.
        put(a, "hasFood", Boolean.TRUE);
        put(a, "hasDrink", Boolean.TRUE);
        put(a, "drinkDuration", new Integer(9999));
        hover(a);
        assertEquals(1, getInt(P, "mode"));
        key(FIRE);
        String d = message();
        assertTrue(d, d.startsWith("$Chick|" + text(27)) && d.indexOf(text(63)) > 0 && d.indexOf(text(68)) > 0);
    }

    @Test
    public void addAnimalStopsAtThePastureLevelLimit() throws Exception {
        // Timer 6 is the pasture level (the HUD's level label shows it). At level 1, six chicks
        // fit; the seventh FIRE shows texts 85 and 86 with the limit 6 and leaves one chick in
        // stock.
        setTimer(6, 1);
        Object chick = item(2, 20, 7, 1);
        entry(1);
        keys(FIRE, 6);
        assertEquals(6, getInt(P, "unitCount"));
        key(FIRE);
        assertEquals(text(85) + "|" + text(86) + "6|", message());
        assertEquals(6, getInt(P, "unitCount"));
        assertEquals(1, count("itemsC", chick));
        // Twenty frames let the limit message close; at level 3 the same FIRE then places the
        // seventh chick and empties the stock.
        frames(20);
        setTimer(6, 3);
        key(FIRE);
        assertEquals(7, getInt(P, "unitCount"));
        assertEquals(0, count("itemsC", chick));
        key(SOFT_RIGHT);
    }

    @Test
    public void buyFeedDialogChangesTheAmountAndPays() throws Exception {
        // Timer 4 is gold, shown by the gold label. In the dialog DOWN turns the amount into 999
        // and three UPs give 3, so the amount wraps; FIRE then pays 500 - 497 = 3 gold for 3 feed.
        setTimer(4, 500);
        set(P, "feedStock", new Integer(0));
        entry(2);
        assertTrue(((Boolean) get(P, "editing")).booleanValue());
        key(DOWN);
        assertEquals("999", get(get(P, "countField"), "text"));
        keys(UP, 3);
        key(FIRE);
        assertEquals(497, timer(4));
        assertEquals(3, getInt(P, "feedStock"));
        key(FIRE);
        key(SOFT_RIGHT);
        assertFalse(((Boolean) get(P, "editing")).booleanValue());
        // With only 2 gold, the dialog reopened and raised twice asks for more than can be paid,
        // so an alert shows and neither gold nor feed changes.
        setTimer(4, 2);
        key(FIRE);
        keys(UP, 2);
        key(FIRE);
        assertTrue(flag(get(P, "alertBox"), "visible"));
        assertEquals(2, timer(4));
        assertEquals(3, getInt(P, "feedStock"));
        frames(20);
    }

    @Test
    public void feedAndDrinkToolsAreUsedOnAnAnimal() throws Exception {
        Object a = addAnimal(20);
        // Items 45 and 46 of category 1 act as the grain feed and the water; eggs are counted in
        // itemsE under the chick's command.
        Object feed = item(1, 45, 2, 1), egg = cmd(2, 20);
        int eggs = count("itemsE", egg);
        set(P, "feedStock", new Integer(100));
        // elapsed 650 in phase 4 is set close enough that the feed's skip carries the animal past
        // production, so two eggs appear three frames later.
        put(a, "elapsed", new Integer(650));
        put(a, "phase2", new Integer(4));
        // Entry 3 is the tool entry. FIRE picks the feed, mode 4 is the tool cursor, and FIRE on
        // the animal spends one of the two feeds; a second feed on the same animal only shows text
        // 61 and spends nothing.
        entry(3);
        key(FIRE);
        assertEquals(4, getInt(P, "mode"));
        under(a);
        key(FIRE);
        // Grain feed skips 25% of the 7-hour stage: past the producing hour, the animal produces.
        assertTrue(flag(a, "hasFood"));
        assertEquals(1, count("equipC", feed));
        frames(3);
        assertEquals(eggs + 2, count("itemsE", egg));
        idle();
        under(a);
        key(FIRE);
        assertTrue(message().endsWith(text(61) + "|"));
        assertEquals(1, count("equipC", feed));
        idle();
        // Key '1' opens screen 20; coming back with SOFT_RIGHT returns to screen 19 in mode 1.
        key('1');
        waitScreen(20);
        key(SOFT_RIGHT);
        waitScreen(19);
        assertEquals(1, getInt(P, "mode"));
        key(SOFT_RIGHT);
        ((Hashtable) get(G, "equipC")).clear();
        // A drink lasts 24 hours (here 24 ticks), the second as long as the first.
        set(G, "frameDelay", new Integer(1));
        Object water = item(1, 46, 2, 1);
        // In each pass, two FIREs reopen the tool entry and pick the water, and one water is spent
        // (n to n - 1). The drink is on after 5 frames and off after 30 more, so the second drink
        // lasts as long as the first.
        for (int n = 2; n > 0; n--) {
            keys(FIRE, 2);
            idle();
            under(a);
            key(FIRE);
            assertEquals(n - 1, count("equipC", water));
            frames(5);
            assertTrue("drink " + n, flag(a, "hasDrink"));
            frames(30);
            assertFalse(flag(a, "hasDrink"));
            idle();
            if (n > 1) {
                key(SOFT_RIGHT);
            }
        }
    }

    @Test
    public void confirmTendsAFullAnimal() throws Exception {
        Object a = addAnimal(20);
        // A full animal turns the hover into mode 10, where FIRE tends it and clears full.
        put(a, "full", Boolean.TRUE);
        hover(a);
        assertEquals(10, getInt(P, "mode"));
        key(FIRE);
        assertFalse(flag(a, "full"));
    }

    @Test
    public void collectTakesAMatureAnimalAndTheCollectorSweepsTheRest() throws Exception {
        // Three chicks and one animal of id 23; the warning flag makes an animal collectable.
        Object a = addAnimal(20), b = addAnimal(20), c = addAnimal(20), d = addAnimal(23);
        Object hen = cmd(2, 20);
        ((Hashtable) get(G, "itemsD")).clear();
        put(a, "warning", Boolean.TRUE);
        hover(a);
        // Collecting by hand (mode 8) sets the animal inactive, adds one to itemsD and leaves 3
        // units.
        assertEquals(8, getInt(P, "mode"));
        key(FIRE);
        assertTrue(flag(a, "inactive"));
        assertEquals(1, count("itemsD", hen));
        assertEquals(3, getInt(P, "unitCount"));
        // Item 81 of category 3 is the collector. With it, the hero's sprite shows animation 5
        // over b, and one FIRE also takes c, giving 3 in itemsD and leaving only d, which has no
        // warning.
        item(3, 81, 1, 1);
        put(b, "warning", Boolean.TRUE);
        put(c, "warning", Boolean.TRUE);
        idle();
        under(b);
        assertEquals(5, num(get(get(P, "hero"), "sprite"), "anim"));
        key(FIRE);
        frames(20);
        assertEquals(3, count("itemsD", hen));
        assertEquals(1, getInt(P, "unitCount"));
        assertFalse(flag(d, "inactive"));
        // Slot 0 is polled for up to 100 frames until its unit is removed from the array.
        for (int i = 0; i < 100 && ((Object[]) get(P, "units"))[0] != null; i++) {
            frames(1);
        }
        assertNull(((Object[]) get(P, "units"))[0]);
        ((Hashtable) get(G, "equipB")).clear();
    }

    @Test
    public void animalsProduceAndRaiseThePastureLevel() throws Exception {
        Object a = addAnimal(20);
        Object egg = cmd(2, 20);
        // gemCount is set one short of gemTarget. Setting phase2 to 6, elapsed to 800 and tick to
        // 0 brings production within ten frames; the gem it adds raises the pasture level by one
        // and leaves gemCount at 3.
        int eggs = count("itemsE", egg), level = timer(6);
        set(P, "feedStock", new Integer(100));
        set(G, "gemCount", new Integer(getInt(G, "gemTarget") - 1));
        put(a, "phase2", new Integer(6));
        put(a, "elapsed", new Integer(800));
        put(a, "tick", new Integer(0));
        frames(10);
        assertEquals(eggs + 2, count("itemsE", egg));
        assertEquals(level + 1, timer(6));
        assertEquals(3, getInt(G, "gemCount"));
    }

    @Test
    public void theHelperTendsEveryFullAnimal() throws Exception {
        Object a = addAnimal(20), b = addAnimal(20);
        put(a, "full", Boolean.TRUE);
        put(b, "full", Boolean.TRUE);
        // Item 74 of category 3 brings the helper; made visible and hovered, one FIRE on it tends
        // both full animals.
        item(3, 74, 1, 1);
        Object helper = get(P, "neutralUnit");
        put(helper, "visible", Boolean.TRUE);
        hover(helper);
        key(FIRE);
        assertFalse(flag(a, "full"));
        assertFalse(flag(b, "full"));
        put(helper, "visible", Boolean.FALSE);
        ((Hashtable) get(G, "equipB")).clear();
    }

    @Test
    public void hudShowsGoldExpLevelFeedDayAndHour() throws Exception {
        setTimer(6, 4);
        // Timer 5 holds the clock as day * 2400 + hour * 100 + rest, so 2 * 2400 + 5 * 100 + 1 =
        // 5301 shows day 2, hour 5.
        setTimer(5, 2 * 2400 + 5 * 100 + 1);
        frames(3);
        setTimer(4, 321);
        set(P, "feedStock", new Integer(17));
        frames(3);
        assertEquals("321", get(get(P, "goldLabel"), "text"));
        assertEquals("4", get(get(P, "levelLabel"), "text"));
        assertEquals("17", get(get(P, "feedLabel"), "text"));
        assertEquals("2", get(get(P, "dayLabel"), "text"));
        assertEquals("5", get(get(P, "hourLabel"), "text"));
        // The legend bar shows gem progress: its value is gemCount and its max is gemTarget.
        Object bar = get(P, "legend");
        assertEquals(getInt(G, "gemCount"), num(bar, "value"));
        assertEquals(getInt(G, "gemTarget"), num(bar, "max"));
    }

    @Test
    public void animalsWalkEatGrowProduceAndMature() throws Exception {
        set(P, "feedStock", new Integer(500));
        Object a = addAnimal(20), egg = cmd(2, 20);
        set(G, "frameDelay", new Integer(2));
        put(a, "elapsed", new Integer(0));
        int eggs = count("itemsE", egg), minX = 999, phases = 0;
        ((short[]) get(get(a, "stage"), "stats"))[9] = 0;
        // With facing 0, a start at x 40 must send the chick left to stop at the fence, somewhere
        // from 16 up to (not including) 40 pixels.
        put(a, "xPos", new Integer(40 << 8));
        put(a, "facing", new Integer(0));
        // Runs until the warning flag is set, at most 150 frames, and records each phase2 value
        // seen as a bit; 1 + 4 + 16 + 64 = 85 means phases 0, 2, 4 and 6 were all seen and no
        // others.
        for (int i = 0; i < 150 && !flag(a, "warning"); i++) {
            frames(1);
            minX = Math.min(minX, num(a, "xPos") >> 8);
            phases |= 1 << num(a, "phase2");
        }
        assertTrue("walked into the fence: " + minX, minX >= 16 && minX < 40);
        assertEquals(1 + 4 + 16 + 64, phases);
        assertTrue(getInt(P, "feedStock") < 500);
        assertTrue(count("itemsE", egg) > eggs);
        assertTrue(flag(a, "warning"));
        set(P, "feedStock", new Integer(1));
        frames(3);
        int grown = num(a, "elapsed");
        frames(5);
        assertTrue(flag(a, "starving"));
        assertEquals(grown, num(a, "elapsed"));
    }

    /** A walk's next step on the pasture map (40 x 30 tiles, fenced): tile (col, row) to tile (col, row). */
    static int step(int c, int r, int tc, int tr) throws Exception {
        // A bare Actor at the centre of tile (c, r): 16 pixels per tile plus 8, shifted left 8;
        // for example tile (5, 20) gives x 88 << 8 and y 328 << 8.
        Object a = type("game.actor.Actor").newInstance();
        put(a, "xPos", new Integer((c * 16 + 8) << 8));
        put(a, "yPos", new Integer((r * 16 + 8) << 8));
        // PathFinder's buffers are allocated before each nextStep call.
        call("game.actor.PathFinder", "allocateBuffers", new Object[0]);
        Object d = call("game.actor.PathFinder", "nextStep", new Object[] {a, new Integer((tc * 16 + 8) << 8), new Integer((tr * 16 + 8) << 8), Boolean.FALSE});
        return ((Number) d).intValue();
    }

    @Test
    public void pathStepsStayInsideTheZone() throws Exception {
        assertEquals(-1, step(5, 20, 5, 30)); // goal one row past the bottom
        assertEquals(6, step(39, 10, 0, 11)); // left, not "right" into the next row's first tile
        // Filling every cache entry with an actor whose dx is 1 leaves no free slot; the array is
        // emptied afterwards so these actors do not stay for later path steps.
        Object[] busy = (Object[]) get("game.actor.PathFinder", "cacheEntries");
        for (int i = 0; i < busy.length; i++) {
            put(busy[i] = type("game.actor.Actor").newInstance(), "dx", new Integer(1));
        }
        assertEquals(0, step(5, 29, 5, 20)); // no free cache slot, start on the bottom row
        java.util.Arrays.fill(busy, null);
    }
}
