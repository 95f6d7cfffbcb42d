package app.engine.gfx.scene;

import java.util.Hashtable;

/**
 * Cache of images derived for the current stage, emptied when a stage is unloaded. Mirroring is
 * done by drawRegion, so nothing needs to be derived today and the cache stays empty.
 */
public final class SpriteCache {

    private static SpriteCache instance;
    /** The cache in use by the current stage; null when none. */
    public static SpriteCache current;

    private final Hashtable images = new Hashtable();

    public static SpriteCache getInstance() {
        if (instance == null) {
            instance = new SpriteCache();
        }
        return instance;
    }

    public final void clear() {
        images.clear();
    }
}
