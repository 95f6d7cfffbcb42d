/*
 * Walks the main menu through continue without a save, a new game over leftover state, and a new
 * game over a save. press waits for a field to change after each key, so every step starts from
 * the screen the last one reached. The checks show that a new game resets gold, level, quest value
 * and items, and empties the save record.
 */
package game.save;

import static game.GameDriver.*;
import static game.save.Play.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** Continue without a save, a new game without a save, then a new game over a save. */
public class NewGameTest {

    @Test
    public void newGameResetsAndOverwritesTheSave() throws Exception {
        menu();
        press(RIGHT, "game.battle.MainMenu", "cursor");
        Object mainMenu = screenObject();
        // Without a save, the first FIRE shows the footer in state 0 and the second returns to
        // screen 2.
        press(FIRE, get(mainMenu, "footerBar"), "visible");
        assertEquals(0, ((Number) get(mainMenu, "state")).intValue());
        press(FIRE, get(mainMenu, "footerBar"), "visible");
        assertEquals(2, screen());
        press(LEFT, "game.battle.MainMenu", "cursor");

        // what a game left behind
        setTimer(4, 999);
        setTimer(3, 4);
        ((short[]) get("app.engine.timer.Clock", "values"))[0] = 100;
        call(GAME, "addItem", new Object[] {new Integer(0), new Integer(2), new Integer(5)});
        press(FIRE, GAME, "screenId");
        waitScreen(17);
        assertEquals(0, getInt(GAME, "mode"));
        // 500 gold and timer 3 at 0, whatever the 999 and 4 set before.
        assertEquals(500, timer(4));
        assertEquals(0, timer(3));
        assertTrue(((short[]) get("app.engine.timer.Clock", "values"))[0] != 100);
        assertTrue(((Hashtable) get(GAME, "itemsA")).isEmpty());

        Hashtable seeds = (Hashtable) get(GAME, "itemsA");
        // One seed of item 2 is planted on plot (0,0), and animal 23 is added, so the save has
        // content the new game must clear.
        call(GAME, "addItem", new Object[] {new Integer(0), new Integer(2), new Integer(1)});
        call(farm()[0][0], "plant", new Object[] {seeds.elements().nextElement()});
        addAnimal(23);
        saveAndExit();
        assertTrue(hasSave());

        mainMenu = screenObject();
        press(FIRE, get(mainMenu, "footerBar"), "visible");
        // With a save present, the footer opens in state 2 instead of 0.
        assertEquals(2, ((Number) get(mainMenu, "state")).intValue());
        assertTrue(hasSave());
        press(FIRE, GAME, "screenId");
        waitScreen(17);
        // Confirming starts the new game and empties the save record.
        assertFalse(hasSave());
        // an emptied record reads back as null
        assertNull(call("game.save.SaveManager", "readRecordBytes", new Object[] {"Farm_Good", new Integer(1)}));
        assertEquals(0, plantedPlots());
        assertTrue(animals(), animals().startsWith("- - -"));
    }
}
