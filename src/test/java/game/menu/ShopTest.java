package game.menu;

import static game.GameDriver.*;
import static game.battle.FarmTest.put;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shop (key 1) on farm and pasture: buying, and the checks that refuse. */
public class ShopTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
        settleQuests();
    }

    /** Opens the panel of grid cell (row, col), confirms after `ups` quantity steps. */
    private static void buy(int row, int col, int ups) throws Exception {
        keys(UP, 3);
        keys(DOWN, 1 + row);
        keys(RIGHT, col);
        key(FIRE);
        assertTrue(shown(get(menu(), "quantityIcon")));
        keys(UP, ups);
        key(FIRE);
    }

    private static void tab(int key, int moves) throws Exception {
        keys(UP, 3);
        keys(key, moves);
    }

    @Test
    public void buysSeedsToolsAndFacilitiesOnBothScreens() throws Exception {
        setTimer(4, 2000);
        setTimer(3, 3);
        key('1');
        waitScreen(13);
        buy(0, 0, 2); // 3 turnip seeds at 5
        assertEquals(1985, timer(4));
        assertEquals(3, count("itemsA", 0));
        tab(RIGHT, 2); // facilities tab
        buy(0, 0, 5); // pest helper: always 1
        assertEquals(1685, timer(4));
        assertEquals(1, count("equipB", 71));
        assertTrue(shown(get("game.battle.BattleScreen", "bottomSlot"))); // on the board
        key(SOFT_RIGHT);
        waitScreen(17);

        toPasture();
        key('1');
        waitScreen(20);
        int gold = timer(4);
        buy(0, 0, 1); // 2 chicks at 20
        assertEquals(gold - 40, timer(4));
        assertEquals(2, count("itemsC", 20));
        key(SOFT_RIGHT);
        waitScreen(19);
        key('0');
        waitScreen(17);
    }

    /** The shop's widgets built directly: tab bars without a sprite or with one tab, a grid with gaps. */
    @Test
    public void tabBarsAndGridsTakeEdgeInput() throws Exception {
        key('1');
        waitScreen(13);
        key(DOWN); // on the grid, the shop leaves held keys alone
        make("app.ui.TabBar", ints(3, 2, 1, 38)); // one tab
        Object bare = make("app.ui.TabBar", ints(0, 0, 2, 38)); // no layout sprite
        call(bare, "select", new Object[] {new Integer(0)});
        set("game.input.Input", "keyState", new Integer(4));
        call(bare, "navigate", new Object[0]);
        set("game.input.Input", "keyState", new Integer(0));
        assertEquals(new Integer(0), call(bare, "getSelected", new Object[0]));

        Object grid = make("app.ui.PagedGrid", ints(1, 2, 2, 0)); // cells (0,0) and (1,1)
        Object cell = call(grid, "setCell", new Object[] {make("app.ui.Widget", new Object[0]), new Integer(0), new Integer(0)});
        call(grid, "setCell", new Object[] {make("app.ui.Widget", new Object[0]), new Integer(1), new Integer(1)});
        call(grid, "moveDown", new Object[0]); // nothing below column 0: stays
        call(grid, "moveRight", new Object[0]); // nothing right of it or below: stays
        assertEquals(new Integer(0), get(grid, "row"));
        call(grid, "setCell", new Object[] {make("app.ui.Widget", new Object[0]), new Integer(1), new Integer(0)});
        put(cell, "visible", Boolean.FALSE);
        put(grid, "row", new Integer(1));
        call(grid, "moveLeft", new Object[0]); // from (1,0), the cell above hidden: up to row 0
        assertEquals(new Integer(0), get(grid, "row"));
        key(SOFT_RIGHT);
        waitScreen(17);
    }

    private static void refused(String message, int gold) throws Exception {
        Object tip = get("game.menu.BaseScreen", "tipWindow");
        assertTrue(shown(tip));
        assertEquals(message, text(tip));
        assertEquals(gold, timer(4));
        key(FIRE); // closes the tip, and only the tip
        assertFalse(shown(tip));
        assertFalse(shown(get(menu(), "quantityIcon")));
    }

    @Test
    public void levelOwnershipPrerequisiteAndGoldChecksRefuse() throws Exception {
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        setTimer(3, 1);
        setTimer(4, 1000);
        key('1');
        waitScreen(13);
        buy(0, 2, 0); // carrot seeds need farm level 2
        refused(texts[82] + 2, 1000);
        setTimer(3, 4);
        tab(RIGHT, 2);
        buy(0, 1, 0); // weeding helper
        assertEquals(600, timer(4));
        buy(0, 1, 0); // owned already
        refused(texts[87], 600);
        buy(1, 1, 0); // big farmhouse needs the farmhouse
        refused(((String[][]) get("game.item.ItemTable", "texts"))[76][1], 600);
        setTimer(4, 0);
        buy(2, 1, 0); // farmhouse with no gold
        refused(texts[84], 0);
        key(SOFT_RIGHT);
        waitScreen(17);
    }
}
