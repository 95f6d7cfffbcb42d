package game.save;

import static game.GameDriver.*;
import static game.save.Play.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** Hiding shows the continue prompt and key 5 resumes; the game in play is saved on hide and loaded on resume. */
public class HideResumeTest {

    private static void hide() throws Exception {
        call(get(GAME, "instance"), "hideNotify", new Object[0]);
        assertEquals(Boolean.TRUE, get(GAME, "hidden"));
    }

    @Test
    public void hideAndResume() throws Exception {
        menu();
        hide();
        press(53, GAME, "hidden");
        assertFalse("no game in play, nothing to save", hasSave());

        press(FIRE, GAME, "screenId");
        waitScreen(17);
        assertFalse(hasSave());
        // the chick was collected from slot 0, the calf and the lamb stay
        addAnimal(20);
        addAnimal(23);
        addAnimal(26);
        ((Object[]) get("game.battle.BattleScreen2", "units"))[0] = null;
        set("game.battle.BattleScreen2", "unitCount", new Integer(2));
        setTimer(4, 321);
        hide();
        assertTrue(hasSave());
        int tick = timer(5);
        frames(3);
        assertEquals(get("game.res.LocalizedText", "promptContinueEn"), get(get(GAME, "hudLabel"), "text"));
        assertEquals("the clock stands while hidden", tick, timer(5));
        key(57);
        assertEquals(Boolean.TRUE, get(GAME, "hidden"));
        setTimer(4, 5);
        press(53, GAME, "hidden");
        assertEquals(17, screen());
        assertEquals(321, timer(4));
        assertTrue(animals(), animals().startsWith("23 26 -"));
    }
}
