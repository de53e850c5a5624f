/*
 * Starts the MIDlet once, stops its loop, then drives the canvas by hand: each test feeds pointer
 * and key events into Game and calls pass() itself, so the moment each event is read is fixed.
 * Results are checked through Game's and MenuList's static and public state, or by painting into
 * an off-screen Image and counting pixels of a colour. Game's statics outlive each test, so the
 * @Before method resets the lock and the screen before every test. The touch, tap and key helpers
 * differ in how many passes see each event.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MenuList's jobs through the real Game, SpriteSheet and Arrow. The MIDlet starts once on
 * MicroEmulator's headless 240x320 device, its loop is stopped, and each test runs the passes
 * itself, with the touches and keys the canvas gets from the device.
 */
public final class MenuListTest {

	/**
	 * Equal to Game's text colours 0 and 1, so pixel counts can find plain and accented text.
	 */
	private static final int WHITE = 0xFFFFFF;
	private static final int ACCENT = 0xFFCC33;
	private static Game game;

	@BeforeClass
	public static void startMidlet() throws Exception {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "MenuMIDlet"});
		game = Game.canvas;
		// run() tests running before each pass and sleeps 50 ms between passes, so after 300 ms
		// its thread has ended and the tests' own passes don't race it.
		Game.running = false;
		Thread.sleep(300);
	}

	@Before
	public void openMainMenu() {
		// A test below sets the lock, and it would otherwise carry into the next test.
		MenuList.locked = false;
		Game.openScreen(0);
		game.pass();
	}

	// a press and a release, each read by a pass of its own
	private static void touch(int x, int y) {
		// The press is read with touchState 1 in one pass and the release with state 3 in the
		// next, after which pass() sets the state back to 0.
		game.pointerPressed(x, y);
		game.pass();
		game.pointerReleased(x, y);
		game.pass();
	}

	// a press and a release read by one pass
	private static void tap(int x, int y) {
		// Game.touch overwrites the state, so the pass sees only the release (state 3) at x, y and
		// never the press.
		game.pointerPressed(x, y);
		game.pointerReleased(x, y);
		game.pass();
	}

	// after a pass with no key down, so that the key acts at once
	private static void key(int keyCode) {
		// Clears the pressed and repeated bits, so only this key is new. The second pass reads the
		// press, and the third reads it as released and clears its pressed bit.
		game.pass();
		game.keyPressed(keyCode);
		game.pass();
		game.keyReleased(keyCode);
		game.pass();
	}

	private static Image screen() {
		Image image = Image.createImage(240, 320);
		game.paint(image.getGraphics());
		return image;
	}

	private static int count(Image image, int color, int x, int y, int width, int height) {
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, x, y, width, height);
		int found = 0;
		for (int loopIdx = 0; loopIdx < pixels.length; loopIdx++) {
			// getRGB also returns alpha in the top byte, so only the low 24 bits are compared.
			if ((pixels[loopIdx] & 0xFFFFFF) == color) {
				found++;
			}
		}
		return found;
	}

	private static int leftmost(Image image) {
		int x = 0;
		while (count(image, ACCENT, x, 0, 1, 320) == 0) {
			x++;
		}
		return x;
	}

	// the centre of main menu row i: three 34 px rows 1 px apart, centred in its area
	private static int mainRow(int row) {
		// Subtraction binds tighter than >>, so the free height is halved as a whole. 104 is 3 ×
		// 34 + 2 × 1. With lineHeight 20, (320 − 20 − 50 − 104) >> 1 = 73, so row 0's centre is 44
		// + 73 + 17 = 134.
		return 44 + (320 - Game.lineHeight - 50 - 104 >> 1) + row * 35 + 17;
	}

	private static short[][] labels(String[] texts) {
		short[][] labels = new short[texts.length][];
		for (int loopIdx = 0; loopIdx < texts.length; loopIdx++) {
			labels[loopIdx] = Game.encodeText(texts[loopIdx]);
		}
		return labels;
	}

	@Test
	public void startShowsTheMainMenu() {
		assertEquals(240, Game.screenWidth);
		assertEquals(320, Game.screenHeight);
		assertEquals(0, Game.currentScreen);
		assertEquals(1, Game.menuCount);
		assertFalse(Game.menus[0].isHorizontal());
		Image image = screen();
		// The header starts at y 8, and nothing white may lie above it.
		assertEquals(0, count(image, WHITE, 0, 0, 240, 8));
		assertTrue(count(image, WHITE, 20, 8, 200, 28) > 0);
		for (int row = 0; row < 3; row++) {
			assertTrue(count(image, WHITE, 60, mainRow(row) - 8, 120, 16) > 0);
		}
	}

	@Test
	public void aTapSelectsARowAndASecondRunsItsAction() {
		// Main menu rows carry actions 1, 2 and 3, so activating row 1 opens Help (screen 2).
		tap(120, mainRow(1));
		assertEquals(1, Game.menus[0].selected);
		assertEquals(0, Game.currentScreen);
		tap(120, mainRow(1));
		assertEquals(2, Game.currentScreen);
		// Inside the Back area that pass() tests: x beyond the width minus the label and 8, and y
		// beyond 320 minus lineHeight and 4.
		tap(230, 315);
		assertEquals(0, Game.currentScreen);
		// Set again so that action 3, which clears it, can be seen.
		Game.running = true;
		touch(120, mainRow(2));
		assertFalse(Game.running);
	}

	@Test
	public void keysAndArrowsScrollALongVerticalMenu() {
		String[] texts = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
		MenuList list = new MenuList();
		// three 34 px rows shown from y 92; the arrows' boxes are at x 103 to 137, y 44 and 210
		list.configure(0, 44, 240, 200, (byte) 0, 10, 1, labels(texts), null, true, 0, null, null, null, null, new int[10], null, false, 0, 0, null, null, false, null);
		// menuCount stays 1 from the main menu, and pass() loops by menuCount, not by
		// menus.length, so this one list gets the input.
		Game.menus = new MenuList[] {list};
		key(Canvas.KEY_NUM8);
		tap(120, 100);
		assertEquals(1, list.selected);
		touch(120, 220);
		tap(120, 100);
		assertEquals(2, list.selected);
		for (int step = 0; step < 3; step++) {
			// getKeyCode and then getGameAction in keyMask turn this into the up bit.
			key(game.getKeyCode(Canvas.UP));
		}
		tap(120, 100);
		assertEquals(7, list.selected);
	}

	@Test
	public void activatingAnOptionRowChangesItsValue() {
		Game.soundLevel = 80;
		Game.vibration = 0;
		Game.optionRow = 0;
		Game.openScreen(1);
		// The 5 key and fire both act as select, so action 5 steps the sound level from 80 to 100,
		// and the next select wraps it to 0.
		key(Canvas.KEY_NUM5);
		assertEquals(100, Game.menus[1].itemValues[0]);
		key(game.getKeyCode(Canvas.FIRE));
		assertEquals(0, Game.menus[1].itemValues[0]);
		assertEquals(0, count(screen(), 0x2C2B37, 0, 88, 240, 200));
		int rowHeight = Math.max(32, 2 * (Game.lineHeight - 2)) + 2 + 2;
		// Aims at the middle of option row 1 (vibration), whose action 6 turns 0 into 1.
		touch(120, 90 + rowHeight + rowHeight / 2);
		assertEquals(1, Game.vibration);
		assertTrue(count(screen(), 0x2C2B37, 0, 88, 240, 200) > 0);
		int speed = Game.speed;
		touch(120, 90 + 2 * rowHeight + rowHeight / 2);
		// Action 7 steps the speed text id through 11, 12, 13 and back to 11.
		assertEquals(speed == 13 ? 11: speed + 1, Game.menus[1].itemValues[2]);
	}

	@Test
	public void aHorizontalSelectorStepsWrapsAndTakesNewLabels() {
		Game.difficulty = 0;
		Game.openScreen(1);
		key(game.getKeyCode(Canvas.RIGHT));
		assertEquals(1, Game.difficulty);
		// Two steps left from 1 give 0 and then wrap to 2. Action 4 copies the selector's row into
		// difficulty.
		key(Canvas.KEY_NUM4);
		key(Canvas.KEY_NUM4);
		assertEquals(2, Game.difficulty);
		// the side arrows' boxes lie left and right of an 80 px wide item
		touch(185, 60);
		assertEquals(0, Game.difficulty);
		touch(50, 60);
		assertEquals(2, Game.menus[0].selected);
		String[] texts = {"Gentle", "A much longer level name", "Hard", "", "", "", "", "", "", ""};
		// Ten slots, as openScreen gives the selector through texts(5, 3, 10).
		Game.menus[0].setLabels(texts, 0);
		assertEquals(Game.textWidth(Game.encodeText(texts[1])), Game.menus[0].contentWidth);
		Game.openScreen(2);
		MenuList page = Game.menus[1];
		key(game.getKeyCode(Canvas.RIGHT));
		assertEquals(1, Game.helpPage);
		// Action 8 builds a new help list for the page, so the old object is no longer in
		// menus[1].
		assertTrue(page != Game.menus[1]);
	}

	@Test
	public void aTableListDrawsItsColumnsIconsAndMarks() {
		Game.openScreen(2);
		Image image = screen();
		// The help rows' second column is drawn in accent 1 and set at the right, and the first
		// column in plain white.
		assertTrue(count(image, ACCENT, 130, 90, 110, 200) > 0);
		assertEquals(0, count(image, ACCENT, 0, 90, 100, 200));
		assertTrue(count(image, WHITE, 30, 90, 100, 200) > 0);
		assertTrue(Game.menus[1].canScrollDown());
		MenuList list = new MenuList();
		// Set before configure, so the list is built with its mark column.
		list.marked = true;
		list.configure(0, 88, 240, 150, (byte) 1, 2, 1, labels(new String[] {"a", "b"}), new int[] {0, 1}, true, 10, new byte[] {1, 2}, null, null, null, null, null, false, 0, 1, null, null, false, null);
		Game.menus[1] = list;
		screen();
		// a list configured later, with fewer rows and no overlays, leaves this one's overlays
		new MenuList().configure(0, 88, 240, 150, (byte) 1, 1, 1, labels(new String[] {"c"}), new int[] {0}, true, 10, null, null, null, null, null, null, false, 0, 0, null, null, false, null);
		screen();
		// a tap in the mark column of the selected row, once scrolled to row 5 of 10, gives code 2
		list.configure(0, 88, 240, 200, (byte) 1, 10, 1, labels(new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}), null, true, 0, null, null, null, null, null, null, false, 0, 5, null, null, false, null);
		tap(225, 220);
		// Bit 2 is the star (mark) key bit in keyMask.
		assertTrue(Game.isKeyHeld(2));
	}

	@Test
	public void aTouchFocusesTheTouchedList() {
		Game.openScreen(1);
		MenuList selector = Game.menus[0];
		MenuList options = Game.menus[1];
		// y 60 falls inside the selector's box (44 to 84). The release at 0, 0 is elsewhere.
		game.pointerPressed(120, 60);
		game.pass();
		game.pointerReleased(0, 0);
		game.pass();
		assertTrue(selector.focused);
		assertFalse(options.focused);
		assertEquals(0, MenuList.focusedIndex);
		game.pointerPressed(120, 150);
		game.pass();
		assertTrue(selector.focused && options.focused);
		// While locked, a press on the selector leaves the options list's focus as it was.
		MenuList.locked = true;
		game.pointerPressed(120, 60);
		game.pass();
		assertTrue(options.focused);
		MenuList.setFocusIndex(1);
		assertFalse(selector.focused);
		int level = Game.soundLevel;
		// With these states, two taps on the sound row leave its level unchanged.
		options.setStates(true, true);
		tap(120, 100);
		tap(120, 100);
		assertEquals(level, Game.soundLevel);
	}

	@Test
	public void selectFromCodeScrollsAndRunsTheScrollAction() {
		Game.openScreen(2);
		MenuList list = Game.menus[1];
		// Row 6 is the last of the page's 7 rows, and row 9 lies beyond them, so that selection is
		// ignored.
		list.select(6);
		assertEquals(6, list.selected);
		assertFalse(list.canScrollDown());
		assertTrue(list.canScrollUp());
		list.select(9);
		assertEquals(6, list.selected);
		Game.openScreen(1);
		// Selecting from code runs the row's action 4, which stores 2 in difficulty.
		Game.menus[0].select(2);
		assertEquals(2, Game.difficulty);
		assertFalse(Game.menus[0].dispatching);
	}

	@Test
	public void verticalArrowsDoNothingAtEitherEnd() {
		Game.openScreen(2);
		MenuList list = Game.menus[1];
		// 10 px above the bottom of the help list, where its down arrow lies.
		int downY = 88 + 320 - Game.lineHeight - 94 - 10;
		game.pointerPressed(120, 100);
		game.pass();
		// A press on a row adds no key bits.
		assertEquals(0, Game.heldKeys);
		for (int step = 0; step < 4; step++) {
			touch(120, downY);
		}
		assertFalse(list.canScrollDown());
		game.pointerPressed(120, downY);
		game.pass();
		assertEquals(0, Game.heldKeys);
	}

	@Test
	public void columnsAreSizedFromTheirTextsAndLongLabelsCut() {
		String wide = "second column";
		MenuList list = new MenuList();
		list.configure(0, 88, 240, 100, (byte) 1, 1, 2, labels(new String[] {"a", wide}), null, true, 0, null, null, null, null, null, null, false, 0, 0, null, null, false, new int[] {-1, 1});
		Game.menus = new MenuList[] {list};
		Image image = screen();
		// The second column is its text's width plus 1, at the right edge, 2 px in: its text
		// starts where the same text drawn from x = 239 - its width starts.
		Image expected = Image.createImage(240, 320);
		Game.setTextColor(1);
		// Anchor 6 is 4 | 2: left-aligned and centred in height on y.
		Game.drawText(expected.getGraphics(), Game.encodeText(wide), 239 - Game.textWidth(Game.encodeText(wide)), 100, 6);
		assertEquals(leftmost(expected), leftmost(image));
		list.configure(0, 88, 120, 100, (byte) 1, 1, 1, labels(new String[] {"a label far too long for its column"}), null, true, 0, null, null, null, null, null, null, false, 0, 0, null, null, false, null);
		image = screen();
		assertTrue(count(image, WHITE, 0, 88, 120, 100) > 0);
		// The cut label stays within the list's 120 px.
		assertEquals(0, count(image, WHITE, 120, 88, 120, 100));
	}

	@Test
	public void framesAndDecorationsDraw() {
		Image image = Image.createImage(240, 320);
		Graphics graphics = image.getGraphics();
		// the text wraps to the 50 px inside the frame's edges, over two lines at least
		MenuList.drawFrame(graphics, 0, 10, 10, 60, 60, 0x123456, 15, true, Game.encodeText("one two three"), 4 | 16);
		// drawFrame leaves the clip at the full width afterwards.
		assertEquals(240, graphics.getClipWidth());
		assertEquals(1, count(image, 0x123456, 12, 12, 1, 1));
		assertTrue(count(image, WHITE, 10, 15 + Game.lineHeight, 60, 55 - Game.lineHeight) > 0);
		MenuList.drawFrame(graphics, 4, 10, 100, 60, 30, 0, 15, false, null, 0);
		MenuList.drawGradient(graphics, 0, 150, 4, 30, 0, 0xFF0000);
		// Pixel 2 of a 4 px gradient from black to red is halfway, 0x7F0000.
		assertEquals(1, count(image, 0x7F0000, 2, 150, 1, 1));
		MenuList.drawHeader(graphics, 20, 200, 200, true, 1);
		assertTrue(count(image, WHITE, 20, 200, 200, 28) > 0);
		MenuList.drawCorners(graphics, 0, 0, 240, 320, 15);
		MenuList.drawTiledBackground(graphics, 0, 0, 240, 320);
		MenuList.drawArrows(graphics, 20, 200, 200, 28);
	}
}
