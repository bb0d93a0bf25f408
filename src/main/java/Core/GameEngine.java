/*
 * Owns the running scene and passes every frame, input event and lifecycle event from the canvas
 * to it. changeScene builds scenes from short type codes. It either replaces the current scene,
 * calling onExit, or pushes the new one as a child whose parent is still drawn beneath it. While a
 * scene is being swapped, the transitioning flag makes renderScene and updateScene skip their
 * work. Key-up, drag and release are dropped when the scene state has changed since the press.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.GameUtils;
import unnamed.HelpScreen;
import unnamed.GameScreen;
import unnamed.HighScoreScreen;
import unnamed.LevelActivateScreen;
import unnamed.LevelMapScreen;
import unnamed.LoadingScreen;
import unnamed.MainMenuScreen;
import unnamed.PauseMenuScreen;
import unnamed.OtherGamesScreen;
import unnamed.ScoreEntryScreen;
import unnamed.ServerInfoScreen;
import unnamed.ShopScreen;

public final class GameEngine {
	public static int platformCode = 0;
	public static int deviceCode = 0;
	public static int screenWidth;
	public static int screenHeight;
	public static boolean hasPointer = false;
	public static boolean slowDevice = false;
	/**
	 * Set by the constructor; GameScene and disposeCurrent reach the engine only through this
	 * field.
	 */
	public static GameEngine instance = null;
	public boolean running = true;
	public String version = "1.0";
	public GameScene currentScene = null;
	public GameScene previousScene = null;
	public SaveStore saveData = new SaveStore("EchSanMoi1");
	public BitmapFont mediumFont = new BitmapFont("/font/medium.pak");
	public BitmapFont bigFont = new BitmapFont("/font/big.pak");
	/**
	 * State of the scene that took the last key or pointer press. The initial -3 matches no state
	 * that changeScene assigns.
	 */
	private short lastSceneType = -3;
	private boolean transitioning = false;
	private long pressTime = 0;

	public GameEngine() {
		instance = this;
		SoundManager.instance = new SoundManager();
		SoundManager.instance.setEnabled(false);
		this.bigFont.bigStyle = true;
	}

	/**
	 * transitioning is set first, so the loop stops rendering and updating a scene whose resources
	 * are being released.
	 */
	protected final void dispose() {
		this.transitioning = true;
		GameUtils.release();
		TouchInput.release();
		disposeCurrent();
		SoundManager.instance.releaseAll();
		SoundManager.instance = null;
		this.saveData.close();
		this.saveData = null;
	}

	private static void disposeCurrent() {
		if (instance == null || instance.currentScene == null) {
			return;
		}
		// Exits the current scene's childScene, if it has one, before the scene itself.
		if (instance.currentScene.childScene != null) {
			instance.currentScene.childScene.onExit();
		}
		instance.currentScene.onExit();
		System.gc();
	}

	/**
	 * With push false the current scene is exited first; with push true it stays alive as the new
	 * scene's parent. Example: pushScene(3) during play builds a PauseMenuScreen whose parentScene
	 * is the GameScreen, and renderScene draws the game under it.
	 */
	public final void changeScene(short sceneType, boolean push) {
		GameScene scene;
		this.transitioning = true;
		this.previousScene = this.currentScene;
		if (!push) {
			disposeCurrent();
		}
		switch (sceneType) {
			case 0:
				scene = new ServerInfoScreen();
				break;
			case 1:
				scene = new MainMenuScreen();
				break;
			case 2:
				scene = new LevelMapScreen();
				break;
			case 3:
				scene = new PauseMenuScreen();
				break;
			case 4:
			case 5:
			case 6:
				scene = new GameScreen(sceneType);
				break;
			case 7:
			case 11:
			case 14:
				scene = new LoadingScreen();
				break;
			case 8:
				scene = new HighScoreScreen();
				break;
			case 9:
				scene = new OtherGamesScreen();
				break;
			case 10:
				scene = new HelpScreen();
				break;
			case 12:
				scene = new ScoreEntryScreen();
				break;
			case 23:
				scene = new LevelActivateScreen();
				break;
			case 25:
				scene = new ShopScreen();
				break;
			default:
				scene = null;
				break;
		}
		this.currentScene = scene;
		if (this.currentScene == null) {
			return;
		}
		// Types 5 and 6 build a GameScreen with their own code but are stored as state 4, so
		// checks such as onHide's treat all three alike.
		if (sceneType == 6 || sceneType == 5) {
			sceneType = 4;
		}
		this.currentScene.state = sceneType;
		if (push) {
			this.previousScene.childScene = this.currentScene;
			this.currentScene.parentScene = this.previousScene;
		}
		// Input is reset and the scene relaid out, then onStart and onEnter run; transitioning
		// clears only after both hooks.
		enterScene();
		this.currentScene.onStart();
		this.currentScene.onEnter();
		this.transitioning = false;
	}

	/**
	 * Always exits the current scene, whatever push is. It builds only GameScreen types 4, 5, 6
	 * and 24, passing arg on, and state 24 is kept as is.
	 */
	public final void changeSceneWithArg(short sceneType, boolean push, int arg) {
		GameScene scene;
		this.transitioning = true;
		this.previousScene = this.currentScene;
		disposeCurrent();
		switch (sceneType) {
			case 4:
			case 5:
			case 6:
				scene = new GameScreen(sceneType, arg);
				break;
			case 24:
				scene = new GameScreen(sceneType, arg);
				break;
			default:
				scene = null;
				break;
		}
		this.currentScene = scene;
		if (this.currentScene == null) {
			return;
		}
		if (sceneType == 6 || sceneType == 5) {
			sceneType = 4;
		}
		this.currentScene.state = sceneType;
		enterScene();
		this.currentScene.onStart();
		this.currentScene.onEnter();
		this.transitioning = false;
	}

	/**
	 * Switches to an existing scene without building or exiting anything, calling no onStart, and
	 * push is not read. returnToParent uses it, so the parent only gets reset input, relayout and
	 * onEnter.
	 */
	public final void setScene(GameScene sceneToSet, boolean push) {
		this.transitioning = true;
		this.previousScene = this.currentScene;
		this.currentScene = sceneToSet;
		enterScene();
		this.currentScene.onEnter();
		this.transitioning = false;
	}

	private void enterScene() {
		KeyInput.reset();
		TouchInput.reset();
		this.currentScene.relayout();
		this.running = true;
	}

	/**
	 * The uppercased platform string is matched by substring in order, so a string containing
	 * NOKIA is code 1 even if it also contains SAMSUNG. If no branch matches, platformCode keeps
	 * its earlier value, which is 5 when the FIRE key code is -20. deviceCode takes the first
	 * matching model; SoundManager checks 46, 47 and 48. slowDevice starts as the key-name result
	 * and is forced true for MAUI and the E61.
	 */
	protected final void detectPlatform(boolean pointer, String platform, int softKeyCode, String appVersion, boolean keyNames) {
		hasPointer = pointer;
		this.version = appVersion;
		slowDevice = keyNames;
		platform = platform == null ? "" : platform.toUpperCase();
		if (softKeyCode == -20) {
			platformCode = 5;
		}
		if (platform == null || platform.length() == 0) {
			platformCode = 0;
		} else if (platform.indexOf("NOKIA") != -1) {
			platformCode = 1;
		} else if (platform.indexOf("SAMSUNG") == -1 && platform.indexOf("S8300") == -1) {
			if (platform.indexOf("SONY") != -1) {
				platformCode = 2;
			} else if (platform.indexOf("RIM") != -1) {
				platformCode = 3;
			} else if (platform.indexOf("LG") != -1) {
				platformCode = 45;
			} else if (platform.indexOf("SIE-EL71") != -1) {
				platformCode = 6;
			} else if (platform.indexOf("MAUI") != -1) {
				platformCode = 4;
				slowDevice = true;
			}
		} else {
			platformCode = 7;
		}
		if (platform.indexOf("NOKIAE63") != -1) {
			deviceCode = 21;
		} else if (platformCode == 4) {
			deviceCode = 41;
		} else if (platform.indexOf("NOKIAE61") != -1) {
			deviceCode = 22;
			slowDevice = true;
		} else if (platform.indexOf("NOKIA501") != -1) {
			deviceCode = 46;
		} else if (platform.indexOf("NOKIA5530") != -1) {
			deviceCode = 47;
		} else if (platform.indexOf("NOKIA202") != -1) {
			deviceCode = 48;
		}
		GameUtils.init();
	}

	protected final void setSizeAndStart(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		changeScene((short) 0, false);
	}

	public final void stopRunning() {
		this.running = false;
	}

	protected final void onKeyDown(int keyCode) {
		// Remembered so that onKeyUp can ignore the release of a key whose press changed the
		// scene.
		this.lastSceneType = this.currentScene.state;
		this.currentScene.onKey(KeyInput.processKey(keyCode, (short) -2));
	}

	protected final void onKeyUp(int keyCode) {
		if (this.lastSceneType != this.currentScene.state) {
			return;
		}
		KeyInput.processKey(keyCode, (short) -3);
	}

	protected final void onPointerPressed(int x, int y) {
		TouchInput.pressed = true;
		this.lastSceneType = this.currentScene.state;
		this.pressTime = System.currentTimeMillis();
		TouchInput.pressX = x;
		TouchInput.pressY = y;
		TouchInput.pressRegion = TouchInput.hitTest(TouchInput.pressX, TouchInput.pressY);
		// The press is delivered through onTouchPress with the region under it.
		this.currentScene.onTouchPress(TouchInput.pressRegion, x, y);
	}

	protected final void onPointerDragged(int x, int y) {
		if (this.lastSceneType != this.currentScene.state) {
			return;
		}
		this.currentScene.onTouchDrag(x, y);
	}

	protected final void onPointerReleased(int x, int y) {
		// pressed is cleared before the state check, so it drops even when the release itself is
		// ignored.
		TouchInput.pressed = false;
		if (this.lastSceneType != this.currentScene.state) {
			return;
		}
		TouchInput.releaseRegion = TouchInput.hitTest(x, y);
		// Example: a press at (50,50) and a release at (51,49) outside every region (-1) give dx 1
		// and dy 1, which is a tap. A release at (52,50) gives dx 2, which is a swipe.
		int dx = x - TouchInput.pressX;
		int dy = y - TouchInput.pressY;
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		// Duration is in milliseconds. A release on a different region without movement, for
		// example from region 2 to region 3 with dx and dy both 0, fires neither onTap nor
		// onSwipe, only onTouchRelease.
		TouchInput.pressDuration = (int) (System.currentTimeMillis() - this.pressTime);
		// Released on the pressed region, or barely moved outside any region: a tap; otherwise a drag gesture
		if (TouchInput.releaseRegion == TouchInput.pressRegion && TouchInput.releaseRegion != -1) {
			this.currentScene.onTap(TouchInput.releaseRegion, x, y);
		} else if (TouchInput.releaseRegion == TouchInput.pressRegion && TouchInput.releaseRegion == -1 && dx <= 1 && dy <= 1) {
			this.currentScene.onTap(TouchInput.releaseRegion, x, y);
		} else if (dx > 1 || dy > 1) {
			this.currentScene.onSwipe(TouchInput.releaseRegion, x, y, TouchInput.pressDuration, TouchInput.pressX, TouchInput.pressY);
		}
		this.currentScene.onTouchRelease(TouchInput.releaseRegion, x, y);
	}

	protected final void onHide() {
		if (SoundManager.instance != null) {
			SoundManager.instance.stopAll();
		}
		// Hiding during play (state 4, or 24 for a level entered from the map) pushes scene type 3
		// on top, unless a scene change is in progress.
		if (!this.transitioning && (this.currentScene.state == 4 || this.currentScene.state == 24)) {
			GameScene.pushScene((short) 3);
		}
	}

	protected final void onShow() {
		// No resume for state 3 or 9, the PauseMenuScreen and OtherGamesScreen types.
		if (this.currentScene.state != 3 && this.currentScene.state != 9 && SoundManager.instance != null) {
			SoundManager.instance.resumeTrack();
		}
	}

	/**
	 * A pushed child's parent is relaid out as well, because renderScene still draws it. onEnter
	 * runs again on every size change, so a scene can see it more than once, with TouchInput reset
	 * just before.
	 */
	protected final void onSizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		if (this.currentScene != null) {
			if (this.currentScene.parentScene != null) {
				this.currentScene.parentScene.relayout();
				this.currentScene.parentScene.onLayout();
			}
			TouchInput.reset();
			this.currentScene.relayout();
			this.currentScene.onLayout();
			TouchInput.reset();
			this.currentScene.onEnter();
		}
	}

	/**
	 * The parent is drawn first so a pushed child appears on top. Nothing is drawn while a scene
	 * change is in progress.
	 */
	protected final void renderScene(Graphics graphics) {
		if (this.transitioning) {
			return;
		}
		if (this.currentScene.parentScene != null) {
			this.currentScene.parentScene.render(graphics);
		}
		this.currentScene.render(graphics);
	}

	/**
	 * Only the current scene advances; a parent under a pushed child is drawn but not updated.
	 */
	protected final void updateScene() {
		if (this.transitioning) {
			return;
		}
		KeyInput.update();
		this.currentScene.onUpdate();
	}
}
