import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas and its static state: text and drawing helpers, input, the loop of passes
 * and the action table. Text is short[], one char a short, as MenuList holds its labels.
 */
final class Game extends Canvas implements Runnable {

	static SpriteSheet[] sheets;
	static int screenWidth;
	static int screenHeight;
	static int lineHeight;
	static int paintStage;
	static int currentScreen;
	static int touchState;
	static int touchX;
	static int touchY;
	static int keyFocus = -1;
	static int menuCount;
	static MenuList[] menus = new MenuList[0];
	static long pressedKeys;
	static long heldKeys;
	static long repeatedKeys;
	static Game canvas;
	static MenuMIDlet midlet;
	static boolean running;

	// Option values, kept while the program runs. speed is the text id of its entry: 11 Slow,
	// 12 Medium or 13 Fast.
	static int difficulty;
	static int soundLevel = 60;
	static int vibration = 1;
	static int speed = 12;
	static int optionRow;
	static int helpPage;

	/**
	 * Each help page has 7 rows; a row's overlay is 1 for a control that repeats while held and 2
	 * for one that changes a value.
	 */
	private static final byte[][] HELP_OVERLAYS = {{1, 1, 0, 0, 0, 2, 0}, {0, 0, 1, 2, 2, 0, 0}};
	private static final Font[] FONTS = {Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM)};
	// 0 plain white, 1 and 2 the accents
	private static final int[] TEXT_COLORS = {0xFFFFFF, 0xFFCC33, 0x66CCFF};
	private static short[][] texts;
	private static Font font = FONTS[0];
	private static int textColor = TEXT_COLORS[0];

	Game(MenuMIDlet owner) {
		midlet = owner;
		canvas = this;
		lineHeight = font.getHeight();
		try {
			// the game's strings, one a line
			InputStreamReader reader = new InputStreamReader(Game.class.getResourceAsStream("/texts.txt"), "UTF-8");
			StringBuffer buffer = new StringBuffer();
			for (int c = reader.read(); c != -1; c = reader.read()) {
				buffer.append((char) c);
			}
			reader.close();
			texts = splitLines(encodeText(buffer.toString()));
			sheets = new SpriteSheet[435];
			sheets[10] = new SpriteSheet("/sheet10.png", 24, 24);
			sheets[12] = new SpriteSheet("/sheet12.png", 16, 16);
			sheets[434] = new SpriteSheet("/sheet434.png", 16, 16);
		} catch (IOException ex) {
			throw new RuntimeException(ex.toString());
		}
		MenuList.sprites = sheets[12];
	}

	/**
	 * Opens the main menu and starts the loop in the game's own thread.
	 */
	void start() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		openScreen(0);
		running = true;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			pass();
			repaint();
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * One pass: every list of the screen reads the input, then the right soft key or a tap on
	 * "Back" opens the main menu, then the pass's pressed and repeated keys are cleared and a
	 * finished touch ends.
	 */
	synchronized void pass() {
		for (int loopIdx = 0; loopIdx < menuCount; loopIdx++) {
			menus[loopIdx].processInput();
		}
		if (currentScreen != 0 && (isKeyPressed(1) || touchState == 3 && touchX > screenWidth - textWidth(texts[4]) - 8 && touchY > screenHeight - lineHeight - 4)) {
			openScreen(0);
		}
		pressedKeys = 0;
		repeatedKeys = 0;
		if (touchState == 3) {
			touchState = 0;
		}
	}

	/**
	 * Lists of paintStage 0 first, in which MenuList skips the horizontal ones, then the
	 * horizontal ones on top with paintStage 1.
	 */
	protected void paint(Graphics graphics) {
		MenuList[] lists = menus;
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		MenuList.drawTiledBackground(graphics, 0, 0, screenWidth, screenHeight);
		setTextColor(0);
		MenuList.drawHeader(graphics, 20, 8, screenWidth - 40, true, currentScreen);
		for (paintStage = 0; paintStage < 2; paintStage++) {
			for (int loopIdx = 0; loopIdx < lists.length; loopIdx++) {
				if (paintStage == 0 || lists[loopIdx].isHorizontal()) {
					lists[loopIdx].paint(graphics, -1);
				}
			}
		}
		if (currentScreen != 0) {
			drawText(graphics, texts[4], screenWidth - 4, screenHeight - 2, 8 | 32);
		}
	}

	/**
	 * Builds the lists of a screen anew from the game's state: 0 the main menu, 1 Options, 2 Help.
	 * The screen id is also the text id of its title. The pass's keys and touch are dropped, so
	 * that keys injectKeys added for a list that is gone don't stay held.
	 */
	static void openScreen(int screen) {
		MenuList first = new MenuList();
		MenuList[] lists = {first};
		if (screen == 1) {
			first.configure(0, 44, screenWidth, 40, (byte) 2, 3, 1, texts(5, 3, 10), null, true, 0, null, null, null, null, null, new int[] {4, 4, 4}, false, 0, difficulty, null, null, false, null);
			MenuList options = new MenuList();
			options.configure(0, 88, screenWidth, screenHeight - lineHeight - 94, (byte) 4, 3, 1, texts(8, 3, 3), null, true, 0, null, new int[] {soundLevel, vibration, speed}, new int[] {0, 1, 2}, new boolean[] {false, vibration == 1, false}, new int[] {5, 6, 7}, null, false, 16, optionRow, null, null, true, null);
			lists = new MenuList[] {first, options};
		} else if (screen == 2) {
			first.configure(0, 44, screenWidth, 40, (byte) 3, 2, 1, texts(14, 2, 10), null, true, 0, null, null, null, null, null, new int[] {8, 8}, false, 0, helpPage, null, null, false, null);
			lists = new MenuList[] {first, helpList(true)};
		} else {
			first.configure(0, 44, screenWidth, screenHeight - lineHeight - 50, (byte) 0, 3, 1, texts(1, 3, 3), null, true, 0, null, null, null, null, new int[] {1, 2, 3}, null, false, 0, 0, null, null, false, null);
		}
		currentScreen = screen;
		menus = lists;
		menuCount = lists.length;
		heldKeys = 0;
		pressedKeys = 0;
		repeatedKeys = 0;
		touchState = 0;
	}

	/**
	 * The rows of help page helpPage: a control and, in accent colour 1, the key or touch that
	 * does it, the second column set to the right; icon 0 (a key) or 1 (a touch) on every row.
	 */
	private static MenuList helpList(boolean hasFocus) {
		int[] icons = new int[7];
		int[] colors = new int[14];
		for (int loopIdx = 0; loopIdx < 7; loopIdx++) {
			icons[loopIdx] = helpPage;
			colors[2 * loopIdx] = -1;
			colors[2 * loopIdx + 1] = 1;
		}
		MenuList list = new MenuList();
		list.configure(0, 88, screenWidth, screenHeight - lineHeight - 94, (byte) 1, 7, 2, texts(18 + 14 * helpPage, 14, 14), icons, hasFocus, 10, HELP_OVERLAYS[helpPage], null, null, null, null, null, false, 0, 0, new int[] {4 | 2, 8 | 2}, null, false, colors);
		return list;
	}

	/**
	 * size slots, the first count of them texts first, first + 1 and so on: texts(5, 3, 10) gives
	 * Easy, Normal, Hard and seven empty slots, which setLabels can fill.
	 */
	private static short[][] texts(int first, int count, int size) {
		short[][] labels = new short[size][];
		System.arraycopy(texts, first, labels, 0, count);
		return labels;
	}

	/**
	 * The action table: 0 does nothing, 1 and 2 open Options and Help, 3 ends the MIDlet, 4 keeps
	 * the chosen difficulty, 5 to 7 step the option of row 0 to 2 and reopen Options, and 8 shows
	 * the chosen help page.
	 */
	static void runAction(int id) {
		switch (id) {
		case 1:
		case 2:
			openScreen(id);
			break;
		case 3:
			running = false;
			midlet.notifyDestroyed();
			break;
		case 4:
			difficulty = menus[0].selected;
			break;
		case 5:
		case 6:
		case 7:
			// The sound level steps by a fifth and wraps: 80, 100, 0. The speed runs through its
			// text ids 11, 12, 13, 11.
			if (id == 5) {
				soundLevel = soundLevel == 100 ? 0: soundLevel + 20;
			} else if (id == 6) {
				vibration = 1 - vibration;
			} else {
				speed = speed == 13 ? 11: speed + 1;
			}
			optionRow = id - 5;
			openScreen(1);
			break;
		case 8:
			helpPage = menus[0].selected;
			menus[1] = helpList(menus[1].focused);
			break;
		}
	}

	// Key bits: 131072 up, 262144 down, 32768 left, 65536 right (the arrow keys and 2, 8, 4, 6),
	// 4096 fire, 16384 the 5 key, 2 the star key (the mark key) and 1 the right soft key.
	private long keyMask(int keyCode) {
		switch (keyCode) {
		case KEY_NUM2:
			return 131072;
		case KEY_NUM8:
			return 262144;
		case KEY_NUM4:
			return 32768;
		case KEY_NUM6:
			return 65536;
		case KEY_NUM5:
			return 16384;
		case KEY_STAR:
			return 2;
		case -7:
			return 1;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 131072;
		case DOWN:
			return 262144;
		case LEFT:
			return 32768;
		case RIGHT:
			return 65536;
		case FIRE:
			return 4096;
		}
		return 0;
	}

	protected synchronized void keyPressed(int keyCode) {
		long mask = keyMask(keyCode);
		heldKeys |= mask;
		pressedKeys |= mask;
		keyFocus = MenuList.focusedIndex;
	}

	protected synchronized void keyReleased(int keyCode) {
		heldKeys &= ~keyMask(keyCode);
	}

	protected synchronized void keyRepeated(int keyCode) {
		repeatedKeys |= keyMask(keyCode);
	}

	/**
	 * Fire and 5 both act as select, so 4096 or 16384 gives 20480. Other bits stand alone.
	 */
	static long toKeyMask(long keys) {
		return (keys & 20480) != 0 ? keys | 20480: keys;
	}

	static boolean isKeyHeld(long keys) {
		return (heldKeys & keys) != 0;
	}

	static boolean isKeyPressed(long keys) {
		return (pressedKeys & keys) != 0;
	}

	static boolean isKeyRepeated(long keys) {
		return (repeatedKeys & keys) != 0;
	}

	static boolean anyKeyDown() {
		return heldKeys != 0;
	}

	// touchState 1 while pressed, 2 while dragged, and 3 for the pass after the release
	protected synchronized void pointerPressed(int x, int y) {
		touch(1, x, y);
	}

	protected synchronized void pointerDragged(int x, int y) {
		touch(2, x, y);
	}

	protected synchronized void pointerReleased(int x, int y) {
		touch(3, x, y);
	}

	private static void touch(int state, int x, int y) {
		touchState = state;
		touchX = x;
		touchY = y;
	}

	static short[] encodeText(String text) {
		short[] encoded = new short[text.length()];
		for (int loopIdx = 0; loopIdx < encoded.length; loopIdx++) {
			encoded[loopIdx] = (short) text.charAt(loopIdx);
		}
		return encoded;
	}

	private static char[] toChars(short[] text) {
		char[] chars = new char[text.length];
		for (int loopIdx = 0; loopIdx < chars.length; loopIdx++) {
			chars[loopIdx] = (char) text[loopIdx];
		}
		return chars;
	}

	private static short[] part(short[] text, int start, int end) {
		short[] result = new short[end - start];
		System.arraycopy(text, start, result, 0, result.length);
		return result;
	}

	static void setFont(int id) {
		font = FONTS[id];
	}

	static void setTextColor(int id) {
		textColor = TEXT_COLORS[id];
	}

	static int textWidth(short[] text) {
		return font.charsWidth(toChars(text), 0, text.length);
	}

	static short[][] splitLines(short[] text) {
		return wrapText(text, Integer.MAX_VALUE);
	}

	static int maxLineWidth(short[][] lines) {
		int widest = 0;
		for (int loopIdx = 0; loopIdx < lines.length; loopIdx++) {
			widest = Math.max(widest, textWidth(lines[loopIdx]));
		}
		return widest;
	}

	/**
	 * Lines end at '\n', and at the last space that keeps a line within width: "one two three"
	 * in a width that holds "one two" gives "one two" and "three". A word wider than width stands
	 * alone on its line.
	 */
	private static short[][] wrapText(short[] text, int width) {
		Vector lines = new Vector();
		int start = 0;
		int lastSpace = -1;
		for (int loopIdx = 0; loopIdx <= text.length; loopIdx++) {
			boolean lineEnd = loopIdx == text.length || text[loopIdx] == '\n';
			if (lineEnd || text[loopIdx] == ' ') {
				if (lastSpace > start && textWidth(part(text, start, loopIdx)) > width) {
					lines.addElement(part(text, start, lastSpace));
					start = lastSpace + 1;
				}
				if (lineEnd) {
					lines.addElement(part(text, start, loopIdx));
					start = loopIdx + 1;
				}
				lastSpace = loopIdx;
			}
		}
		short[][] result = new short[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	/**
	 * The text itself when it fits width, else its longest start that fits with "..." after it.
	 */
	static short[] fitText(short[] text, int width) {
		if (textWidth(text) <= width) {
			return text;
		}
		for (int length = text.length - 1; length >= 0; length--) {
			short[] cut = new short[length + 3];
			System.arraycopy(text, 0, cut, 0, length);
			cut[length] = '.';
			cut[length + 1] = '.';
			cut[length + 2] = '.';
			if (textWidth(cut) <= width) {
				return cut;
			}
		}
		return new short[0];
	}

	/**
	 * Draws the text's lines as one block at x, y by Graphics' anchor bits, VCENTER included: 1
	 * centres each line on x and 8 ends it there; 2 centres the block on y and 32 ends it there.
	 */
	static void drawText(Graphics graphics, short[] text, int x, int y, int anchor) {
		short[][] lines = splitLines(text);
		drawLines(graphics, lines, 0, lines.length, x, y, anchor);
	}

	// Three 20 px lines centred (2) on y = 100 start at 70.
	private static void drawLines(Graphics graphics, short[][] lines, int first, int count, int x, int y, int anchor) {
		graphics.setFont(font);
		graphics.setColor(textColor);
		if ((anchor & 2) != 0) {
			y -= count * lineHeight / 2;
		} else if ((anchor & 32) != 0) {
			y -= count * lineHeight;
		}
		for (int loopIdx = first; loopIdx < first + count; loopIdx++) {
			int width = textWidth(lines[loopIdx]);
			int lineX = (anchor & 1) != 0 ? x - width / 2: (anchor & 8) != 0 ? x - width: x;
			graphics.drawChars(toChars(lines[loopIdx]), 0, lines[loopIdx].length, lineX, y, Graphics.TOP | Graphics.LEFT);
			y += lineHeight;
		}
	}

	/**
	 * The text wrapped to width, its lines from firstLine on while they fit height, placed in the
	 * box by the anchor bits: 3 centres them, 6 sets them at the left, centred in height.
	 */
	static void drawTextBox(Graphics graphics, short[] text, int x, int y, int width, int height, int firstLine, int align) {
		short[][] lines = wrapText(text, width);
		int count = Math.min(lines.length - firstLine, height / lineHeight);
		if (count > 0) {
			drawLines(graphics, lines, firstLine, count, (align & 1) != 0 ? x + width / 2: (align & 8) != 0 ? x + width: x, (align & 2) != 0 ? y + height / 2: (align & 32) != 0 ? y + height: y, align);
		}
	}

	static void drawStringBox(Graphics graphics, int textId, int x, int y, int width, int height, int firstLine, int align) {
		drawTextBox(graphics, texts[textId], x, y, width, height, firstLine, align);
	}

	/**
	 * A bar across the middle three quarters of width, below y, with a knob at value, 0 to 100:
	 * value 50 in width 240 puts the knob at 30 + 180 * 50 / 100 = 120. showValue writes the value
	 * after the bar, filled fills the bar up to the knob, active draws the knob in accent colour 1
	 * rather than grey, and ticks marks each fifth under the bar.
	 */
	static void drawSlider(Graphics graphics, int value, int x, int y, int width, boolean showValue, boolean filled, boolean active, boolean ticks) {
		int barX = x + width / 8;
		int barWidth = width * 3 / 4;
		int knobX = barX + barWidth * value / 100;
		graphics.setColor(0x808080);
		graphics.drawRect(barX, y + 7, barWidth, 4);
		if (ticks) {
			for (int tick = 0; tick <= 5; tick++) {
				graphics.drawLine(barX + barWidth * tick / 5, y + 13, barX + barWidth * tick / 5, y + 15);
			}
		}
		if (filled) {
			graphics.setColor(TEXT_COLORS[2]);
			graphics.fillRect(barX, y + 7, knobX - barX, 4);
		}
		graphics.setColor(active ? TEXT_COLORS[1]: 0x808080);
		graphics.fillRect(knobX - 3, y + 4, 6, 10);
		if (showValue) {
			drawText(graphics, encodeText(String.valueOf(value)), barX + barWidth + 6, y + 9, 4 | 2);
		}
	}

	/**
	 * Two halves, Off and On, from x + inset to x + width - inset below y; the half of value (0
	 * off, 1 on) is filled blue, and showText writes the two words.
	 */
	static void drawToggle(Graphics graphics, int value, int x, int y, int width, boolean showText, int inset) {
		int half = (width - 2 * inset) / 2;
		graphics.setColor(0x336699);
		graphics.fillRect(x + inset + value * half, y + 1, half, lineHeight - 2);
		graphics.setColor(0x808080);
		graphics.drawRect(x + inset, y + 1, 2 * half, lineHeight - 2);
		if (showText) {
			for (int loopIdx = 0; loopIdx < 2; loopIdx++) {
				drawText(graphics, texts[16 + loopIdx], x + inset + loopIdx * half + half / 2, y + lineHeight / 2, 1 | 2);
			}
		}
	}

	/**
	 * The text of id value, centred in width below y, between two arrows, in accent colour 1, or
	 * 2 for variant 1.
	 */
	static void drawSelector(Graphics graphics, int value, int variant, int x, int y, int width) {
		int centerX = x + width / 2;
		int arrowX = textWidth(texts[value]) / 2 + 12;
		int arrowY = y + 2 + lineHeight / 2;
		setTextColor(1 + variant);
		drawText(graphics, texts[value], centerX, y + 2, 1 | 16);
		graphics.fillTriangle(centerX - arrowX, arrowY, centerX - arrowX + 6, arrowY - 5, centerX - arrowX + 6, arrowY + 5);
		graphics.fillTriangle(centerX + arrowX, arrowY, centerX + arrowX - 6, arrowY - 5, centerX + arrowX - 6, arrowY + 5);
	}

	static void drawIcon(Graphics graphics, int sheet, int icon, int x, int y) {
		sheets[sheet].drawFrame(graphics, icon, x, y, 0);
	}
}
