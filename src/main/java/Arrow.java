import javax.microedition.lcdui.Graphics;

/**
 * A side arrow of a selected row: frame 47 of its sheet points left (direction 0) and 48 right
 * (direction 1), centred in height on its position and moving back and forth away from it.
 */
final class Arrow {

	private final SpriteSheet sheet;
	private short direction;
	private int x;
	private int y;
	private int step;

	Arrow(SpriteSheet sprites) {
		sheet = sprites;
	}

	void setDirection(short newDirection) {
		direction = newDirection;
	}

	void setPosition(int newX, int newY) {
		x = newX;
		y = newY;
	}

	// The offsets run 0, 1, 2, 3, 2, 1 and repeat, one step a call.
	void animate() {
		step = (step + 1) % 6;
	}

	void paint(Graphics graphics) {
		int offset = step <= 3 ? step: 6 - step;
		int frame = 47 + direction;
		int frameX = direction == 0 ? x - sheet.frameWidths[frame] - offset: x + offset;
		sheet.drawFrame(graphics, frame, frameX, y - sheet.frameHeights[frame] / 2, 0);
	}
}
