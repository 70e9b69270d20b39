/*
 * Exercises the menus through the running game and on Menu objects built alone. It covers opening
 * and backing out of the main menu, choosing spells and items, wrapping and scrolling the
 * selection, removing items, painting titles and cells, timed scrolling, and when the description
 * box shows. Each test starts with all menus closed, and the checks probe pixels of images painted
 * off screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {
	static final int BOX = 0x203070; // the description box's fill on MENU16.png
	GameCanvas game;

	@Before
	public void closeMenus() throws Exception {
		game = Emulator.game();
		// Closes the menus on the event thread, where keys and paints also run.
		Emulator.act(() -> game.closeMenus());
	}

	@Test
	public void fireOpensTheMainMenuAndTheSoftKeyGoesBack() throws Exception {
		Emulator.act(() -> {
			Emulator.fire();
			Menu main = Menu.current;
			assertEquals("魔法", main.items[0]);
			// Down selects the second item, 物品, and fire opens the item menu, type 3.
			Emulator.press(Canvas.DOWN);
			assertEquals(1, main.getSelectedIndex());
			Emulator.fire();
			assertEquals(3, Menu.current.type);
			// The item menu's description box appears at 8,295.
			assertEquals(BOX, Emulator.pixel(Emulator.paint(), 8, 295));
			// The first -7 leaves the submenu for the main menu, the second closes it.
			game.keyPressed(-7);
			assertSame(main, Menu.current);
			game.keyPressed(-7);
			assertNull(Menu.current);
			int x = game.hero.posX;
			Emulator.press(Canvas.LEFT);
			assertEquals("the map takes the keys again", x - 4, game.hero.posX);
		});
	}

	@Test
	public void aChosenSpellPlaysItsEffectOverTheHero() throws Exception {
		Emulator.act(() -> {
			Emulator.fire();
			// The second fire picks 魔法, opening the spell submenu.
			Emulator.fire();
			assertEquals(1, Menu.current.type);
			Emulator.press(Canvas.DOWN);
			Emulator.press(Canvas.DOWN);
			Emulator.fire();
			assertNull(Menu.current);
			// The third spell, index 2, plays effect 2.
			assertEquals(2, game.hero.effectIndex);
			Monster hero = game.hero;
			assertEquals("the effect sheet's third frame", 0xffff40, Emulator.pixel(Emulator.paint(), hero.posX + 21, hero.posY + 4));
		});
	}

	@Test
	public void aChosenItemIsUsedUpWithItsDescription() throws Exception {
		Emulator.act(() -> {
			// Dropping the kept item menu gives a fresh one with all three items.
			game.itemMenu = null;
			Emulator.fire();
			Emulator.press(Canvas.DOWN);
			Emulator.fire();
			// Down picks 灵药, the second item.
			Emulator.press(Canvas.DOWN);
			Emulator.fire();
			assertNull(Menu.current);
			assertEquals("灵药 has the second item effect", 5, game.hero.effectIndex);
			Menu items = game.itemMenu;
			// The used item is gone, and the texts after it move up with their names.
			assertEquals(2, items.itemCount);
			assertEquals("解毒草", items.items[1]);
			assertEquals("解除中毒", items.descriptions[1]);

			// Opening the items again returns the same menu, now with two rows.
			Emulator.fire();
			Emulator.press(Canvas.DOWN);
			Emulator.fire();
			assertSame(items, Menu.current);
			assertEquals(2, items.visibleRows);
		});
	}

	static Menu menu(int count, int visibleRows, int columns) {
		String[] items = new String[count];
		for (int i = 0; i < count; i++)
			items[i] = "项" + i;
		// Items 项0, 项1 and so on, placed at 20,20 with 64 and type 0 fixed.
		return new Menu(null, items, 20, 20, visibleRows, columns, 64, (byte) 0);
	}

	@Test
	public void upAndDownWrapAndScrollTheWindow() throws Exception {
		Emulator.act(() -> {
			Menu m = menu(5, 3, 1);
			// Five items in three rows: up from 0 wraps to 4 and shows rows 2 to 4, so topRow is 5
			// − 3 = 2.
			m.handleKey(Canvas.UP);
			assertEquals(4, m.selected);
			assertEquals("up from the top shows the last page", 2, m.topRow);
			m.handleKey(Canvas.DOWN);
			assertEquals(0, m.selected);
			assertEquals(0, m.topRow);
			m.handleKey(Canvas.DOWN);
			m.handleKey(Canvas.DOWN);
			assertEquals(2, m.selected);
			assertEquals("the window follows past half the rows", 1, m.topRow);

			// Five items in two columns make rows 0–1, 2–3 and 4, with two rows in view.
			m = menu(5, 2, 2);
			m.handleKey(Canvas.DOWN);
			m.handleKey(Canvas.DOWN);
			assertEquals(4, m.getSelectedIndex());
			m.handleKey(Canvas.UP);
			m.handleKey(Canvas.RIGHT);
			m.handleKey(Canvas.DOWN);
			assertEquals("down onto a partial last row takes its last item", 4, m.getSelectedIndex());
			m = menu(3, 3, 2);
			m.handleKey(Canvas.UP);
			assertEquals("up from the top takes the last row", 2, m.selected);
			assertEquals(0, m.topRow);
			// Twelve items in two columns are six rows; five downs reach index 10 and three ups
			// return to index 4 in row 2, so the window starts at row 1.
			m = menu(12, 3, 2);
			for (int i = 0; i < 8; i++)
				m.handleKey(i < 5 ? Canvas.DOWN : Canvas.UP);
			assertEquals(4, m.selected);
			assertEquals("the window scrolls up by rows to keep row 2 in sight", 1, m.topRow);
		});
	}

	@Test
	public void leftAndRightWrap() throws Exception {
		Emulator.act(() -> {
			// Six items in two columns with two rows in view: left from 0 wraps to 5 in row 2, so
			// topRow becomes 1.
			Menu m = menu(6, 2, 2);
			m.handleKey(Canvas.LEFT);
			assertEquals(5, m.selected);
			assertEquals(1, m.topRow);
			m.handleKey(Canvas.LEFT);
			assertEquals(4, m.selected);
			m = menu(6, 2, 2);
			for (int i = 0; i < 3; i++)
				m.handleKey(Canvas.RIGHT);
			assertEquals(3, m.selected);
			// After three rights the selection sits on 3, the last of the four visible cells.
			m.handleKey(Canvas.RIGHT);
			assertEquals("right past the last visible cell", 0, m.selected);
			m = menu(3, 3, 2);
			m.handleKey(Canvas.LEFT);
			assertEquals(2, m.selected);
			assertEquals("fewer rows than the window", 0, m.topRow);
			m.handleKey(Canvas.RIGHT);
			assertEquals("right past the last item", 0, m.selected);
		});
	}

	@Test
	public void removingTheLastItemOfAScrolledListSelectsTheNewLast() throws Exception {
		Emulator.act(() -> {
			// Up selects the last item, 4, with rows 2 to 4 in view; removing it selects the new
			// last, 3, and moves the window back to topRow 1.
			Menu m = menu(5, 3, 1);
			m.handleKey(Canvas.UP);
			m.removeItem(4);
			assertEquals(4, m.itemCount);
			assertEquals(1, m.topRow);
			assertEquals(3, m.getSelectedIndex());
		});
	}

	@Test
	public void paintShowsTheTitleOnceAndOnlyTheItemsThatAreThere() throws Exception {
		Emulator.act(() -> {
			Menu m = new Menu("标题", new String[] { "项0", "项1", "项2" }, 20, 20, 2, 2, 64, (byte) 0);
			m.highlight = 1;
			// 84 is 20 plus 64, the left of the second column, where the title colour must not
			// appear.
			int[] title = pixels(paint(m), 84, 20);
			for (int i = 0; i < title.length; i++)
				assertNotEquals("no title over the second column", 0xffff00, title[i] & 0xffffff);
			// A title with null items must paint without throwing.
			paint(new Menu("标题", null, 20, 20, 2, 1, 64, (byte) 0));
			m = menu(4, 2, 2);
			m.removeItem(3);
			// Removing item 3 must leave its cell as blank as a menu that never had it.
			assertArrayEquals("the removed last cell is blank as with three items", pixels(paint(menu(3, 2, 2)), 84, 43),
					pixels(paint(m), 84, 43));
		});
	}

	static Image paint(Menu m) {
		Image image = Image.createImage(iApp.screenWidth, iApp.screenHeight);
		m.paint(image.getGraphics());
		return image;
	}

	static int[] pixels(Image image, int x, int y) {
		// A 40 by 20 block of pixels, 40 to a row.
		int[] rgb = new int[40 * 20];
		image.getRGB(rgb, 0, 40, x, y, 40, 20);
		return rgb;
	}

	@Test
	public void scrollAdvancesARowAfterCellHeightAndStopsAtTheLastPage() throws Exception {
		Emulator.act(() -> {
			Menu m = menu(5, 3, 1);
			m.scrolling = true;
			// Eleven calls leave the window, the twelfth moves it one row, and it stops at row 2,
			// 5 − 3, the last page.
			for (int i = 0; i < 11; i++)
				m.scroll();
			assertEquals(0, m.topRow);
			m.scroll();
			assertEquals(1, m.topRow);
			for (int i = 0; i < 100; i++)
				m.scroll();
			assertEquals(2, m.topRow);
		});
	}

	@Test
	public void theDescriptionBoxNeedsACurrentEnabledMenuWithDescriptions() throws Exception {
		Emulator.act(() -> {
			Menu m = menu(3, 3, 1);
			// White at 8,295 means no box: a menu without descriptions shows none.
			assertEquals(0xffffff, box(m));
			m.descriptions = new String[] { "一", "二", "三" };
			assertEquals(BOX, box(m));
			m.enabled = false;
			assertEquals(0xffffff, box(m));
			m.enabled = true;
			// Building another menu makes m no longer current, so its box goes.
			menu(1, 1, 1);
			assertEquals(0xffffff, box(m));
		});
	}

	static int box(Menu m) {
		return Emulator.pixel(paint(m), 8, 295);
	}
}
