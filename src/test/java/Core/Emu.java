package Core;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Test helper: MicroEmulator's MIDP without a window, the MIDlet as current, and the real
 * GameEngine driven frame by frame through its own input methods, on a 320x240 touch screen.
 */
public class Emu {
	public static GameEngine engine;
	private static Common common;
	private static Graphics graphics;

	/** A fresh engine and an empty record store; scene 0 (the start) is not entered. */
	public static GameEngine start() throws java.io.IOException {
		if (common == null) {
			final NoUiDisplayComponent display = new NoUiDisplayComponent();
			final J2SEInputMethod input = new J2SEInputMethod();
			EmulatorContext context = new EmulatorContext() {
				private J2SEDeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
				private J2SEFontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return display;
				}

				public InputMethod getDeviceInputMethod() {
					return input;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				public InputStream getResourceAsStream(String name) {
					return Emu.class.getResourceAsStream(name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			common = new Common(context);
			common.setDevice(DeviceImpl.create(context, Emu.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
			MIDletBridge.setMicroEmulator(common);
			MIDletBridge.setCurrentMIDlet(new GMain());
			graphics = Image.createImage(320, 240).getGraphics();
		}
		common.setRecordStoreManager(new MemoryRecordStoreManager());
		engine = new GameEngine();
		engine.detectPlatform(true, "", 0, "1.0", false);
		GameEngine.screenWidth = 320;
		GameEngine.screenHeight = 240;
		return engine;
	}

	/** One canvas frame: update, then paint. */
	public static void frames(int count) {
		for (int i = 0; i < count; i++) {
			engine.updateScene();
			engine.renderScene(graphics);
		}
	}

	public static void tap(int x, int y) {
		engine.onPointerPressed(x, y);
		engine.onPointerReleased(x, y);
	}

	public static void drag(int fromX, int fromY, int toX, int toY) {
		engine.onPointerPressed(fromX, fromY);
		engine.onPointerDragged(toX, toY);
		engine.onPointerReleased(toX, toY);
	}

	/** A key press and release by MIDP key code (-1 up ... -5 fire, -6/-7 soft keys, '0'-'9'). */
	public static void key(int keyCode) {
		engine.onKeyDown(keyCode);
		engine.onKeyUp(keyCode);
	}

	public static GameScene scene() {
		return engine.currentScene;
	}

	/** SoundManager's players, by sound index. */
	public static Player[] players() throws Exception {
		Field players = SoundManager.class.getDeclaredField("players");
		players.setAccessible(true);
		return (Player[]) players.get(SoundManager.instance);
	}
}
