/*
 * A sprite with stats, size, a shadow rectangle and image paths, all read from a key=value text
 * block found by name in a StringTable; the override table is used when it contains the name,
 * otherwise the default one. The constructor reads every value through findValue and its int,
 * string and boolean wrappers, loads the frames, then drops the text. draw paints the battle view
 * at the static baseX, centerX and centerY anchors. drawWithShadow paints at posX and posY using
 * facing and frameIndex. move checks its bounds, then step advances the frame and position. timer
 * is shared by frame parity, action-image duration and the effect window, and shake jitters x.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Monster {

	// 怪物文件中包含的属性
	String name; // 名称
	int level; // 级别
	int experience; // 经验
	int moveRange; // 移动范围
	int hitPoints; // 生命值
	int expReward; // 怪物的经验奖励
	int magicPoints; // 灵力
	int maxExpValue;
	int attackKind; // 攻击的类型
	int defense;
	int index;
	int power;
	boolean transparent; // 透明色
	String fileName; // 图片文件名称
	boolean active; // 对象是否活动的
	boolean enabled; // 对象是否有效
	int mode; // 绘制模式

	int width; // 图像的宽度
	int height; // 图像的高度
	int extraRange;
	int frameCount; // 有多少帧
	int stepSize; // 步进
	public boolean isAnimated; // 是否是动画
	int tick; // 测量
	String imagePath; // image path prefix
	String specialFile; // SF 图片文件

	String labelOffset;
	// positions/coordinates
	int stepY; // 移动的 Y
	int stepX; // 移动的 X
	int posX; // 屏幕显示的 X 位置
	int posY; // 屏幕显示的 Y 位置
	int frameIndex; // 第几帧
	byte facing; // 1=north, 2=east, 3=south, 4=west
	Image[] frames;

	int offsetX;
	int offsetY;
	int shapeWidth;
	int shapeHeight;
	/**
	 * Built up from frameDelta; its parity picks frames, and it is compared with duration and with
	 * 20 for effects.
	 */
	long timer;

	int lastX, lastY; // last drawing offsets
	/**
	 * Each draw flips odd values negative, then shrinks the magnitude by one. Starting from 3 the
	 * draws use -3, 2, -1, and it then ends at 0.
	 */
	int shake;
	/**
	 * Static anchors shared by every monster.
	 */
	public static int baseX = 55;
	public static int centerX = 170;
	public static int centerY = 123;

	Image currentImage;
	int animOffsetX; // 图片x坐标偏移
	int animOffsetY; // 图片y坐标偏移
	int drawFrame; // 第几帧

	int effectIndex;
	Image[] effects;
	boolean effectActive;

	boolean visible; // 可见
	int duration;
	Image actImage0;
	Image actImage1;
	Image actImage2;
	Image stayImage;
	Image spareImage;

	private String data;  //解析的字符串的值块

	public Monster(String name, int mode) {
		StringTable table;
		if (GameCanvas.overrideTable == null) {
			table = GameCanvas.defaultTable;
		} else {
			// The override table is used only when it holds this name.
			table = GameCanvas.overrideTable.indexOf(name) >= 0 ? GameCanvas.overrideTable : GameCanvas.defaultTable;
		}
		data = table.get(table.indexOf(name));
		this.mode = mode;

		// 读取属性值和图片
		power = getIntValue(this.data, "PY", 0);
		this.name = getStringValue(this.data, "NM", "X");			//名字
		level = getIntValue(this.data, "LV", 1);		//级别
		experience = getIntValue(this.data, "E", 10);			//经验
		moveRange = getIntValue(this.data, "MO", 10);			//移动范围
		hitPoints = getIntValue(this.data, "HP", 10);			//生命值
		expReward = getIntValue(this.data, "XP", 10);			//经验值
		magicPoints = getIntValue(this.data, "MP", 10);			//魔法值
		maxExpValue = getIntValue(this.data, "XM", 10);		//最大经验值
		attackKind = getIntValue(this.data, "AK", 10); 		//攻击类型
		defense = getIntValue(this.data, "DF", 10);				//防御
		width = getIntValue(this.data, "WI", 24);  		//宽度
		height = getIntValue(this.data, "HE", 24);  	//高度
		extraRange = getIntValue(this.data, "XR", 1);		//增加范围
		frameCount = getIntValue(this.data, "RF", 1);		//每个方向的帧数
		stepSize = getIntValue(this.data, "SZ", 4); 			//移动尺寸
		isAnimated = getBoolValue(this.data, "IA", false);		//是否动画
		
		// Fields 1 to 4 of this comma list become offsetX, offsetY, shapeWidth and shapeHeight;
		// the comma added after the last field ends it like the others.
		String frameRect = getStringValue(this.data, "FR", "0,0,0,0") + ",";		//图片渲染的矩形范围
		imagePath = getStringValue(this.data, "IM", "");			//图片地址
		fileName = getStringValue(this.data, "FI", "");			//图片文件名称
		specialFile = getStringValue(this.data, "SF", "");		//图片
		transparent = getBoolValue(this.data, "TP", true);			//是否透明
		offsetX = GameCanvas.parseInt(GameCanvas.splitField(frameRect, 1, ","));
		offsetY = GameCanvas.parseInt(GameCanvas.splitField(frameRect, 2, ","));
		shapeWidth = GameCanvas.parseInt(GameCanvas.splitField(frameRect, 3, ","));
		shapeHeight = GameCanvas.parseInt(GameCanvas.splitField(frameRect, 4, ","));

		frames = GameCanvas.loadFrames(table, imagePath, 0, width, height);

		// The text is released once every value has been read.
		this.data = null;
		System.gc();
		reset();

	}

	public void reset() {
	
	if (GameCanvas.isStopped())
		return;
		stepX = 0;
		stepY = 0;
		posY = 0;
		posX = 0;
		facing = 1;	//初始化方向
		enabled = true; // 对象有效
		active = true;	// 活动的对象
	}

	// ==================================================================================
	// draw
	// ==================================================================================
	/**
	 * 根据绘画类型画
	 * @param m 图形
	 * @param xOffset x坐标
	 * @param yOffset y坐标
	 */
	public void draw(Graphics m, int xOffset, int yOffset) {
		if (timer > 10000)
			timer = 0;
		timer += GameCanvas.frameDelta;	//记录时间

		m.setColor(0);	//设置为黑色
		
		if (shake % 2 == 1)	//抖动
			shake = -shake;
		// Mode 1 draws a shadow ellipse at centerX and shows actImage2 while timer < duration and
		// the action is visible. Otherwise it shows the stay image, loaded on first use, and
		// resets the clip.
		if (mode == 1)
		{
			m.fillArc(centerX + xOffset + shake + offsetX - 2, centerY + yOffset + offsetY, shapeWidth, shapeHeight - 2, 0, 360);
			if (timer < duration && visible)
				GameCanvas.drawImage(m, actImage2, centerX + xOffset + shake - width, centerY + yOffset);
			else {			
				if (stayImage == null)
					try {
						stayImage = Image.createImage("/fight/stay.f");
					} catch (IOException ex) {
					}
				GameCanvas.drawImage(m, stayImage, centerX + shake, centerY + yOffset);
				m.setClip(0, 0, iApp.screenWidth, iApp.screenHeight);
			}
		} 
		else 
		{
			m.fillArc(baseX + 7 - shapeWidth / 2 + xOffset + shake,	//baseX +7
					centerY + 30 - shapeHeight / 2 + yOffset,			//y +30
					shapeWidth, shapeHeight - 2, 0, 360);
			// Uses the fourth direction block of frames, frameCount * 3 + frameIndex, clamped to
			// the last frame; frameCount 2 and frameIndex 1 give 7.
			int tmpFrame = frameCount * 3 + frameIndex;
			if (tmpFrame >= frames.length)
				tmpFrame = frames.length - 1;
			GameCanvas.drawImage(m, frames[tmpFrame],
					baseX + 7 - shapeWidth / 2 - offsetX + xOffset + shake,
					centerY + 28 - shapeHeight / 2 - offsetY + yOffset + getBobOffset(0, xOffset));
		}
		if (Math.abs(shake) > 0) {
			shake = Math.abs(shake);
			shake--;
		}
	}

	/**
	 * draw uses only side 0. Left of the screen middle the result is -xOffset / 5, so 10 gives -2.
	 * Right of it, with baseX 55, xOffset 80 and width 240: -16 + (240 - 55 - 80) / 4 = 10.
	 */
	private int getBobOffset(int side, int xOffset) {
		if (GameCanvas.isStopped())
			return 0;
		if (side == 1) // right
		{
			if (centerX + xOffset > iApp.screenWidth / 2)
				return xOffset / 4;
			else {
				return xOffset / 4 + (iApp.screenWidth - centerX + xOffset) / 4;
			}
		} else {
			if (baseX + xOffset > iApp.screenWidth / 2)
				return -xOffset / 5 + (iApp.screenWidth - baseX - xOffset) / 4;
			else
				return -xOffset / 5;
		}
	}

	/**
	 * A shake already running is not restarted.
	 */
	public void setShake(int i) {
		if (shake <= 0)
			shake = i;
	}

	public void draw(Graphics m) {
		draw(m, 0, 0);
	}

	public void resetTick() {
		if (GameCanvas.isStopped())
			return;
		tick = 0;
	}

	// ==================================================================================
	// drawWithShadow
	// ==================================================================================
	public void drawWithShadow(Graphics m, int xOffset, int yOffset) {
		tick++;
		if (timer > 99999999)
			timer = 0;
		// timer advances only while lastX and lastY, the previous call's offsets, differ from posX
		// and posY.
		if ((lastX != posX) || (lastY != posY))
			timer += GameCanvas.frameDelta;

		m.fillArc(posX + xOffset + offsetX, posY + yOffset + offsetY
				+ 2, shapeWidth, shapeHeight - 2, 0, 360);

		if (currentImage == null) {
			// Frame index from the facing block: (facing - 1) * frameCount + frameIndex, so facing
			// 3, two frames and index 1 give 5, clamped to the last frame. While currentImage is
			// set, the previous drawFrame is kept.
			drawFrame = (frameCount * (facing - 1)) + frameIndex;
			if (drawFrame >= frames.length)
				drawFrame = frames.length - 1;
		}

		int bob = 0;
		// The one-pixel bob alternates with timer parity, only under these four conditions.
		if (active && (extraRange == 4) && (frameCount == 1)
				&& (GameCanvas.gameState == 11))
			bob = (int) timer % 2;

		GameCanvas.drawImage(m, currentImage, posX + xOffset + animOffsetX,
				posY + yOffset - bob + animOffsetY);
		// After the duration, or once hidden, the action images are dropped and the plain frame is
		// drawn.
		if ((timer >= duration) || !visible) {
			clearImages();
			GameCanvas.drawImage(m, frames[drawFrame], posX + xOffset,
					posY + yOffset - bob);
		}

		// An effect shows while timer < 20 after playEffect resets it.
		if (effectActive && timer < 20)
			GameCanvas.drawImage(m, effects[effectIndex], posX + xOffset + 5, posY
				+ yOffset - bob - 12);
		else
			effectActive = false;

		lastX = xOffset;
		lastY = yOffset;
	}

	// ==================================================================================
	// move
	// ==================================================================================
	/**
	 * @param direction 移动方向
	 * @param minX 
	 * @param minY
	 * @param maxX
	 * @param maxY
	 */
	public void move(int direction, int minX, int minY, int maxX, int maxY) {
		// Bounds are checked before stepping, so a counter can pass its bound by less than
		// stepSize.
		switch (direction) {
		// stepX and stepY track the bounded distance moved; step moves posX and posY. With stepY
		// 2, minY 0 and stepSize 4, a move north still runs and leaves stepY at -2.
		case 1: // 北面
			if ((stepY > minY)) {
				stepY -= stepSize;	//移动
				step(direction);
				
			}
			break;
		case 2: // 东面
			if (stepX < maxX) {
				stepX += stepSize;
				step(direction);
				
			}
			break;
		case 3: // 南面
			if (stepY < maxY) {
				stepY += stepSize;
				step(direction);
				
			}
			break;
		case 4: // 西面
			if (stepX > minX) {
				stepX -= stepSize;
				step(direction);
				
			}
			break;
		}
	}

	// ==================================================================================
	// step
	// ==================================================================================
	boolean flipped = true;

	/**
	 * The frame advances only on even timer values. With two frames the cycle is 0, 1, 0, 2, and
	 * flipped chooses which side frame follows 0.
	 */
	public void step(int direction) {
		if (frameCount != 2) {
			if ((timer % 2) == 0)
				frameIndex++;
			if (frameIndex >= frameCount) {
				frameIndex = 0;
			}
		} else {
			if ((timer % 2) == 0)
				switch (frameIndex) {
				case 0:
					if (flipped)
						frameIndex = 1;
					else
						frameIndex = 2;
					flipped = !flipped;
					break;
				case 1:
				case 2:
					frameIndex = 0;
					break;
				}
		}
		/**
		 * 移动相对应的地图步数
		 */
		switch (direction) {
		case 1: // north
			posY -= stepSize;
			break;
		case 2: // east
			posX += stepSize;
			break;
		case 3: // south
			posY += stepSize;
			break;
		case 4: // west		
			posX -= stepSize;
			break;
		}
	}

	/**
	 * Inclusive rectangle from posX + offsetX and posY + offsetY, of size shapeWidth by
	 * shapeHeight; always false while disabled.
	 */
	public boolean hitTest(int x, int y) {
		if (enabled) {
			if ((x >= posX + offsetX) && (y >= posY + offsetY))
				if ((x <= posX + offsetX + shapeWidth)
						&& (y <= posY + offsetY + shapeHeight))
					return (true);
			return (false);
		} else
			return (false);
	}

	public void setFacing(int direction) {
		switch (direction) {
		case 1:
			facing = 1;
			break;
		case 2:
			facing = 2;
			break;
		case 3:
			facing = 3;
			break;
		case 4:
			facing = 4;
			break;
		}
	}

	/**
	 * Sets the facing opposite the given direction, 1 with 3 and 2 with 4.
	 */
	public void reverseFacing(int direction) {
		switch (direction) {
		case 1:
			facing = 3;
			break;
		case 2:
			facing = 4;
			break;
		case 3:
			facing = 1;
			break;
		case 4:
			facing = 2;
			break;
		}
	}

	/**
	 * The key is matched where a line starts with it and '='. The value runs from that '=' up to
	 * '\r' or the end of the data. Returns null when the key or '=' is absent.
	 */
	public static String findValue(String data, String key) {
		int eq = 0;
		int nl = data.length();

		// The leading newline lets a key on the first line match; start is the key's own index in
		// data.
		int start = ("\n" + data).indexOf("\n" + key + "=");
		if (start >= 0) {
			// The first '=' found after the key start ends the key.
			for (int n = start; n < (data.length()); n++) {
				if (data.charAt(n) == '=') {
					eq = n + 1;
					break;
				}
			}

			if (eq == 0)
				return (null);

			for (int n = eq; n < (data.length()); n++) {
				if (data.charAt(n) == '\r') {
					nl = n;
					break;
				}
			}
			return (data.substring(eq, nl));
		} else
			return (null);
	}

	public static int getIntValue(String data, String name, int def) {
		int result = 0;
		String temp = findValue(data, name);
		// A missing or blank value falls back to def.
		if (temp == null || temp.trim().compareTo("") == 0)
			result = def;				//为空时用默认值
		else
			result = GameCanvas.parseInt(temp);
		return (result);
	}

	/**
	 * Values are trimmed. A missing key gives def, and a blank def gives null, so an absent IM
	 * leaves imagePath null; a key present with a blank value gives an empty string.
	 */
	public static String getStringValue(String data, String name, String def) {
		String result = findValue(data, name);
		if (result == null) {
			result = def;
			if (result.trim().length() <= 0)
				return (null);
		}
		return (result.trim());
	}

	/**
	 * Only FALSE, in any case, gives false; any other present value gives true, and an absent key
	 * gives def.
	 */
	public static boolean getBoolValue(String data, String name, boolean def) {
		boolean result = true;
		String temp = findValue(data, name);
		if (temp == null)
			result = def;
		else if (temp.trim().toUpperCase().compareTo("FALSE") == 0)
			result = false;
		return (result);
	}
	
	public void clearImages() {
	
	if (GameCanvas.isStopped())
		return;
		stayImage = null;
		actImage0 = null;
		actImage1 = null;
		actImage2 = null;
		stayImage = null;
		spareImage = null;
		visible = false;
	}
	
	/**
	 * Only type 0 loads images and restarts timer; visible is set for every type.
	 */
	public void loadImages(int type, int duration) {
		switch (type) {
		case 0:
			try {
				actImage0 = Image.createImage("/fight/act0.f");
				actImage1 = Image.createImage("/fight/act1.f");
				actImage2 = Image.createImage("/fight/act2.f");
			} catch (IOException ex) {
			}
			this.duration = duration;
			timer = 0;
			break;
			
		}
		visible = true;
	}
	
	//play an effect once:
	public void playEffect(int effect) {
	
	if (GameCanvas.isStopped())
		return;
		// timer is also the clock for action durations, so an effect restarts that count too.
		effectIndex = effect;
		timer = 0;
		effectActive = true;
	}
}
