import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One image cut into a grid of frames of one size, numbered row by row: a 128 px wide sheet of
 * 16 px frames holds frames 0 to 7 in its first row and frame 8 starts the second.
 */
final class SpriteSheet {

	short[] frameWidths;
	short[] frameHeights;
	private final Image image;
	private final int columns;

	SpriteSheet(String resource, int frameWidth, int frameHeight) throws IOException {
		image = Image.createImage(resource);
		columns = image.getWidth() / frameWidth;
		frameWidths = new short[columns * (image.getHeight() / frameHeight)];
		frameHeights = new short[frameWidths.length];
		for (int loopIdx = 0; loopIdx < frameWidths.length; loopIdx++) {
			frameWidths[loopIdx] = (short) frameWidth;
			frameHeights[loopIdx] = (short) frameHeight;
		}
	}

	/**
	 * Draws the frame with its top-left corner at x, y, turned by flags, a Sprite transform (0
	 * leaves it as it is).
	 */
	void drawFrame(Graphics graphics, int frame, int x, int y, int flags) {
		int width = frameWidths[frame];
		int height = frameHeights[frame];
		graphics.drawRegion(image, frame % columns * width, frame / columns * height, width, height, flags, x, y, Graphics.TOP | Graphics.LEFT);
	}

	void drawSprite(Graphics graphics, int sprite, int x, int y, int flags, boolean mirrored) {
		drawFrame(graphics, sprite, x, y, mirrored ? flags ^ Sprite.TRANS_MIRROR: flags);
	}
}
