/*
 * Static helpers the menu tests share, built on GameDriver's reflective get, set, call and key.
 * They set timers and clock values, create and add items, count inventory stacks, and join a
 * TextBox's text. They also construct game objects by argument count and reach the current menu
 * screen and its cells. None keeps state of its own; each reads or writes the game's static fields
 * directly.
 */
package game.menu;

import static game.GameDriver.*;

/** Shared steps of the menu tests. */
public final class Play {

    /** Ends the quest scripts, which change the gold. */
    public static void settleQuests() throws Exception {
        setTimer(8, 1);
        short[] values = (short[]) get("app.engine.timer.Clock", "values");
        // 100 in both values is the value QuestTest expects once a quest has ended.
        values[0] = values[1] = 100;
    }

    public static void toPasture() throws Exception {
        key('0');
        waitScreen(19);
        // Ten more frames after the switch before the caller goes on.
        frames(10);
    }

    /** Gives n of the item in group (1 seed/young, 2 crop/adult, 3 produce). */
    public static void give(int category, int id, int group, int n) throws Exception {
        Object item = call("game.item.Command", "create", new Object[] {new Byte((byte) category), new Short((short) id)});
        ((int[]) get(item, "data"))[8] = group;
        call("game.GameCanvas", "addItemStack", new Object[] {item, new Integer(n), new Byte((byte) group)});
    }

    /** Count of item id in a GameCanvas inventory. */
    public static int count(String table, int id) throws Exception {
        // Returns data[2] of the first stack whose data[1] equals id; 0 when none matches, for
        // example after a stack has been sold out.
        java.util.Enumeration e = ((java.util.Hashtable) get("game.GameCanvas", table)).elements();
        while (e.hasMoreElements()) {
            int[] data = (int[]) get(e.nextElement(), "data");
            if (data[1] == id) {
                return data[2];
            }
        }
        return 0;
    }

    /** The text a TextBox shows. */
    public static String text(Object box) throws Exception {
        StringBuffer b = new StringBuffer();
        Object[] lines = (Object[]) get(box, "lines");
        // Both loops stop at the first null, so the arrays may be only partly filled; segments are
        // joined with nothing between them.
        for (int i = 0; i < lines.length && lines[i] != null; i++) {
            String[] s = (String[]) get(lines[i], "segments");
            for (int j = 0; j < s.length && s[j] != null; j++) {
                b.append(s[j]);
            }
        }
        return b.toString();
    }

    /** A new object of a game class, by its constructor that takes that many arguments. */
    public static Object make(String cls, Object[] args) throws Exception {
        java.lang.reflect.Constructor[] c = type(cls).getDeclaredConstructors();
        for (int i = 0;; i++) {
            // The first declared constructor with args.length parameters wins, so declaration
            // order decides between two with the same count.
            if (c[i].getParameterTypes().length == args.length) {
                return c[i].newInstance(args);
            }
        }
    }

    public static Object[] ints(int a, int b, int c, int d) {
        return new Object[] {new Integer(a), new Integer(b), new Integer(c), new Integer(d)};
    }

    public static Object menu() throws Exception {
        return get("game.menu.ScreenManager", "currentScreen");
    }

    public static Object cell0(int layer) throws Exception {
        // Cell (0,0) of the given layer of the current menu screen; QuestTest reads layer 1 for
        // the first row.
        return ((Object[][]) get(((Object[]) get(menu(), "layers"))[layer], "cells"))[0][0];
    }

    public static boolean shown(Object widget) throws Exception {
        return ((Boolean) get(widget, "visible")).booleanValue();
    }

    public static boolean flag(String name) throws Exception {
        return ((Boolean) get("game.GameCanvas", name)).booleanValue();
    }
}
