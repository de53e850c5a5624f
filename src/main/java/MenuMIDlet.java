import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game on its full-screen canvas, on the main menu.
 */
public final class MenuMIDlet extends MIDlet {

	protected void startApp() {
		if (!Game.running) {
			Game game = new Game(this);
			game.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(game);
			game.start();
		}
	}

	protected void pauseApp() {
	}

	// ends the game's thread
	protected void destroyApp(boolean unconditional) {
		Game.running = false;
	}
}
