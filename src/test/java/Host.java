import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;
import org.microemu.device.ui.EventDispatcher;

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
			final Display display = Display.getDisplay(GameMIDlet.instance);
			while (display.getCurrent() == null)
				Thread.sleep(10);
			// Showing the canvas queued a paint after the show event; it must end while the MIDlet
			// is alive, as images load through the current MIDlet.
			final CountDownLatch shown = new CountDownLatch(1);
			display.callSerially(() -> display.callSerially(shown::countDown));
			shown.await();
			Thread loop;
			while ((loop = running(GameMIDlet.class.getName())) == null)
				Thread.sleep(10);
			Thread events = running(EventDispatcher.class.getName());
			current = display.getCurrent();
			((GameCanvas) current).stop();
			// serviceRepaints holds the loop until each paint it asks for has ended. The loop ends
			// in notifyDestroyed, which cancels the display's event queue, and its thread ends.
			loop.join();
			events.join();
			screen = Image.createImage(176, 204);
		}
	}

	/** The thread whose stack runs the named class's run method, or null. */
	private static Thread running(String className) {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement frame : thread.getValue())
				if (frame.getClassName().equals(className) && frame.getMethodName().equals("run"))
					return thread.getKey();
		return null;
	}

	/** A new GameScreen past its logos, at the main menu, with no saved game and no scores. */
	static GameScreen atMainMenu() throws Exception {
		boot();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
		GameScreen game = new GameScreen();
		frames(game, 40);
		return game;
	}

	static void keys(GameScreen game, int[] codes) {
		for (int i = 0; i < codes.length; i++) {
			game.keyPressed(codes[i]);
			game.keyReleased(codes[i]);
		}
	}

	static Object field(Object owner, String name) throws Exception {
		java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Paints until the condition holds; returns the frames it took, or fails past max. */
	static int until(GameScreen game, int max, java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < max; i++) {
			if (condition.getAsBoolean())
				return i;
			frames(game, 1);
		}
		if (!condition.getAsBoolean())
			throw new AssertionError("not reached in " + max + " frames");
		return max;
	}

	/** Pages through the open dialog with a key until it closes. */
	static void closeDialog(GameScreen game) {
		for (int i = 0; i < 20 && game.frozen; i++)
			keys(game, new int[] {48});
		if (game.frozen)
			throw new AssertionError("dialog " + game.overlay.scene + " stays open");
	}

	static void frames(GameScreen game, int count) {
		for (int i = 0; i < count; i++)
			game.paint(screen.getGraphics());
	}
}
