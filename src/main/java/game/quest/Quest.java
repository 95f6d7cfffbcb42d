/*
 * Holds one quest's kind, status code, title and description, and maps the status codes 0, 1, 99
 * and 100 to a title suffix and a display colour.
 */
package game.quest;

import app.engine.data.Assets;

public final class Quest {

	byte kind;
	short status;
	private String title;
	String description;
	
	public final short getStatus() {
		return status;
	}
	
	/**
	 * Codes 1 and 100 take their label from text entries 79 and 80; any unlisted code returns the
	 * bare title.
	 */
	public final String getTitleWithStatus() {
		String status = "";
		
		switch (this.status) {
			case 0:
				status = "(未接任务)";
				break;
			case 1:
				status = "(" + Assets.texts[79] + ")";
				break;
			case 99:
				status = "(未提交)";
				break;
			case 100:
				status = "(" + Assets.texts[80] + ")";
				break;
			default:
		}

		return title + status;
	}

	public final String getDescription() {
		return description;
	}

	public Quest() {
	}

	public Quest(byte kind, short status, String title, String description) {
		this.kind = kind;
		this.status = status;
		this.title = title;
		this.description = description;
	}

	public final int getStatusColor() {
		switch (status) {
			case 0:
				return 0xffffff;
			case 1:
				return 0xaa1010;
			case 100:
				return 0x615852;
			case 99:
				return 0x613416;
		}

		return 0;
	}
}
