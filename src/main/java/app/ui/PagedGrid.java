/*
 * Shows a rows-by-cols window of widgets over a longer ordered list held in items, keeps a cursor
 * (row, col) inside that window, and scrolls the window one row at a time. setEntries fills items
 * from a table of item commands sorted by data[3], and loadCategory fills it from quest titles.
 * Each refill puts item widgets or blank Widgets into cells and copies rectangles from the bounds
 * snapshot. initBounds must therefore run after the cells are added and before any fill. draw
 * paints the extras, then the cells, then a scroll bar showing the window's position.
 */
package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

import game.GameCanvas;
import game.item.Command;
import game.quest.Quest;
import game.quest.QuestBook;

public final class PagedGrid {
	/**
	 * The visible window, indexed [row][col]; most refills swap whole widget references in and
	 * out, so a slot's object changes as the window scrolls.
	 */
	public Widget[][] cells;
	private int rows;
	private int cols;
	/**
	 * Painted before the cells and never reached by the cursor; allocated only when the
	 * constructor gets a positive count.
	 */
	public Widget[] extras;
	/**
	 * The full ordered list; the window starts at index page * cols.
	 */
	public Widget[] items;
	public int col = 0;
	public int row = 0;
	/**
	 * Counts rows scrolled, not screens: scrolling changes it by 1, so page 2 with 3 columns
	 * starts the window at item 6.
	 */
	private int page;
	
	public Hashtable entries;
	/**
	 * Snapshot of each slot's rectangle at index row * cols + col; refills copy it back because
	 * the widgets swapped into a slot carry rectangles of their own.
	 */
	public Rect[] bounds;
	public ProgressBar scrollBar;
	/**
	 * When false, draw paints nothing, and moveDown on the bottom row reports success without
	 * scrolling.
	 */
	public boolean active = true;
	private short type;
	
	//This is the constructor
	public PagedGrid(int type, int cols, int rows, int extras) {
		this.type = (short) type;
		this.cols = cols;
		this.rows = rows;
		
		cells = new Widget[this.rows][this.cols];
		if (extras > 0) this.extras = new Widget[extras];
		page = 0;
	}
	
	/**
	 * Built only once, so later calls keep the first snapshot; slots that are empty at that moment
	 * get a null rectangle.
	 */
	public final void initBounds() {
		if (bounds == null) {
			bounds = new Rect[rows*cols];
			for (int i = 0; i < bounds.length; i++) {
				if (cells[i/cols][i%cols] != null) {
					bounds[i] = new Rect(cells[i/cols][i%cols].bounds);
				}
			}
		}
	}
	
	public final void setScrollBar(int x, int y, String layout) {
		if (scrollBar == null) {
			scrollBar = new ProgressBar(x, y, layout);
		} else {
			scrollBar = null;
			scrollBar = new ProgressBar(x, y, layout);
		}
	}
	
	/**
	 * Category 0 is main quests and 1 is side quests. The method reloads the quest book, sorts
	 * that array in place by ascending status, and builds a marquee TextPanel for every quest
	 * whose status is non-zero. It then copies their content into the existing cells instead of
	 * replacing them.
	 */
	public final void loadCategory(int catIndex) {
		page = 0;
		GameCanvas.questBook.reload();
		Quest[] container = null;
		switch (catIndex) {
			case 0: container = QuestBook.mainQuests; break;
			case 1: container = QuestBook.sideQuests; break;
		}
		
		if (container != null) {
			for (int i = 0; i < container.length; i++) {
				// Each outer pass leaves the smallest remaining status at position i; statuses 2,
				// 0, 1 become 0, 2, 1 after i = 0 and 0, 1, 2 after i = 1.
				for (int j = i+1; j < container.length; j++) {
					if (container[i].getStatus() > container[j].getStatus()) {
						Quest temp = container[j];
						container[j] = container[i];
						container[i] = temp;
					}
				}
			}
		}
		
		QuestBook book = GameCanvas.questBook;
		int length;
		switch (catIndex) {
			// The array is sized from the book's counters, so the number of quests with non-zero
			// status must not exceed their sum, or the fill below runs past the end.
			case 0: length = book.mainInProgress + book.mainNotSubmitted + book.mainCompleted; break;
			case 1: length = book.sideInProgress + book.sideNotSubmitted + book.sideCompleted; break;
			default: length = 0; break;
		}
		items = null;
		items = new Widget[length];
		
		Quest[] quests;
		switch (catIndex) {
			case 0: quests = QuestBook.mainQuests; break;
			case 1: quests = QuestBook.sideQuests; break;
			default: quests = null; break;
		}
		
		int counter = 0;
		for (int i = 0; i < quests.length; i++) {
			if (quests[i].getStatus() != 0) {
				items[counter] = new TextPanel(0, 0);
				((TextPanel) items[counter]).enableMarquee();
				((TextPanel) items[counter]).setText(quests[i].getTitleWithStatus());
				((TextPanel) items[counter]).setTitle(quests[i].getDescription());
				((TextPanel) items[counter]).setColor(quests[i].getStatusColor());
				counter++;
			}
		}
		
		page = 0;
		int j = 0;
		// This fill calls getType on every slot, so all rows * cols cells must be non-null; type 4
		// slots take the item reference and type 6 slots take the text, title and color. Slots
		// past the list are emptied and lose their sprite.
		for (int i = 0; i < rows; i++) {
			for (int k = 0; k < cols; k++) {
				if (j + page * cols >= items.length) {
					if (cells[i][k].getType() == 4) {
						((ItemCell) cells[i][k]).item = null;
					} else if (cells[i][k].getType() == 6) {
						((TextPanel) cells[i][k]).setText((String) null);
						((TextPanel) cells[i][k]).setTitle((String) null);
					}
					cells[i][k].sprite = null;
				} else {
					cells[i][k].sprite = items[page * cols + j].sprite;
					if (cells[i][k].getType() == 4) {
						((ItemCell) cells[i][k]).item = ((ItemCell) items[page * cols + j]).getItem();
					} else if (cells[i][k].getType() == 6) {
						((TextPanel) cells[i][k]).enableMarquee();
						((TextPanel) cells[i][k]).setText(((TextPanel) items[page * cols + j]).text);
						((TextPanel) cells[i][k]).setTitle(((TextPanel) items[page * cols + j]).getTitle());
						((TextPanel) cells[i][k]).setColor(((TextPanel) items[page * cols + j]).color);
					}
					cells[i][k].bounds.copyFrom(bounds[j]);
				}
				j++;
			}
		}
	}
	
	/**
	 * A null or empty table clears the window to blank Widgets. Otherwise the method wraps each
	 * command in an ItemCell built from layout 2, element 3, orders them by data[3], and places
	 * the first screen's worth in the grid, starting from page 0.
	 */
	public final void setEntries(Hashtable entries, boolean reserved, boolean showCount) {
		page = 0;
		
		if (entries == null || entries.isEmpty()) {
			this.entries = null;
			
			// Stops at the first null slot, so slots never added stay null; with page 0, i and j
			// move together.
			for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
				cells[j/cols][j%cols] = null;
				cells[j/cols][j%cols] = new Widget();
				cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
			}
			
			return;
		}
		
		this.entries = entries;
		items = null;
	
		//Put items into array
		Widget[] unsorted = new Widget[this.entries.size()];
		items = new Widget[this.entries.size()];
		int unsortedCount = 0;
		// Hashtable enumeration order is unspecified, so only the sort below fixes the display
		// order; every value must be a Command.
		for (Enumeration en = this.entries.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			Command item = (Command) this.entries.get(key);
			unsorted[unsortedCount] = new ItemCell(2, 3, item);
			((ItemCell) unsorted[unsortedCount++]).setShowCount(showCount);
		}
		
		//Order items by data[3], smallest first
		int sortedCount = 0;
		// Selection sort: each pass takes the untaken cell with the smallest data[3], ties going
		// to the lowest index; taken marks cells already placed.
		for (int i = 0; i < unsorted.length; i++) {
			int min = 117440511;
			int index = 0;
			for (int j = 0; j < unsorted.length; j++) {
				// For data[3] values 5, 2, 5 the passes take index 1, then 0, then 2.
				if (!unsorted[j].taken && ((ItemCell) unsorted[j]).item.data[3] < min) {
					index = j;
					min = ((ItemCell) unsorted[j]).item.data[3];
				}
			}
			items[sortedCount] = unsorted[index];
			items[sortedCount++].taken = true;
		}
		
		//Fill the visible page
		for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
			int row = j / cols;
			int col = j % cols;
			if (j + page * cols >= items.length) {
				cells[j/cols][j%cols] = null;
				cells[row][col] = new Widget();
				cells[row][col].bounds.copyFrom(bounds[j]);
			} else {
				cells[row][col] = null;
				cells[j/cols][j%cols] = items[i];
				cells[row][col].bounds.copyFrom(bounds[j]);
				cells[row][col].setColor(items[i].color);
			}
		}
	}
	
	//Adds a cell to the Grid
	public final Widget addCell(Widget cell) {
		// Fills row by row into the first empty slot and returns null when every slot is taken.
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j] == null) {
					cells[i][j] = cell;
					return cell;
				}
			}
		}
		return null;
	}
	
	//Sets a cell
	public final Widget setCell(Widget cell, int i, int j) {
		cells[i][j] = cell;
		return cell;
	}
	
	//Puts a widget into the first free extra slot
	public final Widget addExtra(Widget cell) {
		// Returns the widget even when every slot is full, in which case it is not stored; extras
		// must have been allocated.
		for (int i = 0; i < extras.length; i++) {
			if (extras[i] == null) {
				extras[i] = cell;
				return cell;
			}
		}
		return cell;
	}
	
	/**
	 * On the bottom row this scrolls one row when more remain, returning false at the end or with
	 * no list. The last start row is items.length / cols - rows, plus one for a partial row: 10
	 * items in 3 columns and 2 rows give 3 - 2 + 1 = 2, whose window holds items 6 to 9 and two
	 * blanks. On other rows the cursor moves down.
	 */
	public final boolean moveDown() {
		if (row == cells.length - 1) {
			//Scroll Down
			
			boolean partialRow = false;
			
			if (items != null) {
				if (items.length % cols != 0) {
					partialRow = true;
				}
			}
			if (!active) {
				return true;
			}
			
			if (items == null || rows == 0) {
				return false;
			} else if (page < items.length / cols - rows + (partialRow ? 1 : 0)) {
				page++;
			} else {
				return false;
			}
			
			// Items past the end of the list show as blank Widgets at the saved rectangles.
			for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
				if (i >= items.length) {
					cells[j/cols][j%cols] = null;
					cells[j/cols][j%cols] = new Widget();
					cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
				} else {
					cells[j/cols][j%cols] = null;
					cells[j/cols][j%cols] = items[i];
					cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
					cells[j/cols][j%cols].setColor(items[i].color);
				}
			}
		} else {
			// Steps left until the cell below exists and is visible, stopping at column 0; starting
			// at column 0 with nothing below, the cursor stays where it is.
			while (cells[row+1][col] == null || !cells[row+1][col].visible) {
				if (col == 0) {
					return true;
				} else if (--col <= 0) {
					col = 0;
					break;
				}
			}
			row++;
		}
		return true;
	}
	
	public final boolean moveUp() {
		// At the top row this scrolls back one row, returning false on the first start row; the
		// cursor row does not change.
		if (row == 0) {
			//Scroll Up
			if (page == 0) {
				return false;
			}
			page--;
			
			for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
				if (i >= items.length) {
					cells[j/cols][j%cols] = null;
					cells[j/cols][j%cols] = new Widget();
					cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
				} else {
					cells[j/cols][j%cols] = null;
					cells[j/cols][j%cols] = items[i];
					cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
					cells[j/cols][j%cols].setColor(items[i].color);
				}
			}
		} else {
			// Unlike moveDown, reaching column 0 ends the search and the cursor still moves up.
			while (cells[row-1][col] == null || !cells[row-1][col].visible) {
				if (--col <= 0) {
					col = 0;
					break;
				}
			}
			row--;
		}
		return true;
	}
	
	/**
	 * Moves right when the next slot exists. Otherwise, on the bottom row of an active grid, it
	 * scrolls one row, or past the last start row wraps to the first screen and the top row. On
	 * other rows it moves down one row. Every move that does not stay in the row ends in column 0.
	 */
	public final void moveRight() {
		if (col + 1 < cols && cells[row][col+1] != null) {
			col++;
		} else {
			if (row == cells.length - 1) {
				boolean partialRow = false;
				if (items != null) {
					if (items.length % cols != 0) {
						partialRow = true;
					}
				}
				if (active) {
					if (items == null || rows == 0) {
						row = 0;
					} else if (page < items.length / cols - rows + (partialRow ? 1 : 0)) {
						page++;
						
						for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
							if (i >= items.length) {
								cells[j/cols][j%cols] = null;
								cells[j/cols][j%cols] = new Widget();
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
							} else {
								cells[j/cols][j%cols] = null;
								cells[j/cols][j%cols] = items[i];
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
								cells[j/cols][j%cols].setColor(items[i].color);
							}
						}
					} else {
						//Wrap around to the first page
						page = 0;
						
						for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
							if (i >= items.length) {
								if (items != null) {
									cells[j/cols][j%cols] = null;
									cells[j/cols][j%cols] = new Widget();
								}
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
							} else {
								cells[j/cols][j%cols] = null;
								cells[j/cols][j%cols] = items[i];
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
								cells[j/cols][j%cols].setColor(items[i].color);
							}
						}
						
						row = 0;
					}
				}
			} else {
				// Steps left while the slot below is missing or hidden; starting at column 0 the
				// row stays, while from any other column the row advances once a visible slot is
				// found or column 0 is reached.
				while (true) {
					if (cells[row+1][col] == null || !cells[row+1][col].visible) {
						if (col == 0) {
							break;
						}
						col--;
						if (col != 0) {
							continue;
						}
					}
					row++;
					break;
				}
			}
			
			col = 0;
		}
	}
	
	/**
	 * Moves left when the previous slot exists. Otherwise, with more than one row: the top row of
	 * the first screen wraps to the last screen's bottom row, the top row of a later screen
	 * scrolls back one row, and other rows move up. The cursor then lands on the row's rightmost
	 * non-null slot.
	 */
	public final void moveLeft() {
		if (col - 1 >= 0 && cells[row][col - 1] != null) {
			col--;
		} else {
			if (rows > 1) {
				if (row == 0) {
					if (page == 0) {
						//Wrap around to the last page
						if (items == null) {
							page = 0;
						} else {
							// The last start row is the number of rows the list needs minus the
							// visible rows: 10 items in 3 columns and 2 rows give 3 + 1 - 2 = 2,
							// the same limit moveDown uses; shorter lists clamp to 0.
							page = items.length / cols + (items.length % cols == 0 ? 0 : 1) - rows;
						}
						
						if (page < 0) {
							page = 0;
						}
						
						for (int i = page * cols, j = 0; i < page * cols + cols*rows && cells[j/cols][j%cols] != null; j++, i++) {
							if (items != null && i < items.length) {
								cells[j/cols][j%cols] = null;
								cells[j/cols][j%cols] = items[i];
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
								cells[j/cols][j%cols].setColor(items[i].color);
							} else {
								if (items != null) {
									cells[j/cols][j%cols] = null;
									cells[j/cols][j%cols] = new Widget();
								}
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
							}
						}
						
						row = rows-1;
					} else {
						page--;
						
						int j = 0;
						// Unlike the other refills, this loop does not stop at a null slot and
						// rewrites all rows * cols slots.
						for (int i = page * cols; i < page * cols + cols*rows; i++) {
							if (i >= items.length) {
								cells[j/cols][j%cols] = null;
								cells[j/cols][j%cols] = new Widget();
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
							} else {
								cells[j/cols][j%cols] = null;
								cells[j/cols][j%cols] = items[i];
								cells[j/cols][j%cols].bounds.copyFrom(bounds[j]);
								cells[j/cols][j%cols].setColor(items[i].color);
							}
							j++;
						}
					}
				} else {
					while (cells[row-1][col] == null || !cells[row-1][col].visible) {
						if (--col <= 0) {
							break;
						}
					}
					row--;
				}
			}
			
			col = cols-1;
			
			// The row must hold at least one non-null slot, or the scan runs below column 0.
			while (cells[row][col] == null) {
				col--;
			}
		}
	}
	
	public final void draw(Graphics g) {
		if (!active) {
			return;
		}
		
		if (extras != null) {
			for (int i = 0; i < extras.length; i++) {
				if (extras[i] != null) {
					extras[i].paint(g);
				}
			}
		}
		
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				if (cells[i][j] != null) {
					cells[i][j].paint(g);
				}
			}
		}
		
		// The bar maps the start row onto the same limit the scrolling uses: start row 1 of limit
		// 2 gives setProgress(1, 2), and a start row past the limit shows as full.
		if (scrollBar != null && items != null && items.length != 0) {
			boolean partialRow = false;
			if (items.length % cols != 0) {
				partialRow = true;
			}
			int max = items.length / cols - rows + (partialRow ? 1 : 0);
			
			if (page > max) {
				scrollBar.setProgress(max, max);
			} else {
				scrollBar.setProgress(page, max);
			}
			
			scrollBar.paint(g);
		}
	}
	
}
