/*
 * Builds Quest objects from the parallel arrays in Clock, splits them into main (kind 0) and side
 * (kind 1) lists, and counts each list by status code. The quest arrays are static, so every
 * QuestBook shares them, while the counters belong to the instance. reload refreshes statuses from
 * Clock.values in place, which assumes the quest set has not changed since classify ran.
 */
package game.quest;

import app.engine.timer.Clock;
import app.engine.data.Assets;

public final class QuestBook {

	private static Quest[] allQuests;
	private int mainNotAccepted = 0;
	public int mainInProgress = 0;
	public int mainNotSubmitted = 0;
	public int mainCompleted = 0;
	public static Quest[] mainQuests;
	private int sideNotAccepted = 0;
	public int sideInProgress = 0;
	public int sideNotSubmitted = 0;
	public int sideCompleted = 0;
	public static Quest[] sideQuests;

 	public QuestBook() {
		classify();
	}

	private void classify() {
		int i;
		byte[] questKinds = Clock.questKinds;

		// the quest list ends at the first kind of -1
		for (i = 0; i < questKinds.length; i++) {
			if (questKinds[i] == -1) {
				allQuests = new Quest[i];
				break;
			}
		}

		short mainCount = 0;
		// Kinds other than 0 and 1 stay in allQuests but join neither list.
		short sideCount = 0;

		for (i = 0; i < allQuests.length; i++) {
			// tasks holds two strings per quest: the title at 2i and the description at 2i+1.
			// For example, quest 3 uses entries 6 and 7.
			allQuests[i] = new Quest(Clock.questKinds[i], Clock.values[i], Clock.tasks[i << 1], Clock.tasks[(i << 1) + 1]);

			if (allQuests[i].kind == 0) {
				mainCount++;
			} else if (allQuests[i].kind == 1) {
				sideCount++;
			}
		}

		// The first pass sized both lists exactly, so this second pass fills them in Clock order
		// without running past either end.
		mainQuests = new Quest[mainCount];
		sideQuests = new Quest[sideCount];
		short mainIndex = 0;
		short sideIndex = 0;
		mainNotAccepted = 0;
		mainInProgress = 0;
		mainNotSubmitted = 0;
		mainCompleted = 0;
		sideNotAccepted = 0;
		sideInProgress = 0;
		sideNotSubmitted = 0;
		sideCompleted = 0;

		for (i = 0; i < allQuests.length; i++) {
			if (allQuests[i].kind == 0) {
				mainQuests[mainIndex] = allQuests[i];
				
				// A status outside 0, 1, 99 and 100 is counted nowhere, so the four counters can
				// sum to less than the list length.
				switch (mainQuests[mainIndex].status) {
					case 0:
						mainNotAccepted++;
						break;
					case 1:
						mainInProgress++;
						break;
					case 99:
						mainNotSubmitted++;
						break;
					case 100:
						mainCompleted++;
				}

				mainIndex++;
			} else if (allQuests[i].kind == 1) {
				sideQuests[sideIndex] = allQuests[i];
				
				switch (sideQuests[sideIndex].status) {
					case 0:
						sideNotAccepted++;
						break;
					case 1:
						sideInProgress++;
						break;
					case 99:
						sideNotSubmitted++;
						break;
					case 100:
						sideCompleted++;
				}

				sideIndex++;
			}
		}
	}

	/**
	 * Does nothing before classify has built allQuests. Updating allQuests also updates both
	 * lists, since they hold the same Quest objects, and the counters are zeroed before the
	 * recount.
	 */
	public final void reload() {
		if (allQuests != null) {
			int i;

			for (i = 0; i < allQuests.length; i++) {
				allQuests[i].status = Clock.values[i];
			}

			mainNotAccepted = 0;
			mainInProgress = 0;
			mainNotSubmitted = 0;
			mainCompleted = 0;
			sideNotAccepted = 0;
			sideInProgress = 0;
			sideNotSubmitted = 0;
			sideCompleted = 0;

			for (i = 0; i < mainQuests.length; i++) {
				switch (mainQuests[i].status) {
					case 0:
						mainNotAccepted++;
						break;
					case 1:
						mainInProgress++;
						break;
					case 99:
						mainNotSubmitted++;
						break;
					case 100:
						mainCompleted++;
				}
			}

			for (i = 0; i < sideQuests.length; i++) {
				switch (sideQuests[i].status) {
					case 0:
						sideNotAccepted++;
						break;
					case 1:
						sideInProgress++;
						break;
					case 99:
						sideNotSubmitted++;
						break;
					case 100:
						sideCompleted++;
				}
			}
		}
	}

	/**
	 * Matches the title including its status suffix, so a quest is found only under its current
	 * status; the result is a colour tag and text entry 0x51, then a bar and the description, or
	 * an empty string when nothing matches.
	 */
	public static String findQuestLabel(String searchText) {
		for (int i = 0; i < allQuests.length; i++) {
			if (allQuests[i].getTitleWithStatus().equals(searchText)) {
				Quest quest = allQuests[i];
				Object none = null;
				String result = "#S_COLOR_2#" + Assets.texts[0x51] + "|" + quest.description;

				return result;
			}
		}

		return "";
	}
}
