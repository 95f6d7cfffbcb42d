package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game settings (key 9): back, sound for the screen's track, help and back to row 2, save and exit. */
public class SettingsTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static boolean sound() throws Exception {
        return ((Boolean) get("app.config.Settings", "enabled")).booleanValue();
    }

    private static int row() throws Exception {
        return getInt("game.menu.SettingsScreen", "selected");
    }

    @Test
    public void rowsWorkOnPastureAndFarm() throws Exception {
        toPasture();
        press('9');
        waitScreen(7);
        press(FIRE);                                      // row 0: back
        waitScreen(19);
        press('9');
        waitScreen(7);
        press(DOWN);
        press(FIRE);                                      // row 1: sound off
        assertFalse(sound());
        assertEquals(-1, getInt("app.config.Settings", "playing"));
        press(RIGHT);                                     // and on, the pasture track
        assertTrue(sound());
        assertEquals(1, getInt("app.config.Settings", "playing"));
        press(DOWN);
        press(FIRE);                                      // row 2: help
        waitScreen(24);
        press(SOFT_RIGHT);
        waitScreen(7);
        assertEquals(2, row());
        frames(2);
        Object label = get(menu(), "modeLabel");
        assertEquals(2, ((Integer) call(get(label, "sprite"), "getAnimation", new Object[0])).intValue());
        press(UP, 3);                                     // wraps to row 3
        assertEquals(3, row());
        press(FIRE);                                      // save and exit: confirm panel
        assertTrue(((Boolean) get(get(menu(), "closeButton"), "visible")).booleanValue());
        press(SOFT_RIGHT);                                // cancel
        assertEquals(7, screen());
        press('9');
        waitScreen(19);
        press('0');
        waitScreen(17);
        press('9');
        waitScreen(7);
        press(UP);
        press(FIRE);
        press(FIRE);                                      // saved, main menu
        waitScreen(2);
        assertEquals(Boolean.TRUE, call("game.save.SaveManager", "hasFarmSave", new Object[0]));
    }
}
