package game;

public final class Debug {

    // live actors: raised when a shell joins the active list, lowered when it leaves
    public static int activeCount;

    // prints the message when the condition fails; never throws
    public static void check(boolean condition, String message) {
        if (!condition) {
            System.out.println(message);
        }
    }

    public static void checkpoint() {
        activeCount++;
    }
}
