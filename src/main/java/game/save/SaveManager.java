/*
 * Persists game state in three RMS record stores, each keeping its data in record 1: "Farm" holds
 * a save timestamp, canvas counters and flags, the network state and three Clock arrays;
 * "Farm_Good" holds items plus BattleScreen and BattleScreen2 data; "Farm_Option" holds the
 * Settings flag. Saving serializes static fields through a DataOutputStream and writeRecordBytes,
 * and loading reads record 1 back through readRecordBytes into a DataInputStream. Errors are
 * printed and turned into false or null instead of being thrown.
 */
package game.save;

import app.config.Settings;
import app.engine.timer.Clock;
import game.GameCanvas;
import game.GameUtil;
import game.Network;
import game.battle.BattleScreen;
import game.battle.BattleScreen2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

public final class SaveManager {

	/**
	 * Counts a save as present only when record 1 exists and is non-empty, so stores emptied by
	 * clearAllSaves report false; the answer is also left in hasRecord.
	 */
	public static boolean hasFarmSave() {
		hasRecord = false;
		byte[] data = readRecordBytes(FARM_RECORD_NAME, 1);

		if (data != null && data.length > 0) {
			hasRecord = true;
		}

		return hasRecord;
	}

	private static boolean loadRecord(String name) {
		// A missing or short record makes the reads throw; the error is printed and false
		// returned, but fields already read keep their new values.
		try {
			byte[] recordData = readRecordBytes(name, 1);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(recordData));

			// Fields are read in exactly the order saveRecord writes them, so any change on one
			// side must be mirrored on the other.
			if (name.equals(FARM_RECORD_NAME)) {
				// date and time of the save, not used when loading
				input.readInt();
				input.readInt();
				input.readInt();
				input.readInt();
				input.readInt();
				Settings.enabled = input.readBoolean();
				GameCanvas.mode = input.readInt();
				GameCanvas.coinCount = input.readInt();
				GameCanvas.coinTarget = input.readInt();
				GameCanvas.gemCount = input.readInt();
				GameCanvas.gemTarget = input.readInt();
				GameCanvas.initialized = input.readBoolean();
				GameCanvas.dirty = input.readBoolean();

				if (BattleScreen.background == null) {
					BattleScreen.background = new Network();
				}

				Network.setState((byte)input.readInt());
				Clock.timers = GameUtil.readIntArray(input);
				Clock.values = GameUtil.readArray(input);
				Clock.ownerIds = GameUtil.readArray(input);
			} else if (name.equals(FARM_GOOD_RECORD_NAME)) {
				GameCanvas.loadItems(input);
				BattleScreen.load(input);
				BattleScreen2.load(input);
			} else if (name.equals(OPTION_RECORD_NAME)) {
				Settings.enabled = input.readBoolean();
			}

			input.close();
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	private static byte[] readRecordBytes(String name, int id) {
		try {
			// Opening with create set to true leaves an empty store behind when none existed; null
			// comes back for an empty store or any error.
			RecordStore store = RecordStore.openRecordStore(name, true);

			if (store == null || store.getNumRecords() <= 0) {
				if (store != null) {
					store.closeRecordStore();
				}
				return null;
			}

			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
	}

	private static void clearRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);

			if (store != null && store.getNumRecords() > 0) {
				// Record 1 is emptied rather than deleted, so later saves can still overwrite it
				// with setRecord.
				store.setRecord(1, new byte[0], 0, 0);
			}
			store.closeRecordStore();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static void clearAllSaves() {
		// The options store is left alone, so settings survive this reset.
		clearRecord(FARM_RECORD_NAME);
		clearRecord(FARM_GOOD_RECORD_NAME);
	}

	public static void loadOptions() {
		hasRecord = false;
		byte[] data = readRecordBytes(OPTION_RECORD_NAME, 1);

		if (data != null && data.length > 0) {
			hasRecord = true;
		}

		if (hasRecord) {
			loadRecord(OPTION_RECORD_NAME);
		}
	}

	public static void saveOptions() {
		saveRecord(OPTION_RECORD_NAME);
	}

	public static void saveAll() {
		saveRecord(FARM_RECORD_NAME);
		saveRecord(FARM_GOOD_RECORD_NAME);
	}

	public static void loadFarm() {
		loadRecord(FARM_RECORD_NAME);
	}

	public static void loadFarmGood() {
		loadRecord(FARM_GOOD_RECORD_NAME);
	}

	private static boolean saveRecord(String name) {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(stream);
			byte[] recordData = null;

			if (name.equals(FARM_RECORD_NAME)) {
				Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
				// Calendar fields 2, 5, 10, 12 and 13 are MONTH (zero-based), DAY_OF_MONTH, HOUR
				// (12-hour), MINUTE and SECOND.
				output.writeInt(calendar.get(2));
				output.writeInt(calendar.get(5));
				output.writeInt(calendar.get(10));
				output.writeInt(calendar.get(12));
				output.writeInt(calendar.get(13));
				output.writeBoolean(Settings.enabled);
				output.writeInt(GameCanvas.mode);
				output.writeInt(GameCanvas.coinCount);
				output.writeInt(GameCanvas.coinTarget);
				output.writeInt(GameCanvas.gemCount);
				output.writeInt(GameCanvas.gemTarget);
				output.writeBoolean(GameCanvas.initialized);
				output.writeBoolean(GameCanvas.dirty);
				output.writeInt(Network.getState());
				GameUtil.writeIntArray(Clock.timers, output);
				GameUtil.writeArray(Clock.values, output);
				GameUtil.writeArray(Clock.ownerIds, output);
				output.flush();
				recordData = stream.toByteArray();
			} else if (name.equals(FARM_GOOD_RECORD_NAME)) {
				GameCanvas.saveItems(output);
				BattleScreen.save(output);
				BattleScreen2.save(output);
				output.flush();
				recordData = stream.toByteArray();
			} else if (name.equals(OPTION_RECORD_NAME)) {
				// Options hold a single boolean, written as one byte.
				output.writeBoolean(Settings.enabled);
				recordData = stream.toByteArray();
			}

			writeRecordBytes(name, recordData);
			stream.close();
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	private static boolean writeRecordBytes(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);

			if (store == null) {
				return false;
			} else {
				// A new store has no record 1 until this placeholder is added; RMS numbers the
				// first record 1, so the setRecord below has a target.
				if (store.getNumRecords() <= 0) {
					store.addRecord(new byte[]{0}, 0, 0);
				}

				store.setRecord(1, data, 0, data.length);
				store.closeRecordStore();
				return true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * Each name is a separate record store, and save and load must use the same name for a
	 * section.
	 */
	private static final String FARM_RECORD_NAME = "Farm";
	private static final String FARM_GOOD_RECORD_NAME = "Farm_Good";
	private static final String OPTION_RECORD_NAME = "Farm_Option";

	/**
	 * Last result of hasFarmSave or loadOptions; each of those calls resets it to false first.
	 */
	private static boolean hasRecord;

	static {
		byte[][] pairs = new byte[][]{new byte[]{2, 3}, new byte[]{4, 5}};
		hasRecord = false;
	}
}
