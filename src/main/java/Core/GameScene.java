/*
 * Base for every screen: the engine calls these empty hooks for lifecycle, input, update and
 * drawing, and subclasses override the ones they need. layout centres a design-sized view on the
 * screen, and relayout repeats it with the stored size after a screen-size change.
 */
package Core;

import javax.microedition.lcdui.Graphics;

import unnamed.Config;

public class GameScene {
	protected SoundManager mainSound = SoundManager.instance;
	public short state = 0;
	private int width = Config.defaultSize[0];
	private int height = Config.defaultSize[1];
	public int offsetX = 0;
	public int offsetY = 0;
	public int viewWidth = 0;
	public int viewHeight = 0;
	public GameScene parentScene = null;
	public GameScene childScene = null;
	private int topMargin = 0;

	/**
	 * Replaces and exits the current scene; pushScene instead keeps it as the new scene's parent.
	 */
	protected static void changeScene(short sceneType) {
		GameEngine.instance.changeScene(sceneType, false);
	}

	protected static void pushScene(short sceneType) {
		GameEngine.instance.changeScene(sceneType, true);
	}

	protected final void returnToParent() {
		if (parentScene != null) {
			GameEngine.instance.setScene(parentScene, false);
		}
	}

	/**
	 * Draws with the engine's medium font; drawLargeText uses the big font.
	 */
	public static void drawSmallText(Graphics r, String text, int x, int y, int align, int flags) {
		GameEngine.instance.mediumFont.drawString(r, text, x, y, align, flags);
	}

	public static void drawLargeText(Graphics r, String text, int x, int y, int align, int flags) {
		GameEngine.instance.bigFont.drawString(r, text, x, y, align, flags);
	}

	/**
	 * Example: on a 320x240 screen, width 240, height 200 and topMargin 20 give viewWidth 240 and
	 * offsetX 40. The 220 rows below the margin exceed 200, so viewHeight is 200 and offsetY is
	 * 10. A screen smaller than the design size is used whole, with offset 0.
	 */
	public final void layout(int width, int height, int topMargin) {
		this.topMargin = topMargin;
		this.width = width;
		this.height = height;
		if (GameEngine.screenWidth > width) {
			this.viewWidth = width;
			this.offsetX = GameEngine.screenWidth - width >> 1;
		} else {
			this.viewWidth = GameEngine.screenWidth;
			this.offsetX = 0;
		}
		if (GameEngine.screenHeight - topMargin > height) {
			this.viewHeight = height;
			this.offsetY = (GameEngine.screenHeight - topMargin - height) / 2;
		} else {
			this.viewHeight = GameEngine.screenHeight - topMargin;
			this.offsetY = 0;
		}
	}

	protected void relayout() {
		layout(width, height, topMargin);
	}

	protected static void clipToScreen(Graphics r) {
		r.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
	}

	public void onEnter() {
	}

	public void onStart() {
	}

	public void onExit() {
	}

	public void onLayout() {
	}

	public void onTouchDrag(int x, int y) {
	}

	public void onTouchPress(int region, int x, int y) {
	}

	public void onTouchRelease(int region, int x, int y) {
	}

	public void onSwipe(int region, int x, int y, int duration, int startX, int startY) {
	}

	public void onTap(int region, int x, int y) {
	}

	public void onUpdate() {
	}

	public void render(Graphics r) {
	}

	public void onKey(int key) {
	}
}
