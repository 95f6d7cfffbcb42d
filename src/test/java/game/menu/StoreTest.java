package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/** The warehouse (key 3): selling from both tabs on the farm and on the pasture. */
public class StoreTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
        settleQuests();
    }

    /** Puts n of item id, in group (1 seed / young, 2 crop / adult, 3 produce), into its inventory. */
    private static void give(int category, int id, int group, int n) throws Exception {
        Object item = call("game.item.Command", "create", new Object[] {new Byte((byte) category), new Short((short) id)});
        ((int[]) get(item, "data"))[8] = group;
        call("game.GameCanvas", "addItemStack", new Object[] {item, new Integer(n), new Byte((byte) group)});
    }

    /** Opens the popup on the first cell, checks it starts at the full stack, sells `down` fewer. */
    private static void sell(int stack, int down) throws Exception {
        press(DOWN);
        press(FIRE);
        assertEquals(stack, ((Integer) get(menu(), "quantity")).intValue());
        press(DOWN, down);
        press(FIRE);
        press(UP, 3);
    }

    @Test
    public void sellsFromBothTabsOnFarmAndPasture() throws Exception {
        give(0, 0, 2, 5);                                // 5 turnips at 3
        give(0, 2, 1, 4);                                // 4 wheat seeds at 8 / 2
        int gold = timer(4);
        press('3');
        waitScreen(18);
        sell(5, 1);
        assertEquals(gold += 12, timer(4));
        assertEquals(1, count("itemsB", 0));
        sell(1, 0);
        assertEquals(gold += 3, timer(4));
        assertTrue(((Hashtable) get("game.GameCanvas", "itemsB")).isEmpty());
        Object cell = ((Object[][]) get(((Object[]) get(menu(), "layers"))[1], "cells"))[0][0];
        assertEquals("app.ui.Widget", cell.getClass().getName());   // the list is empty
        press(RIGHT);
        sell(4, 0);
        assertEquals(gold += 16, timer(4));
        assertEquals(0, count("itemsA", 2));
        press(SOFT_RIGHT);
        waitScreen(17);

        toPasture();
        give(2, 20, 3, 6);                               // 6 eggs at 5
        give(2, 20, 2, 2);                               // 2 hens at 5 * 3 / 2
        press('3');
        waitScreen(21);
        sell(6, 0);
        assertEquals(gold += 30, timer(4));
        assertEquals(0, count("itemsE", 20));
        press(RIGHT);
        sell(2, 0);
        assertEquals(gold += 14, timer(4));
        assertTrue(((Hashtable) get("game.GameCanvas", "itemsD")).isEmpty());
        press('3');
        waitScreen(19);
    }
}
