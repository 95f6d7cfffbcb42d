package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Owned facilities (key 7): a grid of equipB with name and description tooltips. */
public class MapTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static void tooltipOf(int id) throws Exception {
        frames(14);
        Object box = get("game.menu.BaseScreen", "messageBox");
        assertTrue(shown(box));
        String[] texts = ((String[][]) get("game.item.ItemTable", "texts"))[id];
        assertTrue(text(box), text(box).startsWith(texts[0]) && text(box).endsWith(texts[1]));
    }

    @Test
    public void listsOwnedFacilitiesWithTooltipsOnBothScreens() throws Exception {
        give(3, 79, 1, 1);
        give(3, 81, 1, 1);
        key('7');
        waitScreen(23);
        tooltipOf(79);
        key(RIGHT);
        tooltipOf(81);
        assertSame(get("game.menu.BaseScreen", "selectedCell"), get(get("game.menu.ScreenManager", "arrowSprite"), "target"));
        key('7');
        waitScreen(17);
        toPasture();
        key('7');
        waitScreen(23);
        tooltipOf(79);
        key(SOFT_RIGHT);
        waitScreen(19);
    }
}
