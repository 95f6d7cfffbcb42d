/*
 * Starts the game under an English locale, picks entry 2 on the language list, and then reads
 * static fields by reflection to check that German text has reached the loading labels, the shared
 * text table, item names and the task list. It also checks the main menu's no-save prompt and the
 * about screen. boot runs once for the class, so the single test sees the state that start and
 * chooseLanguage leave behind.
 */
package game.battle;

import static game.GameDriver.*;
import static game.battle.StartTest.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A language read from its files (German, code 3) reaches every text the player meets. */
public class LanguageTest {

    @BeforeClass
    public static void boot() throws Exception {
        start("en-US");
    }

    @Test
    public void confirmedLanguageLoadsItsFiles() throws Exception {
        // The assertions read fields straight after the choice, without waiting for a screen.
        chooseLanguage(2);
        assertEquals(3, getInt("game.GameCanvas", "loadStep"));
        assertEquals("Laden...", get("game.res.LocalizedText", "loadingLabelEn"));
        assertEquals("Drücken Sie die Taste 5 weiter", get("game.res.LocalizedText", "promptContinueEn"));
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        assertEquals("Spiel beenden?", texts[70]);
        assertEquals("Rübensamen", ((String[][]) get("game.item.ItemTable", "texts"))[0][0]);
        String[] tasks = (String[]) get("app.engine.timer.Clock", "tasks");
        assertEquals("Ein wachsender Hof", tasks[0]);
        assertTrue(tasks[1].startsWith("Bring deinen Hof auf Stufe 3."));
        // the menu prompt and the about notice follow the language
        open(1);
        assertEquals("Kein Spielstand gefunden.", get(panel("menuList"), "text"));
        key(SOFT_RIGHT);
        // About is menu entry 3 on screen 10, and its title must be the German notice field rather
        // than the English one.
        open(3);
        waitScreen(10);
        assertEquals(get("game.res.LocalizedText", "copyrightNoticeDe"), get(panel("title"), "text"));
    }
}
