package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The quest book (key #, or the quest NPCs): two tabs, statuses, tooltips, the NPC markers. */
public class QuestTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static String row0() throws Exception {
        Object cells = get(((Object[]) get(menu(), "layers"))[1], "cells");
        return (String) get(((Object[][]) cells)[0][0], "text");
    }

    private static int marker(String cls, String npc) throws Exception {
        return ((Integer) call(get(get(cls, npc), "sprite"), "getAnimation", new Object[0])).intValue();
    }

    @Test
    public void questBookShowsBothTabsAndScriptsAdvanceQuests() throws Exception {
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        short[] values = (short[]) get("app.engine.timer.Clock", "values");
        assertEquals(1, values[0]);                       // the NPC scripts gave both quests
        assertEquals(1, values[1]);
        assertTrue(((Boolean) get("game.GameCanvas", "initialized")).booleanValue());
        assertEquals(1, marker("game.battle.BattleScreen", "rightSlot"));
        press(POUND);
        waitScreen(12);
        assertFalse(((Boolean) get("game.GameCanvas", "initialized")).booleanValue());
        assertEquals(0, marker("game.battle.BattleScreen", "rightSlot"));
        assertEquals("A Growing Farm(" + texts[79] + ")", row0());
        frames(14);
        Object box = get("game.menu.BaseScreen", "messageBox");
        assertTrue(text(box).endsWith("Reward: 500 gold."));
        press(UP);
        press(RIGHT);                                     // side quests
        assertEquals("Happy Animals(" + texts[79] + ")", row0());
        press(SOFT_RIGHT);
        waitScreen(17);

        int gold = timer(4);
        setTimer(3, 3);                                   // farm level 3 ends quest 0
        frames(20);
        assertEquals(100, values[0]);
        assertEquals(gold + 500, timer(4));
        press(FIRE);                                      // menu entry 0: free cursor
        Object npc = get("game.battle.BattleScreen", "leftSlot");
        Object[] xy = {call(npc, "getX", new Object[0]), call(npc, "getY", new Object[0])};
        call(get("game.battle.BattleScreen", "cursorSprite"), "setPosition", xy);
        frames(3);
        press(FIRE);                                      // NPC 103: the side quests
        waitScreen(12);
        assertEquals("Happy Animals(" + texts[79] + ")", row0());
        press(UP);
        press(LEFT);
        assertEquals("A Growing Farm(" + texts[80] + ")", row0());
        press(SOFT_RIGHT);
        waitScreen(17);

        toPasture();
        setTimer(6, 2);                                   // pasture level 2 ends quest 1
        frames(20);
        assertEquals(100, values[1]);
        assertTrue(((Boolean) get("game.GameCanvas", "dirty")).booleanValue());
        assertEquals(1, marker("game.battle.BattleScreen2", "unitA"));
        press(POUND);
        waitScreen(12);
        assertFalse(((Boolean) get("game.GameCanvas", "dirty")).booleanValue());
        assertEquals(0, marker("game.battle.BattleScreen2", "unitA"));
        press(SOFT_RIGHT);
        waitScreen(19);
    }
}
