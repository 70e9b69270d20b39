/*
 * Chooses 退出 from the main menu and checks that the music player is closed and cleared and the
 * game reports stopped. It then checks that frameDelta, which the loop never sets below 1, stays 0
 * once the loop has had time to run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class QuitTest {
	@Test
	public void quitReleasesThePlayerAndEndsTheLoop() throws Exception {
		Emulator.game();
		Player music = GameCanvas.sound;
		Emulator.act(() -> {
			Emulator.fire();
			Emulator.press(Canvas.DOWN);
			Emulator.press(Canvas.DOWN);
			Emulator.fire();
		});
		assertNull(GameCanvas.sound);
		assertEquals(Player.CLOSED, music.getState());
		assertTrue(GameCanvas.isStopped());
		Thread.sleep(300);
		GameCanvas.frameDelta = 0;
		Thread.sleep(300);
		assertEquals("the loop no longer runs", 0, GameCanvas.frameDelta);
	}
}
