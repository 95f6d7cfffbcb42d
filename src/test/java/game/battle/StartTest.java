package game.battle;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Start-up outside a Chinese locale: logo, language screen, loading screen, main menu, in English. */
public class StartTest {

    @BeforeClass
    public static void boot() throws Exception {
        start("en-US");
    }

    /**
     * Presses a key through the emulator's display as the device does (GameDriver.key invokes
     * keyPressed by reflection, which fails in the MIDlet class loader from the 16th call on).
     */
    static void press(int code, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            DisplayAccess d = MIDletBridge.getMIDletAccess().getDisplayAccess();
            d.keyPressed(code);
            Thread.sleep(30);
            d.keyReleased(code);
            Thread.sleep(200);
        }
    }

    /** Picks language list entry i (0 English) after the logo and waits for the main menu. */
    static void chooseLanguage(int i) throws Exception {
        waitScreen(25);
        while (((Number) get(get("game.GameCanvas", "currentScreen"), "logoFrames")).intValue() > 0) {
            frames(1);
        }
        press(DOWN, i);
        press(FIRE, 1);
        waitScreen(2);
    }

    /** Moves the main menu cursor to entry i with the right key and confirms it. */
    static void open(int i) throws Exception {
        for (int n = 0; n < 6 && getInt("game.battle.MainMenu", "cursor") != i; n++) {
            press(RIGHT, 1);
        }
        press(FIRE, 1);
    }

    static Object panel(String field) throws Exception {
        return get(get("game.GameCanvas", "currentScreen"), field);
    }

    @Test
    public void startOpensLogoThenLanguageThenLoadingThenMenu() throws Exception {
        waitScreen(25);
        assertEquals(Boolean.FALSE, get("game.GameCanvas", "firstRun"));
        // the logo swallows keys
        press(FIRE, 1);
        assertEquals(25, screen());
        assertEquals(0, getInt("game.GameCanvas", "loadStep"));
        frames(20);
        // six entries that wrap at both ends
        press(UP, 1);
        assertEquals(5, ((Number) panel("selectedIndex")).intValue());
        press(DOWN, 1);
        assertEquals(0, ((Number) panel("selectedIndex")).intValue());
        press(FIRE, 1);
        assertEquals(1, getInt("game.GameCanvas", "loadStep"));
        waitScreen(2);
        assertEquals(16, getInt("game.GameCanvas", "prevScreenId"));
        assertEquals("Loading...", get("game.res.LocalizedText", "loadingLabelEn"));
        assertEquals("No saved game found.", ((String[]) get("app.engine.data.Assets", "texts"))[73]);
    }
}
