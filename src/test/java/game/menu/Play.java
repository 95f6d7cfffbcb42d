package game.menu;

import static game.GameDriver.*;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

/** Shared steps of the menu tests: a new game up to the farm, and the switch to the pasture. */
public final class Play {

    private static MethodHandle down, up;

    private Play() {
    }

    /** Boots the game and starts a new game (main menu entry 0 + confirm): the farm, screen 17. */
    public static void toFarm() throws Exception {
        start("en-US");
        waitScreen(25);
        frames(20);
        press(FIRE);
        waitScreen(2);
        press(FIRE);
        waitScreen(17);
        frames(10);
    }

    /** Ends the quests' scripts (the new-game grant and both quests), which change the gold. */
    public static void settleQuests() throws Exception {
        setTimer(8, 1);
        short[] values = (short[]) get("app.engine.timer.Clock", "values");
        values[0] = 100;
        values[1] = 100;
    }

    /** Key 0 on the farm: the loading screen, then the pasture, screen 19. */
    public static void toPasture() throws Exception {
        press('0');
        waitScreen(19);
        frames(10);
    }

    /** Items held in one of GameCanvas's inventories (itemsA..E, equipA..C), by data[1] id. */
    public static int count(String table, int id) throws Exception {
        java.util.Hashtable h = (java.util.Hashtable) get("game.GameCanvas", table);
        for (java.util.Enumeration e = h.elements(); e.hasMoreElements();) {
            Object c = e.nextElement();
            if (((int[]) get(c, "data"))[1] == id) {
                return ((int[]) get(c, "data"))[2];
            }
        }
        return 0;
    }

    /** The text a TextBox of the game shows (its lines' segments, joined). */
    public static String text(Object box) throws Exception {
        StringBuffer b = new StringBuffer();
        Object[] lines = (Object[]) get(box, "lines");
        for (int i = 0; i < lines.length && lines[i] != null; i++) {
            String[] s = (String[]) get(lines[i], "segments");
            for (int j = 0; j < s.length && s[j] != null; j++) {
                b.append(s[j]);
            }
        }
        return b.toString();
    }

    /** The screen object the menu screens run (ScreenManager.currentScreen). */
    public static Object menu() throws Exception {
        return get("game.menu.ScreenManager", "currentScreen");
    }

    /**
     * GameDriver.key through method handles: after 15 Method.invoke calls the JDK spins an
     * accessor class in the emulator's class loader, which cannot load it.
     */
    public static void press(int code) throws Exception {
        if (down == null) {
            Object canvas = get("game.GameCanvas", "instance");
            Method p = canvas.getClass().getDeclaredMethod("keyPressed", new Class[] {int.class});
            Method r = canvas.getClass().getDeclaredMethod("keyReleased", new Class[] {int.class});
            p.setAccessible(true);
            r.setAccessible(true);
            down = MethodHandles.lookup().unreflect(p).bindTo(canvas);
            up = MethodHandles.lookup().unreflect(r).bindTo(canvas);
        }
        try {
            down.invokeWithArguments(new Object[] {new Integer(code)});
            Thread.sleep(30);
            up.invokeWithArguments(new Object[] {new Integer(code)});
        } catch (Throwable t) {
            throw new Exception(t);
        }
        Thread.sleep(200);
    }

    public static void press(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(code);
        }
    }
}
