import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's headless host, and lets a test act on the
 * running game between two of its paints.
 */
class Emulator {
	interface Step {
		void run() throws Exception;
	}

	static GameCanvas game() throws Exception {
		if (iApp.game == null) {
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "iApp" });
			for (int i = 0; i < 100 && (iApp.display == null || iApp.display.getCurrent() != iApp.game); i++)
				Thread.sleep(50);
		}
		return iApp.game;
	}

	/** Runs the step on the emulator's event thread, where keys and paints run. */
	static void act(final Step step) throws Exception {
		final Throwable[] thrown = new Throwable[1];
		final CountDownLatch done = new CountDownLatch(1);
		iApp.display.callSerially(new Runnable() {
			public void run() {
				try {
					step.run();
				} catch (Throwable ex) {
					thrown[0] = ex;
				}
				done.countDown();
			}
		});
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("the event thread did not run the step");
		if (thrown[0] instanceof Exception)
			throw (Exception) thrown[0];
		if (thrown[0] != null)
			throw (Error) thrown[0];
	}

	static void press(int gameAction) {
		iApp.game.keyPressed(iApp.game.getKeyCode(gameAction));
	}

	static void fire() {
		iApp.game.keyPressed(Canvas.KEY_NUM5);
	}

	static Image paint() {
		Image image = Image.createImage(iApp.screenWidth, iApp.screenHeight);
		iApp.game.paint(image.getGraphics());
		return image;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
