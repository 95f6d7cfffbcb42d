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

    @Test
    public void startOpensLanguageThenLoadingThenMenu() throws Exception {
        waitScreen(25);
        frames(20);
        key(FIRE);
        assertEquals(1, getInt("game.GameCanvas", "loadStep"));
        waitScreen(2);
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        assertTrue(texts[73].length() > 0);
        assertEquals(get("game.res.LocalizedText", "loadingLabelEn"), "Loading...");
    }
}
