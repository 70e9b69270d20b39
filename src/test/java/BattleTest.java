/*
 * Drives the running game on the emulator's event thread to check the battle: walking into the map
 * monster, the attack and run choices, the fighter's action image and its timing, and the enemy's
 * decaying shake. Monster's hit test and facing rules are checked directly on Monster objects.
 * Each test starts from the map with no menu open, since the game object is shared across tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class BattleTest {
	/**
	 * Colours the test art shows at probed pixels: the fighter's stay and action images and the
	 * slime.
	 */
	static final int STAY = 0x4080ff, ACTION = 0xff6060, SLIME = 0x20c040;
	GameCanvas game;
	Monster monster;

	@Before
	public void backOnTheMap() throws Exception {
		// The game is shared, so a test left in battle or with a menu open is reset first.
		game = Emulator.game();
		monster = game.monster;
		Emulator.act(() -> {
			GameCanvas.gameState = 11;
			game.closeMenus();
		});
	}

	/** Walks the hero east into the map monster from just west of it. */
	void encounter() {
		// The hero starts 20 px west of the monster and 2 px down, then is pressed east until the
		// battle begins or ten steps pass.
		game.hero.posX = game.hero.stepX = monster.posX - 20;
		game.hero.posY = game.hero.stepY = monster.posY + 2;
		for (int i = 0; i < 10 && GameCanvas.gameState == 11; i++)
			Emulator.press(Canvas.RIGHT);
	}

	@Test
	public void walkingIntoTheMonsterStartsABattleToAttackOrRunFrom() throws Exception {
		Emulator.act(() -> {
			GameCanvas.frameDelta = 1;
			Image first = Emulator.paint(), second = Emulator.paint();
			// With frameDelta 1, two paints differ by one frame, which moves the monster's pixel.
			assertNotEquals("the map monster bobs", Emulator.pixel(first, monster.posX + 10, monster.posY + 5),
					Emulator.pixel(second, monster.posX + 10, monster.posY + 5));
			encounter();
			assertEquals(20, GameCanvas.gameState);
			assertEquals("the monster faces the hero", 4, monster.facing);
			assertEquals("攻击", Menu.current.items[0]);
			Image battle = Emulator.paint();
			assertEquals(STAY, Emulator.pixel(battle, 180, 140));
			assertEquals(SLIME, Emulator.pixel(battle, 60, 145));

			// Fire picks the first battle choice, attack.
			Emulator.fire();
			assertEquals(ACTION, Emulator.pixel(Emulator.paint(), 150, 140));
			assertTrue(monster.shake > 0);

			// Down then fire picks run, which ends the battle and closes the menu.
			Emulator.press(Canvas.DOWN);
			Emulator.fire();
			assertEquals(11, GameCanvas.gameState);
			assertNull(Menu.current);
		});
	}

	@Test
	public void theActionImageGivesWayToTheStayImageAfterItsDuration() throws Exception {
		Emulator.act(() -> {
			encounter();
			Emulator.fire();
			Monster fighter = game.fighter;
			Image image;
			do {
				image = Emulator.paint();
				// The action image covers 150,140 while the timer runs; after that the point shows
				// bare background.
				assertEquals(fighter.timer < fighter.duration ? ACTION : 0x202048, Emulator.pixel(image, 150, 140));
			} while (fighter.timer < fighter.duration);
			assertEquals(STAY, Emulator.pixel(image, 180, 140));
		});
	}

	@Test
	public void theEnemyShakesLeftAndRightWithDecayingOffsets() throws Exception {
		Emulator.act(() -> {
			encounter();
			// Clearing the shake lets the attack start a fresh one.
			monster.shake = 0;
			Emulator.fire();
			int[] offsets = { -5, 4, -3, 2, -1, 0, 0 };
			for (int i = 0; i < offsets.length; i++) {
				Image image = Emulator.paint();
				int left = 0;
				// Finds the slime's left edge on row 145; at rest it lies at 52, so each paint's
				// offset is the edge minus 52.
				while (Emulator.pixel(image, left, 145) != SLIME)
					left++;
				assertEquals(52 + offsets[i], left);
			}
			monster.setShake(5);
			monster.setShake(3);
			assertEquals("a new shake waits for the last to end", 5, monster.shake);
		});
	}

	@Test
	public void hitTestCountsTheEdgesAndNeverHitsWhenDisabled() throws Exception {
		// The shape's right and bottom edges count as hits, so the box is inclusive at both ends.
		int left = monster.posX + monster.offsetX, top = monster.posY + monster.offsetY;
		int right = left + monster.shapeWidth, bottom = top + monster.shapeHeight;
		assertTrue(monster.hitTest(left, top));
		assertTrue(monster.hitTest(right, bottom));
		assertFalse(monster.hitTest(left - 1, top));
		assertFalse(monster.hitTest(right, bottom + 1));
		monster.enabled = false;
		assertFalse(monster.hitTest(left + 5, top + 5));
		// Restored because the monster is shared with the other tests.
		monster.enabled = true;
	}

	@Test
	public void facingTurnsOnlyWithinTheFourDirections() throws Exception {
		Monster m = new Monster("slime", 0);
		int[] reversed = { 3, 4, 1, 2 };
		for (int d = 1; d <= 4; d++) {
			m.reverseFacing(d);
			assertEquals(reversed[d - 1], m.facing);
		}
		// Values outside 1 to 4 leave facing at 2, which reverseFacing(4) set last.
		m.reverseFacing(0);
		m.setFacing(5);
		m.setFacing(-1);
		assertEquals(2, m.facing);
	}
}
