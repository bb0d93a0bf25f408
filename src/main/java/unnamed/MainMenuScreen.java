/*
 * Runs the title screen as a state machine in screenState: 0 asks about sound, 1 advances a splash
 * slide, 2 shows the main menu grid and 3 shows the options grid. onStart loads the splash and box
 * images, builds the main menu with loadMenu and lays out item positions. loadMenu and
 * loadMenuImages each release the other grid's images before loading their own. Keys and taps move
 * the shared static selection, render slides items in from the screen sides, and onUpdate animates
 * the focus frame.
 */
package unnamed;

import Core.GMain;
import Core.GameEngine;
import Core.SaveStore;
import Core.GameScene;
import Core.TouchInput;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends GameScene {
	/**
	 * onStart starts the screen directly in state 2; the key handlers move to state 1 from 0 and
	 * switch between 2 and 3.
	 */
	public static int screenState = 0;
	private Image splashImage;
	private int slideX;
	private int slideOffset;
	private int slideSpeed;
	private boolean animating;
	private int scrollPos;
	private String[] menuIconNames = new String[] { "m_amthanh", "m_diemcao",
			"m_backmenu" };
	private Image[] menuIcons = new Image[menuIconNames.length];
	private Image onIcon = null;
	private Image offIcon;
	private String[] menuItemNames = new String[] { "m_choitiep", "m_choi",
			"m_tuychon", "m_gamekhac", "m_gioithieu", "m_thoat" };
	private Image[] menuItemImages = new Image[menuItemNames.length];
	private int itemCount = 0;
	/**
	 * Set to 1 when the save does not allow continuing; the first entry of menuItemNames is then
	 * skipped both when drawing (idx + hiddenOffset) and in the select mapping.
	 */
	private int hiddenOffset = 0;
	private Point[] itemPositions;
	private Image boxImage;
	private int moveStep;
	private Image[] focusImages;
	/**
	 * Static, so the focused index survives leaving and re-entering the scene, except where
	 * onStart, loadMenu or loadMenuImages reset it.
	 */
	private static int selected = 0;
	private int focusFrame;
	/**
	 * Ticks left before focusFrame advances; it is reset to 2 each time.
	 */
	private int frameTimer = 2;
	public static boolean loggedIn;

	public final void onStart() {
		try {
			ImageLoader.loadImages();
			selected = 0;
			splashImage = Image.createImage("/modau.png");
			boxImage = Image.createImage("/khungkhong.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		loadMenu();
		screenState = 2;
		resetSlide();
		layoutItems();
	}

	public final void onLayout() {
	}

	public final void onExit() {
		splashImage = null;
		boxImage = null;
		if (screenState == 2) {
			unloadMenuItems();
		} else {
			if (screenState == 3) {
				unloadMenuImages();
			}
		}
	}

	public final void onEnter() {
		TouchInput.setRegion(0, 0, GameEngine.screenHeight - 40, 70, 40);
		TouchInput.setRegion(2, GameEngine.screenWidth - 70, GameEngine.screenHeight - 40, 70, 40);
	}

	public final void onTap(int region, int x, int y) {
		if (screenState == 0) {
			if (region == 0) {
				onKey(19);
			} else {
				if (region == 2) {
					onKey(20);
				}
			}
		}
	}

	public final void onKey(int key) {
		if (screenState == 0) {
			switch (key) {
			case 19:
				mainSound.setEnabled(false);
				resetSlide();
				// Either sound answer moves the prompt on to state 1.
				++screenState;
				break;
			case 20:
				mainSound.setEnabled(true);
				resetSlide();
				++screenState;
				break;
			default:
				break;
			}
		} else if (screenState == 2) {
			boolean consumed;
			int index;
			switch (key) {
			case 12:
				if (selected > 0) {
					--selected;
				}
				break;
			case 13:
				if (selected < itemCount - 1) {
					++selected;
				}
				break;
			// Worked mapping: with hiddenOffset 0, selections 0 to 4 are continue, scene 2,
			// options, scene 10 and exit. With hiddenOffset 1 the continue test never matches, and
			// 0 to 3 are scene 2, options, scene 10 and exit. The logged-in branch puts scene 9
			// (with music stopped) before scene 10.
			case 18:
				if (selected >= 0) {
					// the first entry ("continue") is hidden when hiddenOffset is 1
					if (!loggedIn) {
						index = 0;
						if (selected == index && hiddenOffset == 0) {
							// Stores the current time in ScoreEntryScreen.timestamp, then goes
							// through loading scene 14 to scene 6; the cast assumes changeScene
							// has made the loading scene current at once.
							ScoreEntryScreen.timestamp = System
									.currentTimeMillis();
							changeScene((short) 14);
							((LoadingScreen) GameEngine.instance.currentScene)
									.scheduleSwitch((short) 6);
						} else if (selected == index + (1 - hiddenOffset)) {
							selected = 0;
							changeScene((short) 2);
						} else if (selected == 1 + (1 - hiddenOffset)) {
							loadMenuImages();
							screenState = 3;
							layoutItems();
						} else if (selected == 2 + (1 - hiddenOffset)) {
							changeScene((short) 10);
						} else if (selected == 3 + (1 - hiddenOffset)) {
							GMain.gMidlet.destroyApp(true);
						}
					} else {
						index = 0;
						if (selected == index && hiddenOffset == 0) {
							ScoreEntryScreen.timestamp = System
									.currentTimeMillis();
							changeScene((short) 14);
							((LoadingScreen) GameEngine.instance.currentScene)
									.scheduleSwitch((short) 6);
						} else if (selected == index + (1 - hiddenOffset)) {
							selected = 0;
							changeScene((short) 2);
						} else if (selected == 1 + (1 - hiddenOffset)) {
							loadMenuImages();
							screenState = 3;
							layoutItems();
						} else if (selected == 2 + (1 - hiddenOffset)) {
							mainSound.stopAll();
							changeScene((short) 9);
						} else if (selected == 3 + (1 - hiddenOffset)) {
							changeScene((short) 10);
						} else if (selected == 4 + (1 - hiddenOffset)) {
							GMain.gMidlet.destroyApp(true);
						}
					}
				}
				break;
			default:
				break;
			}
		} else if (screenState == 3) {
			switch (key) {
			case 12:
				if (selected > 0) {
					--selected;
				}
				break;
			case 13:
				if (selected < itemCount - 1) {
					++selected;
				}
				break;
			case 18:
				if (selected >= 0) {
					if (selected == 0) {
						// Toggles sound and starts or stops SoundFiles.currentSound to match the
						// new setting.
						mainSound.setEnabled(!mainSound.isEnabled());
						if (mainSound.isEnabled()) {
							mainSound.play(SoundFiles.currentSound, -1);
						} else {
							mainSound.stopPlayer(SoundFiles.currentSound);
						}
					} else if (selected == 1) {
						changeScene((short) 8);
					} else {
						// Any other index goes back to the main menu; loadMenu reloads because
						// loadMenuImages set menuItemImages and focusImages to null.
						screenState = 2;
						loadMenu();
						layoutItems();
					}
				}
			default:
				break;
			}
		}

	}

	public final void onUpdate() {
		if (screenState == 1) {
			// Moves by slideSpeed each tick until it reaches the splash width past offsetX, then
			// stays clamped there.
			if (slideOffset < offsetX + splashImage.getWidth()) {
				slideOffset += slideSpeed;
			} else {
				slideOffset = offsetX + splashImage.getWidth();
			}
		}

		// In menu states focusFrame advances every 2 ticks and wraps, so the two focus images
		// alternate.
		if (screenState > 1
				&& --frameTimer <= 0) {
			frameTimer = 2;
			if (++focusFrame >= focusImages.length) {
				focusFrame = 0;
			}
		}
	}

	private void resetSlide() {
		slideSpeed = 20;
		slideX = 0;
		scrollPos = 0;
		animating = false;
		slideOffset = 0;
	}

	private void loadMenuImages() {
		// Loads only when a piece is missing. unloadMenuItems first drops the main menu images and
		// focusImages, which also makes the next loadMenu call reload them. Any exception returns
		// and leaves whatever was already loaded.
		if (menuIcons == null || onIcon == null || focusImages == null
				|| offIcon == null) {
			try {
				unloadMenuItems();
				frameTimer = 2;
				selected = 0;
				itemCount = menuIconNames.length;

				int i;
				for (i = 0; i < menuIconNames.length; ++i) {
					menuIcons[i] = Image.createImage("/menu/" + menuIconNames[i]
							+ ".png");
				}

				offIcon = Image.createImage("/off.png");
				onIcon = Image.createImage("/on.png");
				focusImages = new Image[2];

				for (i = 0; i < 2; ++i) {
					focusImages[i] = Image
							.createImage("/focus_menu" + i + ".png");
				}
			} catch (Exception e) {
				return;
			}
		}
	}

	private void unloadMenuImages() {
		for (int i = 0; i < menuIcons.length; ++i) {
			menuIcons[i] = null;
		}

		focusImages = null;
		offIcon = null;
		onIcon = null;
	}

	public final void loadMenu() {
		// Runs only when the main menu images or focus frames are missing; on the first start
		// menuItemImages is allocated but focusImages is null, so it runs.
		if (menuItemImages == null || focusImages == null) {
			try {
				unloadMenuImages();
				selected = 0;
				focusFrame = 0;
				frameTimer = 2;
				// Without login the list drops "m_gamekhac" and keeps five entries.
				if (!loggedIn) {
					menuItemNames = new String[] { "m_choitiep", "m_choi",
							"m_tuychon", "m_gioithieu", "m_thoat" };
				}

				boolean readSuccess;
				byte state;
				SaveStore saveData2;
				if ((saveData2 = GameEngine.instance.saveData).open(false)) {
					readSuccess = saveData2.readBoolean();
					state = saveData2.readByte();
					// Continue stays visible only when the stored byte is nonzero and the stored
					// boolean is false: false with byte 3 gives true, true with byte 3 gives
					// false, and byte 0 always gives false.
					if (state != 0) {
						readSuccess = !readSuccess;
					} else {
						readSuccess = false;
					}
				} else {
					readSuccess = false;
				}

				// without a saved game the "continue" entry is skipped
				if (!readSuccess) {
					hiddenOffset = 1;
				}

				// Example: not logged in and no save gives 5 names minus 1, so itemCount is 4.
				itemCount = menuItemNames.length - hiddenOffset;
				menuItemImages = new Image[menuItemNames.length];

				int i;
				for (i = 0; i < menuItemNames.length; ++i) {
					menuItemImages[i] = Image.createImage("/menu/"
							+ menuItemNames[i] + ".png");
				}

				focusImages = new Image[2];

				for (i = 0; i < 2; ++i) {
					focusImages[i] = Image
							.createImage("/focus_menu" + i + ".png");
				}

				mainSound.play(SoundFiles.currentSound, -1);
			} catch (IOException e) {
				return;
			}
		}
	}

	private void unloadMenuItems() {
		// Elements are cleared before the array itself is set to null; the next loadMenu allocates
		// a new array.
		for (int i = 0; i < menuItemImages.length; ++i) {
			menuItemImages[i] = null;
		}

		menuItemImages = null;
		focusImages = null;
	}

	public final void onTouchPress(int action, int x, int y) {
		// The hit test matches the grid from layoutItems and render. Item idx is centred at
		// screenWidth/5 plus 3/5 of the width per column (idx/3), and at half the height plus 1.2
		// box heights per row (idx%3). On a screen 240 wide the columns are centred at 48 and 192.
		int startIdx = GameEngine.screenWidth / 5;
		int centerY = GameEngine.screenHeight / 2;
		int spacingY = (int) (boxImage.getHeight() * 1.2D);
		int spacingX = 3 * (GameEngine.screenWidth / 5);
		int itemWidth = boxImage.getWidth();
		int itemHeight = boxImage.getHeight();

		for (int idx = 0; idx < itemCount; ++idx) {
			int posX = startIdx - itemWidth / 2 + spacingX * (idx / 3);
			int posY = centerY - itemHeight / 2 + spacingY * (idx % 3);
			if (x > posX && x < posX + itemWidth && y > posY
					&& y < posY + itemHeight) {
				// A tap on the focused item acts as the select key; a tap on any other item only
				// moves focus.
				if (idx == selected) {
					onKey(18);
				} else {
					selected = idx;
				}
				break;
			}
		}

	}

	public final void render(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);

		// The splash is scaled to the screen once and kept, so later frames skip the scaling.
		if (splashImage.getWidth() != GameEngine.screenWidth
				|| splashImage.getHeight() != GameEngine.screenHeight) {
			splashImage = GameUtil.scaleImage(splashImage, GameEngine.screenWidth,
					GameEngine.screenHeight);
		}

		// After scaling, the width term is zero, so the image is anchored at the bottom-right
		// corner of the screen.
		graphics.drawImage(splashImage,
				GameEngine.screenWidth + (splashImage.getWidth() - GameEngine.screenWidth) / 2,
				GameEngine.screenHeight, ImageLoader.anchorBottomRight);
		if (screenState == 0) {
			String prompt = "B\u1ea1n mu\u1ed1n b\u1eadt \u00e2m thanh?";
			Graphics canvas = graphics;
			clipToScreen(canvas);
			drawLargeText(canvas, prompt, GameEngine.screenWidth >> 1,
					GameEngine.screenHeight >> 1, 2, 1379060);
			return;
		}

		// State 1 draws only the splash.
		if (screenState != 1) {
			int idx;
			Graphics canvas;
			MainMenuScreen menu;
			boolean isMoving;
			if (screenState == 2) {
				canvas = graphics;
				menu = this;
				int columnX = GameEngine.screenWidth / 5;
				int boxHeight = menu.boxImage.getHeight();
				int xSpacing = 3 * (GameEngine.screenWidth / 5);
				isMoving = false;

				// items slide in one at a time from the sides of the screen
				for (idx = 0; idx < menu.itemCount; ++idx) {
					// Items 0 to 2 move right into the left column and the others move left into
					// the right column. An item can pass its target by up to one moveStep for one
					// frame before it is snapped back. The loop stops after the first item still
					// moving, so later items are not drawn until it settles.
					if (idx < 3) {
						if (menu.itemPositions[idx].x < idx / 3 * xSpacing
								+ columnX) {
							menu.itemPositions[idx].x = menu.itemPositions[idx].x
									+ menu.moveStep;
							isMoving = true;
						} else {
							menu.itemPositions[idx].x = idx / 3 * xSpacing
									+ columnX;
						}
					} else if (menu.itemPositions[idx].x > idx / 3 * xSpacing
							+ columnX) {
						menu.itemPositions[idx].x = menu.itemPositions[idx].x
								- menu.moveStep;
						isMoving = true;
					} else {
						menu.itemPositions[idx].x = idx / 3 * xSpacing + columnX;
					}

					canvas.drawImage(menu.boxImage,
							menu.itemPositions[idx].x,
							menu.itemPositions[idx].y, 3);
					// Offset by hiddenOffset so that a hidden first name is skipped.
					canvas.drawImage(menu.menuItemImages[idx
							+ menu.hiddenOffset],
							menu.itemPositions[idx].x,
							menu.itemPositions[idx].y, 3);
					if (isMoving) {
						break;
					}
				}

				// Focus is drawn at the selected item's current position, even while it is still
				// sliding.
				canvas
						.drawImage(menu.focusImages[menu.focusFrame],
								menu.itemPositions[selected].x,
								menu.itemPositions[selected].y, 3);
			} else if (screenState == 3) {
				canvas = graphics;
				menu = this;
				int columnX = GameEngine.screenWidth / 5;
				int centerY = GameEngine.screenHeight / 2;
				int spacingX = (int) (menu.boxImage.getHeight() * 1.2D);
				int xSpacing = 3 * (GameEngine.screenWidth / 5);
				isMoving = false;

				for (idx = 0; idx < menu.itemCount; ++idx) {
					if (idx < 3) {
						if (menu.itemPositions[idx].x < idx / 3 * xSpacing
								+ columnX) {
							menu.itemPositions[idx].x = menu.itemPositions[idx].x
									+ menu.moveStep;
							isMoving = true;
						} else {
							menu.itemPositions[idx].x = idx / 3 * xSpacing
									+ columnX;
						}
					} else if (menu.itemPositions[idx].x > idx / 3 * xSpacing
							+ columnX) {
						menu.itemPositions[idx].x = menu.itemPositions[idx].x
								- menu.moveStep;
						isMoving = true;
					} else {
						menu.itemPositions[idx].x = idx / 3 * xSpacing + columnX;
					}

					canvas.drawImage(menu.boxImage,
							menu.itemPositions[idx].x,
							menu.itemPositions[idx].y, 3);
					canvas.drawImage(menu.menuIcons[idx],
							menu.itemPositions[idx].x,
							menu.itemPositions[idx].y, 3);
					// The sound item, the first option, also shows the on or off image two thirds
					// of a box width to the right of its centre.
					if (idx == 0) {
						if (!menu.mainSound.isEnabled()) {
							canvas.drawImage(menu.offIcon,
									menu.itemPositions[idx].x + 2
											* (menu.boxImage.getWidth() / 3),
									menu.itemPositions[idx].y, 3);
						} else {
							canvas.drawImage(menu.onIcon,
									menu.itemPositions[idx].x + 2
											* (menu.boxImage.getWidth() / 3),
									menu.itemPositions[idx].y, 3);
						}
					}

					if (isMoving) {
						break;
					}
				}

				// The y here is computed with the row formula from layoutItems instead of being
				// read from the stored position.
				canvas.drawImage(menu.focusImages[menu.focusFrame],
						menu.itemPositions[selected].x, centerY + selected % 3
								* spacingX, 3);
			}
		}

	}

	/**
	 * Allocates positions for itemCount items, so it must run after itemCount is set for the
	 * current state, as onStart and the state switches do.
	 */
	private void layoutItems() {
		int horizontalCenter = GameEngine.screenWidth / 5;
		int centerY = GameEngine.screenHeight / 2;
		int gapY = (int) (boxImage.getHeight() * 1.2D);
		itemPositions = new Point[itemCount];

		// the first column starts off the left edge, the second off the right edge
		for (int i = 0; i < itemCount; ++i) {
			itemPositions[i] = new Point(i < 3 ? -boxImage.getWidth()
					: GameEngine.screenWidth + boxImage.getWidth(), centerY + i % 3
					* gapY);
		}

		// moveStep is one eighth of what GameUtil.difference returns for the first item's start x
		// and its column x; render adds or subtracts it each frame.
		moveStep = GameUtil.difference(itemPositions[0].x, horizontalCenter) / 8;
	}
}
