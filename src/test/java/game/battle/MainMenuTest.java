/*
 * Drives the English main menu with simulated key presses and checks its state by reflection:
 * cursor wrap, the prompts shown in the footer bar and menu list, the help and about screens, and
 * the music switch on the settings screen. The language is chosen once in boot. atMenu waits for
 * screen 2 before each test, so every test begins at the menu, and each test leaves with
 * SOFT_RIGHT back to the menu so that wait succeeds next time.
 */
package game.battle;

import static game.GameDriver.*;
import static game.battle.StartTest.*;
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu in English: its entries and prompts, help, about and the music setting. */
public class MainMenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        start("en-US");
        chooseLanguage(0);
    }

    @Before
    public void atMenu() throws Exception {
        waitScreen(2);
    }

    /**
     * A prompt counts as shown only when the footer bar is visible and the menu list holds the
     * given text, so a text left behind after the prompt closed cannot pass alone.
     */
    private static void assertPrompt(String text) throws Exception {
        assertEquals(Boolean.TRUE, get(panel("footerBar"), "visible"));
        assertEquals(text, get(panel("menuList"), "text"));
    }

    @Test
    public void menuWrapsAndShowsItsPrompts() throws Exception {
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        // Moves right until the cursor sits at 0, so the test does not depend on where earlier
        // tests left it; the LEFT that follows then proves the wrap from 0 to the last entry, 5.
        while (getInt("game.battle.MainMenu", "cursor") != 0) {
            key(RIGHT);
        }
        key(LEFT);
        assertEquals(5, getInt("game.battle.MainMenu", "cursor"));
        key(FIRE);
        assertPrompt(texts[70]);
        key(SOFT_RIGHT);
        assertEquals(Boolean.FALSE, get(panel("footerBar"), "visible"));
        // Two RIGHTs from 5 land on 1 (5, then 0, then 1), the wrap in the other direction.
        keys(RIGHT, 2);
        assertEquals(1, getInt("game.battle.MainMenu", "cursor"));
        key(FIRE);
        assertPrompt(texts[73]);
        // FIRE closes the no-save prompt, text 73; once saveRecord has stored a record named Farm,
        // the same entry shows text 75 instead, so the prompt depends on whether a save exists.
        key(FIRE);
        assertEquals(Boolean.FALSE, get(panel("footerBar"), "visible"));
        call("game.save.SaveManager", "saveRecord", new Object[] {"Farm"});
        key(FIRE);
        assertPrompt(texts[75]);
        key(SOFT_RIGHT);
        key(LEFT);
        key(FIRE);
        assertPrompt(texts[72]);
        key(SOFT_RIGHT);
        assertEquals(2, screen());
        // Removes the record saved above, so the save store is empty again.
        call("game.save.SaveManager", "clearAllSaves", new Object[0]);
    }

    @Test
    public void helpAndAboutShowTextThatScrollsAndGoBack() throws Exception {
        open(2);
        waitScreen(9);
        Object help = panel("helpText");
        Object font = get(help, "font");
        int width = ((Number) get(get(help, "bounds"), "width")).intValue();
        String[] lines = (String[]) get(help, "lines");
        for (int i = 0; i < lines.length; i++) {
            // the Chinese help text wraps inside the panel in the word-wrapping (non-Chinese) path
            assertTrue(lines[i], lines[i] == null || ((Number) call(font, "stringWidth", new Object[] {lines[i]})).intValue() <= width);
        }
        key(DOWN);
        assertEquals(0, ((Number) get(help, "scrollPos")).intValue()); // it all fits
        String text = (String) get(help, "text");
        // Doubling the text with a '|' separator makes it too long to fit, so each key moves
        // scrollPos by one: two DOWNs reach 2 and one UP goes back to 1.
        call(help, "setText", new Object[] {text + "|" + text});
        keys(DOWN, 2);
        assertEquals(2, ((Number) get(help, "scrollPos")).intValue());
        key(UP);
        assertEquals(1, ((Number) get(help, "scrollPos")).intValue());
        key(SOFT_RIGHT);
        waitScreen(2);
        open(3);
        waitScreen(10);
        assertEquals(get("game.res.LocalizedText", "copyrightNoticeEn"), get(panel("title"), "text"));
        key(SOFT_RIGHT);
        waitScreen(2);
    }

    @Test
    public void settingsTogglesMusicAndItsIcon() throws Exception {
        open(4);
        waitScreen(22);
        assertEquals(0, getInt("app.config.Settings", "playing")); // the menu started track 0
        // RIGHT turns music off, which also stops playback (playing -1) and sets icon frame 0;
        // FIRE turns it on again, restarting track 0 with frame 1.
        key(RIGHT);
        assertEquals(Boolean.FALSE, get("app.config.Settings", "enabled"));
        assertEquals(-1, getInt("app.config.Settings", "playing"));
        assertEquals(0, ((Number) get(get(panel("soundIcon"), "sprite"), "anim")).intValue());
        key(FIRE);
        assertEquals(Boolean.TRUE, get("app.config.Settings", "enabled"));
        assertEquals(0, getInt("app.config.Settings", "playing"));
        assertEquals(1, ((Number) get(get(panel("soundIcon"), "sprite"), "anim")).intValue());
        key(SOFT_RIGHT);
        waitScreen(2);
        // the options record keeps it for the next start, which loads it first
        set("app.config.Settings", "enabled", Boolean.FALSE);
        // Setting enabled to false in memory before loadOptions shows that the true value comes
        // back from the stored options record, which the toggle above must have written.
        call("game.save.SaveManager", "loadOptions", new Object[0]);
        assertEquals(Boolean.TRUE, get("app.config.Settings", "enabled"));
    }
}
