package app.engine.data;

import app.core.graphics.ImageBank;
import app.engine.gfx.sprite.Animation;
import app.engine.gfx.sprite.SpriteRegistry;

import game.GameCanvas;

import java.util.Vector;

/**
 * Global game data: UI texts, the animation pool and its image banks, the class tables and the
 * actor rows of the current level.
 */
public final class Assets {

	// UI strings by id. Language code 1 keeps these built-in English texts.
	public static String[] texts;

	// Animation data by animation id, and the image banks those animations draw from.
	public static Animation[] resourcePool;
	public static ImageBank[] resourceList;
	// Banks installed while UI views draw pool sprites; the same array as resourceList.
	public static ImageBank[] uiBanks;
	// Number of animation ids: bounds resourcePool and every actorData value.
	public static int itemCount;
	// [mode] -> animation ids the level of that mode uses (0 farm, 1 pasture).
	public static short[][] actorData;

	// Class tables, indexed by the class id in column 0 of an actor row.
	public static int[] typeTable;   // actor kind: 71-74 slot actors, 99 plot, 103/104 quest NPCs, 121 building
	public static int[] spriteIds;   // animation id, -1 for none
	public static int[] classTypes;  // 2 = stage director

	// Actor rows of the current level: row id starts at dataOffsets[id] in dataBlob.
	public static short[] dataBlob;
	public static int[] dataOffsets;
	public static int actorCount;

	// Stage layers (cut-scene tracks) of the current level, and their paths.
	public static int layerCount;
	public static int[] layerSizes;
	public static int[][] layerItems;
	public static int[] layerTimes;
	public static int[] layerFlags;
	public static byte[][][] paths;

	// Script-side globals.
	public static int[] events;      // script op 27: argument -> action bits posted to Input
	public static int[] states;      // script condition 9
	public static short portraitGroup;
	public static short markerGroup;

	// Shorts per actor row.
	private static final int ROW_LENGTH = 16;

	public static void init() {
		// Indexes the code does not read are empty.
		texts = new String[] {
			"Harvest ripe crops",             // 0
			"Plant seeds",                    // 1
			"Catch pests",                    // 2
			"Fertilise crops",                // 3
			"Pull weeds",                     // 4
			"Dig up crops",                   // 5
			"",                               // 6
			"",                               // 7
			"",                               // 8
			"Info:",                          // 9
			"Yield:",                         // 10
			"",                               // 11
			"",                               // 12
			"",                               // 13
			"d ",                             // 14
			"h",                              // 15
			"",                               // 16
			"Yes",                            // 17
			"No",                             // 18
			"",                               // 19
			"",                               // 20
			"Move the cursor",                // 21
			"Use tools",                      // 22
			"Empty plot",                     // 23
			"",                               // 24
			"",                               // 25
			"",                               // 26
			"Ready in ",                      // 27
			"",                               // 28
			"",                               // 29
			"",                               // 30
			"",                               // 31
			"",                               // 32
			"",                               // 33
			"Walk around",                    // 34
			"Care for animals",               // 35
			"Place animals",                  // 36
			"Use pasture tools",              // 37
			"Collect produce",                // 38
			"Info:",                          // 39
			"Produce:",                       // 40
			"",                               // 41
			"",                               // 42
			"",                               // 43
			"This plot is already watered.",  // 44
			"This plot already has a fence.", // 45
			"A sprinkler already runs here.", // 46
			"That cannot be used here.",      // 47
			"Sprinkler on",                   // 48
			"You have no animals.",           // 49
			"Watered",                        // 50
			"Fenced",                         // 51
			"",                               // 52
			"",                               // 53
			"",                               // 54
			"",                               // 55
			"",                               // 56
			"",                               // 57
			"",                               // 58
			"",                               // 59
			"",                               // 60
			"This animal has already eaten.", // 61
			"This animal already has water.", // 62
			"Fed",                            // 63
			"",                               // 64
			"",                               // 65
			"",                               // 66
			"",                               // 67
			"Has water",                      // 68
			"Buy feed",                       // 69
			"Quit the game?",                 // 70
			"Save and return to the main menu?", // 71
			"Start a new game? Your saved game will be lost.", // 72
			"No saved game found.",           // 73
			"",                               // 74
			"Continue your saved game?",      // 75
			"Buy this plot",                  // 76
			"gold",                           // 77
			"How much feed to buy?",          // 78
			"In progress",                    // 79
			"Done",                           // 80
			"Quest details",                  // 81
			"Needs farm level ",              // 82
			"Needs pasture level ",           // 83
			"Not enough gold.",               // 84
			"Your pasture is full.",          // 85
			"Animal limit: ",                 // 86
			"You already own this."           // 87
		};

		resourcePool = new Animation[100];
		resourceList = new ImageBank[100];
		itemCount = resourcePool.length;

		// Ids the code names (2, 10-12, 45, 55, 59-63, 69, 71), the class sprites (1, 13-19), the
		// portrait and marker (70, 72), and the crop and creature sprites (20-39).
		actorData = new short[][] {
			{ 1, 2, 10, 11, 12, 13, 14, 15, 16, 17, 19,
			  20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
			  45, 55, 59, 61, 63, 69, 70, 71, 72 },
			{ 13, 14, 18, 19,
			  20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39,
			  45, 55, 59, 60, 61, 62, 63, 69, 70, 71, 72 }
		};

		// Classes: 0 empty row, 1 plot, 2 side quest board, 3 main quest NPC, 4 pest helper,
		// 5 weed helper, 6 fertiliser helper, 7 animal helper, 8 building.
		typeTable = new int[] { 0, 99, 103, 104, 71, 72, 73, 74, 121 };
		spriteIds = new int[] { -1, 1, 13, 14, 15, 16, 17, 18, 19 };
		classTypes = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	}

	public static void loadExtras() {
		// Op 27 posts the action bits of a key: confirm, back, up, down, left, right.
		events = new int[] { 16384, 8192, 1, 2, 4, 8 };
		states = new int[16];
		portraitGroup = 70;
		markerGroup = 72;
	}

	/**
	 * Group 0 is the game's own bank list: the item icons that UI views draw come from
	 * resourcePool, so they resolve their banks against resourceList.
	 */
	public static void loadGroup(int group) {
		if (group == 0) {
			uiBanks = resourceList;
		}
	}

	/**
	 * Reads /bin/level{mode}.txt. Each row line is the row id followed by its 16 shorts; ids the
	 * file leaves out are empty rows (removed, outside the map).
	 */
	public static void loadLevel(int mode) {
		Vector lines = readLines("/bin/level" + mode + ".txt");
		Vector rows = new Vector();
		int count = 0;
		for (int i = 0; i < lines.size(); i++) {
			int[] values = parseInts((String) lines.elementAt(i));
			rows.addElement(values);
			if (values[0] + 1 > count) {
				count = values[0] + 1;
			}
		}

		actorCount = count;
		dataBlob = new short[count * ROW_LENGTH];
		dataOffsets = new int[count];
		for (int id = 0; id < count; id++) {
			dataOffsets[id] = id * ROW_LENGTH;
			// flags 2 (removed), area -1..-1 (never in view)
			dataBlob[id * ROW_LENGTH + 2] = 2;
			dataBlob[id * ROW_LENGTH + 5] = -1;
			for (int k = 10; k < 14; k++) {
				dataBlob[id * ROW_LENGTH + k] = -1;
			}
		}
		for (int i = 0; i < rows.size(); i++) {
			int[] values = (int[]) rows.elementAt(i);
			for (int k = 0; k < ROW_LENGTH; k++) {
				dataBlob[dataOffsets[values[0]] + k] = (short) values[k + 1];
			}
		}

		// The levels have no cut-scene stages.
		layerCount = 0;
		layerSizes = new int[0];
		layerItems = new int[0][];
		layerTimes = new int[0];
		layerFlags = new int[0];
		paths = new byte[0][][];

		GameCanvas.actorIndex = new short[actorCount];
		GameCanvas.actorMask = new long[actorCount];
	}

	public static void release() {
		texts = null;
		resourcePool = null;
		resourceList = null;
		uiBanks = null;
		actorData = null;
		typeTable = null;
		spriteIds = null;
		classTypes = null;
		dataBlob = null;
		dataOffsets = null;
		actorCount = 0;
		layerCount = 0;
		layerSizes = null;
		layerItems = null;
		layerTimes = null;
		layerFlags = null;
		paths = null;
		events = null;
		states = null;
	}

	/**
	 * Lines of an ASCII text resource, without '#' comments and blank lines. A missing resource
	 * gives no lines.
	 */
	public static Vector readLines(String path) {
		Vector lines = new Vector();
		String text;
		try {
			text = SpriteRegistry.readText(path);
		} catch (Exception e) {
			System.out.println("missing " + path);
			return lines;
		}
		int pos = 0;
		while (pos < text.length()) {
			int eol = text.indexOf('\n', pos);
			if (eol < 0) {
				eol = text.length();
			}
			String s = text.substring(pos, eol);
			pos = eol + 1;
			if (s.indexOf('#') >= 0) {
				s = s.substring(0, s.indexOf('#'));
			}
			s = s.trim();
			if (s.length() > 0) {
				lines.addElement(s);
			}
		}
		return lines;
	}

	/** The space-separated integers of a line. */
	private static int[] parseInts(String line) {
		String[] words = SpriteRegistry.tokens(line);
		int[] values = new int[words.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = Integer.parseInt(words[i]);
		}
		return values;
	}
}
