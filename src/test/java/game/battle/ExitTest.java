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
    public void exitSavesTheOptionsAndEndsTheGame() throws Exception {
        open(5);
        key(SOFT_RIGHT);
        assertEquals(Boolean.TRUE, get("game.GameCanvas", "running"));
        assertEquals(Boolean.FALSE, get(panel("footerBar"), "visible"));
        Object game = MIDletBridge.getCurrentMIDlet();
        key(FIRE);
        key(FIRE);
        assertEquals(Boolean.FALSE, get("game.GameCanvas", "running"));
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == game) { // the emulator's launcher takes over
            assertTrue("the MIDlet was not destroyed", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // the options record (empty until now) holds music on, for the next start to load
        set("app.config.Settings", "enabled", Boolean.FALSE);
        call("game.save.SaveManager", "loadOptions", new Object[0]);
        assertEquals(Boolean.TRUE, get("app.config.Settings", "enabled"));
    }
}
