/*
 * Runs the game on a full-screen MIDP canvas. A background thread calls GameEngine.updateScene and
 * repaints about every 43 ms, and key, pointer, show, hide and size events go to the same engine.
 * On a portrait screen the engine gets landscape dimensions and draws into an offscreen image,
 * which a rotated Sprite paints. GMain.screenOrientationReal, set by applyOrientation, tells paint
 * and the pointer handlers which path to take.
 */
package Core;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameCanvas extends Canvas implements Runnable {
	private GameEngine game = new GameEngine();
	private volatile Thread gameThread = null;
	private boolean running = false;
	private long lastFrameTime;
	private Graphics offscreenGraphics;
	private Sprite rotatedSprite;

	/**
	 * The engine already exists from the field initializer. detectPlatform must come before
	 * setSizeAndStart, which opens the first scene. applyOrientation then replaces the raw size
	 * with landscape dimensions.
	 */
	public GameCanvas(GMain midlet) {
		super.setFullScreenMode(true);
		// getKeyCode(8) is the key code of game action FIRE, since Canvas.FIRE is 8.
		this.game.detectPlatform(
				hasPointerEvents(),
				System.getProperty("microedition.platform"),
				getKeyCode(8),
				GMain.gMidlet.getAppProperty("MIDlet-Version"),
				supportsKeyNames());
		this.game.setSizeAndStart(getWidth(), getHeight());
		applyOrientation();
	}

	/**
	 * Returns true only when getKeyName accepts every code from 65 to 90, the characters A to Z,
	 * without throwing.
	 */
	private boolean supportsKeyNames() {
		try {
			for (int keyCode = 65; keyCode < 91; keyCode++) {
				getKeyName(keyCode);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	protected final void sizeChanged(int width, int height) {
		this.game.onSizeChanged(width, height);
		applyOrientation();
	}

	private void applyOrientation() {
		// Example: a 240x320 portrait screen gives width 320 and height 240, and a TRANS_ROT90 (5)
		// sprite of the 320x240 image fills the 240x320 display.
		int width = Math.max(super.getWidth(), super.getHeight());
		int height = Math.min(super.getWidth(), super.getHeight());
		if (super.getWidth() < super.getHeight()) {
			// Portrait screen: draw landscape into an offscreen image and paint it rotated
			Image image = Image.createImage(width, height);
			this.offscreenGraphics = image.getGraphics();
			this.rotatedSprite = new Sprite(image, width, height);
			this.rotatedSprite.setTransform(5);
			this.rotatedSprite.setPosition(0, 0);
			GMain.screenOrientationReal = 1;
		} else {
			GMain.screenOrientationReal = 0;
			this.offscreenGraphics = null;
			this.rotatedSprite = null;
		}
		this.game.onSizeChanged(width, height);
	}

	protected final void paint(Graphics g) {
		if (GMain.screenOrientationReal == 0) {
			this.game.renderScene(g);
		} else {
			this.game.renderScene(this.offscreenGraphics);
			this.rotatedSprite.paint(g);
		}
	}

	public final void keyPressed(int keyCode) {
		this.game.onKeyDown(keyCode);
	}

	public final void keyReleased(int keyCode) {
		this.game.onKeyUp(keyCode);
	}

	protected final void pointerDragged(int x, int y) {
		try {
			switch (GMain.screenOrientationReal) {
				case 0:
					this.game.onPointerDragged(x, y);
					break;
				case 1:
					// This undoes the 90-degree rotation, with screenHeight being the engine's
					// landscape height. On a 240x320 portrait screen a touch at (0,0) maps to
					// (0,239) and one at (239,319) maps to (319,0).
					this.game.onPointerDragged(y, (GameEngine.screenHeight - x) - 1);
					break;
				case 2:
					this.game.onPointerDragged(y, (GameEngine.screenHeight - x) - 1);
					break;
			}
		} catch (Exception e) {
		}
	}

	protected final void pointerPressed(int x, int y) {
		try {
			switch (GMain.screenOrientationReal) {
				case 0:
					this.game.onPointerPressed(x, y);
					break;
				case 1:
					this.game.onPointerPressed(y, (GameEngine.screenHeight - x) - 1);
					break;
				case 2:
					this.game.onPointerPressed(y, (GameEngine.screenHeight - x) - 1);
					break;
			}
		} catch (Exception e) {
		}
	}

	protected final void pointerReleased(int x, int y) {
		try {
			switch (GMain.screenOrientationReal) {
				case 0:
					this.game.onPointerReleased(x, y);
					break;
				case 1:
					this.game.onPointerReleased(y, (GameEngine.screenHeight - x) - 1);
					break;
				case 2:
					this.game.onPointerReleased(y, (GameEngine.screenHeight - x) - 1);
					break;
			}
		} catch (Exception e) {
		}
	}

	protected final void hideNotify() {
		this.game.onHide();
		// Clearing the field lets showNotify start a fresh thread. The old loop ends at its next
		// check, as it is no longer gameThread, even when a fresh one has started meanwhile.
		this.gameThread = null;
		this.running = false;
		System.gc();
	}

	protected final void showNotify() {
		if (this.gameThread == null) {
			this.running = true;
			this.gameThread = new Thread(this);
			this.gameThread.start();
		}
		this.game.onShow();
	}

	public final void run() {
		while (this.running && this.gameThread == Thread.currentThread()) {
			this.lastFrameTime = System.currentTimeMillis();
			this.game.updateScene();
			repaint();
			// serviceRepaints blocks until paint has run, so the measured time includes drawing.
			serviceRepaints();
			long elapsed = System.currentTimeMillis() - this.lastFrameTime;
			// 43 ms is the frame budget, so a frame that took 30 ms sleeps the remaining 13. The
			// remainder is measured again, and 10 ms is used if it went negative in between.
			if (43 - elapsed > 0) {
				try {
					Thread.sleep(43 - (System.currentTimeMillis() - this.lastFrameTime) < 0 ? 10
							: 43 - (System.currentTimeMillis() - this.lastFrameTime));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
