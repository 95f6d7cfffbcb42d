// stand-in: no audio here; play/stop keep the state. No audio device and no JSR-135 player is
// served, so `playing` holds the track a player would be playing (-1 for none).
package app.config;

import game.battle.BattleScreen2;
import game.save.SaveManager;

public final class Settings {

    // music on/off, kept in the option and farm records
    public static boolean enabled = true;
    // save on hide, reload on resume
    public static boolean autoSave = true;
    // track 0 = main menu and farm, 1 = pasture; -1 = silent
    public static int playing = -1;

    public static void init() {
        playing = -1;
    }

    public static void play(int track) {
        playing = track;
    }

    public static void stop(int track) {
        if (playing == track) {
            playing = -1;
        }
    }

    // one save slot
    public static int getSlot() {
        return 0;
    }

    // A slot is in play from a game's first board screen (which makes the pasture hero) until
    // save and exit or a new game drops it; hiding elsewhere (main menu) neither saves nor loads.
    public static void saveSlot(int slot) {
        if (BattleScreen2.hero != null) {
            SaveManager.saveAll();
        }
    }

    public static void loadSlot(int slot) {
        if (BattleScreen2.hero != null) {
            SaveManager.loadFarm();
            SaveManager.loadFarmGood();
        }
    }
}
