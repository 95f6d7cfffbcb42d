package game.menu;

import static game.GameDriver.*;
import static game.battle.FarmTest.put;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The warehouse (key 3): selling from both tabs on farm and pasture. */
public class StoreTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
        settleQuests();
    }

    /** Sells from the first cell: the popup starts at the full stack; `down` fewer. */
    private static void sell(int stack, int down) throws Exception {
        key(DOWN);
        key(FIRE);
        assertEquals(stack, ((Integer) get(menu(), "quantity")).intValue());
        keys(DOWN, down);
        key(FIRE);
        keys(UP, 3);
    }

    /** Selling out the second stack leaves the selection on that cell, now the third stack; down from
     *  the tabs onto a hidden first cell stays in the grid. */
    @Test
    public void sellingOutKeepsTheCellAndDownStaysInTheGrid() throws Exception {
        if (screen() == 19) {
            key('0');
            waitScreen(17);
        }
        give(0, 0, 2, 1);
        give(0, 1, 2, 2);
        give(0, 2, 2, 3);
        key('3');
        waitScreen(18);
        key(DOWN);
        key(RIGHT);
        key(FIRE);
        key(FIRE);
        key(FIRE);
        assertEquals(3, ((Integer) get(menu(), "quantity")).intValue());
        key(SOFT_RIGHT);
        key(UP);
        // down from the tabs into a grid whose first cell is hidden
        Object cell = cell0(1);
        put(cell, "visible", Boolean.FALSE);
        key(DOWN);
        assertEquals(1, ((Integer) get(menu(), "layerIndex")).intValue());
        ((java.util.Hashtable) get("game.GameCanvas", "itemsB")).clear();
        key(SOFT_RIGHT);
        waitScreen(17);
    }

    @Test
    public void sellsFromBothTabsOnFarmAndPasture() throws Exception {
        give(0, 0, 2, 5); // 5 turnips at 3
        give(0, 2, 1, 4); // 4 wheat seeds at 8 / 2
        int gold = timer(4);
        key('3');
        waitScreen(18);
        sell(5, 1);
        assertEquals(gold += 12, timer(4));
        assertEquals(1, count("itemsB", 0));
        sell(1, 0);
        assertEquals(gold += 3, timer(4));
        assertTrue(((java.util.Hashtable) get("game.GameCanvas", "itemsB")).isEmpty()); // S10
        key(RIGHT);
        sell(4, 0);
        assertEquals(gold += 16, timer(4));
        assertEquals(0, count("itemsA", 2));
        key(SOFT_RIGHT);
        waitScreen(17);

        toPasture();
        give(2, 20, 3, 6); // 6 eggs at 5
        give(2, 20, 2, 2); // 2 hens at 5 * 3 / 2
        key('3');
        waitScreen(21);
        sell(6, 0);
        assertEquals(gold += 30, timer(4));
        assertEquals(0, count("itemsE", 20));
        key(RIGHT);
        sell(2, 0);
        assertEquals(gold += 14, timer(4));
        assertEquals(0, count("itemsD", 20));
        key('3');
        waitScreen(19);
    }
}
