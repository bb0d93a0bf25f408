package Core;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ServerInfoScreen;

/**
 * The MIDlet and the program's start. The app property "Game-Host" (host or host:port), when
 * given, names the game server in place of the code's own; the canvas is built once and shown.
 */
public final class GMain extends MIDlet {
	public static GMain gMidlet = null;
	public static int screenOrientationReal = 0;
	private GameCanvas canvas = null;

	public GMain() {
		// GameCanvas's constructor reads gMidlet.
		gMidlet = this;
	}

	protected final void startApp() {
		if (this.canvas == null) {
			String host = getAppProperty("Game-Host");
			if (host != null && host.trim().length() > 0) {
				ServerInfoScreen.host = host.trim();
			}
			this.canvas = new GameCanvas(this);
			// Only once: on a resume the display shows what was current, and setting the current
			// canvas again hides it (MicroEmulator then calls hideNotify last, ending the frame loop).
			Display.getDisplay(this).setCurrent(this.canvas);
		} else {
			GameEngine.instance.onShow();
		}
	}

	protected final void pauseApp() {
		// The app is hidden: the engine stops the sounds and, during play, shows the pause menu.
		GameEngine.instance.onHide();
	}

	/**
	 * Releases the engine (scene, sounds, save store) once, then ends the MIDlet.
	 */
	public final void destroyApp(boolean unconditional) {
		GameEngine engine = GameEngine.instance;
		GameEngine.instance = null;
		if (engine != null) {
			try {
				engine.dispose();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		notifyDestroyed();
	}
}
