package game.battle;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The pasture (screen 19), reached from a new game with key 0 on the farm; each job runs through keys. */
public class PastureTest {
    static final String P = "game.battle.BattleScreen2", G = "game.GameCanvas";

    @BeforeClass
    public static void boot() throws Throwable {
        start("en-US");
        waitScreen(25);
        frames(20);
        key(FIRE);
        waitScreen(2);
        key(FIRE);
        waitScreen(17);
        key('0');
        waitScreen(19);
    }

    /** Back to the menu bar on entry 0, with an empty pasture. */
    @Before
    public void toMenu() throws Throwable {
        set(G, "frameDelay", new Integer(100));
        idle();
        if (getInt(P, "mode") != 0) {
            key(SOFT_RIGHT);
        }
        Object[] units = (Object[]) get(P, "units");
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                put(units[i], "inactive", Boolean.TRUE);
                put(units[i], "effectFrame", new Integer(50));
            }
        }
        frames(2);
        set(P, "unitCount", new Integer(0));
        for (int i = 0; i < 4 && getInt(P, "menuIndex") != 0; i++) {
            key(DOWN);
        }
        assertEquals(0, getInt(P, "mode"));
    }

    /** As GameDriver.key, through the emulator's display (its reflective call fails after 15 presses on JDK 17). */
    static void key(int code) throws Throwable {
        org.microemu.DisplayAccess d = org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess();
        d.keyPressed(code);
        Thread.sleep(30);
        d.keyReleased(code);
        Thread.sleep(200);
    }

    static void keys(int code, int n) throws Throwable {
        for (int i = 0; i < n; i++) {
            key(code);
        }
    }

    /** Waits until the hero's one-shot action (which holds the cursor keys) has played. */
    static void idle() throws Throwable {
        Object sprite = get(get(P, "hero"), "sprite");
        for (int i = 0; i < 100 && (num(sprite, "flags") & 8) != 0; i++) {
            frames(1);
        }
    }

    /** A static method of the game, called through a method handle (see key). */
    static Object run(String cls, String name, Object[] args) throws Throwable {
        java.lang.reflect.Method[] ms = type(cls).getDeclaredMethods();
        for (int i = 0;; i++) {
            if (ms[i].getName().equals(name)) {
                ms[i].setAccessible(true);
                return java.lang.invoke.MethodHandles.lookup().unreflect(ms[i]).invokeWithArguments(args);
            }
        }
    }

    static Object item(int category, int id, int count, int group) throws Throwable {
        Object c = run("game.item.Command", "create", new Object[] {new Byte((byte) category), new Short((short) id)});
        run(G, "addItemStack", new Object[] {c, new Integer(count), new Byte((byte) group)});
        return c;
    }

    static int count(String table, Object c) throws Throwable {
        Object s = ((Hashtable) get(G, table)).get(String.valueOf(((int[]) get(c, "data"))[3]));
        return s == null ? 0 : ((int[]) get(s, "data"))[2];
    }

    /** Opens menu entry n from the menu bar. */
    static void entry(int n) throws Throwable {
        keys(DOWN, n);
        key(FIRE);
    }

    /** The text of a message box, its lines joined by '|'. */
    static String text(String box) throws Throwable {
        Object[] lines = (Object[]) get(get(P, box), "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length && lines[i] != null; i++) {
            String[] s = (String[]) get(lines[i], "segments");
            for (int j = 0; j < s.length && s[j] != null; j++) {
                b.append(s[j]);
            }
            b.append('|');
        }
        return b.toString();
    }

    /** Adds an animal through menu entry 1 and returns it, moved under the hero. */
    static Object addAnimal(int id) throws Throwable {
        item(2, id, 1, 1);
        entry(1);
        key(FIRE);
        key(SOFT_RIGHT);
        Object[] units = (Object[]) get(P, "units");
        Object a = null;
        for (int i = 0; i < units.length; i++) {
            a = units[i] != null ? units[i] : a;
        }
        key(UP);
        return a;
    }

    static void under(Object animal) throws Throwable {
        Object hero = get(P, "hero");
        put(animal, "xPos", get(hero, "xPos"));
        put(animal, "yPos", get(hero, "yPos"));
        frames(3);
    }

    static void put(Object o, String name, Object v) throws Throwable {
        java.lang.reflect.Field f = null;
        for (Class k = o.getClass(); f == null; k = k.getSuperclass()) {
            try {
                f = k.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
            }
        }
        f.setAccessible(true);
        f.set(o, v);
    }

    @Test
    public void menuBarHasFourEntriesAndArrowsMoveTheHero() throws Throwable {
        keys(DOWN, 3);
        assertEquals(3, getInt(P, "menuIndex"));
        key(DOWN);
        assertEquals(0, getInt(P, "menuIndex"));
        key(UP);
        assertEquals(3, getInt(P, "menuIndex"));
        key(DOWN);
        key(FIRE);
        assertEquals(1, getInt(P, "mode"));
        Object hero = get(P, "hero");
        int x = ((Number) get(hero, "xPos")).intValue() >> 8, y = ((Number) get(hero, "yPos")).intValue() >> 8;
        System.out.println("before right " + num(get(hero, "sprite"), "flags") + " " + flag(get(P, "messageBox"), "visible") + " " + getInt(P, "mode"));
        key(RIGHT);
        System.out.println("after right " + get(hero, "xPos") + " " + num(get(hero, "sprite"), "flags") + " " + flag(get(P, "messageBox"), "visible") + " " + getInt(P, "mode"));
        key(DOWN);
        assertTrue(x + " " + get(hero, "xPos") + " " + flag(get(P, "messageBox"), "visible") + " " + getInt(P, "mode"), ((Number) get(hero, "xPos")).intValue() >> 8 > x);
        assertTrue(((Number) get(hero, "yPos")).intValue() >> 8 > y);
        key(SOFT_RIGHT);
        assertEquals(0, getInt(P, "mode"));
    }

    static int num(Object o, String f) throws Throwable {
        return ((Number) get(o, f)).intValue();
    }

    static boolean flag(Object o, String f) throws Throwable {
        return ((Boolean) get(o, f)).booleanValue();
    }

    /** Leaves the menu for the free cursor (entry 0) and puts the animal under the hero. */
    static void hover(Object animal) throws Throwable {
        key(FIRE);
        under(animal);
    }

    @Test
    public void confirmOnAnAnimalDescribesIt() throws Throwable {
        Object a = addAnimal(20);
        put(a, "hasFood", Boolean.TRUE);
        put(a, "hasDrink", Boolean.TRUE);
        put(a, "drinkDuration", new Integer(9999));
        hover(a);
        assertEquals(1, getInt(P, "mode"));
        key(FIRE);
        String[] t = (String[]) get("app.engine.data.Assets", "texts");
        String d = text("messageBox");
        assertTrue(d, d.startsWith("$Chick|" + t[27]) && d.indexOf(t[63]) > 0 && d.indexOf(t[68]) > 0);
    }

    @Test
    public void addAnimalStopsAtThePastureLevelLimit() throws Throwable {
        setTimer(6, 1);
        Object chick = item(2, 20, 7, 1);
        entry(1);
        keys(FIRE, 6);
        assertEquals(6, getInt(P, "unitCount"));
        key(FIRE);
        String[] t = (String[]) get("app.engine.data.Assets", "texts");
        assertEquals(t[85] + "|" + t[86] + "6|", text("messageBox"));
        assertEquals(6, getInt(P, "unitCount"));
        assertEquals(1, count("itemsC", chick));
        frames(20);
        setTimer(6, 3);
        key(FIRE);
        assertEquals(7, getInt(P, "unitCount"));
        assertEquals(0, count("itemsC", chick));
        key(SOFT_RIGHT);
    }

    @Test
    public void buyFeedDialogChangesTheAmountAndPays() throws Throwable {
        setTimer(4, 500);
        set(P, "spent", new Integer(0));
        entry(2);
        assertTrue(((Boolean) get(P, "editing")).booleanValue());
        key(DOWN);
        assertEquals("999", get(get(P, "countField"), "text"));
        keys(UP, 3);
        key(FIRE);
        assertEquals(497, timer(4));
        assertEquals(3, getInt(P, "spent"));
        key(FIRE);
        key(SOFT_RIGHT);
        assertFalse(((Boolean) get(P, "editing")).booleanValue());
        setTimer(4, 2);
        key(FIRE);
        keys(UP, 2);
        key(FIRE);
        assertTrue(flag(get(P, "alertBox"), "visible"));
        assertEquals(2, timer(4));
        assertEquals(3, getInt(P, "spent"));
        frames(20);
    }

    @Test
    public void feedAndDrinkToolsAreUsedOnAnAnimal() throws Throwable {
        Object a = addAnimal(20);
        Object feed = item(1, 45, 2, 1);
        key(UP);
        key(FIRE);
        key(FIRE);
        assertEquals(4, getInt(P, "mode"));
        under(a);
        int grown = num(a, "elapsed");
        key(FIRE);
        assertTrue(flag(a, "hasFood"));
        assertTrue(num(a, "elapsed") >= grown + 175);
        assertEquals(1, count("equipC", feed));
        idle();
        under(a);
        key(FIRE);
        String[] t = (String[]) get("app.engine.data.Assets", "texts");
        assertTrue(text("messageBox"), text("messageBox").endsWith(t[61] + "|"));
        assertEquals(1, count("equipC", feed));
        frames(20);
        key(SOFT_RIGHT);
        ((Hashtable) get(G, "equipC")).clear();
        // A second drink lasts as long as the first.
        set(G, "frameDelay", new Integer(1));
        Object water = item(1, 46, 2, 1);
        for (int n = 2; n > 0; n--) {
            key(FIRE);
            key(FIRE);
            under(a);
            key(FIRE);
            assertTrue(flag(a, "hasDrink"));
            assertEquals(n - 1, count("equipC", water));
            frames(5);
            assertTrue("drink " + n, flag(a, "hasDrink"));
            frames(30);
            assertFalse(flag(a, "hasDrink"));
            idle();
            key(SOFT_RIGHT);
        }
        set(G, "frameDelay", new Integer(100));
    }

    @Test
    public void confirmTendsAFullAnimal() throws Throwable {
        Object a = addAnimal(20);
        put(a, "full", Boolean.TRUE);
        hover(a);
        assertEquals(10, getInt(P, "mode"));
        key(FIRE);
        assertFalse(flag(a, "full"));
    }

    @Test
    public void collectTakesAMatureAnimalAndTheCollectorSweepsTheRest() throws Throwable {
        Object a = addAnimal(20), b = addAnimal(20), c = addAnimal(20), d = addAnimal(23);
        Object hen = run("game.item.Command", "create", new Object[] {new Byte((byte) 2), new Short((short) 20)});
        ((Hashtable) get(G, "itemsD")).clear();
        put(a, "warning", Boolean.TRUE);
        hover(a);
        assertEquals(8, getInt(P, "mode"));
        key(FIRE);
        assertTrue(flag(a, "inactive"));
        assertEquals(1, count("itemsD", hen));
        assertEquals(3, getInt(P, "unitCount"));
        item(3, 81, 1, 1);
        put(b, "warning", Boolean.TRUE);
        put(c, "warning", Boolean.TRUE);
        idle();
        under(b);
        key(FIRE);
        frames(20);
        assertEquals(3, count("itemsD", hen));
        assertEquals(1, getInt(P, "unitCount"));
        assertFalse(flag(d, "inactive"));
        for (int i = 0; i < 100 && ((Object[]) get(P, "units"))[0] != null; i++) {
            frames(1);
        }
        assertNull(((Object[]) get(P, "units"))[0]);
        ((Hashtable) get(G, "equipB")).clear();
    }

    @Test
    public void animalsProduceAndRaiseThePastureLevel() throws Throwable {
        Object a = addAnimal(20);
        Object egg = item(2, 20, 0, 3);
        int eggs = count("itemsE", egg), level = timer(6);
        set(P, "spent", new Integer(100));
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
    public void theHelperTendsEveryFullAnimal() throws Throwable {
        Object a = addAnimal(20), b = addAnimal(20);
        put(a, "full", Boolean.TRUE);
        put(b, "full", Boolean.TRUE);
        item(3, 74, 1, 1);
        Object helper = get(P, "neutralUnit");
        put(helper, "visible", Boolean.TRUE);
        key(FIRE);
        under(helper);
        key(FIRE);
        assertFalse(flag(a, "full"));
        assertFalse(flag(b, "full"));
        put(helper, "visible", Boolean.FALSE);
        ((Hashtable) get(G, "equipB")).clear();
    }

    @Test
    public void hudShowsGoldExpLevelFeedDayAndHour() throws Throwable {
        setTimer(6, 4);
        setTimer(5, 2 * 2400 + 5 * 100 + 1);
        frames(3);
        setTimer(4, 321);
        set(P, "spent", new Integer(17));
        frames(3);
        assertEquals("321", get(get(P, "goldLabel"), "text"));
        assertEquals("4", get(get(P, "levelLabel"), "text"));
        assertEquals("17", get(get(P, "killLabel"), "text"));
        assertEquals("2", get(get(P, "secondsLabel"), "text"));
        assertEquals("5", get(get(P, "framesLabel"), "text"));
        Object bar = get(P, "legend");
        assertEquals(getInt(G, "gemCount"), num(bar, "value"));
        assertEquals(getInt(G, "gemTarget"), num(bar, "max"));
    }

    @Test
    public void animalsWalkEatGrowProduceAndMature() throws Throwable {
        set(G, "frameDelay", new Integer(2));
        set(P, "spent", new Integer(500));
        Object a = addAnimal(20);
        ((short[]) get(get(a, "stage"), "stats"))[9] = 0;
        put(a, "xPos", new Integer(40 << 8));
        put(a, "facing", new Integer(0));
        int minX = 999, x0 = num(a, "xPos");
        for (int i = 0; i < 120 && !flag(a, "warning"); i++) {
            frames(1);
            minX = Math.min(minX, num(a, "xPos") >> 8);
        }
        set(G, "frameDelay", new Integer(100));
        assertTrue(num(a, "xPos") != x0);
        assertTrue("walked into the fence: " + minX, minX >= 16);
        assertTrue(getInt(P, "spent") < 480);
        assertTrue(flag(a, "warning"));
        System.out.println("e " + count("itemsE", a));
    }
}
