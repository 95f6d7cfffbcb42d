/*
 * Checks quests through the book opened with key # and through NPC 103, driving the game by keys
 * and reading its fields by reflection. Clock values hold a quest's progress: 1 once given, 100
 * once ended. Setting a level timer and running frames lets the scripts end a quest and pay its
 * reward. After that, the marker and the dirty flag stay up until the book is opened. Another test
 * builds a paged text panel directly, and the last runs message opcode 10 in scripts of fresh
 * actors.
 */
package game.menu;

import static game.GameDriver.*;
import static game.battle.FarmTest.put;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Quest book (key #, NPCs 103/104): tabs, statuses, tooltip, markers; scripts advance quests. */
public class QuestTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static String row0() throws Exception {
        // Text of row 0 in layer 1, such as "A Growing Farm(" plus a status text from Assets.
        return (String) get(cell0(1), "text");
    }

    /** 1 = the "new quest" marker. */
    private static Object marker(String screen, String npc) throws Exception {
        // getAnimation of the NPC sprite; 0 once the book has been opened.
        return call(get(get("game.battle." + screen, npc), "sprite"), "getAnimation", new Object[0]);
    }

    /** The NPC message box (a paged panel) after the quest book's marquee rows, and a scroll bar without image. */
    @Test
    public void pagedPanelKeepsItsCapacityAndPagesEachText() throws Exception {
        // Two ints pick this constructor. The one-int panel below is made only to enable its
        // marquee before the paged box is used.
        Object box = make("app.ui.TextPanel", new Object[] {new Integer(0), new Integer(0)});
        call(box, "enablePaging", new Object[0]);
        call(make("app.ui.TextPanel", new Object[] {new Integer(3)}), "enableMarquee", new Object[0]);
        int lh = ((Integer) call(get("game.GameCanvas", "textFont"), "lineHeight", new Object[0])).intValue();
        // A height of exactly three lines gives pages of three lines: 20 entries split by | make
        // ceil(20 / 3) = 7 pages.
        call(get(box, "bounds"), "setRect", ints(0, 0, 200, 3 * lh));
        call(box, "setText", new Object[] {"1|2|3|4|5|6|7|8|9|10|11|12|13|14|15|16|17|18|19|20"});
        assertEquals(new Integer(7), get(box, "pageCount"));
        assertEquals(new Integer(3), get(box, "pageLength"));
        // A shorter text recounts the pages down to one.
        call(box, "setText", new Object[] {"1"});
        assertEquals(new Integer(1), get(box, "pageCount"));

        // The static image is saved and put back, so later tests still see it.
        Object image = get("app.ui.ProgressBar", "image");
        set("app.ui.ProgressBar", "image", null);
        make("app.ui.ProgressBar", new Object[] {new Integer(3), new Integer(4), "none"}); // no such image: the dot
        set("app.ui.ProgressBar", "image", image);
    }

    @Test
    public void questBookShowsBothTabsAndScriptsAdvanceQuests() throws Exception {
        String[] texts = (String[]) get("app.engine.data.Assets", "texts");
        short[] values = (short[]) get("app.engine.timer.Clock", "values");
        assertEquals(1, values[0]); // the NPC script gave quest 0
        assertTrue(flag("initialized"));
        assertEquals(1, marker("BattleScreen", "rightSlot"));
        key(POUND);
        waitScreen(12);
        assertFalse(flag("initialized"));
        assertEquals(0, marker("BattleScreen", "rightSlot"));
        // texts[79] is the status while quest 0 is open; once it has ended, the same row shows
        // texts[80].
        assertEquals("A Growing Farm(" + texts[79] + ")", row0());
        frames(14);
        assertTrue(text(get("game.menu.BaseScreen", "messageBox")).endsWith("Reward: 500 gold."));
        // UP first, so the RIGHT that follows switches tab instead of moving in the list.
        key(UP);
        key(RIGHT); // side quests
        assertEquals("Happy Animals(" + texts[79] + ")", row0());
        key(SOFT_RIGHT);
        waitScreen(17);

        // Gold (timer 4) is read before the quest ends, so the 500 gold reward can be checked
        // exactly.
        int gold = timer(4);
        setTimer(3, 3); // farm level 3 ends quest 0
        frames(20);
        assertEquals(100, values[0]);
        assertEquals(gold + 500, timer(4));
        key(FIRE); // menu entry 0: free cursor
        // The cursor is put on the left NPC's coordinates so the next FIRE reaches it; three
        // frames let the new position take effect.
        Object npc = get("game.battle.BattleScreen", "leftSlot");
        Object[] xy = {call(npc, "getX", new Object[0]), call(npc, "getY", new Object[0])};
        call(get("game.battle.BattleScreen", "cursorSprite"), "setPosition", xy);
        frames(3);
        key(FIRE); // NPC 103: the side quests
        waitScreen(12);
        assertEquals("Happy Animals(" + texts[79] + ")", row0());
        key(UP);
        key(LEFT);
        // Quest 0 has ended, so its row now shows texts[80].
        assertEquals("A Growing Farm(" + texts[80] + ")", row0());
        key(SOFT_RIGHT);
        waitScreen(17);

        toPasture();
        setTimer(6, 2); // pasture level 2 ends quest 1
        frames(20);
        assertEquals(100, values[1]);
        // On the pasture the dirty flag and unitA's marker go up.
        assertTrue(flag("dirty"));
        assertEquals(1, marker("BattleScreen2", "unitA"));
        key(POUND);
        waitScreen(12);
        assertFalse(flag("dirty"));
        assertEquals(0, marker("BattleScreen2", "unitA"));
        key(SOFT_RIGHT);
        waitScreen(19);
    }

    /** Message opcode 10 (mode 1 = timed box, speaker, layout, portrait + 1, line) in a script. */
    @Test
    public void scriptMessagesSkipAMissingSpeakerAndATimedBoxCloses() throws Exception {
        // The actor at actorHead in GameCanvas.actors serves as the real speaker.
        Object npc = ((Object[]) get("game.GameCanvas", "actors"))[getInt("game.GameCanvas", "actorHead")];
        // -1 names no actor, the NPC's data index names one; both scripts must finish the same
        // way.
        int[] speakers = {-1, ((Number) get(npc, "dataIndex")).intValue()};
        for (int i = 0; i < 2; i++) {
            int speaker = speakers[i];
            Object owner = type("game.actor.Actor").newInstance();
            put(owner, "priority", new Integer(-1));
            put(owner, "matched", Boolean.TRUE);
            // The speaker goes in two bytes, high then low, so -1 becomes two 0xFF bytes.
            call(owner, "setScript", new Object[] {new byte[] {1, 10, 0, 1, (byte) (speaker >> 8), (byte) speaker, 0, 0, 0, 0, 0, 0}});
            // Two updates run; by then matched must have been cleared, with the missing speaker as
            // with the real one.
            call(owner, "update", new Object[0]);
            call(owner, "update", new Object[0]);
            assertFalse(((Boolean) get(owner, "matched")).booleanValue());
        }
        // The real speaker's timed box leaves the NPC active until 25 frames have passed.
        assertTrue(((Boolean) get(npc, "active")).booleanValue());
        frames(25);
        assertFalse(((Boolean) get(npc, "active")).booleanValue());
    }
}
