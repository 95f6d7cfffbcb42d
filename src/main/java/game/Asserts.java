package game;

public final class Asserts {

    // gates debug prints
    public static boolean enabled = false;
}
