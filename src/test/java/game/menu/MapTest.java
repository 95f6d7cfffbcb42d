package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The owned facilities (key 7): a grid of equipB whose selected cell shows a name and description tooltip. */
public class MapTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static void tooltipOf(int id) throws Exception {
        frames(14);
        Object box = get("game.menu.BaseScreen", "messageBox");
        assertTrue(((Boolean) get(box, "visible")).booleanValue());
        String[] texts = ((String[][]) get("game.item.ItemTable", "texts"))[id];
        assertTrue(text(box), text(box).startsWith(texts[0]) && text(box).endsWith(texts[1]));
    }

    @Test
    public void listsOwnedFacilitiesWithTooltipsOnBothScreens() throws Exception {
        for (int id = 79; id <= 81; id += 2) {
            Object item = call("game.item.Command", "create", new Object[] {new Byte((byte) 3), new Short((short) id)});
            call("game.GameCanvas", "addItemStack", new Object[] {item, new Integer(1), new Byte((byte) 1)});
        }
        press('7');
        waitScreen(23);
        tooltipOf(79);
        press(RIGHT);
        tooltipOf(81);
        assertSame(get("game.menu.BaseScreen", "selectedCell"), get(get("game.menu.ScreenManager", "arrowSprite"), "target"));
        press('7');
        waitScreen(17);
        toPasture();
        press('7');
        waitScreen(23);
        tooltipOf(79);
        press(SOFT_RIGHT);
        waitScreen(19);
    }
}
