package game.battle;

import static game.GameDriver.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up outside a Chinese locale: logo, language screen, loading screen, main menu, in English. */
public class StartTest {

    @BeforeClass
    public static void boot() throws Exception {
        start("en-US");
    }

    /** Moves the main menu cursor to entry i with the right key and confirms it. */
    static void open(int i) throws Exception {
        for (int n = 0; n < 6 && getInt("game.battle.MainMenu", "cursor") != i; n++) {
            key(RIGHT);
        }
        key(FIRE);
    }

    static Object panel(String field) throws Exception {
        return get(get("game.GameCanvas", "currentScreen"), field);
    }

    /** The canvas compares as any object does, so a collection lookup finds it. */
    @Test
    public void canvasIsFoundInAVector() throws Exception {
        Object canvas = get("game.GameCanvas", "instance");
        java.util.Vector v = new java.util.Vector();
        v.addElement("menu");
        v.addElement(canvas);
        assertEquals(1, v.indexOf(canvas));
    }

    @Test
    public void startOpensLogoThenLanguageThenLoadingThenMenu() throws Exception {
        waitScreen(25);
        assertEquals(Boolean.FALSE, get("game.GameCanvas", "firstRun"));
        // the logo swallows keys
        key(FIRE);
        assertEquals(25, screen());
        assertEquals(0, getInt("game.GameCanvas", "loadStep"));
        frames(20);
        // six entries that wrap at both ends
        key(UP);
        assertEquals(5, ((Number) panel("selectedIndex")).intValue());
        key(DOWN);
        assertEquals(0, ((Number) panel("selectedIndex")).intValue());
        key(FIRE);
        assertEquals(1, getInt("game.GameCanvas", "loadStep"));
        waitScreen(2);
        assertEquals(16, getInt("game.GameCanvas", "prevScreenId"));
        assertEquals("Loading...", get("game.res.LocalizedText", "loadingLabelEn"));
        assertEquals("No saved game found.", ((String[]) get("app.engine.data.Assets", "texts"))[73]);
    }
}
