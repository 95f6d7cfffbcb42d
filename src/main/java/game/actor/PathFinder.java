/*
 * Chooses an actor's next move toward a target by searching a four-way path over the zone's cost
 * grid. nextStep converts positions to tile coordinates and first tries a cached path for that
 * actor. Failing that, it runs an A*-style search outward from the goal until a neighbour of the
 * start is reached, so each reached cell's gCost is its step count from the goal. That path is
 * then traced from the start and stored in one of three cache slots; if no slot is free, only the
 * best neighbour of the start is picked. All state is static and shared across calls, and
 * allocateBuffers must size the arrays before nextStep runs.
 */
package game.actor;

import game.GameCanvas;

public final class PathFinder {
	// Direction codes returned by directionOf
	private static final int DIR_UP = 0;
	/**
	 * Each code is also the index of that move in DX/DY: code 2 gives DX 1 and DY 0.
	 */
	private static final int DIR_RIGHT = 2;
	private static final int DIR_DOWN = 4;
	private static final int DIR_LEFT = 6;

	// Collision map properties
	private static int zoneWidth;
	private static int zoneHeight;
	/**
	 * Positions are shifted right by this, then divided by 16: an xPos of 5120 gives 20, then tile
	 * column 1.
	 */
	private static int tileShift = 8;

	// Path endpoints and search state
	private static short startRow;
	private static short startCol;
	private static short goalRow;
	private static short goalCol;
	private static int maxCol;
	private static int maxRow;
	private static short rowCount;
	private static short colCount;
	private static short curRow;
	private static short curCol;
	private static short nextRow;
	private static short nextCol;
	/**
	 * Index into the search arrays as row * colCount + col; curTile is the matching index into
	 * zoneMap.costs using zoneWidth.
	 */
	private static short curIdx;
	private static short curTile;
	private static short nbIdx;
	private static short nbTile;
	/**
	 * Step count of the node being expanded; set to -1 before the goal is added, so the goal gets
	 * a gCost of 0.
	 */
	private static short curCost;
	private static short tmpCost;
	private static short scanCursor;
	private static short prevOpen;

	// A* open set linked list
	private static short openHead;
	/**
	 * Number of nodes added in this search and the next free open-list slot; popping only moves
	 * openHead, so this never shrinks mid-search.
	 */
	private static short openCount;
	/**
	 * Despite the names, absDx holds the row distance and absDy the column distance.
	 */
	private static short absDx;
	private static short absDy;
	private static byte bestDir;
	/**
	 * Counts list comparisons made while inserting open nodes; it is only reset, never read here.
	 */
	private static int expandCount;
	/**
	 * Short.MIN_VALUE marks a cell not yet reached; any other value is steps from the goal, and a
	 * cell gets it once when first added.
	 */
	private static short[] gCost;
	private static short[] hCost;
	private static short[] openRow;
	private static short[] openCol;
	private static short[] openIdx;
	private static short[] openTile;
	/**
	 * Links the open list in ascending gCost + hCost order, ending at -1.
	 */
	private static short[] openNext;

	// Direction offsets [up, up-right, right, down-right, down, down-left,
	// left, up-left]
	private static byte[] DX = new byte[] { 0, 1, 1, 1, 0, -1, -1, -1, 0 };
	/**
	 * The ninth pair (0, 0) is never reached by the loops, which stop at index 7.
	 */
	private static byte[] DY = new byte[] { -1, -1, 0, 1, 1, 1, 0, -1, 0 };

	// Path cache
	private static boolean cacheEnabled = true;
	/**
	 * Actor that owns each path buffer; null marks a free slot.
	 */
	private static final Actor[] cacheEntries = new Actor[3];
	/**
	 * Pairs 0..199 hold up to 100 (col, row) steps, padded with -1 after the goal; 200 holds the
	 * current step number; 201 and 202 hold the goal column and row.
	 */
	private static final short[][] cacheBuffers = new short[3][203];

	// Temporary cost array for direction selection
	private static short[] dirCosts = new short[8];

	/**
	 * Returns a direction code, a 0..7 index from the eight-way fallback, or -1 when already on
	 * the target tile, out of the zone, or no path is found.
	 */
	public static byte nextStep(Actor actor, int targetX, int targetY, boolean flag) {
		// Find the next direction to move from current position toward
		// destination

		int currentX = actor.xPos;
		int currentY = actor.yPos;

		zoneWidth = GameCanvas.mapRenderer.zoneMap.cols;
		zoneHeight = GameCanvas.mapRenderer.zoneMap.rows;

		// Convert to tile indices
		startCol = (short) ((currentX >> tileShift) / 16);
		startRow = (short) ((currentY >> tileShift) / 16);
		goalCol = (short) ((targetX >> tileShift) / 16);
		goalRow = (short) ((targetY >> tileShift) / 16);

		// Check whether start and goal share a tile
		if (goalCol == startCol && goalRow == startRow) {
			return -1; // Already there
		}

		// Check cache for existing path
		if (cacheEnabled) {
			try {
				for (int i = 0; i < 3; i++) {
					if (cacheEntries[i] == actor) {
						short[] cachePath = cacheBuffers[i];
						// Check if cached path is for same destination
						if (cachePath[201] == goalCol && cachePath[202] == goalRow) {
							// Converts the stored step number into an offset into the pair area:
							// step 3 gives offset 6.
							short slot = (short) (cachePath[200] << 1);
							// Check if we're at the current position in path

							if (cachePath[slot] == startCol && cachePath[slot + 1] == startRow) {
								// The actor has reached the stored step, so the pointer moves on
								// to the next pair.
								slot += 2;
								cachePath[200] = (short) (slot >> 1);
							}

							// Check if next step is valid
							if (slot < 199 && cachePath[slot] >= 0 && cachePath[slot + 1] >= 0) {
								// Check if this is the last step
								if (cachePath[slot + 2] < 0 || slot == 198) {
									// This is the last usable step, so the slot is released now
									// while its step is still returned.
									cacheEntries[i] = null;
								}

								// Vertical difference is checked first, so an actor off its path
								// moves vertically before horizontally.
								return directionOf(cachePath[slot] - startCol, cachePath[slot + 1] - startRow);
							}
						}
						// Invalid cache entry - invalidate
						cacheEntries[i] = null;
					}
				}
			} catch (Exception e) {
				// A failed cache read is only printed; the full search below still runs.
				e.printStackTrace();
			}
		}

		// Initialize search
		maxCol = zoneWidth;
		maxRow = zoneHeight;

		// Both endpoints must lie in the zone, since the search indexes arrays by tile.
		if (goalCol < 0 || goalCol >= maxCol || goalRow < 0 || goalRow >= maxRow) {
			System.out.println("Error in path searching, destination point not is zone " + -1);
			return -1;
		}

		if (startCol < 0 || startCol >= maxCol || startRow < 0 || startRow >= maxRow) {
			System.out.println("Error in path searching, src point not is zone " + -1);
			return -1;
		}

		rowCount = (short) maxRow;
		colCount = (short) maxCol;
		expandCount = 0;
		openHead = -1;
		openCount = 0;
		curCost = -1;

		// Start from goal for backward search
		nbTile = (short) (goalRow * zoneWidth + goalCol);
		nbIdx = (short) (goalRow * colCount + goalCol);
		nextRow = (short) goalRow;
		nextCol = (short) goalCol;

		// Reset g-cost array
		curIdx = 0;
		curRow = 0;

		while (curRow < rowCount) {
			curCol = 0;
			while (curCol < colCount) {
				gCost[curIdx] = Short.MIN_VALUE;
				++curIdx;
				++curCol;
			}
			++curRow;
		}

		// Adds the goal as the first open node with gCost 0.
		addOpenNode();

		// Perform pathfinding search
		boolean pathFound = false;
		while (openHead >= 0) {
			// Extract node with lowest f-cost
			curIdx = openIdx[openHead];
			curCost = gCost[curIdx];
			curRow = openRow[openHead];
			curCol = openCol[openHead];
			curTile = openTile[openHead];
			openHead = openNext[openHead];

			// Check surrounding tiles

			if (curRow > 0 && curRow > 0) {
				// Up
				nextRow = (short) (curRow - 1);
				nextCol = curCol;
				// The search stops as soon as the start is a neighbour, so the start itself never
				// gets a gCost.
				if (nextRow == startRow && nextCol == startCol) {
					pathFound = true;
					break;
				}
				nbTile = (short) (curTile - zoneWidth);
				// A neighbour is passable when its cost is at most 10; the downward check compares
				// only the low six bits.
				if (GameCanvas.mapRenderer.zoneMap.costs[nbTile] <= 10) {
					nbIdx = (short) (curIdx - colCount);
					// A negative gCost means not yet reached, so each cell is added at most once.
					if (gCost[nbIdx] < 0) {
						addOpenNode();
					}
				}
			}

			if (curRow < maxRow && curRow < zoneHeight - 1) {
				// Down
				nextRow = (short) (curRow + 1);
				nextCol = curCol;
				if (nextRow == startRow && nextCol == startCol) {
					pathFound = true;
					break;
				}
				nbTile = (short) (curTile + zoneWidth);
				if ((byte) (GameCanvas.mapRenderer.zoneMap.costs[nbTile] & 63) <= 10) {
					nbIdx = (short) (curIdx + colCount);
					if (gCost[nbIdx] < 0) {
						addOpenNode();
					}
				}
			}

			if (curCol > 0 && curCol > 0) {
				// Left
				nextRow = curRow;
				nextCol = (short) (curCol - 1);
				if (nextRow == startRow && nextCol == startCol) {
					pathFound = true;
					break;
				}
				nbTile = (short) (curTile - 1);
				if (GameCanvas.mapRenderer.zoneMap.costs[nbTile] <= 10) {
					nbIdx = (short) (curIdx - 1);
					if (gCost[nbIdx] < 0) {
						addOpenNode();
					}
				}
			}

			if (curCol < maxCol && curCol < zoneWidth - 1) {
				// Right
				nextRow = curRow;
				nextCol = (short) (curCol + 1);
				if (nextRow == startRow && nextCol == startCol) {
					pathFound = true;
					break;
				}
				nbTile = (short) (curTile + 1);
				if (GameCanvas.mapRenderer.zoneMap.costs[nbTile] <= 10) {
					nbIdx = (short) (curIdx + 1);
					if (gCost[nbIdx] < 0) {
						addOpenNode();
					}
				}
			}
		}

		// The open list emptied without touching the start, so the two tiles are not connected.
		if (!pathFound) {
			return -1;
		}

		// Cache the path for future use
		if (cacheEnabled) {
			try {
				int cacheSlot = -1;

				// Find a free or idle cache slot
				for (int i = 0; i < 3; i++) {
					if (cacheEntries[i] == null) {
						cacheSlot = i;
						break;
					}
					// An actor with zero dx and dy gives up its slot to the new path.
					if (cacheEntries[i].dx == 0 && cacheEntries[i].dy == 0) {
						cacheEntries[i] = null;
						cacheSlot = i;
						break;
					}
				}

				// With all three slots busy, the path is not stored and the eight-way fallback is
				// used.
				if (cacheSlot >= 0) {
					cacheEntries[cacheSlot] = actor;
					short[] cachePath = cacheBuffers[cacheSlot];
					cachePath[201] = goalCol;
					cachePath[202] = goalRow;

					// Trace path from start to goal
					curRow = startRow;
					curCol = startCol;
					int step = 0;

					// Paths longer than 100 steps are cut short; the rest is found by a later
					// search once the cache runs out.
					while (step < 100) {
						if (curRow == goalRow && curCol == goalCol) {
							// Mark end of path
							while (step < 100) {
								cachePath[step << 1] = -1;
								cachePath[(step << 1) + 1] = -1;
								++step;
							}
							break;
						}

						// Find best next direction
						int bestDirIdx = -1;
						int bestH = Short.MIN_VALUE;
						int baseIdx = curRow * colCount + curCol;

						// Only the four straight directions are tried here, matching the search's
						// neighbours.
						for (int dir = 0; dir < 8; ++dir) {
							if (dir == 0 || dir == 2 || dir == 4 || dir == 6) {
								nextRow = (short) (curRow + DY[dir]);
								nextCol = (short) (curCol + DX[dir]);

								if (nextRow >= 0 && nextRow < maxRow && nextCol >= 0 && nextCol < maxCol) {
									int checkIdx = baseIdx + DY[dir] * colCount + DX[dir];
									// Positive step counts are negated so the largest value is the
									// nearest to the goal; the goal's 0 beats all, and unreached
									// cells stay at Short.MIN_VALUE.
									int hVal = gCost[checkIdx];
									if (hVal > 0) {
										hVal = -hVal;
									}

									if (hVal > bestH) {
										bestH = hVal;
										bestDirIdx = dir;
									}
								}
							}
						}

						// No reached neighbour exists, so the trace cannot continue.
						if (bestDirIdx < 0) {
							return -1;
						}

						// Move to next position
						curRow += DY[bestDirIdx];
						curCol += DX[bestDirIdx];
						cachePath[step << 1] = curCol;
						cachePath[(step << 1) + 1] = curRow;
						++step;
					}

					// Step 0 is the first move away from the start, since the start tile itself is
					// not stored.
					cachePath[200] = 0;
					return directionOf(cachePath[0] - startCol, cachePath[1] - startRow);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Cache unavailable, calculate direction directly
		curRow = startRow;
		curCol = startCol;
		curIdx = (short) (startRow * colCount + startCol);

		// Unlike the trace, this scores all eight neighbours, so a diagonal index can be returned.
		for (byte dir = 0; dir < 8; ++dir) {
			dirCosts[dir] = 0;
			nextRow = (short) (curRow + DY[dir]);
			nextCol = (short) (curCol + DX[dir]);

			if (nextRow >= 0 && nextRow < maxRow && nextCol >= 0 && nextCol < maxCol) {
				nbIdx = curIdx;
				if (nextRow < curRow) {
					nbIdx -= colCount;
				} else if (nextRow > curRow) {
					nbIdx += colCount;
				}

				if (nextCol < curCol) {
					--nbIdx;
				} else if (nextCol > curCol) {
					++nbIdx;
				}

				curCost = gCost[nbIdx];
				if (curCost > 0) {
					dirCosts[dir] -= curCost;
				} else {
					dirCosts[dir] = curCost;
				}
			} else {
				// Out-of-zone neighbours get the lowest score a short can hold.
				dirCosts[dir] = Short.MIN_VALUE;
			}
		}

		// Select direction with best cost
		int bestScore = -229376;
		// The starting bound is below any short, so bestDir always ends in 0..7; ties keep the
		// lowest index.
		bestDir = -1;

		for (byte dir = 0; dir < 8; ++dir) {
			short score = dirCosts[dir];
			if (score > bestScore) {
				bestDir = dir;
				bestScore = score;
			}
		}

		return bestDir;

	}

	/**
	 * Inserts the cell in nextRow, nextCol, nbIdx and nbTile into the sorted open list with gCost
	 * curCost + 1; it overwrites nbIdx while scanning.
	 */
	private static void addOpenNode() {

		absDx = (short) (nextRow - startRow);
		absDy = (short) (nextCol - startCol);
		tmpCost = 0;
		if (absDx < 0) {
			absDx = (short) (-absDx);
		}

		if (absDy < 0) {
			absDy = (short) (-absDy);
		}

		tmpCost = absDx < absDy ? absDx : absDy;
		// Approximates distance from the smaller axis gap m: row gap 3 and column gap 4 give 7 - 1
		// - 0 + 0 = 6, then times 4 is 24.
		tmpCost = (short) (absDx + absDy - (tmpCost >> 1) - (tmpCost >> 2) + (tmpCost >> 4));
		tmpCost = (short) (tmpCost << 2);
		hCost[nbIdx] = tmpCost;
		gCost[nbIdx] = (short) (curCost + 1);
		openIdx[openCount] = nbIdx;
		openRow[openCount] = nextRow;
		openCol[openCount] = nextCol;
		openTile[openCount] = nbTile;
		// Estimated total for the new node, compared with each listed node's hCost + gCost.
		tmpCost = (short) (tmpCost + curCost + 1);
		scanCursor = (short) openHead;
		prevOpen = -1;

		while (scanCursor > 0) {
			nbIdx = openIdx[scanCursor];
			++expandCount;
			// Stops before the first node with a strictly larger total, so equal totals keep their
			// insertion order.
			if (tmpCost < hCost[nbIdx] + gCost[nbIdx]) {
				break;
			}

			prevOpen = scanCursor;
			scanCursor = openNext[scanCursor];
		}

		// Links the new node before the stopping node, or makes it the head when no node was
		// passed.
		openNext[openCount] = scanCursor;
		if (prevOpen > 0) {
			openNext[prevOpen] = (short) openCount;
		} else {
			openHead = (short) openCount;
		}

		++openCount;

	}

	/**
	 * Sizes every search array to one slot per zone cell; the open arrays fit because each cell is
	 * added at most once.
	 */
	public static void allocateBuffers() {
		// Allocate pathfinding buffers based on map size
		zoneWidth = GameCanvas.mapRenderer.zoneMap.cols;
		zoneHeight = GameCanvas.mapRenderer.zoneMap.rows;
		int size = zoneWidth * zoneHeight;
		gCost = new short[size];
		hCost = new short[size];
		openRow = new short[size];
		openCol = new short[size];
		openIdx = new short[size];
		openTile = new short[size];
		openNext = new short[size];
	}

	private static byte directionOf(int dx, int dy) {
		int direction;
		if (dy > 0) {
			direction = DIR_DOWN;
		} else if (dy < 0) {
			direction = DIR_UP;
		} else if (dx > 0) {
			direction = DIR_RIGHT;
		} else if (dx < 0) {
			direction = DIR_LEFT;
		} else if (dx == 0) {
			// Reached only when dx and dy are both zero, so this gives DIR_UP.
			if (dy > 0) {
				direction = DIR_DOWN;
			} else {
				direction = DIR_UP;
			}
		} else if (dy == 0) {
			if (dx > 0) {
				direction = DIR_RIGHT;
			} else {
				direction = DIR_LEFT;
			}
		} else {
			direction = -1;
		}

		return (byte) direction;
	}
}
