import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Boots GameMIDlet once in MicroEmulator's headless host, then stops its own loop, so that tests
 * drive every frame themselves through paint.
 */
final class Host {
	static Displayable current;
	private static Image screen;

	static synchronized void boot() throws InterruptedException {
		if (current == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
			while (GameMIDlet.instance == null || Display.getDisplay(GameMIDlet.instance).getCurrent() == null)
				Thread.sleep(10);
			current = Display.getDisplay(GameMIDlet.instance).getCurrent();
			((GameCanvas) current).stop();
			Thread.sleep(300);
			screen = Image.createImage(176, 204);
		}
	}

	static void frames(GameScreen game, int count) {
		for (int i = 0; i < count; i++)
			game.paint(screen.getGraphics());
	}
}
