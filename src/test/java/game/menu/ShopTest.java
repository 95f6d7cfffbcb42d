package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shop (key 1) on the farm and the pasture: buying, and the checks that refuse a purchase. */
public class ShopTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
        settleQuests();
    }

    private static Object tip() throws Exception {
        return get("game.menu.BaseScreen", "tipWindow");
    }

    /** Opens the panel of the grid cell (row, col) and confirms after `ups` steps up. */
    private static void buy(int row, int col, int ups) throws Exception {
        press(UP, 3);
        press(DOWN, 1 + row);
        press(RIGHT, col);
        press(FIRE);
        assertTrue(((Boolean) get(get(menu(), "quantityIcon"), "visible")).booleanValue());
        press(UP, ups);
        press(FIRE);
    }

    private static void tab(int moves) throws Exception {
        press(UP, 3);
        press(moves > 0 ? RIGHT : LEFT, Math.abs(moves));
    }

    @Test
    public void buysSeedsToolsAndFacilitiesOnBothScreens() throws Exception {
        setTimer(4, 2000);
        setTimer(3, 3);
        press('1');
        waitScreen(13);
        buy(0, 0, 2);                                    // 3 turnip seeds at 5
        assertEquals(1985, timer(4));
        assertEquals(3, count("itemsA", 0));
        tab(2);                                          // facilities tab
        buy(0, 0, 5);                                    // pest helper: always 1
        assertEquals(1685, timer(4));
        assertEquals(1, count("equipB", 71));
        Object helper = get("game.battle.BattleScreen", "bottomSlot");
        assertNotNull(helper);
        assertTrue(((Boolean) get(helper, "visible")).booleanValue());
        press(SOFT_RIGHT);
        waitScreen(17);

        toPasture();
        press('1');
        waitScreen(20);
        int gold = timer(4);
        buy(0, 0, 1);                                    // 2 chicks at 20
        assertEquals(gold - 40, timer(4));
        assertEquals(2, count("itemsC", 20));
        tab(1);                                          // pasture tools
        buy(0, 1, 0);                                    // fresh water at 8
        assertEquals(gold - 48, timer(4));
        assertEquals(1, count("equipC", 46));
        press(SOFT_RIGHT);
        waitScreen(19);
        press('0');
        waitScreen(17);
    }

    private static void refused(String message, int gold) throws Exception {
        assertTrue(((Boolean) get(tip(), "visible")).booleanValue());
        assertEquals(message, text(tip()));
        assertEquals(gold, timer(4));
        frames(20);                                      // the tip closes by itself
    }

    @Test
    public void levelOwnershipPrerequisiteAndGoldChecksRefuse() throws Exception {
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        setTimer(3, 1);
        setTimer(4, 1000);
        press('1');
        waitScreen(13);
        buy(0, 2, 0);                                    // carrot seeds need farm level 2
        refused(texts[82] + 2, 1000);
        assertEquals(0, count("itemsA", 4));
        setTimer(3, 4);
        tab(2);
        buy(0, 1, 0);                                    // weeding helper
        assertEquals(600, timer(4));
        buy(0, 1, 0);                                    // owned already
        refused(texts[87], 600);
        buy(1, 1, 0);                                    // big farmhouse needs the farmhouse
        refused(((String[][]) get("game.item.ItemTable", "texts"))[76][1], 600);
        setTimer(4, 0);
        tab(-2);
        buy(0, 0, 0);                                    // turnip seeds with no gold
        refused(texts[84], 0);
        press(SOFT_RIGHT);
        waitScreen(17);
    }
}
