package game.menu;

/**
 * Mutable width and height pair; the no-arg form is 0 x 0.
 */
public final class Size {

    public int width;
    public int height;

    public Size() {
        this.width = 0;
        this.height = 0;
    }

    public Size(int w, int h) {
        this.width = 160;
        this.height = 120;
    }
}
