package game.battle;

import static game.GameDriver.*;
import static game.battle.StartTest.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit from the main menu: back cancels, confirm saves the options and ends the MIDlet. */
public class ExitTest {

    @BeforeClass
    public static void boot() throws Exception {
        start("en-US");
        chooseLanguage(0);
    }

    @Test
    public void exitSavesMusicOffAndEndsTheGame() throws Exception {
        open(4);
        waitScreen(22);
        press(RIGHT, 1); // music off
        press(SOFT_RIGHT, 1);
        waitScreen(2);
        open(5);
        press(SOFT_RIGHT, 1);
        assertEquals(Boolean.TRUE, get("game.GameCanvas", "running"));
        assertEquals(Boolean.FALSE, get(panel("footerBar"), "visible"));
        Object game = MIDletBridge.getCurrentMIDlet();
        press(FIRE, 1);
        press(FIRE, 1);
        assertEquals(Boolean.FALSE, get("game.GameCanvas", "running"));
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == game) { // the emulator's launcher takes over
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // the next start reads the options record before anything else
        set("app.config.Settings", "enabled", Boolean.TRUE);
        call("game.save.SaveManager", "loadOptions", new Object[0]);
        assertEquals(Boolean.FALSE, get("app.config.Settings", "enabled"));
    }
}
