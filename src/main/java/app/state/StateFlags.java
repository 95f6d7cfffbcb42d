/*
 * Accumulates bit flags by OR-ing short values into one static integer shared by every caller.
 */
package app.state;

import game.Component;

public final class StateFlags implements Component {

    private static int flags;
    
    public static void addFlag(short value) {
        flags |= value;
    }
    

}
