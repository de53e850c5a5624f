/*
 * Lays out, draws and drives a list of text rows, optionally with several cells per row, a per-row
 * icon and an extra mark column, inside a fixed rectangle. Styles 2 and 3 are horizontal pickers
 * that show one item and step left and right; styles 0, 1 and 4 are vertical lists that scroll by
 * scrollOffset. configure stores the data and derives all geometry, then calls layout,
 * keepSelectionVisible and updateHitAreas in that order. Each frame, processInput reads touch and
 * key state from Game, turns touches into synthetic key presses through injectKeys and runs the
 * row actions, and paint draws from the same scrollOffset and selection. Static fields shared by
 * every instance hold the arrows, the sprite sheet, the focus and repaint flags and the key-repeat
 * timer.
 */
import javax.microedition.lcdui.Graphics;

final class MenuList {

	/**
	 * Shared by all lists; the first configure creates both arrows from sheet 12, and later calls
	 * reuse them.
	 */
	static Arrow leftArrow;
	static Arrow rightArrow;
	/**
	 * Never assigned here, so it must be set before paint or any static drawing helper runs.
	 */
	static SpriteSheet sprites;
	
	/**
	 * Row index of the selection; after an action runs it becomes -1 unless marked is set.
	 */
	int selected;
	/**
	 * Indexed by row and passed to the slider, toggle or selector that style 4 draws for that row.
	 */
	int[] itemValues;
	private int[] itemTypes;
	/**
	 * Encoded text for each cell in row-major order, itemCount * cellCount entries; when null,
	 * paint draws no rows and processInput returns -1.
	 */
	private short[][] labels;
	/**
	 * Optional text color per cell, applied before each cell is drawn; this class never assigns
	 * it.
	 */
	int[] itemStyles;
	private byte style;
	/**
	 * When true, the scroll arrows sit in a 34 px strip on the right of the rows instead of above
	 * and below them.
	 */
	private boolean reserveScroll;
	boolean selectionChanged;
	boolean focused = true;
	boolean highlight;
	/**
	 * Adds a 34 px column after the cells that shows a mark on the selected row; touching it
	 * injects key 2, and an action then leaves the selection in place.
	 */
	public boolean marked;
	/**
	 * Action ids per row: actions run when the fire keys are held, scrollActions after a scroll
	 * step or select; a nonzero id makes processInput return -3.
	 */
	private int[] actions;
	private int[] scrollActions;
	private int[] icons;
	/**
	 * Index of the sprite sheet that icons are drawn from; 10 is drawn through Game.drawIcon
	 * instead.
	 */
	private int iconType;
	private int[] fixedWidths;
	private boolean scrolledUp = false;
	private boolean scrolledDown = false;
	/**
	 * True only while select() is running a scroll action.
	 */
	boolean dispatching = false;
	/**
	 * Bit 16 pins the rows to the top when they all fit, instead of centering them.
	 */
	private int flags;
	/**
	 * When true, a touch release activates the row at once; when false, the touch must start and
	 * end on the same row. In sticky vertical lists the selected row is drawn as selected only
	 * while a touch hovers over it.
	 */
	boolean sticky = true;
	/**
	 * Row that was selected when the current touch began; -1 when no touch is in progress.
	 */
	private int anchorIndex = -1;
	/**
	 * Passes since the touch began, reset to 0 when touchState is 0; holding an arrow repeats on
	 * multiples of 10.
	 */
	private int touchTicks;
	private boolean hovered;
	/**
	 * -2 for the up/left arrow, -3 for the down/right arrow, -1 otherwise; a new arrow press fires
	 * at once, a held one only on the repeat tick.
	 */
	private byte lastHit;
	/**
	 * When true, a touch inside this list focuses it without unfocusing the other menus.
	 */
	public static boolean locked;
	/**
	 * Side of the square touch boxes around the scroll arrows, set to 34 by configure.
	 */
	private int arrowSize;
	/**
	 * Game key bits added by the last injectKeys, removed at the start of the next processInput.
	 */
	private long injectedKeyMask;

	private int originX;
	private int originY;
	private int areaWidth;
	private int areaHeight;
	/**
	 * Inset from the left edge; rightPad starts equal to it and grows by 34 when the scroll strip
	 * is reserved.
	 */
	private int indent;
	private int rightPad;
	private int spacing;
	private int margin;
	private int columnWidth;
	private int rowHeight;
	/**
	 * Distance from originY down to the first visible row.
	 */
	private int topOffset;
	/**
	 * Index in Game.menus of the list that a touch last focused.
	 */
	public static int focusedIndex;
	private int visibleCount;
	private int columnCount;
	/**
	 * Left edge of each column relative to originX, with one extra entry for the right edge of the
	 * last column; null when there is one column and no icons.
	 */
	private int[] columnStarts;
	/**
	 * Text style per column passed to Game.drawTextBox in style 1; when set, cells are drawn as
	 * boxes instead of single fitted lines.
	 */
	private int[] rowExtras;
	/**
	 * Per-row flag read by style 4 to pick the fill color and whether unselected rows are filled;
	 * it must be non-null in that style.
	 */
	private boolean[] checked;
	/**
	 * Index of the first visible row; kept within 0..itemCount - visibleCount by
	 * keepSelectionVisible.
	 */
	private int scrollOffset;
	private int itemCount;
	private int cellCount;
	/**
	 * Set for single-column lists with labels; scrolling past either end then jumps to the other
	 * end.
	 */
	private boolean wrap;
	/**
	 * Time of the last key-driven step, shared by every list; steps are at least 500 ms apart, and
	 * it resets to 0 when no key is down so a fresh press acts at once.
	 */
	private static long lastTime;
	/**
	 * Draw positions of the two scroll arrows, computed by layout; the Hit fields below are the
	 * top-left corners of their touch boxes.
	 */
	private int upArrowY;
	private int upArrowX;
	private int downArrowY;
	private int downArrowX;
	private int upHitY;
	private int upHitX;
	private int downHitY;
	private int downHitX;
	/**
	 * Widest label in pixels with a floor of 80, or a screen-derived width in styles 1 and 4; it
	 * sizes the header, the arrows and the row controls.
	 */
	int contentWidth;
	/**
	 * Shared by every list; a touch release injects fire only when this is false, and processInput
	 * clears it after touch handling.
	 */
	public static boolean handled;
	
    /**
     * Per-row badge drawn over the icon: 1 and 2 pick two overlay sprites, and any other value
     * draws none.
     */
    byte[] pageData;
    /**
     * Set by select(); the next action first repaints and waits 100 ms so the new selection is
     * shown, unless drawArrows cleared it first.
     */
    private static boolean repaintPending;

    /**
     * Optional color choice per cell for style 1; -1 leaves the default color.
     */
    private int[] palette;
	
	/**
	 * The geometry steps depend on one another: spacing and contentWidth come before columnWidth
	 * and rowHeight, visibleCount and topOffset before layout, and updateHitAreas runs again after
	 * arrowSize is set because the call inside layout may still see the old size, which is 0 on
	 * the first configure.
	 */
	final void configure(int x, int y, int width, int height, byte listStyle, int count, int cells, short[][] labelData, int[] iconIds, boolean hasFocus, int iconSheet, byte[] pages, int[] values, int[] valueTypes, boolean[] checkedRows, int[] actionIds, int[] scrollActionIds, boolean isHighlighted, int layoutFlags, int initialSelection, int[] extras, int[] widths, boolean option, int[] colorIds) {
		originX = x;
		originY = y;
		areaWidth = width;
		areaHeight = height;
		style = listStyle;
		itemCount = count;
		cellCount = cells;
		icons = iconIds;
		focused = hasFocus;
		// When icons come without pages, a zero-filled array of itemCount entries is used.
		pageData = pages;
		this.palette = colorIds;
		labels = labelData;
		selected = 0;
		// Restarting the timer makes a key that is still held wait 500 ms before it steps the new
		// list.
		lastTime = System.currentTimeMillis();
		columnStarts = null;
		iconType = iconSheet;
		actions = actionIds;
		this.scrollActions = scrollActionIds;
		if (pages == null && icons != null) {
			pageData = new byte[itemCount];
			for (int loopIdx = 0; loopIdx < itemCount; loopIdx++) {
				pageData[loopIdx] = 0;
			}
		}
		itemValues = values;
		itemTypes = valueTypes;
		checked = checkedRows;
		highlight = isHighlighted;
		flags = layoutFlags;
		selected = initialSelection;
		rowExtras = extras;
		fixedWidths = widths;
		reserveScroll = false;
		margin = 1;
		// Styles 1 and 4 have 2 px between rows, the others 1 px.
		spacing = (style == 1 || style == 4) ? 2: 1;
		measureContent();
		indent = 1;
		rightPad = indent;

		if (leftArrow == null) {
			leftArrow = new Arrow(Game.sheets[12]);
			leftArrow.setDirection((short) 0);
		}
		if (rightArrow == null) {
			rightArrow = new Arrow(Game.sheets[12]);
			rightArrow.setDirection((short) 1);
		}
		// Each column's width is what remains after both insets and 27 px of icon room. For
		// areaWidth 240, indent 1, rightPad 1, one cell and icons: (240 - 1 - 1 - 27) / 1 = 211.
		columnWidth = (areaWidth - indent - rightPad - (icons != null ? 3 + 24: 0)) / cellCount;
		// Highlighted lists use 33 px rows, others 34 px, before the style adjustments below.
		int baseRow = highlight ? 33: 34;
		if (style == 4) {
			// Style 4 rows are at least two text lines tall; with a lineHeight of 20, 2 * 18 = 36
			// beats 33 - 2 = 31, so rowHeight = 36 + 2 = 38.
			rowHeight = baseRow - 2 < 2 * (Game.lineHeight - 2) ? 2 * (Game.lineHeight - 2): baseRow - 2;
			rowHeight += 2;
		} else if (style == 1) {
			rowHeight = baseRow - 2;
		} else {
			rowHeight = baseRow;
		}
		// Horizontal styles show one item centered vertically; areaHeight 60 and rowHeight 34 give
		// topOffset (60 - 34) >> 1 = 13.
		if (style == 2 || style == 3) {
			visibleCount = 1;
			topOffset = areaHeight - rowHeight >> 1;
		} else {
			// Rows that fit counting one gap fewer than rows: areaHeight 200, rowHeight 32,
			// spacing 2 give 202 / 34 = 5, then capped at itemCount.
			visibleCount = (areaHeight + spacing) / (rowHeight + spacing);
			visibleCount = visibleCount <= itemCount ? visibleCount: itemCount;
			if (visibleCount < itemCount) {
				if (reserveScroll && itemCount > visibleCount) {
					rightPad += 17 + 17;
					columnWidth -= 17 + 17;
					if (style != 0) {
						contentWidth -= 17 + 17;
					}
				} else {
					// leave room for the scroll arrows above and below the rows
					visibleCount = (areaHeight - 34 - 22 - 24 + spacing) / (rowHeight + spacing);
					visibleCount = visibleCount <= itemCount ? visibleCount: itemCount;
					// Centers the shorter block of rows; with areaHeight 200, rowHeight 32 and
					// spacing 2, visibleCount is 122 / 34 = 3 and topOffset is (202 - 3 * 34) / 2
					// = 50.
					topOffset = (areaHeight + spacing - visibleCount * (rowHeight + spacing)) / 2;
				}
			} else {
				if ((flags & 16) != 0) {
					topOffset = style == 1 || style == 4 ? spacing: 0;
				} else {
					// Centers rows that all fit; three 34 px rows with spacing 1 in 200 px give
					// (200 - 102 - 2) >> 1 = 48.
					topOffset = areaHeight - visibleCount * rowHeight - (visibleCount - 1) * spacing >> 1;
				}
			}
		}
		columnCount = cellCount;
		wrap = labels != null && columnCount == 1;
		int availableWidth = areaWidth;
		if (reserveScroll) {
			availableWidth -= 3;
		}
		// A marked list gets one extra column for the mark.
		int columns = columnCount + (marked ? 1: 0);
		// Per-column widths are only worked out when there are several columns or icons; otherwise
		// columnStarts stays null and paint spaces cells by columnWidth.
		if (columns != 1 || icons != null) {
			columnStarts = new int[columns + 1];
			int[] columnWidths = new int[columns];
			for (int loopIdx = columns - 1; loopIdx >= 0; loopIdx--) {
				columnWidths[loopIdx] = 0;
			}
			// Walks every cell; the cell's column is its index modulo columnCount, and the column
			// keeps the largest of its fixed width (when not -1) or measured text width, plus
			// margin.
			for (int loopIdx = itemCount * cellCount - 1; loopIdx >= 0; loopIdx--) {
				int currentColumn = loopIdx % columnCount;
				int currentWidth = fixedWidths != null && fixedWidths[currentColumn] != -1 ? fixedWidths[currentColumn]: Game.textWidth(labels[loopIdx]);
				currentWidth += margin;
				if (currentWidth > columnWidths[currentColumn]) {
					columnWidths[currentColumn] = currentWidth;
				}
			}
			if (marked) {
				columnWidths[columnCount] = 17 + 17;
			}
			int fixedTotal = 0;
			for (int loopIdx = 0; loopIdx < columns; loopIdx++) {
				fixedTotal += columnWidths[loopIdx];
			}
			// Room for icons, 36 px with indent 1, which also shifts every column start.
			int iconWidth = icons != null ? 31 + indent + 3 + 1: 0;
			// Width left over after the fixed columns; with availableWidth 240, indent 1, rightPad
			// 1, columns totalling 150 and icons, it is 240 - 2 - 150 - 36 = 52, and it can be
			// negative.
			int availableForFlex = (availableWidth - indent - rightPad - fixedTotal) - iconWidth;
			// the first column takes up the remaining width
			columnWidths[0] += availableForFlex;
			// Each start is iconWidth plus the widths of all columns before it; widths 100 and 50
			// with iconWidth 36 give starts 36, 136 and 186.
			for (int loopIdx = columns; loopIdx >= 1; loopIdx--) {
				columnStarts[loopIdx] = iconWidth;
				for (int columnIdx = 0; columnIdx < loopIdx; columnIdx++) {
					columnStarts[loopIdx] += columnWidths[columnIdx];
				}
			}
			columnStarts[0] = iconWidth;
		}
		layout();
		keepSelectionVisible();
		arrowSize = 34;
		updateHitAreas();
	}

	/**
	 * Only the horizontal styles accept new labels; the first ten entries are replaced, so both
	 * texts and labels need at least ten, and the width and arrow positions are then recomputed.
	 */
	final void setLabels(String[] texts, int viewId) {
		if (style != 2 && style != 3) {
			return;
		}
		for (int loopIdx = 0; loopIdx < 10; loopIdx++) {
			labels[loopIdx] = Game.encodeText(texts[loopIdx]);
		}
		measureContent();
		layout();
	}

	/**
	 * Out-of-range indexes and lists without labels are ignored; otherwise the window scrolls to
	 * show the row and its scroll action runs with dispatching set.
	 */
	final void select(int index) {
		if (labels == null || index < 0 || index >= itemCount) {
			return;
		}
		selected = index;
		repaintPending = true;
		keepSelectionVisible();
		if (scrollActions != null) {
			dispatching = true;
			Game.runAction(scrollActions[selected]);
			dispatching = false;
		}
	}

	final void setStates(boolean isHighlighted, boolean hasFocus) {
		focused = hasFocus;
		highlight = isHighlighted;
	}

	/**
	 * Horizontal styles place the arrows either side of the centered content: columnWidth 211,
	 * originX 0, indent 1, margin 1 and contentWidth 80 give upArrowX 105 - 2 - 40 - 6 = 57 and
	 * downArrowX 105 + 2 + 40 + 6 = 153, with y never above originY.
	 */
	private void layout() {
		if (style == 2 || style == 3) {
			upArrowX = (columnWidth >> 1) + originX - indent - margin - contentWidth / 2 - 6;
			upArrowY = originY + topOffset;
			if (upArrowY < originY) {
				upArrowY = originY;
			}
			downArrowX = (columnWidth >> 1) + originX + indent + margin + contentWidth / 2 + 6;
			downArrowY = originY + topOffset;
			if (downArrowY < originY) {
				downArrowY = originY;
			}
		} else if (visibleCount >= itemCount) {
			upArrowX = 0;
			upArrowY = 0;
			downArrowX = 0;
			downArrowY = 0;
		} else if (reserveScroll) {
			// Both arrows are centered in the right-hand strip, 17 px inside the first and last
			// visible rows.
			upArrowX = originX + areaWidth - rightPad / 2;
			upArrowY = originY + topOffset + 17;
			downArrowX = upArrowX;
			downArrowY = originY + topOffset + visibleCount * (rowHeight + spacing) - spacing - 17;
		} else {
			// Without a strip, the up arrow is centered at the top of the area and the down arrow
			// below the rows.
			upArrowX = originX + areaWidth / 2;
			upArrowY = originY + 17;
			downArrowX = originX + areaWidth / 2;
			downArrowY = originY + topOffset + topOffset + visibleCount * (rowHeight + spacing) - spacing - 34 / 2;
		}
		updateHitAreas();
	}

	/**
	 * First limits scrollOffset so the last page is full, then moves the window just enough to
	 * include selected; with 10 rows, 4 visible, offset 2 and selected 7, 7 >= 6 sets the offset
	 * to 7 - 3 = 4. Negative results become 0.
	 */
	private void keepSelectionVisible() {
		if (labels != null) {
			if (scrollOffset > itemCount - visibleCount) {
				scrollOffset = itemCount - visibleCount;
			}
		} else {
			scrollOffset = 0;
		}
		if (selected < scrollOffset) {
			scrollOffset = selected;
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
		if (selected >= scrollOffset + visibleCount) {
			scrollOffset = selected - (visibleCount - 1);
			if (scrollOffset < 0) {
				scrollOffset = 0;
			}
		}
	}

	/**
	 * Styles 1 and 4 take areaWidth in landscape and the screen width in portrait; the others
	 * measure the widest line of the first itemCount labels in font 0, the font used when drawing
	 * them.
	 */
	private void measureContent() {
		if (style == 4 || style == 1) {
			if (Game.screenHeight < Game.screenWidth) {
				contentWidth = areaWidth;
			} else {
				contentWidth = Game.screenWidth;
			}
			return;
		}
		contentWidth = Integer.MIN_VALUE;
		Game.setFont(0);
		Game.setTextColor(0);
		for (int loopIdx = 0; loopIdx < itemCount; loopIdx++) {
			int currentWidth = Game.maxLineWidth(Game.splitLines(labels[loopIdx]));
			if (contentWidth < currentWidth) {
				contentWidth = currentWidth;
			}
		}
		if (contentWidth < 80) {
			contentWidth = 80;
		}
	}

	/**
	 * fixedX of -1 centers each cell in its column; any other value draws styles 0, 2 and 3 at
	 * that x. The clip is reset to the whole screen at the start and after each piece that narrows
	 * it.
	 */
	final void paint(Graphics graphics, int fixedX) {
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		if (Game.paintStage == 0 && (style == 2 || style == 3)) {
			return;
		}
		if (style == 1 || style == 4) {
			graphics.setColor(1380365);
			graphics.fillRect(originX, originY, areaWidth, areaHeight);
		}
		int halfCell = rowHeight >> 1;
		int halfColumn = columnWidth >> 1;
		Game.setTextColor(0);
		int cellOriginX = originX + indent + margin;
		if (labels != null) {
			int drawX = 0;
			int anchorFlags = 0;
			if (canScrollUp() && (style == 4 || style == 1 || style == 0)) {
				sprites.drawFrame(graphics, 49, upArrowX, upArrowY, 0);
			}
			if (canScrollDown() && (style == 4 || style == 1 || style == 0)) {
				sprites.drawFrame(graphics, 50, downArrowX, downArrowY, 0);
			}
			// Cells are row-major, so the first visible cell is columnCount * scrollOffset and the
			// index advances once per cell.
			int cellIndex = columnCount * scrollOffset;
			for (int rowIdx = 0; rowIdx < visibleCount; rowIdx++) {
				int rowY = originY + topOffset + rowIdx * (rowHeight + spacing);
				// The last row gets two gaps so its frame reaches down over the bottom border.
				int rowHeightWithSpacing = rowHeight + (rowIdx == visibleCount - 1 ? 2 * spacing: spacing);
				for (int colIdx = 0; colIdx < columnCount; colIdx++) {
					int startX = colIdx * columnWidth;
					int endX = (colIdx + 1) * columnWidth;
					if (columnStarts != null) {
						startX = columnStarts[colIdx];
						endX = columnStarts[colIdx + 1];
					}
					if (itemStyles != null) {
						Game.setTextColor(itemStyles[cellIndex]);
					}
					if (labels[cellIndex] != null) {
						switch (style) {
						// Style 0 falls through into the style 2 and 3 case after applying fixedX.
						case 0:
							if (fixedX != -1) {
								cellOriginX = fixedX;
							}
						case 2:
						case 3:
							if (fixedX == -1) {
								drawX = halfColumn + cellOriginX + startX;
							} else {
								drawX = fixedX;
							}
							// Anchor values passed to Game.drawText; in Graphics terms 1 | 2 is
							// HCENTER | VCENTER and 4 | 2 is LEFT | VCENTER.
							anchorFlags = 1 | 2;
							break;
						case 4:
						case 1:
							drawX = cellOriginX + startX;
							anchorFlags = 4 | 2;
							break;
						}
						if (rowIdx == selected - scrollOffset && (!sticky || hovered || isHorizontal())) {
							switch (style) {
							case 0: {
								int headerWidth = contentWidth + 6 + 6;
								int headerX = drawX - headerWidth / 2;
								drawHeader(graphics, headerX, rowY + (rowHeight - 28) / 2, headerWidth, focused, -1);
								// The arrows show only on a focused list, and during a touch only
								// when key focus was dropped or the touch is inside this list.
								if (focused && (Game.touchState == 0 || Game.keyFocus == -1 || Game.touchX >= originX && Game.touchX <= originX + areaWidth && Game.touchY >= originY && Game.touchY <= originY + areaHeight)) {
									drawArrows(graphics, headerX, rowY, headerWidth, rowHeight);
								}
								graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
								break;
							}
							case 2: {
								int headerWidth = contentWidth + 6 + 6;
								int headerX = drawX - headerWidth / 2;
								int headerY = rowY + (rowHeight - 28) / 2;
								SpriteSheet sheet = Game.sheets[12];
								short tileWidth = sheet.frameWidths[28];
								short cornerHeight = sheet.frameHeights[24];
								// Enough middle tiles to span the width plus both caps; the loop
								// draws one more, and the clip trims the overflow.
								int tileCount = (headerWidth + (sheet.frameWidths[24] << 1)) / tileWidth;
								int tileX = headerX;
								sprites.drawFrame(graphics, focused ? 24: 25, tileX, headerY + cornerHeight / 2, 0);
								sprites.drawFrame(graphics, focused ? 26: 27, tileX + headerWidth, headerY + cornerHeight / 2, 0);
								graphics.setClip(tileX, headerY, headerWidth, cornerHeight);
								for (int tileIndex = 0; tileIndex < tileCount + 1; tileIndex++) {
									sprites.drawFrame(graphics, 28, tileX, headerY, 0);
									sprites.drawFrame(graphics, 29, tileX, headerY + cornerHeight, 0);
									sprites.drawFrame(graphics, focused ? 31: 32, tileX, headerY + cornerHeight / 2, 0);
									tileX += tileWidth;
								}
								graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
								sprites.drawFrame(graphics, focused ? 38: 40, headerX, headerY + cornerHeight / 2, 0);
								sprites.drawFrame(graphics, focused ? 39: 41, headerX + headerWidth, headerY + cornerHeight / 2, 0);
								break;
							}
							case 3:
								sprites.drawFrame(graphics, 47, drawX - contentWidth / 2 - 6, rowY + halfCell, 0);
								sprites.drawFrame(graphics, 48, drawX + contentWidth / 2 + 6, rowY + halfCell, 0);
								graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
								break;
							case 4:
								if (colIdx == 0) {
									if (reserveScroll && itemCount > visibleCount) {
										// Border bits for drawFrame: 4 top, 8 bottom only on the
										// last row, and 2 right when the strip is reserved, which
										// also makes the frame 34 px narrower.
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth - 34, rowHeightWithSpacing, 6703947, rowIdx == visibleCount - 1 ? 8 + 4 + 2: 4 + 2, true, null, 0);
									} else {
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth, rowHeightWithSpacing, 6703947, rowIdx == visibleCount - 1 ? 8 + 4: 4, true, null, 0);
									}
								}
								break;
							case 1:
								if (colIdx == 0) {
									if (reserveScroll && itemCount > visibleCount) {
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth - 34, rowHeightWithSpacing, highlight ? 1380365: 6703947, rowIdx == visibleCount - 1 ? 8 + 4 + 2: 4 + 2, true, null, 0);
									} else {
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth, rowHeightWithSpacing, highlight ? 1380365: 6703947, rowIdx == visibleCount - 1 ? 8 + 4: 4, true, null, 0);
									}
								}
								break;
							}
						} else {
							switch (style) {
							case 0: {
								int headerWidth = contentWidth + 6 + 6;
								int headerX = drawX - headerWidth / 2;
								drawHeader(graphics, headerX, rowY + (rowHeight - 28) / 2, headerWidth, false, -1);
								graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
								break;
							}
							case 4:
								if (colIdx == 0) {
									if (reserveScroll && itemCount > visibleCount) {
										// Unselected style 4 rows are filled only when checked,
										// and the fill color follows the same flag.
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth - 34, rowHeightWithSpacing, checked[scrollOffset + rowIdx] ? 2894647: 1380365, rowIdx == visibleCount - 1 ? 8 + 4 + 2: 4 + 2, checked[scrollOffset + rowIdx], null, 0);
									} else {
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth, rowHeightWithSpacing, checked[scrollOffset + rowIdx] ? 2894647: 1380365, rowIdx == visibleCount - 1 ? 8 + 4: 4, checked[scrollOffset + rowIdx], null, 0);
									}
								}
								break;
							case 1:
								if (colIdx == 0) {
									if (reserveScroll && itemCount > visibleCount) {
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth - 34, rowHeightWithSpacing, 1380365, rowIdx == visibleCount - 1 ? 8 + 4 + 2: 4 + 2, true, null, 0);
									} else {
										drawFrame(graphics, 3, originX, rowY - spacing, areaWidth, rowHeightWithSpacing, 1380365, rowIdx == visibleCount - 1 ? 8 + 4: 4, true, null, 0);
									}
								}
								break;
							}
						}
						if (style == 3) {
							Game.setFont(0);
							Game.setTextColor(1);
						} else {
							Game.setFont(0);
							Game.setTextColor(0);
						}
						if (style == 4) {
							if (columnStarts != null) {
								// Label width is twice the distance from the first column start
								// (at least 34) to the screen center, less the strip: screenWidth
								// 240, originX 0 and a start of 36 give (120 - 36) << 1 = 168.
								// Anchor 33 is HCENTER | BOTTOM in Graphics terms.
								Game.drawText(graphics, Game.fitText(labels[cellIndex], ((Game.screenWidth >> 1) - originX - (columnStarts[0] >= 34 ? columnStarts[0]: 34) << 1) - (reserveScroll && itemCount > visibleCount ? 34: 0)), Game.screenWidth - (reserveScroll && itemCount > visibleCount ? 34: 0) >> 1, rowY + halfCell, 33);
							} else {
								Game.drawText(graphics, Game.fitText(labels[cellIndex], columnWidth), Game.screenWidth - (reserveScroll && itemCount > visibleCount ? 17 + 17: 0) >> 1, rowY + halfCell, 33);
							}
							// itemTypes, itemValues, icons and pageData are indexed by row, not by
							// cell. Type 0 draws a slider, 1 a toggle, and anything else a
							// selector.
							if (itemTypes[scrollOffset + rowIdx] == 0) {
								Game.drawSlider(graphics, itemValues[scrollOffset + rowIdx], (Game.screenWidth - contentWidth) / 2 - ((reserveScroll && itemCount > visibleCount ? 34: 0) >> 1), rowY - spacing + halfCell, contentWidth, false, true, Game.currentScreen != 70, false);
							} else if (itemTypes[scrollOffset + rowIdx] == 1) {
								int toggleInset = originX + indent + 3 + 1 + 24;
								Game.drawToggle(graphics, itemValues[scrollOffset + rowIdx], (Game.screenWidth - contentWidth) / 2 - ((reserveScroll && itemCount > visibleCount ? 34: 0) >> 1), rowY + halfCell, contentWidth, true, toggleInset);
							} else {
								Game.drawSelector(graphics, itemValues[scrollOffset + rowIdx], Game.menus[0].selected > 1 ? 1: 0, (Game.screenWidth - contentWidth) / 2, rowY - spacing + halfCell, contentWidth);
							}
						} else if (style == 1) {
							// Palette value 2 selects text color 2, and any other value except -1
							// selects color 1; the default color is restored after the cell.
							if (palette != null && palette[cellIndex] != -1) {
								switch (palette[cellIndex]) {
								case 1:
									Game.setFont(0);
									Game.setTextColor(1);
									break;
								case 2:
									Game.setFont(0);
									Game.setTextColor(2);
									break;
								default:
									Game.setFont(0);
									Game.setTextColor(1);
									break;
								}
							}
							int clipWidth;
							if (columnStarts != null) {
								// Same fitted width as in style 4; without columnStarts, the
								// column width is used.
								clipWidth = (Game.screenWidth >> 1) - originX - (columnStarts[0] >= 34 ? columnStarts[0]: 34) << 1;
							} else {
								clipWidth = columnWidth;
							}
							if (rowExtras != null) {
								Game.drawTextBox(graphics, labels[cellIndex], drawX, rowY, endX - startX, rowHeight, 0, rowExtras[colIdx]);
							} else {
								Game.drawText(graphics, Game.fitText(labels[cellIndex], clipWidth), drawX, rowY + halfCell, anchorFlags);
							}
							if (palette != null && palette[cellIndex] != -1) {
								Game.setFont(0);
								Game.setTextColor(0);
							}
						} else {
							// Styles 0, 2 and 3 draw the whole label without fitting it, nudged
							// right by indent.
							Game.drawText(graphics, labels[cellIndex], drawX + indent, rowY + halfCell, anchorFlags);
						}
						Game.setFont(0);
						Game.setTextColor(0);
					}
					cellIndex++;
				}
				// mark icon in the extra column of the selected row
				if (marked && rowIdx == selected - scrollOffset) {
					int markX = columnStarts[columnCount];
					int markWidth = columnStarts[columnCount + 1] - markX;
					Game.sheets[12].drawFrame(graphics, 61, markX + originX + (markWidth - Game.sheets[12].frameWidths[61] >> 1), rowY + (rowHeight - Game.sheets[12].frameHeights[61] >> 1), 0);
				}
				// Icons are per row, and -1 means none; sheet 10 icons sit 12 px above the row
				// middle and others 13 px.
				if (icons != null && icons[scrollOffset + rowIdx] != -1) {
					if (iconType == 10) {
						Game.drawIcon(graphics, iconType, icons[scrollOffset + rowIdx], originX + indent + 3 + 1, rowY + halfCell - 12);
					} else {
						Game.sheets[iconType].drawSprite(graphics, icons[scrollOffset + rowIdx], originX + indent + 3 + 1, rowY + halfCell - 13, 0, false);
					}
					// The badge is drawn 6 px inside the icon's top-left corner.
					if (pageData != null) {
						int pageX = originX + indent + 3 + 1 + 6;
						int pageY = rowY + halfCell - 12 + 6;
						if (pageData[scrollOffset + rowIdx] == 1) {
							Game.sheets[12].drawSprite(graphics, 23, pageX, pageY, 0, false);
						} else if (pageData[scrollOffset + rowIdx] == 2) {
							Game.sheets[12].drawSprite(graphics, 51, pageX, pageY, 0, false);
						}
					}
				}
			}
			Game.setTextColor(0);
		}
	}

	/**
	 * Returns -1 when there are no labels or the list is unfocused, -3 when a nonzero action ran,
	 * and otherwise the selected row, or the row whose zero action ran. Keys injected by touch
	 * handling are read by the key steps later in the same pass.
	 */
	final int processInput() {
		if (labels == null) {
			return -1;
		}
		scrolledUp = false;
		scrolledDown = false;
		// With no key down, the throttle resets so the next press steps at once.
		if (!Game.anyKeyDown()) {
			lastTime = 0;
		}
		int oldSelected = selected;
		// Keys that injectKeys added in the previous pass are removed here, so a synthetic press
		// lasts exactly one pass.
		if (injectedKeyMask != 0) {
			Game.pressedKeys &= ~injectedKeyMask;
			Game.heldKeys &= ~injectedKeyMask;
			Game.repeatedKeys &= ~injectedKeyMask;
			injectedKeyMask = 0;
		}
		if (Game.touchState == 0) {
			touchTicks = 0;
		}
		hovered = false;
		// States 1, 2 and 3 are all treated as a touch in progress; state 3 acts as the end of a
		// touch: arrows ignore it, and rows are only activated on it.
		if (Game.touchState == 3 || Game.touchState == 1 || Game.touchState == 2) {
			if (anchorIndex == -1) {
				anchorIndex = selected;
			}
			int lastTouchX = Game.touchX;
			int lastTouchY = Game.touchY;
			// a touch inside the list gives it the focus
			if (lastTouchX > originX && lastTouchX < originX + areaWidth && lastTouchY > originY && lastTouchY < originY + areaHeight) {
				if (!locked) {
					// A horizontal list unfocuses every menu; a vertical one unfocuses only the
					// other vertical menus, so a horizontal picker can keep its focus beside it.
					// This list is refocused just after.
					for (int loopIndex = 0; loopIndex < Game.menuCount; loopIndex++) {
						if (isHorizontal() || !Game.menus[loopIndex].isHorizontal()) {
							Game.menus[loopIndex].focused = false;
						}
						if (this == Game.menus[loopIndex]) {
							focusedIndex = loopIndex;
						}
					}
				}
				focused = true;
				Game.keyFocus = -1;
			}
			if (!focused) {
				return -1;
			}
			// Touch boxes use strict bounds, so a point on an edge misses.
			int arrowHit = 0;
			if (lastTouchX > upHitX && lastTouchX < upHitX + arrowSize && lastTouchY > upHitY && lastTouchY < upHitY + arrowSize) {
				arrowHit = -2;
			} else if (lastTouchX > downHitX && lastTouchX < downHitX + arrowSize && lastTouchY > downHitY && lastTouchY < downHitY + arrowSize) {
				arrowHit = -3;
			}
			if (arrowHit != 0 && Game.touchState != 3) {
				// holding an arrow repeats every tenth tick
				switch (arrowHit) {
				case -2:
					if (lastHit != -2 || touchTicks % 10 == 0) {
						if (isHorizontal()) {
							// Left and right inject the codes the horizontal key step tests; up
							// and down only inject while there is room to scroll.
							injectKeys(32768, 32768);
						} else if (canScrollUp()) {
							injectKeys(131072, 131072);
						}
						lastHit = -2;
					}
					break;
				case -3:
					if (lastHit != -3 || touchTicks % 10 == 0) {
						if (isHorizontal()) {
							injectKeys(65536, 65536);
						} else if (canScrollDown()) {
							injectKeys(262144, 262144);
						}
						lastHit = -3;
					}
					break;
				}
			} else if (!isHorizontal()) {
				int firstItemY = originY + topOffset;
				int listHeight = visibleCount * rowHeight + (visibleCount - 1) * spacing;
				int selectedItem = -1;
				int rowStride = rowHeight + spacing;
				// A touch maps to a row only outside the gaps; with firstItemY 50, rowHeight 32,
				// spacing 2 and y 120, 70 / 34 = 2 with remainder 2 < 32, so row 2 + scrollOffset.
				if (lastTouchY >= firstItemY && lastTouchY <= firstItemY + listHeight && (lastTouchY - firstItemY) % rowStride >= 0 && (lastTouchY - firstItemY) % rowStride < rowHeight) {
					selectedItem = (lastTouchY - firstItemY) / rowStride + scrollOffset;
				}
				// Only one touch column exists: the full row width in styles 1 and 4, or the
				// content plus 6 px each side, centered in the column, otherwise.
				int sx = (style == 4 || style == 1 ? originX: (columnWidth >> 1) + originX - indent - margin - contentWidth / 2 - 6);
				int ex = sx + contentWidth + (style == 1 || style == 4 ? 0: 6 + 6);
				int selectedCol = -1;
				if (lastTouchX > sx && lastTouchX < ex) {
					selectedCol = 0;
				}
				hovered = selectedItem >= 0 && selectedCol >= 0;
				lastHit = -1;
				if (selectedItem != -1 && selectedCol != -1) {
					select(selectedItem);
					// On release, a sticky list activates at once, but not when highlight is set;
					// a non-sticky one needs the touch to have started on the same row, checked
					// through anchorIndex.
					if (Game.touchState == 3) {
						if (sticky) {
							if (marked && selectedItem == selected && isInMarkColumn(lastTouchX)) {
								injectKeys(2, 2);
							} else if (!handled && !highlight) {
								injectKeys(20480, 20480);
							}
						} else if (anchorIndex == selected && selectedItem == selected && selectedCol == 0) {
							if (marked && selectedItem == selected && isInMarkColumn(lastTouchX)) {
								injectKeys(2, 2);
							} else if (!handled) {
								injectKeys(20480, 20480);
							}
						}
						anchorIndex = -1;
					}
				}
			}
			touchTicks++;
		} else {
			lastHit = -1;
			if (!focused) {
				return -1;
			}
		}
		handled = false;

		// Vertical lists only move the window, wrapping to the last page; horizontal lists move
		// the selection and wrap around when wrap is set. The 500 ms gap applies to all lists
		// through the shared timer.
		if ((!isHorizontal() && (Game.isKeyHeld(131072L) || Game.isKeyRepeated(131072L)) && System.currentTimeMillis() - lastTime >= 500) || (isHorizontal() && System.currentTimeMillis() - lastTime >= 500 && Game.isKeyPressed(32768L))) {
			lastTime = System.currentTimeMillis();
			scrolledUp = true;
			if (!isHorizontal()) {
				scrollOffset--;
				if (scrollOffset < 0) {
					if (wrap) {
						scrollOffset = itemCount - visibleCount;
					} else {
						scrollOffset = 0;
					}
				}
			} else {
				if (wrap) {
					selected--;
					if (selected < 0) {
						selected += itemCount;
					}
				} else if (selected >= 1) {
					selected--;
				}
				keepSelectionVisible();
			}
			anchorIndex = selected;
		}
		if ((!isHorizontal() && (Game.isKeyHeld(262144L) || Game.isKeyRepeated(262144L)) && System.currentTimeMillis() - lastTime >= 500) || (isHorizontal() && System.currentTimeMillis() - lastTime >= 500 && Game.isKeyPressed(65536L))) {
			lastTime = System.currentTimeMillis();
			scrolledDown = true;
			if (!isHorizontal()) {
				scrollOffset++;
				if (scrollOffset + visibleCount > itemCount) {
					if (wrap) {
						scrollOffset = 0;
					} else {
						scrollOffset = itemCount - visibleCount;
					}
				}
			} else {
				if (wrap) {
					selected++;
					if (selected >= itemCount) {
						selected -= itemCount;
					}
				} else if (selected < itemCount - 1) {
					selected++;
				}
				keepSelectionVisible();
			}
			anchorIndex = selected;
		}
		// Only horizontal steps and touch selection can change the selection; vertical scrolling
		// leaves it in place.
		selectionChanged = selected != oldSelected;
		if (style == 0 || Game.keyFocus != -1) {
			leftArrow.animate();
			rightArrow.animate();
		}
		// Fire runs the row's action only when the selection did not change in this pass, so the
		// press that moved the selection does not also trigger it.
		if (actions != null && Game.isKeyHeld(20480L) && !selectionChanged) {
			if (repaintPending) {
				Game.canvas.repaint();
				repaintPending = false;
				try {
					Thread.sleep(100);
				} catch (Exception ex) {
				}
			}
			Game.runAction(actions[selected]);
			int selectedIndex = selected;
			if (!marked) {
				selected = -1;
			}
			return actions[selectedIndex] != 0 ? -3: selectedIndex;
		}
		// A scroll step runs the scroll action of the current selection, which in vertical lists
		// is the unchanged row.
		if (scrollActions != null && (scrolledUp || scrolledDown)) {
			Game.runAction(scrollActions[selected]);
			return scrollActions[selected] != 0 ? -3: selected;
		}
		return selected;
	}

	/**
	 * Reads columnStarts, which always exists when marked is set, because marked makes at least
	 * two columns.
	 */
	private boolean isInMarkColumn(int x) {
		if (x > originX + columnStarts[columnCount] && x < originX + columnStarts[columnCount] + columnStarts[columnCount + 1]) {
			return true;
		}
		return false;
	}

	/**
	 * A wrapping list with more rows than fit can always scroll either way; otherwise it checks
	 * the window against the ends.
	 */
	final boolean canScrollUp() {
		return (wrap && visibleCount < itemCount) || scrollOffset > 0;
	}

	final boolean canScrollDown() {
		return (wrap && visibleCount < itemCount) || (scrollOffset + visibleCount) * columnCount < labels.length;
	}

	/**
	 * Corner bits: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right. The clip is left set to
	 * the rectangle afterwards.
	 */
	public static void drawCorners(Graphics graphics, int x, int y, int width, int height, int corners) {
		graphics.setClip(x, y, width, height);
		if ((corners & 1) != 0) {
			sprites.drawFrame(graphics, 2, x, y, 0);
		}
		if ((corners & 2) != 0) {
			sprites.drawFrame(graphics, 3, x + width, y, 0);
		}
		if ((corners & 4) != 0) {
			sprites.drawFrame(graphics, 4, x, y + height, 0);
		}
		if ((corners & 8) != 0) {
			sprites.drawFrame(graphics, 5, x + width, y + height, 0);
		}
	}

	/**
	 * Tiles frame 22 on an 80 by 40 grid starting at the left screen edge and at y, clipped to the
	 * band, then restores the full-screen clip.
	 */
	public static void drawTiledBackground(Graphics graphics, int x, int y, int width, int height) {
		graphics.setClip(0, y, width, height);
		for (int loopIdxX = 0; loopIdxX < width; loopIdxX += 80) {
			for (int loopIdxY = 0; loopIdxY < height; loopIdxY += 40) {
				sprites.drawFrame(graphics, 22, loopIdxX, y + loopIdxY, 0);
			}
		}
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/**
	 * Border bits: 1 left, 2 right, 4 top, 8 bottom; corners are drawn only where both sides are
	 * on. Edge tiles repeat width / tileWidth + 1 times, so a 200 px width with 16 px tiles draws
	 * 13 tiles, and the clip trims the last one.
	 */
	public static void drawFrame(Graphics graphics, int frameStyle, int x, int y, int width, int height, int color, int borders, boolean filled, short[] text, int textStyle) {
		int CORNER_TOP_LEFT = 0;
		int CORNER_TOP_RIGHT = 0;
		int CORNER_BOTTOM_LEFT = 0;
		int CORNER_BOTTOM_RIGHT = 0;
		int EDGE_TOP = 0;
		int EDGE_LEFT = 0;
		boolean drawTopHorizontalBorder = (borders & 4) != 0;
		boolean drawBottomHorizontalBorder = (borders & 8) != 0;
		boolean drawLeftVerticalBorder = (borders & 1) != 0;
		boolean drawRightVerticalBorder = (borders & 2) != 0;
		switch (frameStyle) {
		case 2:
			EDGE_TOP = 6;
			EDGE_LEFT = 7;
			CORNER_TOP_LEFT = 8;
			CORNER_TOP_RIGHT = 9;
			CORNER_BOTTOM_LEFT = 10;
			CORNER_BOTTOM_RIGHT = 11;
			break;
		case 5:
			EDGE_TOP = 10;
			EDGE_LEFT = 11;
			CORNER_TOP_LEFT = 6;
			CORNER_TOP_RIGHT = 7;
			CORNER_BOTTOM_LEFT = 8;
			CORNER_BOTTOM_RIGHT = 9;
			break;
		case 0:
			EDGE_TOP = 1;
			EDGE_LEFT = 0;
			CORNER_TOP_LEFT = 2;
			CORNER_TOP_RIGHT = 3;
			CORNER_BOTTOM_LEFT = 4;
			CORNER_BOTTOM_RIGHT = 5;
			break;
		case 3:
			EDGE_TOP = 56;
			EDGE_LEFT = 57;
			CORNER_TOP_LEFT = 52;
			CORNER_TOP_RIGHT = 53;
			CORNER_BOTTOM_LEFT = 54;
			CORNER_BOTTOM_RIGHT = 55;
			break;
		case 4:
			EDGE_TOP = 4;
			EDGE_LEFT = 5;
			CORNER_TOP_LEFT = 0;
			CORNER_TOP_RIGHT = 1;
			CORNER_BOTTOM_LEFT = 2;
			CORNER_BOTTOM_RIGHT = 3;
			break;
		default:
			EDGE_TOP = 12;
			EDGE_LEFT = 13;
			CORNER_TOP_LEFT = 14;
			CORNER_TOP_RIGHT = 15;
			CORNER_BOTTOM_LEFT = 16;
			CORNER_BOTTOM_RIGHT = 17;
			break;
		}
		// styles 4 and 5 use a separate sheet
		SpriteSheet sheet = Game.sheets[12];
		// Styles 4 and 5 take their frames from sheet 434.
		if (frameStyle == 4 || frameStyle == 5) {
			sheet = Game.sheets[434];
		}
		int frameX = 0;
		int frameY = 0;
		graphics.setClip(x, y, width, height);
		if (filled) {
			graphics.setColor(color);
			graphics.fillRect(x, y, width, height);
		}
		int horizontalEdgeWidth = sheet.frameWidths[EDGE_TOP];
		int horizontalEdgeHeight = sheet.frameHeights[EDGE_TOP];
		int verticalEdgeWidth = sheet.frameWidths[EDGE_LEFT];
		int verticalEdgeHeight = sheet.frameHeights[EDGE_LEFT];
		if (drawTopHorizontalBorder || drawBottomHorizontalBorder) {
			frameX = x;
			frameY = y;
			for (int repeatCount = 0; repeatCount <= width / horizontalEdgeWidth; repeatCount++) {
				if (drawTopHorizontalBorder) {
					sheet.drawFrame(graphics, EDGE_TOP, frameX, frameY, 0);
				}
				if (drawBottomHorizontalBorder) {
					sheet.drawFrame(graphics, EDGE_TOP, frameX, frameY + height - horizontalEdgeHeight, 0);
				}
				frameX += horizontalEdgeWidth;
			}
		}
		if (drawLeftVerticalBorder || drawRightVerticalBorder) {
			frameX = x;
			frameY = y;
			for (int repeatCount = 0; repeatCount <= height / verticalEdgeHeight; repeatCount++) {
				if (drawLeftVerticalBorder) {
					sheet.drawFrame(graphics, EDGE_LEFT, frameX, frameY, 0);
				}
				if (drawRightVerticalBorder) {
					sheet.drawFrame(graphics, EDGE_LEFT, frameX + width - verticalEdgeWidth, frameY, 0);
				}
				frameY += verticalEdgeHeight;
			}
		}
		frameX = x;
		frameY = y;
		if (drawLeftVerticalBorder && drawTopHorizontalBorder) {
			sheet.drawFrame(graphics, CORNER_TOP_LEFT, frameX, frameY, 0);
		}
		if (drawRightVerticalBorder && drawTopHorizontalBorder) {
			sheet.drawFrame(graphics, CORNER_TOP_RIGHT, frameX + width, frameY, 0);
		}
		if (drawLeftVerticalBorder && drawBottomHorizontalBorder) {
			sheet.drawFrame(graphics, CORNER_BOTTOM_LEFT, frameX, frameY + height, 0);
		}
		if (drawRightVerticalBorder && drawBottomHorizontalBorder) {
			sheet.drawFrame(graphics, CORNER_BOTTOM_RIGHT, frameX + width, frameY + height, 0);
		}
		if (text != null) {
			// Text is inset by the side edge width, at least 5 px, on each side, and by 5 px at
			// the top and bottom.
			Game.drawTextBox(graphics, text, x + (verticalEdgeWidth >= 5 ? verticalEdgeWidth: 5), y + 5, width - ((verticalEdgeWidth >= 5 ? verticalEdgeWidth: 5) << 1), height - 10, 0, textStyle);
		}
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
	}

	/**
	 * Draws one-pixel columns 30 px tall, blending each channel linearly: red to blue over width 4
	 * gives (0 * 2 + 255 * 2) / 4 = 127 for both red and blue at column 2. A width of 0 draws
	 * nothing.
	 */
	public static void drawGradient(Graphics graphics, int x, int y, int width, int height, int startColor, int endColor) {
		int colorStartRed = (startColor >> 16) & 255;
		int colorStartGreen = (startColor >> 8) & 255;
		int colorStartBlue = (startColor) & 255;
		int colorEndRed = (endColor >> 16) & 255;
		int colorEndGreen = (endColor >> 8) & 255;
		int colorEndBlue = (endColor) & 255;
		for (int loopIdx = 0; loopIdx < width; loopIdx++) {
			int currentRed = (colorEndRed * loopIdx + colorStartRed * (width - loopIdx)) / width;
			int currentGreen = (colorEndGreen * loopIdx + colorStartGreen * (width - loopIdx)) / width;
			int currentBlue = (colorEndBlue * loopIdx + colorStartBlue * (width - loopIdx)) / width;
			int currentColor = (currentRed << 16) | (currentGreen<<8) | (currentBlue);
			graphics.setColor(currentColor);
			graphics.fillRect(x, y, 1, 30);
			x++;
		}
	}

	public final boolean isHorizontal() {
		return style == 2 || style == 3;
	}
	
	// makes the given keys appear pressed until the next input pass
	private void injectKeys(long keys, long mask) {
		// The mask is replaced, not added to, so processInput clears what the latest call
		// injected.
		injectedKeyMask = Game.toKeyMask(keys);
		Game.heldKeys |= injectedKeyMask;
		Game.pressedKeys |= injectedKeyMask;
		Game.repeatedKeys |= injectedKeyMask;
	}

	/**
	 * A 28 px tall bar: the corner frames at both ends, tiled top, bottom and middle frames
	 * clipped to the width, then the caps drawn over the ends, and a text id above -1 draws its
	 * string inside.
	 */
	public static void drawHeader(Graphics graphics, int x, int y, int width, boolean focused, int textId) {
		SpriteSheet sheet = Game.sheets[12];
		int frameX = x;
		int tileWidth = sheet.frameWidths[28];
		int LEFT_CORNER_CENTER = 33;
		int RIGHT_CORNER_CENTER = 34;
		int LEFT_CAP_FOCUS = 38;
		int MIDDLE_FOCUS = 31;
		int RIGHT_CAP_FOCUS = 39;
		int MIDDLE_UNFOCUS = 32;
		int RIGHT_CAP_UNFOCUS = 41;
		int LEFT_CAP_UNFOCUS = 40;
		int tileCount = (width + (sheet.frameWidths[LEFT_CORNER_CENTER] << 1)) / tileWidth;
		sheet.drawFrame(graphics, LEFT_CORNER_CENTER, x, y + 14, 0);
		sheet.drawFrame(graphics, RIGHT_CORNER_CENTER, x + width, y + 14, 0);
		graphics.setClip(x, y, width, 28);
		for (int j = 0; j < tileCount + 1; j++) {
			sheet.drawFrame(graphics, 28, frameX, y, 0);
			sheet.drawFrame(graphics, 29, frameX, y + 28, 0);
			sheet.drawFrame(graphics, focused ? MIDDLE_FOCUS: MIDDLE_UNFOCUS, frameX, y + 14, 0);
			frameX += tileWidth;
		}
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		sheet.drawFrame(graphics, focused ? LEFT_CAP_FOCUS: LEFT_CAP_UNFOCUS, x, y + 14, 0);
		sheet.drawFrame(graphics, focused ? RIGHT_CAP_FOCUS: RIGHT_CAP_UNFOCUS, x + width, y + 14, 0);
		if (textId > -1) {
			Game.drawStringBox(graphics, textId, x, y, width, 28, 0, 3);
		}
	}

	/**
	 * Both arrows sit at the vertical middle of the box; clearing repaintPending means
	 * processInput will not force a repaint before the next action.
	 */
	public static void drawArrows(Graphics graphics, int x, int y, int width, int height) {
		leftArrow.setPosition(x, y + height / 2);
		leftArrow.paint(graphics);
		graphics.setClip(0, 0, Game.screenWidth, Game.screenHeight);
		rightArrow.setPosition(x + width, y + height / 2);
		rightArrow.paint(graphics);
		if (repaintPending) {
			repaintPending = false;
		}
	}

	/**
	 * When every row fits, the boxes move to -34, off screen, so touches cannot hit them. In
	 * horizontal style 2 the boxes reach 17 px outward: upArrowX 57 gives 23 to 57 and downArrowX
	 * 153 gives 153 to 187; style 3 uses 4 px.
	 */
	private void updateHitAreas() {
		if (visibleCount >= itemCount) {
			upHitX = -34;
			upHitY = -34;
			downHitX = -34;
			downHitY = -34;
			return;
		}
		if (isHorizontal()) {
			if (style == 2) {
				upHitX = upArrowX - arrowSize + arrowSize / 2 - 17;
				downHitX = downArrowX - arrowSize / 2 + 17;
			} else {
				upHitX = upArrowX - arrowSize + arrowSize / 2 - 4;
				downHitX = downArrowX - arrowSize / 2 + 4;
			}
			upHitY = upArrowY;
			downHitY = downArrowY;
		} else {
			if (reserveScroll) {
				upHitX = areaWidth - indent - arrowSize;
				upHitY = originY + topOffset;
				downHitX = upHitX;
				downHitY = originY + topOffset + (visibleCount - 1) * (rowHeight + spacing);
			} else {
				// Without a strip, each box is centered on its arrow's x, one at the top edge of
				// the area and one at the bottom.
				upHitX = upArrowX - arrowSize / 2;
				upHitY = originY;
				downHitX = downArrowX - arrowSize / 2;
				downHitY = originY + areaHeight - arrowSize;
			}
		}
	}

	/**
	 * Focuses only the menu at index; any other index, such as -1, unfocuses all of them.
	 */
	public static void setFocusIndex(int index) {
		for (int loopIdx = 0; loopIdx < Game.menuCount; loopIdx++) {
			Game.menus[loopIdx].focused = index == loopIdx;
		}
	}
}
