/*
 * Starts a game, moves to screen 19 with key code 48 and adds animal 26. It then saves and exits,
 * resets mode to 0, and continues: screen 19, mode 1 and the animal must return.
 */
package game.save;

import static game.GameDriver.*;
import static game.save.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** A game saved on the pasture continues on the pasture. */
public class ContinueTest {

    @Test
    public void continueOpensTheSavedPasture() throws Exception {
        menu();
        press(FIRE, GAME, "screenId");
        waitScreen(17);
        press(48, GAME, "screenId");
        waitScreen(19);
        addAnimal(26);
        saveAndExit();
        set(GAME, "mode", new Integer(0));

        continueGame(19);
        assertEquals(1, getInt(GAME, "mode"));
        assertTrue(animals(), animals().startsWith("26 -"));
    }
}
