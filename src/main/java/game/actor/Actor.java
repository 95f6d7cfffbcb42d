/*
 * Implements a scripted world entity that keeps a position in 8.8 fixed point, a sprite, a flag
 * word, condition and action bytecode, and speech-bubble state. load fills the fields from a row
 * of Assets.dataBlob, and reset then builds the sprite and registers the actor with Clock. Each
 * update tests the condition blocks in turn. A match sets GameCanvas.paused and runs that block's
 * action script, which yields on walk, message, camera or delay commands until blocked, paused or
 * waiting is cleared. A message command calls initText, after which updateText and paintText run
 * the box until clearText frees the waiting script. followPath moves the actor along stage path
 * records keyed by GameCanvas.stageState, and the static flags and text range are shared by every
 * actor.
 */
package game.actor;

import app.engine.data.Assets;
import app.engine.gfx.sprite.Sprite;
import app.engine.timer.Clock;
import app.ui.Overlay;
import app.ui.Rect;
import app.ui.TextPanel;

import game.Asserts;
import game.Camera;
import game.Component;
import game.GameCanvas;
import game.GameUtil;
import game.Network;
import game.battle.BattleScreen2;
import game.battle.BattleScreen;
import game.item.Command;
import game.effect.EffectManager;
import game.input.Input;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A world entity driven by map data and scripts: position and motion,
 * sprite state, condition/action script blocks and speech text.
 */
public class Actor implements Component {

	// Speech text state
	private short textMode;    // 0 = paged box, 1 = timed box, 2 = small font text
	/**
	 * Chooses the text box geometry in initText and the portrait placement in paintText: 1 and 2
	 * use the fixed wide box, 0 uses the fixed box with the portrait at its top right, and any
	 * other value sizes the box to the text.
	 */
	private short layoutType;  // Box layout
	/**
	 * Holds the script argument minus one, so an argument of 0 gives -1 and no portrait is shown.
	 */
	private short portraitFrame; // Portrait pose, -1 for none
	private short textId;      // Index into the script strings

	// Rendering state
	public boolean visible = true;  // false = skip render
	/**
	 * Tested and changed only through the 0x3fffffff mask in hasFlag, setFlags and clearFlags, but
	 * load assigns whole words, so bits 30 and 31 can still be present.
	 */
	private int flags;                // Flag bits (lower 30 bits used)

	// Identity and sprite reference
	public Sprite sprite;            // Animation sprite object (null if no sprite)
	public int slot;                  // Position in global actor registry
	/**
	 * Selects the row that readAttr and writeAttr use; writeAttr does nothing while this is
	 * negative.
	 */
	public int dataIndex;             // Row in the attribute data, -1 if none
	private int classId;              // Class ID (determines sprite and behavior)
	/**
	 * Is read from attribute 5 by load.
	 */
	public int priority;                 // Condition scripts run only when >= 0

	// Attribute row used when dataIndex < 0 (-1 means none)
	private int fallbackRow = -1;

	// Physical properties
	public int xPos, yPos;                       // Current position (8.8 fixed point)
	/**
	 * Uses the same 8.8 scale as the position; followPath adds it to xPos and yPos once per call.
	 */
	public int dx, dy;                    // Current velocity
	/**
	 * Is added to dx and dy before they move the position, so a constant value gives a steady
	 * change in speed.
	 */
	private int accelX, accelY;      // Velocity acceleration
	public int actionId, spriteId;                  // Action and sprite ids
	private int currentPose;                     // Current pose

	// Lifecycle counters
	private int waitTicks;

	// Scripted data - used by scripted NPCs/effects
	public static short[] boundsBuffer = new short[4];
	/**
	 * Slots 25 and 26 are reset to -1 after every condition pass, and opcode 7 of other actors'
	 * condition scripts compares against them.
	 */
	private int[] actorValues = new int[38];      // Values read by other actors' conditions
	public int animSpeed;
	public byte[][] conditionBlocks;            // Condition blocks
	public byte[][] actionScripts;            // Action script for each condition block
	/**
	 * Holds the round-robin cursor: after a match it points one past the matched block (modulo the
	 * count), and after a full miss it resets to 0.
	 */
	private short nextBlock;                           // Next condition block to test
	public short blockPos = 0;                           // Read position in the condition block
	public byte[] currentBlock;          // Condition block being tested
	/**
	 * While true, this actor skips its condition pass and runs its action script instead; it is
	 * cleared only when the script runs out of instructions.
	 */
	public boolean matched;                     // An action script is running
	public int spawnId = -1;
	/**
	 * Holds the centre of the target tile in 8.8 fixed point, set by action opcode 1.
	 */
	private int targetX, targetY;                     // Walk target
	private boolean waiting;                   // Stopped by a camera script command

	// Stage ticks left before actors update again after a script delay
	public static int delayTicks;

	/**
	 * Holds two packed byte offsets read by focusCamera; action opcode 24 sets it to 2056 so the
	 * camera centres on the actor.
	 */
	public int anchorFlags;
	private int anchorY;
	public int facing;

	// Text display state
	private int overlayId;
	/**
	 * Holds the message string that initText copies from Clock.scriptLines[textId].
	 */
	private String text;                 // Actual displayed text
	/**
	 * Is static, so the visible character range is shared by every actor and only one message can
	 * track its position at a time.
	 */
	private static int textStart;            // Start of text to display
	private static int textEnd;              // End of text to display
	private short[] charWidths;             // Char dimensions cache
	private int[] boxRect;                  // Text box position and size
	/**
	 * Is used only in text mode 1 and is reset to 0 each time the timed box advances.
	 */
	private int tickCount;            // Frames since the timed box advanced
	/**
	 * Is compared by condition opcode 3 and set to -1 once it has matched, so one trigger value
	 * satisfies one test.
	 */
	private static int pendingTrigger;

	// Execution tracking
	private int opsDone;           // Instructions executed so far
	/**
	 * Comes from the first byte of the script in setScript and is compared with opsDone to detect
	 * the end of the script.
	 */
	private int scriptLength;                 // Total script length
	private byte[] opcodes;

	/**
	 * Is set by action opcode 10 and cleared by clearText.
	 */
	public boolean active;              // Currently showing a message
	/**
	 * Holds the actor whose script waits on this one; clearText clears that actor's blocked flag,
	 * and opcode 3 uses this field to tell whether a dialog is in progress.
	 */
	private Actor owner;             // Actor whose script waits for this one
	private Rect hitBox;              // Collision bounds cache

	// Timing state
	private int fadeTimer;
	private int blinkTimer;

	// Flow control
	private boolean blocked;                // Waiting for a message to close
	/**
	 * Is set by the walk opcode and cleared when blinkTimer reaches 0.
	 */
	private boolean paused;                 // Waiting for a walk to finish
	/**
	 * Is static and is set by action opcode 26; while true, no actor runs its action script.
	 */
	public static boolean mapLoading; 
	public static boolean inDialog;

	public static boolean cutscene; 
	/**
	 * Only row 1 is read, by the walk opcode, and every entry there is pose 1, so each walking
	 * direction uses the same pose.
	 */
	private static int[][] dirOffsets = {
			new int[] {0, 0, 0},
			new int[] {1, 1, 1},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {},
			new int[] {}

	};

	// UI state

	private static TextPanel messageBox;
	private int attachSlot;
	private Sprite markerSprite;

	private Sprite badgeSprite;
	private static Sprite bubbleSprite = null;
	private static Rect bubbleRect = null;
	
	// path playback
	public int actionFrame;
	public int frameStep;
	
	/**
	 * Holds the glyph index of each character class within the font strip; for example 'a' is at
	 * index 1, so the letter k maps to k - 'a' + 1.
	 */
	private static int digitBase=" abcdefghijklmnopqrstuvwxyz0123456789,.!?'".indexOf('0');
	private static int upperBase =" abcdefghijklmnopqrstuvwxyz0123456789,.!?'".indexOf('A');
	private static int lowerBase=" abcdefghijklmnopqrstuvwxyz0123456789,.!?'".indexOf('a');
	/**
	 * Is the modulus used to test for glyph 0, the blank cell, which drawSmallText skips drawing.
	 */
	private static int charsetLength=" abcdefghijklmnopqrstuvwxyz0123456789,.!?'".length();
	private static int glyphRow;
	private static Image fontImage;
	/**
	 * Holds the glyph indices of one wrapped line before drawSmallText paints them; a line is at
	 * most about 31 characters, well within 100 entries.
	 */
	private static short[] glyphBuffer;
	static
	{
		new Rect(0, 0);
		glyphBuffer=new short[100];
	}
	
	public Actor() {
		new Vector();
		// Uses -1 to mean no overlay, timer or attach slot; update's action phase and clearText
		// check for this value.
		overlayId = -1;
		fadeTimer = -1;
		blinkTimer = -1;
		attachSlot = -1;
		frameStep = 0;
	}

	public Actor(int spawnId) {
		new Vector();
		overlayId = -1;
		fadeTimer = -1;
		blinkTimer = -1;
		attachSlot = -1;
		frameStep = 0;
		// Keeps the caller's id, so this constructor differs from the default one only in spawnId.
		this.spawnId = spawnId;
	}

	/**
	 * Clears motion, creates the sprite if needed and applies the start pose.
	 */
	public void reset() {
		// Stops any motion so the pose applied below starts from rest.
		dx = dy = 0;
		accelX = accelY = 0;
		waitTicks = 0;
		fallbackRow = -1;

		// Lazy-init sprite
		if(sprite == null && spriteId != -1)
		{
			// The sprite is placed at the pixel position, since xPos and yPos are 8.8 fixed
			// point.
			sprite = new Sprite(Assets.resourcePool[spriteId], xPos >> 8, yPos >> 8);
		}

		// Uses -1 so the actor follows no stage path until one is assigned.
		actionFrame = -1;
		setPose(currentPose);

		Clock.register(this);
		
		// 1074266112 masks to 0x80000; the walk and place opcodes call update on actors that have
		// this bit set.
		this.setFlags(1074266112);
	}

	/**
	 * Play a specific animation action. Returns false if
	 * the action id is -1.
	 */
	public boolean setAction(final int actionId) {
		// Returns without touching the sprite, so the current action and its interval stay in
		// place.
		if (actionId == -1) {
			return false;
		}
		this.actionId = actionId;

		if (sprite != null) {
			sprite.setInterval(15);
		}
		return true;
	}

	/**
	 * Apply a pose to the sprite. With flag 0x400000 set, the sprite's
	 * motion bytes become velocity and acceleration.
	 */
	public final void setPose(final int pose) {
		// Is stored before the null check, so reset can apply this pose later once the sprite
		// exists.
		currentPose = pose;

		if (sprite == null) {
			return;
		}
		sprite.setFlip(this.getDirection());
		sprite.setPosition(xPos >> 8, yPos >> 8);
		sprite.setAnimation(pose);

		// Velocity override
		if(hasFlag(1077936128))
		{
			// uses four bytes as dx, dy and acceleration x, acceleration y respectively
			final byte[] bounds = sprite.getMotion();
			// Takes each motion byte as whole pixels and shifts it to 8.8; for example, a byte of
			// 2 gives dx = 512.
			dx = bounds[0] << 8;
			dy = bounds[1] << 8;
			accelX = bounds[2] << 8;
			accelY = bounds[3] << 8;
		}
		
		// Sets 0x400000 after the check, so the first pose applied with a sprite never loads
		// motion bytes unless load already set that bit.
		this.setFlags(1077936128);
	}

	/**
	 * Set flags (lower 30 bits only).
	 */
	private void setFlags(final int flag) {
		// Only set the lower 30 bits,
		flags |= flag & 0x3fffffff;
	}


	/**
	 * Returns -1 when bit 0x1 (the masked value of -2147483647) is set and 1 otherwise; setPose
	 * passes the result to setFlip and focusCamera uses it to mirror its x offset.
	 */
	private int getDirection() {
		if(this.hasFlag(-2147483647)) {
			return -1;
		}
		return 1;
	}

	/**
	 * Load actor from data index. Initializes all properties
	 * from level data section. Returns false if already registered,
	 * or if flag 2 is set and forceLoad is false.
	 */
	public boolean load(int slot, int dataIndex, boolean forceLoad) {

		// Refuses an actor that already holds a non-negative slot, so each actor is registered
		// once until detach sets slot back to -1.
		if(this.slot >= 0) return false;

		this.dataIndex = dataIndex;
		if(this.dataIndex >= 0) {

			// Core properties
			flags = readAttr(2);

			// -2147483646 masks to bit 0x2, the bit remove writes back into attribute 2, so a
			// removed actor is not reloaded unless forceLoad is true.
			if(!forceLoad && hasFlag(-2147483646)) {
				return false;
			}

			classId = readAttr(0);
			// Stores the attribute as whole pixels, so shifting left by 8 converts it to 8.8; for
			// example, 40 becomes 10240.
			xPos = readAttr(8) << 8;
			yPos = readAttr(9) << 8;
			priority = readAttr(5);
			spriteId = Assets.spriteIds[classId]; 

			if (Asserts.enabled
					&& hasFlag(-2147483640)
					&& spriteId > 0 && Assets.resourcePool[spriteId] == null
					) {
				System.out.println("you are a foolish pig");
				System.out.println("m_classID>>="+classId+"   Animationsi's flag is not seleceted");
			}

			currentPose = readAttr(7);
			actionId = readAttr(3);
		} else {
			// Gives an actor with no data row a fixed flag word whose masked bits are 0x4 and 0x8.
			flags = -2147483636;
		}
		this.slot = slot;

		return true;
	}

	/**
	 * Returns the short at byte column nAttribOffset & 0xff of the actor's row, or of fallbackRow
	 * when dataIndex is negative, and returns 0 when both are negative.
	 */
	public final short readAttr(final int nAttribOffset) {
		if (dataIndex < 0) { // data from array?
			if (fallbackRow < 0) {
				return 0;
			}
			return Assets.dataBlob[Assets.dataOffsets[fallbackRow] + (nAttribOffset & 0xff)]; // array data
		}
		return Assets.dataBlob[Assets.dataOffsets[dataIndex] + (nAttribOffset & 0xff)];
	}

	/**
	 * True if all given flag bits (lower 30 bits) are set.
	 */
	public final boolean hasFlag(final int flag) {
		// Requires every masked bit to be set, so a mask of 0x3 fails when only 0x1 is set, and a
		// mask of 0 is always true.
		final int mask = flag & 0x3fffffff;
		if ((flags & mask) == mask) {
			return true;
		}
		return false;
	}

	/**
	 * Paints the sprite at the actor's position when visible.
	 */
	public void draw(Graphics g) {
		if (!visible)
			return;
		if (sprite == null)
			return;
		// Syncs the sprite to the fixed-point position every frame, because motion and paths
		// change xPos and yPos directly.
		sprite.setPosition(xPos >> 8, yPos >> 8);
		sprite.paint(g, null);

	}

	/** Release sprite resources. Called when actor removed. */
	public final void release() {
		if (sprite != null) {
			sprite.release();
			sprite = null;
		}
	}

	/** Stops the sprite animation. */
	public final void stopAnim() {
		if (spriteId < 0) {
			return;
		}
		sprite.update();
	}

	/**
	 * Clamps the counter at 0, so extra calls never make it negative.
	 */
	public final void decreaseWait() {
		waitTicks--;
		if (waitTicks <= 0) {
			waitTicks = 0;
		}
	}

	/**
	 * Clears flag 0x20 on every other registered actor.
	 */
	private void notifyOthers() {
		// Walks the registry's linked list from actorHead through actorNext until it reaches a
		// negative index.
		for (int i = GameCanvas.actorHead; i >= 0; i = GameCanvas.actorNext[i]) {
			final Actor a;
			if ((a = GameCanvas.actors[i]) != this) {
				// -2147483616 masks to 0x20, the bit the walk and message opcodes set on other
				// actors.
				a.clearFlags(-2147483616);
			}
		}
	}

	/**
	 * Main update loop: tests condition blocks and runs the matched
	 * action script. Always returns true.
	 */
	public boolean update() {

		// Condition scripts
		if (this.priority >= 0 && !this.matched && !GameCanvas.paused) {
			// Resumes at the block after the last match, so blocks take turns; when no later block
			// matches, the pass stops at the end and the next update starts again from block 0.
			int i = this.nextBlock;
			while (true) {
				if (i >= this.conditionBlocks.length) {
					this.nextBlock = 0;
					break;
				}
				this.currentBlock = this.conditionBlocks[i];
				// Skips byte 0 of the block; byte 1 holds the number of conditions that follow.
				this.blockPos = 1;

				int opCount = 0;
				boolean conditionMet = true;
				byte conditionCount = this.currentBlock[this.blockPos++];

				// ANDs the conditions: the first false one ends the loop. Unknown op types and
				// unmatched actor lookups leave conditionMet unchanged, so they count as true.
				while (conditionMet && opCount < conditionCount) {

					opCount++;
					byte opType = this.currentBlock[this.blockPos++];
					switch (opType) {
					case 0: {
						// Lets Clock.operand decode each operand from currentBlock and blockPos;
						// the three values are a value index, a comparison operator and the
						// expected value.
						int valueId = Clock.operand(this, opType, 0);
						int operator = Clock.operand(this, opType, 1);
						int requiredValue = Clock.operand(this, opType, 2);
						conditionMet = Clock.compare(Clock.values[valueId], operator, requiredValue);
					}
						break;
					case 1: {
						if (this.actorValues == null) {
							conditionMet = false;
						} else {
							Clock.operand(this, opType, 0);
							Clock.operand(this, opType, 1);
							Clock.operand(this, opType, 2);
						}
					}
						break;
					case 2: {
						int timerId = Clock.operand(this, opType, 0);
						int operator = Clock.operand(this, opType, 1);
						int requiredValue = Clock.operand(this, opType, 2);
						conditionMet = Clock.compare(Clock.timers[timerId], operator,
								requiredValue);
					}
						break;
					case 3: 
					{	
						int trigger = Clock.operand(this, opType, 0);
						// Holds the operand as an index into script lines, whose text is parsed as
						// the trigger number; text that is not a number makes parseInt throw.
						trigger = Integer.parseInt(Clock.scriptLines[trigger].trim());

						conditionMet = pendingTrigger == trigger;
						if (conditionMet) {
							pendingTrigger = -1;
						}
					}
						break;
					case 4: {
						int unpackedId = Clock.operand(this, opType, 0);
						int operator = Clock.operand(this, opType, 1);
						int constant = Clock.operand(this, opType, 2);

						int id = -1;

						// Holds the item type in bits 8-15 and the key in the low byte. For
						// example, 0x0203 selects itemsC with searchKey 0x2000000 | 3 << 16 =
						// 0x2030000.
						int type = ((unpackedId >> 8) & 255);
						int searchKey = (unpackedId & 255);
						Hashtable table = null;
						switch (type) {
						case 0:
							table = GameCanvas.itemsA;
							searchKey = 0 | searchKey << 16;
							break;
						case 1:
							table = GameCanvas.itemsB;
							searchKey = 0 | searchKey << 16;
							break;
						case 2:
							table = GameCanvas.itemsC;
							searchKey = 0x2000000 | searchKey << 16;
							break;
						case 3:
							table = GameCanvas.itemsD;
							searchKey = 0x2000000 | searchKey << 16;
							break;
						default:
							break;
						}
						// If the key is present but no entry's data[3] equals it, id stays -1. If
						// the key is absent or the type is unknown, the comparison is made against
						// 0.
						if (table != null && table.containsKey(String.valueOf(searchKey))) {
							Command item;

							for(Enumeration e=table.keys();e.hasMoreElements();) {
								item = (Command)table.get((String)e.nextElement());

								if (item.data[3] == searchKey) {
									id = item.data[2];
									break;
								}
							}
							conditionMet = Clock.compare(id, operator, constant);
						} else {
							conditionMet = Clock.compare(0, operator, constant);
						}
					}
						break;
					case 5: {
						Clock.operand(this, opType, 0);
						int mask = Clock.operand(this, opType, 1);

						// Ignores the first operand; the second is the mask passed to
						// Clock.checkFlag.
						conditionMet = Clock.checkFlag(mask);
						
						if (conditionMet) {
							// Clears the input only when the condition matched, so the same input
							// state cannot also satisfy a later test.
							Input.clear();
						}
					}
						break;
					// Compare a value of another actor
					case 6: {
						int npcId = Clock.operand(this, opType, 0);
						int valueIndex = Clock.operand(this, opType, 1);
						int operator = Clock.operand(this, opType, 2);
						int requiredValue = Clock.operand(this, opType, 3);

						Actor j = Clock.findActor(npcId);
						if (j != null && j.actorValues != null && valueIndex < j.actorValues.length) {
							conditionMet = Clock.compare(j.actorValues[valueIndex], operator,
									requiredValue);
						}
					}
						break;
					case 7: {
						int cid = Clock.operand(this, opType, 0);
						int requiredValue = Clock.operand(this, opType, 1);
						int which = Clock.operand(this, opType, 2);

						Actor j = Clock.findActor(cid);
						if (j != null) {
							if (which == 0) {
								// Index 25 or 26 holds a value that lasts only until the other
								// actor's next condition pass resets it to -1.
								conditionMet = j.actorValues[25] == requiredValue;
							} else {
								conditionMet = j.actorValues[26] == requiredValue;
							}
						}
					}
						break;
					case 9: {
						int stateId = Clock.operand(this, opType, 0);
						int stateValue = Clock.operand(this, opType, 1);

						// Compares an entry of Assets.states with an exact value, without using an
						// operator operand.
						conditionMet = Assets.states[stateId] == stateValue;
					}
						break;
					default:
						break;
					}
				}

				if (conditionMet) {
					// Wraps the cursor, so a match on the last block resumes at block 0.
					this.nextBlock = (short) ((i + 1) % this.conditionBlocks.length);
					this.matched = true;
					// Stops every actor's condition pass until this script finishes and clears the
					// flag.
					GameCanvas.paused = true;

					this.setScript(this.actionScripts[i]);
					break;
				}

				++i;
			}

			// Resets these slots after each condition pass, so opcode 7 in other actors sees a
			// value only before this actor's next pass.
			this.actorValues[25] = -1;
			this.actorValues[26] = -1;
		}

		// Action script
		if (this.matched) {
			// Reacts only to a timer that has reached 0; -1 means no timer is running.
			if (this.fadeTimer != -1 && this.fadeTimer == 0) {
				this.fadeTimer = -1;
				this.notifyOthers();
			}
			if (this.blinkTimer != -1 && this.blinkTimer == 0) {

				// Ends a walk wait: the script may run again, and the 0x20 bit the walk set on
				// other actors is cleared.
				this.blinkTimer = -1;
				this.paused = false;
				this.notifyOthers();
			}
			// Runs the script only while this actor waits on nothing and no global delay, dialog
			// or cutscene is active.
			if (!this.paused && !this.blocked && !this.waiting && !mapLoading && !inDialog && !cutscene) {

				boolean finished;
				scriptLoop:
				while (true) {
					// Ends the script normally once opsDone reaches scriptLength: the loop exits
					// with finished true.
					if (this.opsDone < this.scriptLength) {
						this.opsDone++;
						// Reads the opcode byte, and readScriptArg then consumes its arguments in
						// order, so every argument must be read even when its value is discarded.
						byte opType = this.opcodes[this.scriptOffset++];
						switch (opType) {
						// Walk an actor to a tile
						case 1: {
							int actor = this.readScriptArg(opType, 0);
							this.readScriptArg(opType, 1);
							int x = this.readScriptArg(opType, 2);
							int y = this.readScriptArg(opType, 3);
							this.readScriptArg(opType, 4);
							this.readScriptArg(opType, 5);
							this.readScriptArg(opType, 6);

							// Yields for this frame when the actor is not found; the opcode is
							// already counted, so it is not retried.
							Actor select = Clock.findActor(actor);
							if (select == null) {
								finished = false;
								break scriptLoop;
							}
							PathFinder.allocateBuffers();

							if (select.hasFlag(1074266112)) {
								select.update();
							}
							// Converts a tile to the 8.8 centre of that tile; for example, tile 3
							// gives ((3 << 4) + 8) << 8 = 56 << 8 = 14336.
							select.targetX = Math.abs((x << 4) + 8 << 8);
							select.targetY = Math.abs((y << 4) + 8 << 8);
							select.owner = this;

							select.setAction(122);
							// Maps the step direction 0, 2, 4 or 6 to facing 0, 2, 1 or 3.
							select.facing = PathFinder.nextStep(select, select.targetX, select.targetY, false);
							switch (select.facing) {
							case 0: {
								select.facing = 0;
								break;
							}
							case 2: {
								select.facing = 2;
								break;
							}
							case 4: {
								select.facing = 1;
								break;
							}
							case 6: {
								select.facing = 3;
								break;
							}
							default:
								break;
							}
							switch (select.facing) {
							case 0:
								select.clearFlags(-2147483647);
								select.setPose(Actor.dirOffsets[1][0]);
								break;
							case 1:
								select.clearFlags(-2147483647);
								select.setPose(Actor.dirOffsets[1][1]);
								break;
							case 2:
								if (select.sprite != null) {
									select.sprite.setFlip(1);
								}
								select.clearFlags(-2147483647);
								select.setPose(Actor.dirOffsets[1][2]);
								break;
							case 3: {
								// Faces left by mirroring the sprite: the left and right bounds
								// swap and change sign, the x position moves by their sum to
								// compensate, and the horizontal motion is negated.
								select.setPose(Actor.dirOffsets[1][2]);

								// Mirror the sprite bounds horizontally
								short left = select.sprite.bounds[0];
								short right = select.sprite.bounds[2];
								select.xPos += (left + right) << 8;
								select.sprite.setBound(0, -right);
								select.sprite.setBound(2, -left);
								short bound8 = select.sprite.bounds[8];
								short bound9 = select.sprite.bounds[9];
								select.sprite.setBound(8, -bound8);
								select.sprite.setBound(9, -bound9);
								short bound4 = select.sprite.bounds[4];
								short bound6 = select.sprite.bounds[6];
								select.sprite.setBound(4, -bound4);
								select.sprite.setBound(6, -bound6);
								select.dx = -select.dx;
								select.accelX = -select.accelX;
								if (select.sprite != null) {
									select.sprite.setFlip(-1);
								}

								select.setFlags(-2147483647);

								break;
							}
							default:
								break;
							}
							// Counts outstanding walks; the script stays paused until this timer
							// reaches 0.
							this.blinkTimer = this.blinkTimer == -1 ? 1 : this.blinkTimer + 1;
							this.paused = true;
							for (int k = GameCanvas.actorHead; k >= 0; k = GameCanvas.actorNext[k]) {
								Actor other;
								if ((other = GameCanvas.actors[k]) != this) {
									// Sets bit 0x20 on every other actor during the walk;
									// notifyOthers clears it when the walk ends.
									other.setFlags(-2147483616);
								}
							}
							finished = false;
							break scriptLoop;
						}
						// Place an actor
						case 3: {
							int actor = this.readScriptArg(opType, 0);
							int x = this.readScriptArg(opType, 1);
							int y = this.readScriptArg(opType, 2);
							int dir = this.readScriptArg(opType, 3);

							Actor act = GameCanvas.getActor(actor);
							// Treats class type 2 as a selectable actor: it replaces the current
							// selection, updates stage, layer and slot, and enters dialog mode,
							// which halts all action scripts.
							if (Assets.classTypes[act.classId] == 2) {
								act.clearFlags(-2147483646);
								if (GameCanvas.selectedActor != null && GameCanvas.selectedActor != act) {
									if (act.owner != null) {
										Actor.inDialog = false;
										act.owner = null;
									}
									GameCanvas.selectedActor.actionFrame = -1;
									// Removes the previous selection from the world before act
									// takes its place.
									GameCanvas.selectedActor.remove(false);
								}

								act.setFlags(-2147483646);
								if (act.dataIndex >= 0)
									act.writeAttr((short) 2, act.flags & 0x300000ff);
								GameCanvas.stageIndex = GameCanvas.findLayer(act.dataIndex);
								GameCanvas.selectedSlot = act.dataIndex;
								GameCanvas.selectedActor = act;
								GameCanvas.stageState = -1;

								act.owner = this;
								Actor.inDialog = true;

								act.clearFlags(-2147483640);
								act.writeAttr((short) 2, act.flags);

								finished = false;
								break scriptLoop;
							}
							// Converts tile coordinates to the pixel centre of the tile; for
							// example, (2, 5) gives (40, 88). When either value is 0 or less, the
							// actor's current position is kept.
							if (x > 0 && y > 0) {
								x = (x << 4) + 8;
								y = (y << 4) + 8;
							} else {
								x = act.xPos >> 8;
								y = act.yPos >> 8;
							}

							// Stores the pixel position in attributes 8 and 9, which load reads
							// back and shifts into 8.8.
							act.writeAttr((short) 8, x);
							act.writeAttr((short) 9, y);

							if (act != null) {
								act.setFlags(-2147483640);
								act.clearFlags(-2147483646);
								act.writeAttr((short) 2, act.flags);

								if (Assets.classTypes[act.classId] == 2) {
									act.clearFlags(-2147483640);
									act.writeAttr((short) 2, act.flags);
								}
								act.setPosition(x, y);

								if (this.hasFlag(1074266112)) {
									act.update();
								}
								int newFacing = dir;
								// Maps the script's direction 0, 1, 2, 3 to facing 3, 2, 0, 1; any
								// other value is used as given.
								switch (dir) {
								case 0:
									newFacing = 3;
									break;
								case 1:
									newFacing = 2;
									break;
								case 2:
									newFacing = 0;
									break;
								case 3:
									newFacing = 1;
									break;
								default:
									break;
								}
								act.facing = newFacing;
								act.setAction(99);
							}
							continue;
						}
						// Show, hide or set the animation speed of an actor
						case 6: {
							this.readScriptArg(opType, 0);
							this.readScriptArg(opType, 1);
							int value = this.readScriptArg(opType, 2);

							Actor select;
							// Reads the fourth argument only after the first three, because
							// readScriptArg advances through the bytes in order.
							if ((select = Clock.findActor(this.readScriptArg(opType, 3))) != null) {
								// Uses 5 to show and 6 to hide the actor; other values from 1 to
								// 10 do nothing. Any other value becomes the animation speed.
								if (value > 0 && value <= 10) {
									if (value == 5) {
										select.visible = true;
									}
									if (value == 6) {
										select.visible = false;
									}
								} else {
									select.animSpeed = value;
									if (value >= 21) {
										BattleScreen.spentCount++;
									}
								}
							}
							finished = false;
							break scriptLoop;
						}
						case 7: {
							int actor = this.readScriptArg(opType, 0);
							int name = this.readScriptArg(opType, 1);
							int x = this.readScriptArg(opType, 2);
							GameCanvas.addItem(actor, name, x);
							finished = false;
							break scriptLoop;
						}
						// Show a message
						case 10: {
							// A mode of 0 opens the paged box and blocks this script until the
							// speaker's clearText runs; other modes open a box and the script
							// continues.
							short mode = (short) this.readScriptArg(opType, 0);
							short name = (short) this.readScriptArg(opType, 1);
							short layout = (short) this.readScriptArg(opType, 2);
							short frame = (short) (this.readScriptArg(opType, 3) - 1);
							short messageId = (short) this.readScriptArg(opType, 4);

							Actor select = null;
							if (name >= 0) {
								select = Clock.findActor(name);
							}
							if (select == null) {
								finished = false;
								break scriptLoop;
							}
							select.textMode = mode;
							if (select.active) {
								if (select.textMode == 1) {
									// Leaves only the switch, so control reaches finished = true
									// and the rest of the script is dropped when a timed box is
									// already showing.
									break;
								}
								if (select.overlayId >= 0) {
									Overlay.dismiss(select.overlayId);
								}
							}

							select.layoutType = layout;
							select.portraitFrame = frame;
							select.textId = messageId;
							select.active = true;

							if (select.textMode == 0) {
								select.owner = this;
								// Keeps this script waiting until the speaker's clearText clears
								// blocked.
								this.blocked = true;
								select.setFlags(-2147483616);
								select.initText();
								finished = false;
								break scriptLoop;
							}
							select.initText();
							continue;
						}
						// Set or add to a script value
						case 15: {
							int actor = this.readScriptArg(opType, 0);
							int name = this.readScriptArg(opType, 1);
							byte jsValue = (byte) this.readScriptArg(opType, 2);

							// Adds the value when the second argument is 0 and assigns it
							// otherwise.
							boolean jsLocalUse = name == 0;
							if (1 == jsValue) {
								// Packs the mode above the data row; for example, mode 1 with
								// dataIndex 5 gives (1 << 10) | 5 = 1029.
								Clock.ownerIds[actor] = (short) ((GameCanvas.mode << 10) | this.dataIndex);
							}

							if (jsLocalUse) {
								Clock.values[actor] += jsValue;
							} else {
								Clock.values[actor] = (short) jsValue;
							}
							// Uses a state of 0 to animate the right-side unit and set
							// initialized; any other state animates the left-side unit and marks
							// the canvas dirty. Mode 0 selects BattleScreen and any other mode
							// selects BattleScreen2.
							if (Clock.states[actor] == 0) {

								if (GameCanvas.mode == 0) {
									BattleScreen.rightSlot.sprite.setAnimation(1);
									GameCanvas.initialized = true;
									continue;
								}
								BattleScreen2.unitB.sprite.setAnimation(1);
								GameCanvas.initialized = true;
								continue;
							}

							if (GameCanvas.mode == 0) {
								BattleScreen.leftSlot.sprite.setAnimation(1);
								GameCanvas.dirty = true;
								continue;
							}
							BattleScreen2.unitA.sprite.setAnimation(1);
							GameCanvas.dirty = true;
							continue;
						}
						// Set a timer or a game setting
						case 16: {
							int actor = this.readScriptArg(opType, 0);
							int name = this.readScriptArg(opType, 1);
							int x = this.readScriptArg(opType, 2);
							// Uses the first argument as a selector: 11 sets the frame delay, 21
							// runs a crop command on the first grid cell, 22 resets the network
							// state, and any other value indexes a timer.
							switch (actor) {
							case 11:
								GameCanvas.frameDelay = x;
								continue;
							case 21:
								switch (x) {
								case 1: {
									BattleScreen.playerGrid[0][0].pestReady = true;
									continue;
								}
								case 2: {
									if (BattleScreen.playerGrid[0][0].cropType != null) {
										BattleScreen.playerGrid[0][0].weedReady = true;
									}
									continue;
								}
								case 3: {
									if (BattleScreen.playerGrid[0][0].cropType != null) {
										BattleScreen.playerGrid[0][0].fertReady = true;
									}
									continue;
								}
								case 4: {
									if (BattleScreen.playerGrid[0][0].cropType != null) {
										// Growth is set past the ripe time: stat 10 scaled by the
										// frame delay, plus 10.
										BattleScreen.playerGrid[0][0].growth=BattleScreen.playerGrid[0][0].cropType.stats[10]*(GameCanvas.frameDelay)+10;
									}
									continue;
								}
								case 5: {
									BattleScreen.playerGrid[0][0].advance();
									continue;
								}
								default:
									continue;
								}
							case 22:
								if (x == 1) {
									if (BattleScreen.background == null) {
										BattleScreen.background = new Network();
									}
									Network.setState((byte) 0);
								}
								continue;
							default:
								if (name == 0) {
									Clock.timers[actor] += x;
								} else {
									Clock.timers[actor] = x;
								}
								// Clamps only timers 3, 4 and 6 at 0 when they go negative; other
								// timers may hold negative values.
								if (actor != 4 && actor != 3 && actor != 6 || Clock.timers[actor] >= 0) {
									continue;
								}
								Clock.timers[actor] = 0;
								continue;
							}
						}
						case 23: {
							this.readScriptArg(opType, 0);
							this.readScriptArg(opType, 1);
							this.readScriptArg(opType, 2);
							// Drops camera tracking and keeps this script waiting until waiting is
							// cleared.
							Camera.setTarget(null);
							this.waiting = true;
							finished = false;
							break scriptLoop;
						}
						// Move the camera to an actor
						case 24: {
							int name = this.readScriptArg(opType, 0);
							Actor select;

							Camera.setTarget(select = Clock.findActor(name));
							Camera.setPosition(select.xPos >> 8, select.yPos >> 8);
							// 2056 is 0x808: a low byte of 8 and a high byte of 8 both give an
							// offset of 0 in focusCamera, so the camera centres on the actor.
							select.anchorFlags = 2056;
							select.focusCamera();

							Camera.track(true);
							GameCanvas.mapRenderer.scrollTo(Camera.camX, Camera.camY, true);
							continue;
						}
						case 25: {
							int name = this.readScriptArg(opType, 0);
							this.readScriptArg(opType, 1);
							Actor select = Clock.findActor(name);
							this.waiting = true;
							Camera.setTarget(select);

							select.owner = this;
							// Makes this script wait until waiting is cleared, while the camera
							// follows the selected actor.
							select.setAction(119);

							finished = false;
							break scriptLoop;
						}
						case 26: {
							int delay = this.readScriptArg(opType, 0);

							// Converts the delay by integer division; for example, 700 gives 10
							// ticks and any value below 70 gives 0.
							Actor.delayTicks = delay / 70;
							// Is a global gate, so no actor runs its action script until
							// mapLoading is cleared.
							Actor.mapLoading = true;
							Input.clear();
							finished = false;
							break scriptLoop;
						}
						case 27: {
							int name;
							if ((name = this.readScriptArg(opType, 0)) >= 0) {
								Input.post(Assets.events[name]);
								Input.clear();
							}
							// Posts the event only for a non-negative index, but sets the cutscene
							// gate either way.
							Actor.cutscene = true;
							finished = false;
							break scriptLoop;
						}
						default: {
							// Consumes no arguments for an unknown opcode but still counts it in
							// opsDone.
							continue;
						}
						}
					}
					finished = true;
					break;
				}
				if (finished) {
					// Drops the finished script and releases the global pause, so condition passes
					// can run again.
					this.matched = false;
					this.opcodes = null;
					GameCanvas.paused = false;
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Centers the camera on this actor using the offsets packed in anchorFlags.
	 */
	public final void focusCamera() {
		// Works in pixels: the target is offset from the actor by 20 px per step of the high byte
		// away from 8, and by 15 px per step of the low byte away from 8.
		int tmpTargetX = 0;
		int anchorBits = 0;
		anchorBits |= (anchorFlags & 0xFF);
		anchorBits |= (anchorFlags & 0xFF00);

		if ((anchorBits & 0x10000000) == 0 && (anchorBits & 0x20000000) == 0) {
			// For example, a low byte of 6 gives anchorY = y - (6 - 8) * 15 = y + 30.
			anchorY = (yPos >> 8) - (((anchorBits & 0xFF) - 8) * 15);
		}
		// For example, a high byte of 0x0A gives ((0xA00 - 0x800) >> 8) * 20 = 40; the target x is
		// then x - 40 when facing right, and x + 40 when the sprite is flipped.
		tmpTargetX = ((((anchorBits & 0xFF00) - 2048) >> 8) * 20);
		if (this.getDirection() == -1) {
			tmpTargetX = -tmpTargetX;
		}
		tmpTargetX = (xPos >> 8) - tmpTargetX;
		if ((anchorBits & 0x02000000) != 0) {
			tmpTargetX = 0;
		} else if ((anchorBits & 0x04000000) != 0) {
			anchorY = 0;
		} else if ((anchorBits & 0x08000000) != 0) {
			tmpTargetX = 0;
			anchorY = 0;
		}
		if ((anchorBits & 0x40000000) != 0 || (anchorBits & 0x20000000) != 0) {
			tmpTargetX = Camera.targetX;
			anchorY = Camera.targetY;
		}
		Camera.setPosition(tmpTargetX, anchorY);
	}

	public final void setFacing(int nFacing) {
		this.facing = nFacing;
	}

	/**
	 * Write to object attribute array.
	 */
	private void writeAttr(final short index, final int value) {
		if (dataIndex < 0) {
			return;
		}
		if (dataIndex >= 0) {
			// Truncates the value to a short and writes it into the same column that readAttr
			// reads.
			Assets.dataBlob[Assets.dataOffsets[dataIndex] + (index & 0xff)] = (short) value;
		}
	}

	/**
	 * Instantly set actor position (no interpolation).
	 */
	public final void setPosition(final int x, final int y) {
		// Takes whole pixels and stores them in 8.8.
		xPos = x << 8;
		yPos = y << 8;

	}

	/** Get world X position (pixels). */
	public final int getX() {
		return xPos >> 8;
	}

	/** Get world Y position (pixels). */
	public final int getY() {
		return yPos >> 8;
	}

	public final void remove(final boolean bForce) {
		if (slot < 0) {
			return;
		}

		// -2147483392 masks to 0x100, and -2147483136 masks to 0x200, the bit that detach treats
		// as blocking.
		setFlags(-2147483392);
		clearFlags(-2147483136);
		setFlags(-2147483646);

		dx = 0;
		if (dataIndex >= 0) {
			writeAttr((short) 2, flags & 0x300000ff);
		}

		int slot_i = slot;
		// Reads the next slot before releaseActor, so the draw list head can still advance past
		// this slot afterwards.
		final int nextSlot = GameCanvas.actorNext[slot_i];
		if (GameCanvas.releaseActor(slot) != null) {
			this.release();

			if (GameCanvas.drawHead == slot_i) {
				GameCanvas.drawHead = nextSlot;
			}
		}
		// Writes the masked flags back to attribute 2, so a later load without forceLoad sees bit
		// 0x2 and refuses.
		writeAttr((short) 2, flags & 0x300000ff);
	}

	/**
	 * Clear flags (lower 30 bits only).
	 */
	private void clearFlags(final int flag) {
		// Only clear the lower 30 bits,
		flags &= ~(flag & 0x3fffffff);
	}

	/**
	 * Unregisters the actor's slot unless flag 0x200 is set.
	 */
	public final boolean detach() {
		// Not registered,
		if (slot < 0) {
			return false;
		}

		// -2147483136 masks to 0x200; while it is set, the actor keeps its slot.
		if (hasFlag(-2147483136)) {
			return false;
		}

		slot = -1;
		return true;
	}

	/**
	 * Load script bytecode for execution. Used for NPC behaviors.
	 */
	public final void setScript(final byte[] btScript) {
		this.opcodes = btScript;
		this.opsDone = 0;
		this.scriptOffset = 0;
		// Reads the first byte as the instruction count, so a script holds at most 127
		// instructions, and decoding starts at byte 1.
		this.scriptLength = this.opcodes[this.scriptOffset++];
	}

	private int scriptOffset;

	private int readScriptArg(final int opType, final int argIndex) {
		// Looks up the argument length in the Clock.sizes table and advances scriptOffset by the
		// same amount, so arguments must be read in table order.
		final int argLen = Clock.sizes[opType][argIndex];
		final int result;
		result = GameUtil.readBits(this.opcodes, this.scriptOffset, argLen);

		this.scriptOffset+=argLen;
		return result;
	}

	/**
	 * Loads the message text and prepares the balloon, portrait and
	 * text box layout.
	 */
	private void initText() {
		text = Clock.scriptLines[textId];
		charWidths = Clock.widths[textId];
		textStart = 0;
		// Shows the whole message at first; drawSmallText later narrows textEnd to what fits in
		// two lines.
		textEnd = this.text.length();
		
		if (bubbleSprite == null) {
			bubbleSprite = new Sprite(Assets.resourcePool[69], 160, 290, 0);

			bubbleRect = new Rect(bubbleSprite.getFrameRect());
			// Centres the bubble horizontally on the 320x240 screen, flush with the bottom edge;
			// for example, a width of 300 puts it at x 10, y 240 minus its height.
			bubbleRect.setRect((320 - bubbleRect.getWidth()) >> 1, 240 - bubbleRect.getHeight(), bubbleRect.getWidth(), bubbleRect.getHeight());
			bubbleSprite.setPosition(((320 - bubbleRect.getWidth()) >> 1) + (bubbleRect.getWidth() >> 1), 240 - (bubbleRect.getHeight() >> 1));
		}

		if (Actor.messageBox == null) {
			messageBox = new TextPanel(0, 0);
			// Insets the panel by 10 px on each side of the bubble.
			messageBox.bounds.setRect(bubbleRect.getX() + 10, bubbleRect.getY() + 10, bubbleRect.getWidth() - 20,
					bubbleRect.getHeight() - 20);

			messageBox.enablePaging();
			messageBox.setColor(0x997434);
		}
		messageBox.setText(text);

		if (portraitFrame >= 0) {
			int markerX, markerY;
			final short group = Assets.portraitGroup;
			if (this.markerSprite == null && group == Assets.markerGroup) {
				markerX = (this.xPos >> 8) + (this.sprite.bounds[0] + this.sprite.bounds[2]) / 2;
				markerY = (this.yPos >> 8) + this.sprite.bounds[1] - 20;
				this.markerSprite = new Sprite(Assets.resourcePool[group], markerX, markerY, this.attachSlot);
			} else if (this.badgeSprite == null && group == Assets.portraitGroup) {
				this.badgeSprite = new Sprite(Assets.resourcePool[group], (byte) 0);
			}
		}

		if (layoutType != 1 && layoutType != 2) {
			if (layoutType == 0) {
				// Uses boxRect[1..4] as x, y, width and height; index 0 is not used.
				boxRect = (new int[] { 0, 10, 196, 300, 34 });

			} else {
				int text_width, text_height;
				text_width = text_height = 0;
				if (GameCanvas.textFont != null) {
					// Estimates the text width as characters times character width, capped at 160,
					// with a height of one character width or 30 when capped. For example, 10
					// chars of 8 px give 80 x 8 at left 120 and top 112.
					text_width = this.text.length() * GameCanvas.textFont.getCharWidth();
					text_height = GameCanvas.textFont.getCharWidth();
				}
				if (text_width < 160) {
					text_width = this.text.length() * GameCanvas.textFont.getCharWidth();
				} else {
					text_width = 160;
				}
				if (text_width / 160 > 0) {
					text_height = 30;
				}
				int left = (320 - text_width) / 2;

				boxRect = (new int[] { 0, left, 120 - text_height, text_width, text_height });
			}
		} else {
			boxRect = (new int[] { 0, 10, 196, 300, 34 });
		}

		// The timed box and the small text wait until their window is fully open.
		if (textMode != 0) {
			// Opens an overlay that the timed and small-text modes watch: they wait until its
			// entry [8] equals 1 before advancing or drawing.
			overlayId = Overlay.openBox(boxRect[1], boxRect[2], boxRect[1], boxRect[2], boxRect[3], boxRect[4], 1, Overlay.skin, true, -1, 1);
		}
	}

	public final void clearText() {
		active = false;
		overlayId = -1;
		if (owner != null) {
			// Releases the script that opened a paged message, so it resumes on its next update.
			owner.blocked = false;
			owner = null;
			this.clearFlags(-2147483616);
		}
		text = null;
		charWidths = null;

		boxRect = null;
		badgeSprite = null;
	}

	/**
	 * Advance text display. Returns true when the message is closed.
	 * Called every frame while text is active.
	 */
	public final boolean updateText() {
		switch (this.textMode) {
		case 0: {

			// Advances only when key code 16384 or 262144 is pressed.
			if (!Input.isPressed(16384) && !Input.isPressed(262144)) {
				break;
			}

			// Either key advances a page. Once page + 1 reaches pageCount the overlay is
			// dismissed and true is returned.
			if (messageBox.pageIndex + 1 < messageBox.pageCount) {

				messageBox.pageIndex += 1;
				textStart = textEnd;
				textEnd = text.length();
				// Clears input after turning a page, so one press turns one page.
				Input.clear();

				break;
			}

			Overlay.dismiss(overlayId);
			return true;
		}
		case 1: {

			++tickCount;
			// Waits until the overlay is open and more than 15 ticks have passed. The first such
			// step reveals the full text, and the next one dismisses the box, so it closes after
			// at least 32 ticks.
			if (Overlay.rects[overlayId][8] == 1 && tickCount > 15) {
				tickCount = 0;
				if (textEnd == text.length()) {
					Overlay.dismiss(overlayId);
					return true;
				}
				textEnd = text.length();

			}
			break;
		}

		default: {
			break;
		}

		}
		// Returns false for mode 2, so updateText never closes a small-text message.
		return false;
	}

	/**
	 * Render actor speech bubble and text.
	 */
	public final void paintText(final Graphics g) {
		switch (textMode) {
		case 0:
		case 1:
		case 3: {
			Rect bound_balloon;
			if (bubbleSprite == null) {

				bubbleSprite = new Sprite(Assets.resourcePool[69], 160, 290, 0);
				bubbleRect = new Rect(bubbleSprite.getFrameRect());
				bubbleRect.setRect((320 - bubbleRect.getWidth()) >> 1, 240 - bubbleRect.getHeight(), bubbleRect.getWidth(), bubbleRect.getHeight());
				bubbleSprite.setPosition(((320 - bubbleRect.getWidth()) >> 1) + (bubbleRect.getWidth() >> 1), 240 - (bubbleRect.getHeight() >> 1));
			}

			// Draws the portrait only when a frame was given and initText created the badge
			// sprite.
			if (this.portraitFrame >= 0 && this.badgeSprite != null) {
				bound_balloon = this.badgeSprite.getFrameRect();

				this.badgeSprite.setAnimation(this.portraitFrame);
				if(layoutType==0){
					// Adds the camera offset to screen positions. Layout 0 puts the portrait at
					// the bubble's top-right corner, layout 1 at its top-left, and layout 3
					// centred above it.
					this.badgeSprite.setPosition(Camera.camX + bubbleRect.getX() + bubbleRect.getWidth() - (bound_balloon.getWidth() >> 1),
							Camera.camY + bubbleRect.getY() - (bound_balloon.getHeight() >> 1));
				}else if(layoutType==1){
					this.badgeSprite.setPosition(Camera.camX + bubbleRect.getX() + (bound_balloon.getWidth() >> 1),
							Camera.camY + bubbleRect.getY() - (bound_balloon.getHeight() >> 1));
				}else if(layoutType==3){
					this.badgeSprite.setPosition(Camera.camX + bubbleRect.getX() + ((bubbleRect.getWidth() - bound_balloon.getWidth()) >> 1),
							Camera.camY + bubbleRect.getY() - bound_balloon.getHeight());
				}
				if (this.badgeSprite != null) {
					this.badgeSprite.setPriority(8);
					GameCanvas.drawBox(g, this.badgeSprite);
				}
			}

			bubbleSprite.setResource(Assets.resourcePool[69]);
			bubbleSprite.paint(g);
			messageBox.paint(g);
			return;
		}
		case 2: {
			// Draws nothing until the overlay reports that it is open.
			if (Overlay.rects[overlayId][8] == 1) {

				drawSmallText(g, text, textStart, boxRect);
			}
			break;
		}

		default:

			break;
		}

	}

	/**
	 * Draws up to two lines of text with the small bitmap font, starting
	 * at the given character, and records where the shown text ends.
	 */
	private static void drawSmallText(final Graphics g, final String source, final int start, final int[] rect) {
		// Lowercases the whole source, so only the lowercase, digit and punctuation branches can
		// match below.
		String lower = source.toLowerCase();
		int lineX = rect[1];
		int lineY = rect[2];
		int linesLeft = 2;
		if (fontImage == null) {
			fontImage = GameUtil.loadImage("small_abc");
		}
		glyphRow = 0;
		// Resets the clip to the full screen, because each glyph below narrows it.
		g.setClip(0, 0, 320, 240);
		int lineStart = start;
		int lineEnd = lineStart;
		int length = lower.length();
		while (true) {
			if (linesLeft <= 0) {
				textEnd = lineEnd;
				break;
			}
			// Break the line at the last space within 30 characters
			lineEnd += 30;
			if (lineEnd < length) {
				// Steps back to the last space, and the increment below keeps that space on the
				// current line. For example, with 50 chars and the last space before position 30
				// at 27, the first line ends at 28.
				for (; lineEnd > lineStart && lower.charAt(lineEnd) != ' '; lineEnd--) {}
				if (lineEnd > lineStart) {
					lineEnd++;
				}
			} else {
				// Ends the line at the end of the text when fewer than 30 characters remain.
				lineEnd = length;
			}
			if (lineY > 240) {
				break;
			}
			if (lineY > 0) {
				int penX = lineX;
				for (int k = lineStart; k < lineEnd; k++) {
					char ch;
					int glyph;
					if ((ch = lower.charAt(k)) >= 'a' && ch <= 'z') {
						glyph = ch - 97 + lowerBase;
					} else if (ch >= 'A' && ch <= 'Z') {
						glyph = ch - 65 + upperBase;
					} else if (ch >= '0' && ch <= '9') {
						glyph = ch - 48 + digitBase;
					} else {
						glyph = " abcdefghijklmnopqrstuvwxyz0123456789,.!?'".indexOf(ch);
					}
					if (glyph < 0) {
						glyph = 0;
					}
					// Adds nothing, because the multiplier is 0; the stored value is the plain
					// glyph index.
					glyphBuffer[k - lineStart] = (short) (glyph + 0 * charsetLength);
				}
				for (int k = lineStart; k < lineEnd; k++) {
					short glyph;
					if ((glyph = glyphBuffer[k - lineStart]) % charsetLength != 0) {
						// Clips to one 7x11 cell and shifts the strip left by glyph * 7; for
						// example, 'c' is glyph 3, so the strip is drawn at penX - 21.
						g.setClip(penX, lineY, 7, 11);
						// Uses anchor 20, which is Graphics.TOP | Graphics.LEFT in MIDP.
						g.drawImage(fontImage, penX - glyph * 7, lineY, 20);
					}
					// Advances the pen even for blank glyphs, so spaces and unknown characters
					// still take up width.
					if (glyph >= 0) {
						penX += 7;
					}
				}
			}
			if (lineEnd == length) {
				if (lineY >= 0) {
					return;
				}
				break;
			}
			// Moves down one 12 px line; after two lines, textEnd records where the shown text
			// stops.
			lineY += 12;
			lineStart = lineEnd;
			linesLeft--;
		}
	}

	/** Squared distance to another actor, -1 for null. */
	public final int distanceTo(final Actor target) {
		if (target != null) {
			// Squares the pixel differences without a square root; for example, offsets of 3 and 4
			// give 25.
			return GameUtil.power((xPos >> 8) - (target.xPos >> 8), 2)+ GameUtil.power((yPos >> 8) - (target.yPos >> 8), 2);
		}
		return -1;
	}

	/**
	 * Get collision bounding box. Returns null if the actor has no sprite.
	 */
	public final Rect getHitBox() {
		if (sprite != null) {
			final short[] bounds = sprite.getFrameRect((byte)1, sprite.getAnimation(), sprite.getFrame());

			// Recycling
			if (hitBox == null) {
				// Reuses one Rect, so each call overwrites the box returned by the previous call.
				hitBox = new Rect(0, 0);
			}
			hitBox.setRect((xPos >> 8) + bounds[0], (yPos >> 8) + bounds[1], bounds[2] - bounds[0],
					bounds[3] - bounds[1]);
		} else {
			return null;
		}
		return hitBox;
	}
	
	public final void followPath() {
		
    	// Takes the path row for this actor's path index in the current stage. Each record is 9
    	// bytes: time (bytes 0-1), pose (2), x (4-5), y (6-7) and action bits (8).
    	final byte[] path=Assets.paths[GameCanvas.stageIndex][actionFrame];

    	int nPathLen=path.length/9;

        
    	for(;;){

    		// Reads action bit 0x2 to clear bit 0x8 (set otherwise), bit 0x1 to set the mirror
    		// bit, bit 0x8 to end the path, and bit 0x4 to remove the actor unless it is selected.
    		byte action=path[frameStep*9+8];

    		short cond=GameUtil.readShort(path[frameStep*9], path[frameStep*9+1] );
    		// Applies the record only when stageState equals its time, and then only on every
    		// third stageTimer tick.
    		if(GameCanvas.stageState==cond){
    
    			if(GameCanvas.stageTimer%3==0){

    				int act;
    				// Execute actions

    				if((action&0x2)==0x2)
    					clearFlags(-2147483640);
    				else
    					setFlags(-2147483640);

    				// Set direction

    				if((action&0x1)==1)
    					setFlags(-2147483647);
    				else
    					clearFlags(-2147483647);
    		        // Ends the path by setting actionFrame to -1, returning before the position is
    		        // set.
    		        if((action&0x8)==0x8){
    		        	this.actionFrame=-1;
    		        	return;
    		        }else if((action&0x4)==0x4){
    		        	if(this.dataIndex!=GameCanvas.selectedSlot){

    		        		this.actionFrame=-1;
    		        		this.remove(false);
    			        	return;
    		        	}
    		        }
    		        

    				act=path[frameStep*9+2]&0xff;
    		        xPos=GameUtil.readShort(path[frameStep*9+4], path[frameStep*9+4+1])<<8;
    		        yPos=GameUtil.readShort(path[frameStep*9+6], path[frameStep*9+6+1])<<8;

    				// Uses pose values for class type 2 actors as effect commands: 0, 9, 10 and 11
    				// call onAction, 1 and 2 turn effects on or off, and 6 and 7 set a slot.
    				if(Assets.classTypes[classId]==2) {

    					if(act == 0) {
    						EffectManager.onAction(3);
    					}else if(act == 1) {
    						EffectManager.setEnabled(true);
    					}else if(act == 2) {
    						EffectManager.setEnabled(false);
    					}else if(act == 3){
    					}else if(act == 6) {
       						EffectManager.setSlot(1,5);
    					}else if(act == 7) {
       						EffectManager.setSlot(0,5);
    					}
	    				if(act == 9) {
	    					EffectManager.onAction(1);
	    				}else if(act == 10) {
	        				EffectManager.onAction(2);
	        		    }else if(act == 11) {
	        				EffectManager.onAction(0);
	        		    }else if(act == 12) {

	        		    }else if(act == 13) {

	        		    } else if (this.spriteId == 3){
	        		    	GameCanvas.resetStage();
	        		    }
    				}
    				setPose( act );
    			}
    			// Stops searching once the record has been handled, whether or not this was an
    			// action tick.
    			break;
    		}else if( ( GameCanvas.stageState > (GameUtil.readShort(path[path.length-9], path[path.length-9+1])&0xffff) ) ||
    				( GameCanvas.stageState>GameUtil.readShort(path[frameStep*9],path[frameStep*9+1]) &&
    				  GameCanvas.stageState<GameUtil.readShort(path[frameStep*9+9],path[frameStep*9+1+9])	)
    			){
    			break;
    		}else if(GameCanvas.stageState<GameUtil.readShort(path[frameStep*9],path[frameStep*9+1])){

    				// Steps back while stageState is before the record's time; running past the
    				// first record clears bit 0x8 and returns.
    				frameStep--;
    				if(frameStep<0){
    					clearFlags(-2147483640);
    					frameStep=0;
    					return;
    				}
    		}else if(GameCanvas.stageState>=GameUtil.readShort(path[frameStep*9+9],path[frameStep*9+1+9])){
    			// Steps forward while stageState has reached the next record's time.
    			frameStep++;
    		}
    	}

    	// Follows the velocity when there is any; otherwise the position is interpolated between
    	// path records.
    	if(this.dx!=0||this.dy!=0||this.accelX!=0||this.accelY!=0){

    		this.dx += this.accelX;
    		this.dy += this.accelY;
    		this.xPos += this.dx;
    		this.yPos += this.dy;
    	}else{
    		// Interpolate between this path point and the next
    		if(frameStep < nPathLen-1){
    			short sPrev_x=GameUtil.readShort(path[frameStep*9+4], path[frameStep*9+4+1]);

    			short sPrev_y=GameUtil.readShort(path[frameStep*9+6], path[frameStep*9+6+1]);

    			short sNext_x=GameUtil.readShort(path[frameStep*9+9+4], path[frameStep*9+9+4+1]);
    			short sNext_y=GameUtil.readShort(path[frameStep*9+9+6], path[frameStep*9+9+6+1]);


    			int nMaxFrame=(GameUtil.readShort(path[frameStep*9+9], path[frameStep*9+9+1])
    					-GameUtil.readShort(path[frameStep*9], path[frameStep*9+1] )

    			);


    			// Scales by 3 because stageTimer runs three ticks per stage unit. For example,
    			// times 10 and 14, x from 100 to 140 and stageTimer 36 give nMaxFrame 12, nXDiff 6
    			// and x = 100 + 40 * 6 / 12 = 120.
    			nMaxFrame*=3;
    			int nXDiff=GameCanvas.stageTimer-
    						(GameUtil.readShort(path[frameStep*9], path[frameStep*9+1] ))*3;
    			xPos=(sPrev_x+(sNext_x-sPrev_x)*nXDiff/nMaxFrame)<<8;
    			yPos=(sPrev_y+(sNext_y-sPrev_y)*nXDiff/nMaxFrame)<<8;
    		}
    	}
	}

	public final int getRelX() {
		if(sprite!=null) {
			// Returns the sprite's position minus the camera, giving screen coordinates; without a
			// sprite it returns 0.
			return sprite.getX()-Camera.camX;
		}
		return 0;
	}

	public final int getRelY() {
		if(sprite!=null) {
			return sprite.getY()-Camera.camY;
		}
		return 0;
	}
}
