package game.save;

import static game.GameDriver.*;
import static game.save.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Hiding shows the continue prompt and key 5 resumes; with autosave the game is saved and loaded. */
public class HideResumeTest {

    private static void hide() throws Exception {
        call(get(GAME, "instance"), "hideNotify", new Object[0]);
        assertEquals(Boolean.TRUE, get(GAME, "hidden"));
    }

    @Test
    public void hideAndResume() throws Exception {
        menu();
        set("app.config.Settings", "autoSave", Boolean.TRUE);
        hide();
        press(53, GAME, "hidden");
        assertFalse("no game in play, nothing to save", hasSave());
        set("app.config.Settings", "autoSave", Boolean.FALSE);

        press(FIRE, GAME, "screenId");
        waitScreen(17);
        hide();
        frames(3);
        assertEquals(get("game.res.LocalizedText", "promptContinueEn"), get(get(GAME, "hudLabel"), "text"));
        key(57);
        assertEquals(Boolean.TRUE, get(GAME, "hidden"));
        press(53, GAME, "hidden");
        assertEquals(17, screen());
        assertFalse(hasSave());

        // autosave: the chick was collected from slot 0, the calf and the lamb stay
        set("app.config.Settings", "autoSave", Boolean.TRUE);
        addAnimal(20);
        addAnimal(23);
        addAnimal(26);
        ((Object[]) get("game.battle.BattleScreen2", "units"))[0] = null;
        set("game.battle.BattleScreen2", "unitCount", new Integer(2));
        setTimer(4, 321);
        hide();
        assertTrue(hasSave());
        setTimer(4, 5);
        press(53, GAME, "hidden");
        assertEquals(321, timer(4));
        assertTrue(animals(), animals().startsWith("23 26 -"));
    }
}
