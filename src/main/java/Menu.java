/*
 * A grid menu of text items shown in columns, with a window of visibleRows rows starting at
 * topRow, a tiled frame drawn from one shared tile image, and a shared box at the bottom of the
 * screen that shows the selected item's description. The constructor counts rows, builds the frame
 * layer, then calls reset, which builds the selection box from the same tile image, so that order
 * is required. handleKey changes selected and topRow and reports fire presses to the static
 * listener. paint reads that state every frame and advances the shared frameTick, which drives the
 * pulsing selection colour and the bobbing arrows.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

public class Menu {
	public String[] items;

	public String[] descriptions;
 

	public int x;

	public int y;

	public int visibleRows;

	public int columns;

	public int cellWidth;

	/**
	 * setBounds also writes 23 here, so the constructor always ends with 23-pixel rows.
	 */
	public int cellHeight = 23;

	/**
	 * Index into items counted row by row, row * columns + column; stays -1 until reset sets it to
	 * 0.
	 */
	int selected = -1;

	/**
	 * First grid row in the window; paint draws rows topRow up to topRow + visibleRows - 1.
	 */
	int topRow;

	/**
	 * Row count rounded up, so a partly filled last row still counts.
	 */
	int totalRows;

	public boolean enabled = true;

	public boolean shown = true;

	public boolean flag = false;

	public boolean layoutDone;

	public String title = null;

	public int textOffset;

	public boolean scrolling;

	/**
	 * Pixel shift subtracted from each item's y in paint; scroll adds 2 per call until it reaches
	 * cellHeight.
	 */
	int scrollOffset;

	int scrollTick;

	public int itemCount;

	/**
	 * Only this menu draws the selection box; makeCurrent sets it.
	 */
	static Menu current;

	/**
	 * When 1, paint centres each item's text across the whole menu width.
	 */
	public byte highlight;
	
	int pad = 0; 
	/**
	 * Static, so setListener on any menu replaces the listener for every menu.
	 */
	public static MenuListener listener;
	/**
	 * Title offset the frame was last built for; updateLayerType rebuilds when paint passes a
	 * different one.
	 */
	private byte lastTitleOffset;
	/**
	 * Shared by every menu and advanced once per paint call, wrapping to 0 after 10000.
	 */
	public static int frameTick = 0;
	public byte type; // 菜单类型

	/**
	 * Loaded once and shared by every menu's frame layer and by selectionLayer.
	 */
	public static Image tileImage;
	public TiledLayer layer;
	public static TiledLayer selectionLayer;

	/**
	 * Tile index for each frame cell, as [row][column].
	 */
	private int[][] cells;
	private int layerRows;
	
	private int colCount;
	public static int tileWidth = 16;
	public static int tileHeight = 16;

	public Menu(String title, String[] items, int x, int y, int visibleRows,
			int columns, int cellWidth, byte type) {

		this.title = title;
		this.items = items;
		this.type = type;
		int itemCount;
		if (this.items == null) {
			itemCount = 0;
		} else {
			itemCount = this.items.length;
		}
		// columns must be above zero, since setBounds divides by it.
		setBounds(itemCount, x, y, visibleRows, columns);
		// Set after setBounds, which writes 53, so the caller's width is the one kept.
		this.cellWidth = cellWidth;
		buildLayer(visibleRows, this.cellWidth);
		reset();
		makeCurrent();
	}

	/**
	 * The frame height approximates numRows * cellHeight in whole tiles. Example with 16-pixel
	 * tiles: 3 rows * 23 = 69, 69 / 16 = 4 with remainder 5, and 5 > 4 adds a row, giving 5.
	 */
	private void buildLayer(int numRows, int viewPortWidth) {
		// Layer
		if (tileImage == null) {
			try {
				tileImage = Image.createImage("/MENU16.png");
			} catch (IOException ex) {

			}
		}
		// Tiles are taken as square, using the image height for both sides; this also updates the
		// static sizes that selectionLayer and paint use.
		tileWidth = tileHeight = tileImage.getHeight();
		// Two columns beyond the viewport; for a width of 53 and 16-pixel tiles that is 53 / 16 +
		// 2 = 5.
		colCount = viewPortWidth / tileWidth + 2;
		if (items == null || items.length == 0) {
			layerRows = 2;
			// Recording 25 here means a titled paint of an empty menu does not trigger a rebuild.
			lastTitleOffset = 25;
		} else {
			layerRows = numRows * cellHeight / tileHeight;
			if (numRows * cellHeight % tileHeight > 4)
				layerRows++;
			if (layerRows < 2)
				layerRows = 2;
		}
		cells = new int[layerRows][colCount];

		layer = new TiledLayer(colCount, layerRows, tileImage, tileWidth, tileHeight);

		// Row 0 gets corner tiles 1 and 2 with 7 between, the last row 3 and 4 with 8, side
		// columns 9 and 10 except 5 and 6 on the middle row, and 11 everywhere inside.
		for (int i = 0; i < layerRows; i++) {
			for (int j = 0; j < colCount; j++) {
				if (i == 0) {
					if (j == 0) {
						cells[i][j] = 1;
					} else if (j == colCount - 1) {
						cells[i][j] = 2;
					} else {
						cells[i][j] = 7;
					}
				} else if (i == layerRows - 1) {
					if (j == 0) {
						cells[i][j] = 3;
					} else if (j == colCount - 1) {
						cells[i][j] = 4;
					} else {
						cells[i][j] = 8;
					}
				} else if (j == 0) {
					if (i == layerRows / 2) {
						cells[i][j] = 5;
					} else {
						cells[i][j] = 9;
					}

				} else if (j == colCount - 1) {
					if (i == layerRows / 2) {
						cells[i][j] = 6;
					} else {
						cells[i][j] = 10;
					}
				} else {
					cells[i][j] = 11;
				}
			}
		}

		for (int i = 0; i < layerRows; i++) {
			for (int j = 0; j < colCount; j++) {

				// setCell takes the column before the row, the reverse of the cells index order.
				layer.setCell(j, i, cells[i][j]);
			}
		}
	}

	public void updateLayerType(Graphics g, int tick, byte titleOffset) {
		// The frame is rebuilt one row taller when the title offset rises and one row shorter when
		// it falls. paint passes 25 with a title and 0 without.
		if (titleOffset != lastTitleOffset) {
			if (titleOffset > lastTitleOffset) {
				buildLayer(visibleRows + 1, cellWidth);

			} else {
				buildLayer(visibleRows - 1, cellWidth);

			}

			lastTitleOffset = titleOffset;
		}
		if (layer == null) {
			return;
		}
		// start at top left of layer:
		if (this.type == 1 || this.type == 3) {
			if (items.length > 0) {
				int startX = x - (cellWidth - GameCanvas.maxTextWidth(items)) / 2;
				layer.setPosition(startX, y);
			} else if (title != null) {
				int startX = x - (cellWidth - GameCanvas.textWidth(title)) / 2;
				layer.setPosition(startX, y);
			}
		} else
			layer.setPosition(x, y);

		if (layer != null)
			layer.paint(g);

	}

	/**
	 * Built once and shared by all menus: a 15 by 4 tile box, and the 60 entries below are read
	 * row by row with i % 15 as the column and i / 15 as the row.
	 */
	private void initSelectionLayer() {
		// Layer
		if (selectionLayer != null) {
			return;
		}
		int[] boxCells = new int[] { 1, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 2,
				9, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 10, 9,
				11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 10, 3, 8,
				8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 4 };
		// Reuses tileImage, so buildLayer must have run first. The constructor calls reset after
		// buildLayer.
		selectionLayer = new TiledLayer(15, 4, tileImage, tileWidth, tileHeight);
		for (int i = 0; i < 60; i++) {
			selectionLayer.setCell(i % 15, i / 15, boxCells[i]);
		}

	}

	protected void setBounds(int itemCount, int x, int y, int visibleRows,
			int columns) {

		this.x = x;
		this.y = y;
		this.visibleRows = visibleRows;
		this.columns = columns;
		this.cellWidth = 53;
		this.cellHeight = 23;
		layoutDone = true;
		this.itemCount = itemCount;
		// Rounds up; 7 items in 3 columns gives 7 / 3 = 2, and 2 * 3 < 7 raises it to 3.
		this.totalRows = this.itemCount / this.columns;

		if (this.totalRows * this.columns < this.itemCount) {
			this.totalRows++;
		}

	}

	/**
	 * Puts the selection on the first item with the window at the top, and makes sure the shared
	 * selection box exists.
	 */
	public void reset() {
		this.topRow = 0;
		this.selected = 0;
		initSelectionLayer();
	}

	/**
	 * handleKey uses type 0 with the selected index for a fire press.
	 */
	protected final void notifyListener(int type, int id) {
		if (listener != null) {
			listener.menuAction(this, type, id);

		}
	}

	public void setListener(MenuListener listener) {
		Menu.listener = listener;
	}

	public void makeCurrent() {
		
	// While the game reports stopped, current keeps pointing at the previous menu.
	if (GameCanvas.isStopped())
		return;
		current = this;
	}

	/**
	 * 绘制菜单背景
	 * @param g
	 * @param titleOffset
	 * @param menuType
	 */
	private void paintBackground(Graphics g, byte titleOffset, int menuType) {
	
	if (GameCanvas.isStopped())
		return;
		
		// Type 2 menus get no frame; every other type rebuilds if needed, positions and paints the
		// frame through updateLayerType.
		switch (menuType) {
		case 2:
			break;
		default:
				updateLayerType(g, frameTick, titleOffset);

		}
	}

	/**
	 * Order per frame: frame background, then for each visible cell the selection box, the title
	 * on the first cell, and the item text. Each item is drawn twice, first as a grey shadow and
	 * then in colour.
	 */
	public void paint(Graphics g) {
		g.setFont(GameCanvas.font);
		
		
		frameTick++;
		if (frameTick > 10000)
			frameTick = 0;

		// A title pushes every item 25 pixels down.
		int titleOffset = title ==null ? 0 : 25;
		if (shown && items != null)
			paintBackground(g, (byte) titleOffset, type);

		int row = 0;
		int cellX = 0;
		int cellY = 0;
		// In a short last row, row * columns + j can pass items.length; the text drawing below
		// checks for that.
		for (row = topRow; row < topRow + visibleRows; row++) {
			for (int j = 0; j < columns; j++) {

				cellX = x + (cellWidth * j);
				if (type == 1 || type == 3) {
					cellX = cellX - 3;
				}
				cellY = y + (cellHeight * (row - topRow));
				// The box appears only for the current, enabled menu with descriptions and at
				// least one item.
				if (this == current && selected == row * columns + j
						&& enabled && descriptions != null && items.length != 0) {				
					// Draw the selection box with its description
					g.setClip(0, 0, iApp.screenWidth, iApp.screenHeight);
					// The box sits on the bottom four tile rows; with 16-pixel tiles on a
					// 320-pixel screen it starts at y = 256.
					selectionLayer.setPosition(0, (iApp.screenHeight) - 4 * tileHeight);
					selectionLayer.paint(g);

					g.setColor(0xffffff);

					if (type == 1)
						g.drawString("———使用魔法———",
								(iApp.screenWidth
										- GameCanvas.textWidth(
												"———使用魔法———")) / 2,
								(iApp.screenHeight) - 4 * tileHeight + 8, 0);
					else if (type == 3)
						g.drawString("———使用物品———",
								(iApp.screenWidth
										- GameCanvas.textWidth(
												"———使用魔法———")) / 2,
								(iApp.screenHeight) - 4 * tileHeight + 8, 0);
					g.drawString(descriptions[row * columns + j],
							(iApp.screenWidth - GameCanvas
									.textWidth(descriptions[row * columns + j]))
									/ 2, (iApp.screenHeight) - 4 * tileHeight + 30,
							0);

				}
				if (title != null && row == topRow && j == 0) {
					g.setColor(GameCanvas.titleColor);
					GameCanvas.drawText(g, title, cellX + textOffset + 8, y + 3, 0, 0xffff00);
				}
				if (items != null) {
					int len= 0;
					g.setColor(0x808080);
					// Centring offset; cellWidth 53, one column and text 23 pixels wide give (53 -
					// 23) / 2 - 5 = 10.
					if (highlight == 1 && row * columns + j < items.length)
						len= (cellWidth * columns - GameCanvas
								.textWidth(items[row * columns + j])) / 2 - 5;
					
					// The grey shadow sits one pixel right of and one pixel below the coloured
					// text drawn next.
					if( row * columns + j < items.length )
					g.drawString(items[row * columns + j], cellX
							+ textOffset + 9+len + 1, cellY
								+ titleOffset - scrollOffset
									+ 6, Graphics.TOP | Graphics.LEFT);

					// Types 4 and 7 draw every item in white, with no selection colour.
					if( row * columns + j < items.length )
					if (type == 4 || type == 7)
						GameCanvas.drawText(g, items[row * columns + j], cellX
								+ textOffset + 9+len, cellY
									+ titleOffset - scrollOffset + 5,
								0, 0xffffff);
					else if (selected == row * columns + j) {
						// Red is fixed at full and green swings between 155 and 255 over 10
						// frames: frameTick % 10 of 0 gives 155 + 5 * 20 = 255 (yellow), and 5
						// gives 155 (orange).
						int color= 0xff0000;
						color += (155 + Math.abs(frameTick % 10 - 5) *
							20) * 256;
						// The selected item is nudged one pixel left and two pixels up.
						GameCanvas.drawText(g, items[row * columns + j], cellX
							+ textOffset + 9+len - 1, cellY
							+ titleOffset - scrollOffset + 5 - 2, 0, color);
						
					} else {
						
						GameCanvas.drawText(g, items[row * columns + j], cellX + textOffset + 9 + len, cellY
							+ titleOffset - scrollOffset + 5, 0, 0xffffff);
						
					}

				}
			}
		}

		// draw arrows if neccessary
		if (items != null && items.length > 3) {
			// Arrow x depends on the menu type; types 4 and 7 draw no arrows.
			switch (type) {
			case 1:
				drawArrows(g, x + cellWidth / 2 - 3 - 12, y);
				break;
			case 3:
				drawArrows(g, x + cellWidth / 2 - 3 - 20, y);
				break;
			case 4:
			case 7:
				break;
			case 5:
				drawArrows(g, x + cellWidth / 2 - 3, y);
				break;
			default:
				drawArrows(g, x + cellWidth / 2 - 3, y);

			}
		}
	}

	/**
	 * Returns -1 for an empty menu or when selected has run past itemCount, for instance after
	 * removeItem.
	 */
	public int getSelectedIndex() {
		if (itemCount > 0) {
			if (selected < itemCount) {
				return (this.selected);
			}
		}
		return (-1);
	}

	/**
	 * Handle a menu key
	 */
	public void handleKey(int command) {

		if (enabled) {
			// The fire press is reported first, and the same code still goes through the switch
			// below; -1 to -4 sit beside the Canvas constants.
			if (GameCanvas.isFireKey(command)) {
				if (getSelectedIndex() >= 0
						&& getSelectedIndex() < itemCount) {
					notifyListener(0, getSelectedIndex());
				}
			}
			switch (command) {
			case -4:
			case Canvas.RIGHT:
			case Canvas.KEY_NUM6:
				// Example with 2 visible rows, 3 columns and 10 items: the limit is min(6, 10) - 1
				// = 5, so moving right from index 5 returns to 0.
				if (columns > 1) {
					// Moving right past the last visible cell or the last item wraps to the first item.
					if (selected < Math.min(visibleRows * columns, itemCount) - 1) {
						selected++;
						break;
					} else if (selected >= Math.min(visibleRows * columns, itemCount) - 1) {

						selected = 0;
						topRow = 0;
					}
				}
				break;

			case -3:
			case Canvas.LEFT:
			case Canvas.KEY_NUM4:

				if (columns > 1) {
					// Left from the first item goes to the last one and shows the bottom rows;
					// with 4 rows and 2 visible, topRow becomes 2.
					if (selected < 1) {
						selected = itemCount - 1;
						topRow = Math.max(totalRows - visibleRows, 0);
						break;
					} else {

						selected--;
						break;
					}
				}
				break;

			case -2:
			case Canvas.DOWN:
			case Canvas.KEY_NUM8:

				// The window scrolls down first, once the selection's row within the window has
				// reached half its height and rows remain below. Then the selection moves one row,
				// clamped to the last item: 3 columns and 10 items, selected 8 becomes min(11, 9)
				// = 9. From the last row it wraps to the top.
				if (totalRows > 1) {
					if (totalRows - topRow > visibleRows) {
						if (((selected / columns - topRow) >= (visibleRows / 2))) {
							topRow++;
						}
					}
					if (selected < (totalRows - 1) * columns) {
						selected = Math.min(selected + columns, itemCount - 1);
						break;
					} else {
						selected = 0;
						topRow = 0;
						break;
					}
				}
				break;

			case -1:
			case Canvas.UP:
			case Canvas.KEY_NUM2:
				// Mirror of down: scrolls up once the selection is at or above the window's
				// middle, moves one row up, and from the first row jumps to the first cell of the
				// last row with the bottom window shown.
				if (totalRows > 1) {
					if (topRow > 0) {
						if (((selected / columns - topRow) <= (visibleRows / 2))) {
							topRow--;
						}
					}

					if (selected >= columns) {
						selected = selected - columns;
						break;
					} else {
						selected = (totalRows - 1) * columns;
						if (visibleRows > totalRows) {
							topRow = 0;
						} else {
							topRow = totalRows - visibleRows;
						}
						break;
					}
				}
				break;
			}
		}
	}

	public void removeItem(int p) {
		
	if (GameCanvas.isStopped())
		return;
		// The items shift down over p and the array shrinks to the items that are left.
		for (int i = p; i < itemCount - 1; i++) {
			items[i] = items[i + 1];
			if (descriptions != null)
				descriptions[i] = descriptions[i + 1];
		}
		itemCount--;
		String[] left = new String[itemCount];
		System.arraycopy(items, 0, left, 0, itemCount);
		items = left;
		this.totalRows = this.itemCount / this.columns;
		if (this.totalRows * this.columns < this.itemCount) {
			this.totalRows++;
		}

		// With fewer rows than the window, the window shrinks to match.
		if (this.visibleRows > this.totalRows) {
			this.visibleRows = this.totalRows;
			if (this.selected >= this.totalRows) {
				this.selected--;
			}
		}

		// Pulls the window back one row when it would extend past the last row, moving the
		// selection with it.
		if (this.totalRows - this.topRow < this.visibleRows) {
			if (this.topRow > 0) {
				this.topRow--;
				this.selected--;
			}
		}
	}

	/**
	 * Smooth scrolling, 2 pixels per call: with cellHeight 23, the twelfth call reaches 24, resets
	 * the offset and advances topRow; it stops once the last rows are visible.
	 */
	public void scroll() {
		if (scrolling) {
			if (topRow >= totalRows - visibleRows) {
				return;
			}

			if (scrolling) {
				scrollOffset += 2;
				if (scrollOffset >= cellHeight) {

					scrollOffset = 0;
					topRow++;
					scrollTick = 0;
				}
			}
		}
	}
	
	public void centerX() {
		
		// Uses getWidth, which adds 8 pixels of frame to cellWidth * columns.
		x = (iApp.screenWidth - getWidth()) / 2;
	}
	public void centerY() {
		
		y = (iApp.screenHeight - getHeight()) / 2;
	}
	public int getWidth() {
		
		return cellWidth * columns + 8;
	}

	public int getHeight() {
		
		int titleHeight = 0;
		if (title != null)
			titleHeight = 14;
		// 14 pixels for a title plus 16 for the frame.
		return cellHeight * visibleRows + titleHeight + 16;
	}
	/**
	 * The up arrow shows unless the first item is selected and the down arrow unless the last one
	 * is, each with a dark red shadow offset by 2 and a bob of frameTick % 3 pixels. The colour
	 * scales with position: selected 0 of 5 gives 0, and selected 4 gives 255 + 255 * 256 =
	 * 0xffff; the down arrow uses 65535 minus that value.
	 */
	public void drawArrows(Graphics g, int x, int y) {
		int titleRows = 0;
		if (title != null)
			titleRows = 1;
		int color = 255 * selected / (items.length - 1) + 255
				* selected / (items.length - 1) * 256;
		int yOffset = 0;
		int offsetAmount = frameTick % 3;
		if (selected != 0) {
			g.setColor(0x790000);
			yOffset = y - offsetAmount;
			g.fillTriangle(x + 2, yOffset + 2, x + 14,
					yOffset + 2, x + 8,
					yOffset - 4);
			g.setColor(color);
			g.fillTriangle(x, yOffset, x + 12, yOffset, x + 6,
					yOffset - 6);
		}
		if (selected != items.length - 1) {
			g.setColor(0x790000);
			// Placed below the visible rows plus one row for a title, 4 pixels lower.
			yOffset = y + offsetAmount + cellHeight * (visibleRows + titleRows) + 4;
			g.fillTriangle(x + 2, yOffset + 2, x + 14,
					yOffset + 2, x + 8, yOffset
							+ 8);
			g.setColor(65535-color);
			g.fillTriangle(x, yOffset, x + 12, yOffset, x + 6,
					yOffset + 6);
		}
	}

}
