package game.menu;

/**
 * Mutable x, y pair; the no-arg form is 0, 0.
 */
public final class Size {

    public int x;
    public int y;

    public Size() {
        this.x = 0;
        this.y = 0;
    }

    public Size(int w, int h) {
        this.x = w;
        this.y = h;
    }
}
