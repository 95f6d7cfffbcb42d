package game.battle;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The farm (screen 17) from a new game: menu bar, cursor and the jobs on the plots, run by keys. */
public class FarmTest {

    static final String BS = "game.battle.BattleScreen", GC = "game.GameCanvas";

    @BeforeClass
    public static void boot() throws Throwable {
        start("en-US");
        waitScreen(25);
        frames(20);
        key(FIRE);
        waitScreen(2);
        frames(5);
        key(FIRE);
        waitScreen(17);
    }

    /** Back to the menu bar with sunny weather (rain would clear pests by itself). */
    @Before
    public void menu() throws Throwable {
        run("game.Network", "setState", new Object[] {new Byte((byte) 0)});
        for (int i = 0; i < 5 && (state() != 0 || isTrue(BS, "inSubMode")); i++) {
            press(SOFT_RIGHT);
            frames(2);
        }
        assertEquals(0, state());
    }

    /**
     * Presses a key early in a frame. A press that lands between the screen's update and the
     * frame's Input.update is dropped (as on the device), so the tests time their presses.
     */
    static void press(int code) throws Throwable {
        int t = getInt("game.Network", "ticks");
        long end = System.currentTimeMillis() + 200;
        while (getInt("game.Network", "ticks") == t && System.currentTimeMillis() < end) {
            Thread.sleep(2);
        }
        Thread.sleep(15);
        Object canvas = get(GC, "instance");
        run(canvas, "keyPressed", new Object[] {new Integer(code)});
        Thread.sleep(30);
        run(canvas, "keyReleased", new Object[] {new Integer(code)});
        Thread.sleep(200);
    }

    /**
     * GameDriver.call through a method handle: after 15 calls of one method, core reflection
     * generates an accessor class that the emulator's class loader cannot load.
     */
    static Object run(Object target, String name, Object[] args) throws Throwable {
        Class c = target instanceof String ? type((String) target) : target.getClass();
        for (Class k = c; k != null; k = k.getSuperclass()) {
            java.lang.reflect.Method[] ms = k.getDeclaredMethods();
            for (int i = 0; i < ms.length; i++) {
                if (ms[i].getName().equals(name) && ms[i].getParameterTypes().length == args.length) {
                    ms[i].setAccessible(true);
                    java.lang.invoke.MethodHandle h = java.lang.invoke.MethodHandles.lookup().unreflect(ms[i]);
                    if (!(target instanceof String)) {
                        h = h.bindTo(target);
                    }
                    return h.invokeWithArguments(args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Picks a menu bar entry by keys and confirms it. */
    static void entry(int n) throws Throwable {
        while (getInt(BS, "menuIndex") != n) {
            press(DOWN);
        }
        press(FIRE);
    }

    static boolean isTrue(String c, String f) throws Throwable {
        return ((Boolean) get(c, f)).booleanValue();
    }

    static int state() throws Throwable {
        return getInt(BS, "state");
    }

    static Object plot(int grid, int r, int c) throws Throwable {
        return ((Object[]) ((Object[]) get(BS, grid == 0 ? "playerGrid" : "enemyGrid"))[r])[c];
    }

    static int num(Object o, String f) throws Throwable {
        return ((Number) get(o, f)).intValue();
    }

    static boolean flag(Object o, String f) throws Throwable {
        return ((Boolean) get(o, f)).booleanValue();
    }

    static void put(Object o, String f, Object v) throws Throwable {
        java.lang.reflect.Field fl = null;
        for (Class k = o.getClass(); fl == null; k = k.getSuperclass()) {
            try {
                fl = k.getDeclaredField(f);
            } catch (NoSuchFieldException e) {
            }
        }
        fl.setAccessible(true);
        fl.set(o, v);
    }

    /** A bought plot without needs; planted with the seed when seed >= 0. */
    static Object ready(Object p, int seed) throws Throwable {
        if (get(p, "cropType") != null) {
            run(p, "uproot", new Object[0]);
        }
        run(p, "setAction", new Object[] {new Integer(22)});
        put(p, "pestReady", Boolean.FALSE);
        if (seed >= 0) {
            Object s = item(0, seed);
            put(s, "data", new int[] {0, seed, 1, 0, 0, 0, 0, 0, 1});
            run(p, "plant", new Object[] {s});
        }
        return p;
    }

    static Object item(int cat, int id) throws Throwable {
        return run("game.item.Command", "create", new Object[] {new Byte((byte) cat), new Short((short) id)});
    }

    static Object give(int cat, int id, int n) throws Throwable {
        Object c = item(cat, id);
        run(GC, "addItemStack", new Object[] {c, new Integer(n), new Byte((byte) 1)});
        return table(cat == 3 ? "equipB" : cat == 1 ? "equipA" : "itemsA").get(String.valueOf(cat << 24 | id << 16));
    }

    static Hashtable table(String name) throws Throwable {
        return (Hashtable) get(GC, name);
    }

    /** Puts the cursor on an actor and waits until the screen has picked its state there. */
    static void hover(Object a, int wantState) throws Throwable {
        Object c = get(BS, "cursorSprite");
        put(c, "xPos", get(a, "xPos"));
        put(c, "yPos", get(a, "yPos"));
        Object sp = get(c, "sprite");
        long end = System.currentTimeMillis() + 10000;
        while ((state() != wantState && wantState >= 0 || (get(BS, "selectedTile") != a && wantState < 71) || (num(sp, "flags") & 8) != 0)
                && System.currentTimeMillis() < end) {
            frames(1);
        }
        assertEquals(wantState < 0 ? state() : wantState, state());
    }

    static void cursorState() throws Throwable {
        press(SOFT_RIGHT);
        assertEquals(1, state());
    }

    static String message(String box) throws Throwable {
        Object b = get(BS, box);
        Object[] lines = (Object[]) get(b, "lines");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < num(b, "lineCount"); i++) {
            String[] seg = (String[]) get(lines[i], "segments");
            for (int j = 0; seg != null && j < seg.length && seg[j] != null; j++) {
                s.append(seg[j]);
            }
            s.append('|');
        }
        return flag(b, "visible") ? s.toString() : "";
    }

    static String text(int i) throws Throwable {
        return ((String[]) get("app.engine.data.Assets", "texts"))[i];
    }

    static void waitFor(Object o, String f, boolean v) throws Throwable {
        long end = System.currentTimeMillis() + 10000;
        while (flag(o, f) != v && System.currentTimeMillis() < end) {
            frames(1);
        }
        assertEquals(f, v, flag(o, f));
    }

    @Test
    public void menuBarCyclesShowsHintAndBackFreesTheCursor() throws Throwable {
        int i = getInt(BS, "menuIndex");
        press(UP);
        assertEquals((i + 3) % 4, getInt(BS, "menuIndex"));
        assertEquals("", message("messageBox"));
        long end = System.currentTimeMillis() + 5000;
        while (message("messageBox").length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(text(new int[] {21, 1, 22, 5}[(i + 3) % 4]) + "|", message("messageBox"));
        press(DOWN);
        press(DOWN);
        assertEquals((i + 1) % 4, getInt(BS, "menuIndex"));
        cursorState();
        Object c = get(BS, "cursorSprite");
        int x = num(c, "xPos"), y = num(c, "yPos");
        press(RIGHT);
        press(DOWN);
        assertTrue(num(c, "xPos") > x && num(c, "yPos") > y);
    }

    @Test
    public void buyPlotPaysFromGoldOrRefuses() throws Throwable {
        Object p = plot(0, 1, 0), q = plot(0, 1, 1);
        int price = ((Integer) run(GC, "calcRowScore", new Object[] {new Integer(2), get(BS, "spentCount")})).intValue();
        setTimer(4, price + 7);
        cursorState();
        hover(p, 1);
        press(FIRE);
        assertTrue(message("popupMenu"), message("popupMenu").indexOf(String.valueOf(price)) >= 0);
        press(FIRE);
        assertEquals(22, num(p, "animSpeed"));
        assertEquals(7, timer(4));
        hover(q, -1);
        press(FIRE);
        press(FIRE);
        assertEquals(text(84) + "|", message("messageBox"));
        assertEquals(20, num(q, "animSpeed"));
        assertEquals(7, timer(4));
    }

    @Test
    public void confirmDescribesThePlot() throws Throwable {
        Object p = ready(plot(0, 0, 0), 0);
        put(p, "growth", new Integer(250));
        cursorState();
        hover(p, 1);
        press(FIRE);
        String m = message("messageBox");
        assertTrue(m, m.endsWith("Turnip seeds|" + text(27) + "0" + text(14) + "3" + text(15) + "|"));
    }

    @Test
    public void plantTakesSeedsUntilTheStackIsGone() throws Throwable {
        Object p = ready(plot(0, 2, 0), -1), q = ready(plot(0, 2, 1), -1);
        Object seeds = give(0, 2, 2);
        entry(1);
        assertTrue(isTrue(BS, "inSubMode"));
        press(FIRE);
        assertEquals(2, state());
        hover(p, 2);
        press(FIRE);
        assertEquals(21, num(p, "animSpeed"));
        assertEquals(2, ((int[]) get(get(p, "cropType"), "data"))[1]);
        assertEquals(1, ((int[]) get(seeds, "data"))[2]);
        hover(q, 2);
        press(FIRE);
        assertNotNull(get(q, "cropType"));
        assertTrue(table("itemsA").isEmpty());
        assertEquals(0, state());
    }

    @Test
    public void farmToolBoostsOnceThenSaysItIsActive() throws Throwable {
        Object p = ready(plot(1, 0, 0), 0);
        Object can = give(1, 40, 2);
        entry(2);
        press(FIRE);
        assertEquals(3, state());
        hover(p, 3);
        int g = num(p, "growth");
        press(FIRE);
        assertTrue(flag(p, "waterBoosted"));
        assertTrue(num(p, "growth") - g >= 150 && num(p, "growth") - g < 160);
        assertEquals(1, ((int[]) get(can, "data"))[2]);
        hover(p, 3);
        press(FIRE);
        assertTrue(message("messageBox").indexOf(text(44)) >= 0);
        assertEquals(1, ((int[]) get(can, "data"))[2]);
    }

    @Test
    public void uprootClearsThePlot() throws Throwable {
        Object p = ready(plot(1, 0, 1), 0);
        entry(3);
        assertEquals(4, state());
        hover(p, 4);
        press(FIRE);
        assertNull(get(p, "cropType"));
        assertEquals(22, num(p, "animSpeed"));
    }

    @Test
    public void tendWeedAndFertiliseClearTheirNeed() throws Throwable {
        Object p = ready(plot(1, 1, 0), 0);
        cursorState();
        String[] need = {"pestReady", "weedReady", "fertReady"};
        int[] st = {5, 6, 7};
        for (int i = 0; i < 3; i++) {
            put(p, need[i], Boolean.TRUE);
            hover(p, st[i]);
            press(FIRE);
            waitFor(p, need[i], false);
        }
    }
}
