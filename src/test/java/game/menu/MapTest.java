/*
 * Checks the line layout of app.ui.TextBox and the owned-facilities grid opened with key 7. parsed
 * builds a fresh box and returns its first line, so layout can be inspected without a screen.
 * tooltipOf waits for the message box and compares its text with an item's name and description
 * from ItemTable. The grid test gives two items and walks the grid on the farm, then shows the
 * first item again on the pasture.
 */
package game.menu;

import static game.GameDriver.*;
import static game.menu.Play.*;
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Owned facilities (key 7): a grid of equipB with name and description tooltips. */
public class MapTest {

    @BeforeClass
    public static void boot() throws Exception {
        toFarm();
    }

    private static void tooltipOf(int id) throws Exception {
        // Fourteen frames give the tooltip time to show; the box's full text is the failure
        // message.
        frames(14);
        Object box = get("game.menu.BaseScreen", "messageBox");
        assertTrue(shown(box));
        String[] texts = ((String[][]) get("game.item.ItemTable", "texts"))[id];
        assertTrue(text(box), text(box).startsWith(texts[0]) && text(box).endsWith(texts[1]));
    }

    private static Object parsed(String text) throws Exception {
        // The constructor is picked by argument count in make: here a byte and an int.
        Object box = make("app.ui.TextBox", new Object[] {new Byte((byte) 0), new Integer(3)});
        call(box, "parseText", new Object[] {text});
        return ((Object[]) get(box, "lines"))[0];
    }

    /** Tooltip layout: a tag that is no number, wrapped colour, widgets that overflow a row. */
    @Test
    public void tooltipLinesParseWrapAndColourTheirPieces() throws Exception {
        // The text after the tag becomes segment 0.
        assertEquals("x", ((String[]) get(parsed("#a,b#x"), "segments"))[0]);

        for (int run = 0; run < 2; run++) {
            set("game.GameCanvas", "firstRun", Boolean.valueOf(run == 0)); // wrap per character, then per word
            Object line = parsed("ab#S_COLOR_3#cdefghij klmnopqr stuvwxyz cdefghij klmnopqr stuvwxyz");
            String[] pieces = (String[]) get(line, "wrappedSegments");
            int[] starts = (int[]) get(line, "colorStarts");
            int[] values = (int[]) get(line, "colorValues");
            // A piece's colour is the value of the last of the 30 colour starts equal to its
            // index, or -1 when none is. Piece 0 ("ab") comes before S_COLOR_3 and must stay -1;
            // every later piece must be 0xFF0000.
            for (int j = 0; pieces[j] != null; j++) {
                int colour = -1;
                for (int k = 0; k < 30; k++) {
                    if (starts[k] == j) {
                        colour = values[k];
                    }
                }
                // Pieces that are the very string object "&" are left out of the colour check.
                if (pieces[j] != "&") {
                    assertEquals(pieces[j], j == 0 ? -1 : 0xFF0000, colour);
                }
            }
        }

        Object line = parsed("#1,1,7##1,1,7#"); // two 130 px widgets, 160 px rows
        String[] pieces = (String[]) get(line, "wrappedSegments");
        // 130 + 130 exceeds a 160 px row, so the second widget opens a new row: the pieces read $,
        // & and $, and the width is one widget's 130.
        assertEquals("$&$", pieces[0] + pieces[1] + pieces[2]);
        assertEquals(new Integer(130), get(line, "width"));
    }

    @Test
    public void listsOwnedFacilitiesWithTooltipsOnBothScreens() throws Exception {
        // Category 3, items 79 and 81, group 1, one of each: the two cells the grid must list.
        give(3, 79, 1, 1);
        give(3, 81, 1, 1);
        key('7');
        waitScreen(23);
        tooltipOf(79);
        key(RIGHT);
        tooltipOf(81);
        // After RIGHT, the arrow sprite must point at the newly selected cell.
        assertSame(get("game.menu.BaseScreen", "selectedCell"), get(get("game.menu.ScreenManager", "arrowSprite"), "target"));
        key('7');
        waitScreen(17);
        toPasture();
        key('7');
        waitScreen(23);
        tooltipOf(79);
        // SOFT_RIGHT leaves the list back to the pasture, screen 19.
        key(SOFT_RIGHT);
        waitScreen(19);
    }
}
