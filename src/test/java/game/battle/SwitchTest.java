/*
 * Plants a crop on the first farm plot, switches with key 0 to screen 19, adds an animal there,
 * then switches back to screen 17 and again to 19. It checks that the same plot and unit objects
 * come back with their state. Each switch waits on the screen id, so the order of key presses and
 * waits matters.
 */
package game.battle;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Key 0 switches farm and pasture through the loading screen; each keeps its board. */
public class SwitchTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static Object plot() throws Exception {
        // Row 0, column 0 of the farm grid; the test compares it by identity before and after the
        // switches.
        return ((Object[][]) get("game.battle.BattleScreen", "playerGrid"))[0][0];
    }

    @Test
    public void switchesThroughLoadingAndKeepsEachBoard() throws Exception {
        Object plot = plot();
        // Command.create gets category byte 0 and id 2; the cropType assertion later reads that 2
        // back from data[1].
        call(plot, "plant", new Object[] {call("game.item.Command", "create", new Object[] {new Byte((byte) 0), new Short((short) 2)})});
        key('0');
        waitScreen(19);
        assertEquals(3, getInt("game.GameCanvas", "prevScreenId")); // through the loading screen
        call("game.battle.BattleScreen2", "addUnit", new Object[] {new Integer(20)});
        Object animal = ((Object[]) get("game.battle.BattleScreen2", "units"))[0];
        key('0');
        waitScreen(17);
        assertSame(plot, plot());
        assertEquals(2, ((int[]) get(get(plot, "cropType"), "data"))[1]);
        key('0');
        waitScreen(19);
        assertSame(animal, ((Object[]) get("game.battle.BattleScreen2", "units"))[0]);
        assertEquals(1, getInt("game.battle.BattleScreen2", "unitCount"));
        call("app.state.StateFlags", "addFlag", new Object[] {new Short((short) 4)}); // kept beside the stage flag 2
        // 6 = 2 + 4: the new flag 4 is added without losing the 2 already set.
        assertEquals(6, getInt("app.state.StateFlags", "flags"));
    }
}
