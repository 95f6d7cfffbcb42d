package app.engine.timer;

import app.engine.data.Assets;
import app.engine.gfx.sprite.SpriteRegistry;

import game.GameCanvas;
import game.GameUtil;
import game.actor.Actor;
import game.input.Input;

import java.util.Vector;

/**
 * Script state (timers, quest values) and the level scripts with their operand decoder.
 */
public final class Clock {

	// Game counters: [3] farm level, [4] gold, [5] update tick, [6] pasture level, [7] frame
	// countdown (-1 off), [8] new-game grant given. Scripts set the others.
	public static int[] timers = new int[16];
	// Per timer: 2 = reset to 0 at stage start.
	public static byte[] timerMode;
	// Script values. Value i is the status of quest i: 0 not accepted, 1 in progress, 99 not
	// handed in, 100 done.
	public static short[] values;
	// Per value: mode << 10 | data row of the actor whose script set it to 1.
	public static short[] ownerIds;
	// Per value: 0 = main quest notice, else side quest notice. setup fills it from questKinds.
	public static short[] states;
	// Kind of quest i (0 main, 1 side), ended by -1.
	public static byte[] questKinds;
	// Title of quest i at 2i, its description at 2i+1.
	public static String[] tasks;
	// Script text, and a width cache per line.
	public static String[] scriptLines;
	public static short[][] widths;
	// Byte size of each argument: sizes[action opcode][arg], condSizes[condition type][operand].
	public static byte[][] sizes;
	public static byte[][] condSizes;

	public static Object listenerA;
	public static Object listenerB;
	public static Object listenerC;

	// Scripts of the current level by data row: condition blocks and their action scripts.
	private static byte[][][] rowConditions;
	private static byte[][][] rowActions;
	private static final byte[][] NONE = new byte[0][];

	public static void init() {
		timers = new int[16];
		timers[7] = -1;
		timerMode = new byte[16];
		values = new short[16];
		ownerIds = new short[16];
		states = new short[16];
		questKinds = new byte[] { 0, 1, -1 };
		tasks = new String[] {
			"A Growing Farm",
			"Raise your farm to level 3. Plant seeds, keep the plots free of pests and weeds and harvest. Reward: 500 gold.",
			"Happy Animals",
			"Raise your pasture to level 2. Place animals, feed them and collect their produce. Reward: 300 gold."
		};
		scriptLines = new String[] {
			"Grow your farm to level 3 and I will pay you 500 gold.",
			"Raise your pasture to level 2 and I will pay you 300 gold."
		};
		widths = new short[scriptLines.length][];

		// Every operand and argument is a 2-byte big-endian signed value.
		condSizes = new byte[][] {
			{ 2, 2, 2 },    // 0 value compare: value id, operator, value
			{ 2, 2, 2 },    // 1
			{ 2, 2, 2 },    // 2 timer compare: timer id, operator, value
			{ 2 },          // 3 trigger: script line id
			{ 2, 2, 2 },    // 4 item count: type << 8 | key, operator, value
			{ 2, 2 },       // 5 key: unused, action mask
			{ 2, 2, 2, 2 }, // 6 actor value: actor id, index, operator, value
			{ 2, 2, 2 },    // 7 actor slots 25/26: actor id, value, which
			{ },            // 8
			{ 2, 2 }        // 9 Assets.states: id, value
		};
		sizes = new byte[28][];
		for (int op = 0; op < sizes.length; op++) {
			sizes[op] = new byte[0];
		}
		sizes[1] = new byte[] { 2, 2, 2, 2, 2, 2, 2 };  // walk: actor, -, x, y, -, -, -
		sizes[3] = new byte[] { 2, 2, 2, 2 };           // place: actor, x, y, direction
		sizes[6] = new byte[] { 2, 2, 2, 2 };           // show/hide/speed: -, -, value, actor
		sizes[7] = new byte[] { 2, 2, 2 };              // add item: type, name, count
		sizes[10] = new byte[] { 2, 2, 2, 2, 2 };       // message: mode, actor, layout, portrait + 1, line
		sizes[15] = new byte[] { 2, 2, 2 };             // value: id, 0 add / else set, value
		sizes[16] = new byte[] { 2, 2, 2 };             // timer: id, 0 add / else set, value
		sizes[23] = new byte[] { 2, 2, 2 };
		sizes[24] = new byte[] { 2 };                   // camera to actor
		sizes[25] = new byte[] { 2, 2 };
		sizes[26] = new byte[] { 2 };                   // delay, ms
		sizes[27] = new byte[] { 2 };                   // post event
	}

	/**
	 * Per-stage setup: the quest notice kinds (a new game zeroes them) and the level scripts from
	 * /bin/level{mode}_script.txt. A script line is "row cond... ; action...", each condition and
	 * action being its type or opcode followed by its arguments (as many as condSizes/sizes give).
	 * Every line adds one condition block and its action script to the row, in file order.
	 */
	public static void setup(int mode) {
		for (int i = 0; i < states.length; i++) {
			states[i] = 0;
		}
		for (int i = 0; questKinds[i] != -1; i++) {
			states[i] = questKinds[i];
		}

		Vector lines = Assets.readLines("/bin/level" + mode + "_script.txt");
		int rowCount = 0;
		String[][] words = new String[lines.size()][];
		for (int i = 0; i < words.length; i++) {
			words[i] = SpriteRegistry.tokens((String) lines.elementAt(i));
			if (Integer.parseInt(words[i][0]) + 1 > rowCount) {
				rowCount = Integer.parseInt(words[i][0]) + 1;
			}
		}
		rowConditions = new byte[rowCount][][];
		rowActions = new byte[rowCount][][];
		for (int i = 0; i < words.length; i++) {
			int row = Integer.parseInt(words[i][0]);
			int split = 1;
			while (!words[i][split].equals(";")) {
				split++;
			}
			byte[] conditions = encode(words[i], 1, split, condSizes, 2);
			byte[] actions = encode(words[i], split + 1, words[i].length, sizes, 1);
			rowConditions[row] = append(rowConditions[row], conditions);
			rowActions[row] = append(rowActions[row], actions);
		}
	}

	/**
	 * Packs words[from..to) (type, arguments, type, arguments...) into a script. The header is
	 * the entry count at index header - 1; a condition block has one unread byte before it.
	 */
	private static byte[] encode(String[] words, int from, int to, byte[][] argSizes, int header) {
		int length = header;
		int count = 0;
		for (int i = from; i < to; ) {
			byte[] args = argSizes[Integer.parseInt(words[i])];
			length++;
			for (int a = 0; a < args.length; a++) {
				length += args[a];
			}
			i += 1 + args.length;
			count++;
		}
		byte[] script = new byte[length];
		script[header - 1] = (byte) count;
		int pos = header;
		for (int i = from; i < to; ) {
			int type = Integer.parseInt(words[i++]);
			script[pos++] = (byte) type;
			for (int a = 0; a < argSizes[type].length; a++) {
				int value = Integer.parseInt(words[i++]);
				for (int b = argSizes[type][a] - 1; b >= 0; b--) {
					script[pos++] = (byte) (value >> (b * 8));
				}
			}
		}
		return script;
	}

	private static byte[][] append(byte[][] list, byte[] script) {
		if (list == null) {
			return new byte[][] { script };
		}
		byte[][] longer = new byte[list.length + 1][];
		System.arraycopy(list, 0, longer, 0, list.length);
		longer[list.length] = script;
		return longer;
	}

	/** Gives the actor the scripts of its data row (none for rows without scripts). */
	public static void register(Actor a) {
		int row = a.dataIndex;
		if (row >= 0 && row < rowConditions.length && rowConditions[row] != null) {
			a.conditionBlocks = rowConditions[row];
			a.actionScripts = rowActions[row];
		} else {
			a.conditionBlocks = NONE;
			a.actionScripts = NONE;
		}
	}

	/** Reads the next operand of the condition being tested and advances past it. */
	public static int operand(Actor a, int opType, int index) {
		int len = condSizes[opType][index];
		int value = GameUtil.readBits(a.currentBlock, a.blockPos, len);
		a.blockPos = (short) (a.blockPos + len);
		return value;
	}

	/** Operators: 0 ==, 1 !=, 2 <, 3 <=, 4 >, 5 >=. */
	public static boolean compare(int value, int op, int ref) {
		switch (op) {
		case 0:
			return value == ref;
		case 1:
			return value != ref;
		case 2:
			return value < ref;
		case 3:
			return value <= ref;
		case 4:
			return value > ref;
		case 5:
			return value >= ref;
		default:
			return false;
		}
	}

	public static boolean checkFlag(int mask) {
		return Input.isPressed(mask);
	}

	/** The active actor of a data row, or null when it is not loaded. */
	public static Actor findActor(int id) {
		int slot = GameCanvas.actorIndex[id];
		return slot >= 0 ? GameCanvas.actors[slot] : null;
	}
}
