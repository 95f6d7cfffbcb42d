/*
 * Keeps 19 static effect slots, a five-particle table and a blink counter. onAction maps action
 * codes onto slot 8 or an overlay draw, setSlot stores a value and reseeds the particles when slot
 * 15 becomes 1, and tickBlink steps the counter once per call.
 */
package game.effect;

import game.GameUtil;

import javax.microedition.lcdui.Graphics;

public final class EffectManager {

	/**
	 * Codes 1, 2, 4 and 5 set slot 8 to 1, code 3 sets it to 0, code 6 draws the overlay, and any
	 * other code does nothing.
	 */
	public static void onAction(int action) {
		if (action == 1) {
			setSlot(1, 8);
		} else if (action == 2) {
			setSlot(1, 8);
		} else if (action == 4) {
			setSlot(1, 8);
		} else if (action == 5) {
			setSlot(1, 8);
		} else if (action == 5) {
			setSlot(1, 8);
		} else if (action == 3) {
			setSlot(0, 8);
		} else if (action == 6) {
			GameUtil.drawOverlay((Graphics)null);
		}
	}

	public static void setSlot(int value, int index) {
		// Indices outside 0..18 are ignored; a value of zero or below is still stored but skips
		// the particle setup below.
		if (index >= 0 && index < slotValues.length) {
			slotValues[index] = value;

			if (value <= 0) {
				return;
			}

			if (index == 15 && value == 1) {
				particles = new int[5][9];

				for (int i = 0; i < particles.length; i++) {
					if (GameUtil.random(0, 2) == 1) {
						particles[i][0] = 320 - GameUtil.random(0, 160);
						particles[i][1] = 0;
					} else {
						particles[i][0] = 330;
						particles[i][1] = GameUtil.random(0, 240);
					}

					particles[i][2] = -(10 + GameUtil.random(0, 5));
					particles[i][3] = 5;
					particles[i][8] = i == 0 ? 1 : 0;
					particles[i][4] = 0;
					particles[i][6] = 0;
					particles[i][5] = GameUtil.random(0, 3) + 1;

					if (GameUtil.random(0, 4) == 0) {
						particles[i][7] = 1;
					} else {
						particles[i][7] = 0;
					}
				}
			}
		}
	}

	public static void clearSlots() {
		for (int i = 0; i < slotValues.length; i++) {
			slotValues[i] = 0;
		}
	}

	public static void setEnabled(boolean enable) {
		if (enabled == enable) {
			return;
		}

		enabled = enable;
	}

	/**
	 * Counts down to zero and returns true on odd counts, so starting from 3 the calls return
	 * false, true, false, then false on every later call.
	 */
	public static boolean tickBlink() {
		if (flashCounter > 0) {
			flashCounter--;
		}

		if (flashCounter % 2 == 1) {
			return true;
		} else {
			return false;
		}
	}

	private static int cycleLength = 120;
	private static int[] slotValues;
	public static boolean enabled;
	private static int flashCounter;
	private static int[][] particles;

	static {
		int[] particleXValues = new int[]{0, 320, 320, 0};
		int[] particleYValues = new int[]{0, 0, 240, 240};
		slotValues = new int[19];
	}
}
