package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** In-game settings (key 9): back, sound, help (back to row 2), save and exit. */
public class SettingsTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    @Test
    public void rowsWorkOnPastureAndFarm() throws Exception {
        toPasture();
        key('9');
        waitScreen(7);
        key(FIRE); // row 0: back
        waitScreen(19);
        key('9');
        waitScreen(7);
        key(DOWN);
        key(FIRE); // row 1: sound off
        assertEquals(-1, getInt("app.config.Settings", "playing"));
        key(RIGHT); // and on: the pasture track
        assertEquals(1, getInt("app.config.Settings", "playing"));
        key(DOWN);
        key(FIRE); // row 2: help
        waitScreen(24);
        key(SOFT_RIGHT);
        waitScreen(7);
        assertEquals(2, getInt("game.menu.SettingsScreen", "selected"));
        frames(2); // the row label follows
        assertEquals(new Integer(2), call(get(get(menu(), "modeLabel"), "sprite"), "getAnimation", new Object[0]));
        keys(UP, 3); // wraps to row 3
        key(FIRE); // save and exit: confirm panel
        assertTrue(shown(get(menu(), "closeButton")));
        key(SOFT_RIGHT); // cancel
        assertFalse(shown(get(menu(), "closeButton")));
        key('9');
        waitScreen(19);
        key('0');
        waitScreen(17);
        key('9');
        waitScreen(7);
        key(UP);
        key(FIRE);
        key(FIRE); // saved, main menu
        waitScreen(2);
    }
}
