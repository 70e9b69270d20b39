/*
 * Runs the game screen: the no-argument constructor loads the string tables, the hero with its
 * effect frames and the map monster. launch starts the music and a loop thread that repaints every
 * PERIOD milliseconds until iApp.instance is cleared. Keys drive the two states held in gameState.
 * On the map the arrows walk the hero and fire opens the main menu, while stepping onto the
 * monster switches to battle with an attack-or-run menu. Menu choices come back through
 * menuAction, which dispatches on the menu's type byte.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The game screen. It loads the string tables, the hero and the map monster, runs the game loop,
 * paints the map or the battle and the open menus, walks the hero with the arrow keys and answers
 * menu choices. Its static members serve Menu, Monster and iApp.
 */
public class GameCanvas extends Canvas implements Runnable, MenuListener {

	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int titleColor = 0xffff00;
	/**
	 * Null when the MIDI resource could not be played, so music is optional.
	 */
	public static Player sound;
	public static StringTable defaultTable;
	public static StringTable overrideTable;
	public static int frameDelta = 1; // 经过的帧数
	public static int gameState = 11; // 11 = 地图, 20 = 战斗
	static final int PERIOD = 50; // 每帧毫秒
	/**
	 * Spells take effect indices 0 to 3 and items follow at 4 to 6; each name array pairs index by
	 * index with its texts array.
	 */
	static final String[] SPELLS = { "火球", "冰箭", "雷击", "治疗" };
	static final String[] SPELL_TEXTS = { "火焰灼烧敌人", "寒冰刺穿敌人", "天雷轰击敌人", "恢复少量生命" };
	static final String[] ITEMS = { "药草", "灵药", "解毒草" };
	static final String[] ITEM_TEXTS = { "恢复少量生命", "恢复全部生命", "解除中毒" };

	iApp app;
	Monster hero;
	Monster monster; // 地图上的怪物, 战斗中的敌人
	Monster fighter; // 战斗中的英雄
	Menu rootMenu; // 主菜单
	Menu subMenu; // 子菜单
	Menu itemMenu; // 物品菜单, 保留用剩的物品

	/**
	 * Keeps only the app; the hero, monster and tables are built by the no-argument constructor.
	 */
	public GameCanvas(iApp app) {
		this.app = app;
	}

	public GameCanvas() {
		setFullScreenMode(true);
		defaultTable = new StringTable("/default.txt");
		overrideTable = new StringTable("/override.txt");
		hero = new Monster("hero", 0);
		hero.effects = loadFrames(defaultTable, "/effect.png", 0, 32, 32);
		// The step counters start where the hero stands, so move keeps it on the screen.
		hero.posX = hero.stepX = (iApp.screenWidth - hero.width) / 2;
		hero.posY = hero.stepY = (iApp.screenHeight - hero.height) / 2;
		monster = new Monster("slime", 0);
		monster.posX = 180;
		monster.posY = 60;
		// The battle fighter is a Monster of its own, built from the hero record apart from the
		// map hero.
		fighter = new Monster("hero", 1);
	}

	public void launch() throws MIDletStateChangeException {
		app.init();
		try {
			// A loop count of -1 repeats the MIDI without end; any failure here leaves sound null
			// instead of stopping the launch.
			sound = Manager.createPlayer(getClass().getResourceAsStream("/music.mid"), "audio/midi");
			sound.setLoopCount(-1);
			sound.start();
		} catch (Exception ex) {
			sound = null;
		}
		app.showGame();
		// The loop thread runs the game held in iApp.game.
		new Thread(iApp.game).start();
	}

	public void run() {
		long last = System.currentTimeMillis();
		while (!isStopped()) {
			long now = System.currentTimeMillis();
			// Counts whole periods since the last frame, never below 1: 120 ms gives 2, while 30
			// ms gives 0 and is raised to 1.
			frameDelta = Math.max(1, (int) ((now - last) / PERIOD));
			last = now;
			repaint();
			// serviceRepaints waits until paint has run, so each frame is painted before the
			// sleep.
			serviceRepaints();
			try {
				Thread.sleep(PERIOD);
			} catch (InterruptedException ex) {
			}
		}
	}

	protected void paint(Graphics g) {
		// Green fills the map and dark blue the battle; the tests probe 0x202048 as the bare
		// battle background.
		g.setColor(gameState == 11 ? 0x306830 : 0x202048);
		g.fillRect(0, 0, iApp.screenWidth, iApp.screenHeight);
		g.setColor(0x183418); // 影子
		if (gameState == 11) {
			monster.drawWithShadow(g, 0, 0);
			hero.drawWithShadow(g, 0, 0);
		} else {
			monster.draw(g);
			fighter.draw(g);
		}
		if (rootMenu != null)
			rootMenu.paint(g);
		if (subMenu != null)
			subMenu.paint(g);
	}

	protected void keyPressed(int key) {
		// While any menu is current every key goes to the menus and returns before the map code;
		// in battle with no submenu, -7 reaches the battle menu's handleKey rather than closing
		// it.
		if (Menu.current != null) {
			// The right soft key goes back from a submenu to its parent, and from the main menu
			// to the map.
			if (key == -7 && subMenu != null) {
				subMenu = null;
				rootMenu.makeCurrent();
			} else if (key == -7 && gameState == 11)
				closeMenus();
			else
				Menu.current.handleKey(key);
			return;
		}
		if (isFireKey(key)) {
			// Fire opens the main menu as type 0 at y 40.
			openRootMenu("菜单", new String[] { "魔法", "物品", "退出" }, 40, (byte) 0);
			return;
		}
		// Directions run clockwise from 1 for up to 4 for left; any other action is ignored.
		int direction;
		switch (getGameAction(key)) {
		case UP:
			direction = 1;
			break;
		case RIGHT:
			direction = 2;
			break;
		case DOWN:
			direction = 3;
			break;
		case LEFT:
			direction = 4;
			break;
		default:
			return;
		}
		// A battle starts only on the step that enters the monster, so standing on it after
		// running away starts none until the hero steps off and back on.
		boolean wasOnMonster = onMonster();
		hero.setFacing(direction);
		// The bounds keep the hero's whole image on screen, from 0 to the screen size less its own
		// size.
		hero.move(direction, 0, 0, iApp.screenWidth - hero.width, iApp.screenHeight - hero.height);
		if (!wasOnMonster && onMonster()) {
			// The monster turns to face the hero: walking east, facing 2, turns it to 4.
			monster.reverseFacing(hero.facing);
			gameState = 20;
			openRootMenu(null, new String[] { "攻击", "逃跑" }, 250, (byte) 5);
		}
	}

	boolean onMonster() {
		// Tests the hero's centre point, so an overlap at the edges alone does not count.
		return monster.hitTest(hero.posX + hero.width / 2, hero.posY + hero.height / 2);
	}

	void openRootMenu(String title, String[] items, int y, byte type) {
		// One column with a visible row per item, so every item shows; x starts at 0 and centerX
		// then moves it.
		rootMenu = new Menu(title, items, 0, y, items.length, 1, 64, type);
		rootMenu.centerX();
		rootMenu.setListener(this);
	}

	public void menuAction(Menu menu, int type, int id) {
		// Dispatches on the menu's own type byte; the type argument is not read.
		switch (menu.type) {
		case 0: // 主菜单
			if (id == 0) {
				// Three rows show at a time for the four spells.
				subMenu = new Menu(null, SPELLS, 110, 90, 3, 1, 64, (byte) 1);
				subMenu.descriptions = SPELL_TEXTS;
			} else if (id == 1) {
				// Built once from copies so removeItem never alters the static arrays, and used
				// items stay gone when the menu opens again.
				if (itemMenu == null) {
					itemMenu = new Menu(null, copy(ITEMS), 110, 110, 3, 1, 64, (byte) 3);
					itemMenu.descriptions = copy(ITEM_TEXTS);
				}
				itemMenu.reset();
				itemMenu.makeCurrent();
				subMenu = itemMenu;
			} else
				iApp.quit();
			break;
		case 1: // 魔法
			hero.playEffect(id);
			closeMenus();
			break;
		case 3: // 物品: the items' effects follow the spells' on the effect sheet
			// Items are matched by text because after removals the chosen index no longer lines up
			// with ITEMS: 灵药 is ITEMS[1], giving effect 4 + 1 = 5.
			for (int i = 0; i < ITEMS.length; i++)
				if (ITEMS[i].equals(menu.items[id]))
					hero.playEffect(SPELLS.length + i);
			menu.removeItem(id);
			closeMenus();
			break;
		case 5: // 战斗
			if (id == 0) {
				// Attack leaves the battle menu open for another choice; the enemy shake of 5 is
				// what BattleTest traces.
				fighter.loadImages(0, 10);
				monster.setShake(5);
			} else {
				// Running away returns to the map with the monster left where it was.
				gameState = 11;
				closeMenus();
			}
			break;
		}
	}

	void closeMenus() {
		rootMenu = null;
		subMenu = null;
		// Clearing Menu.current is what hands the keys back to the map in keyPressed.
		Menu.current = null;
	}

	static String[] copy(String[] texts) {
		// Only the array is new; the strings are shared.
		String[] copy = new String[texts.length];
		System.arraycopy(texts, 0, copy, 0, texts.length);
		return copy;
	}

	public static boolean isStopped() {
		return iApp.instance == null;
	}

	public static int textWidth(String text) {
		return font.stringWidth(text);
	}

	public static int maxTextWidth(String[] texts) {
		int max = 0;
		for (int i = 0; i < texts.length; i++)
			max = Math.max(max, textWidth(texts[i]));
		return max;
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public static boolean isFireKey(int key) {
		// Accepts the FIRE constant, -5 and the 5 key.
		return key == FIRE || key == -5 || key == KEY_NUM5;
	}

	public static int parseInt(String value) {
		// Spaces around the number are trimmed; other text throws NumberFormatException.
		return Integer.parseInt(value.trim());
	}

	/** The n-th field, counted from 1, of text whose fields each end with sep. */
	public static String splitField(String text, int n, String sep) {
		// Each pass skips one field and its separator: for "a,b,c," with n 2, start moves to 2 and
		// the result is "b". A field without its closing sep makes the second indexOf return -1
		// and substring throw.
		int start = 0;
		for (int i = 1; i < n; i++)
			start = text.indexOf(sep, start) + sep.length();
		return text.substring(start, text.indexOf(sep, start));
	}

	/** The image at path cut into w×h frames, row by row, from frame first on. */
	public static Image[] loadFrames(StringTable table, String path, int first, int w, int h) {
		try {
			Image sheet = Image.createImage(path);
			// Whole frames only: a 100×64 sheet of 32×32 frames gives 3 columns and 2 rows, so six
			// frames with first 0.
			int columns = sheet.getWidth() / w;
			Image[] frames = new Image[columns * (sheet.getHeight() / h) - first];
			// Frame i is cut from cell first + i, counted left to right, then top to bottom.
			for (int i = 0; i < frames.length; i++)
				frames[i] = Image.createImage(sheet, (first + i) % columns * w, (first + i) / columns * h, w, h,
						Sprite.TRANS_NONE);
			return frames;
		} catch (IOException ex) {
			// A missing image gives one null frame, which drawImage skips.
			return new Image[1];
		}
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		if (image != null)
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
