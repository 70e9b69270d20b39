/*
 * Checks the map side of the running game. Launch shows the canvas, starts the music and the loop,
 * and survives an alert and a second startApp. Arrow keys turn, move and animate the hero and stop
 * at the screen edges. Monster reads its record from the override table before the default and
 * cuts its frames from the sheet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest {
	static GameCanvas game;

	@BeforeClass
	public static void start() throws Exception {
		game = Emulator.game();
	}

	@Test
	public void launchShowsTheGameRunsTheLoopAndPlaysMusic() throws Exception {
		assertSame(game, iApp.display.getCurrent());
		assertEquals(Player.STARTED, GameCanvas.sound.getState());
		// Read off the event thread: hero.tick should grow while the loop paints during the half
		// second slept.
		int ticks = game.hero.tick;
		Thread.sleep(500);
		assertTrue("the loop paints the map", game.hero.tick > ticks);

		iApp.showAlert("提示", "测试", null, AlertType.INFO);
		Thread.sleep(300);
		assertTrue(iApp.display.getCurrent() instanceof Alert);
		// startApp again returns to the game without a second launch, so launchCount stays 1.
		iApp.instance.startApp();
		Thread.sleep(300);
		assertSame(game, iApp.display.getCurrent());
		assertEquals(1, iApp.launchCount);
	}

	@Test
	public void arrowKeysTurnStepAndAnimateTheHeroUpToTheEdge() throws Exception {
		Emulator.act(() -> {
			Monster hero = game.hero;
			// Timer and frame are cleared so the expected frames below count from 0.
			hero.timer = 0;
			hero.frameIndex = 0;
			int x = hero.posX, y = hero.posY;
			Emulator.press(Canvas.RIGHT);
			assertEquals(2, hero.facing);
			assertEquals(x + 4, hero.posX);
			// Each step moves 4 px and, with an even timer, advances the frame.
			assertEquals(1, hero.frameIndex);
			Emulator.press(Canvas.RIGHT);
			Emulator.press(Canvas.RIGHT);
			assertEquals("three frames a direction cycle back to 0", 0, hero.frameIndex);
			hero.timer = 1;
			Emulator.press(Canvas.DOWN);
			assertEquals(3, hero.facing);
			assertEquals(y + 4, hero.posY);
			assertEquals("frames advance on even timer values only", 0, hero.frameIndex);

			hero.timer = 0;
			// With two frames the test expects the sequence 1, 0, 2, 0, 1 across five steps.
			hero.frameCount = 2;
			int[] sequence = { 1, 0, 2, 0, 1 };
			for (int i = 0; i < sequence.length; i++) {
				Emulator.press(Canvas.UP);
				assertEquals(sequence[i], hero.frameIndex);
			}
			hero.frameCount = 3;
			hero.frameIndex = 0;
			assertEquals("the painted frame faces north", 0x3060ff, Emulator.pixel(Emulator.paint(), hero.posX + 12, hero.posY + 20));

			// A hundred steps carry the hero past any edge; move stops it at 0 and at the screen
			// height less its own.
			for (int i = 0; i < 100; i++)
				Emulator.press(Canvas.LEFT);
			assertEquals(0, hero.posX);
			for (int i = 0; i < 100; i++)
				Emulator.press(Canvas.DOWN);
			assertEquals(iApp.screenHeight - hero.height, hero.posY);
			assertEquals(3, hero.facing);
		});
	}

	@Test
	public void recordsComeFromTheOverrideTableBeforeTheDefault() throws Exception {
		Monster slime = new Monster("slime", 0);
		Monster hero = new Monster("hero", 0);
		assertEquals("史莱姆王", slime.name);
		assertEquals(20, slime.hitPoints);
		assertEquals("勇者", hero.name);
		// A blank value and a missing key both fall back to the default 10.
		assertEquals("blank value", 10, hero.defense);
		assertEquals("missing key", 10, hero.moveRange);
		assertFalse(hero.transparent);
		assertTrue(hero.isAnimated);
		assertTrue(slime.transparent);
		assertEquals(2, hero.offsetX);
		assertEquals(26, hero.offsetY);
		assertEquals(20, hero.shapeWidth);
		assertEquals(8, hero.shapeHeight);
		// HE must not match E, so 5 is found on the second line.
		assertEquals("a key is not read inside another", 5, Monster.getIntValue("HE=24\r\nE=5\r\n", "E", 10));
		assertEquals("the last value needs no line end", "30", Monster.findValue("HP=30", "HP"));
		assertEquals("", Monster.findValue("NM=", "NM"));

		assertEquals(12, hero.frames.length);
		// With three frames a direction, frame 3 opens the second row, the row facing east.
		Image east = hero.frames[3];
		assertEquals(24, east.getWidth());
		assertEquals(32, east.getHeight());
		assertEquals("row 2 of the sheet faces east", 0xff8020, Emulator.pixel(east, 6, 20));
	}
}
