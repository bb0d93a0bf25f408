package Core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import unnamed.GameLevel;
import unnamed.MainMenuScreen;
import unnamed.PauseMenuScreen;
import unnamed.ServerInfoScreen;
import unnamed.SoundFiles;

/**
 * The start (issue 2): the sound prompt, its icons and soft keys, the intro, the main menu sliding
 * in, and a portrait screen drawn turned.
 */
public class StartTest {
	private String host;

	@Before
	public void setUp() throws Exception {
		host = ServerInfoScreen.host;
		ServerInfoScreen.host = "127.0.0.1:1"; // no server: the start goes on without it
		Emu.start();
	}

	@After
	public void tearDown() {
		ServerInfoScreen.host = host;
		GMain.screenOrientationReal = 0;
		SoundFiles.currentSound = 0;
		if (SoundManager.instance != null) {
			SoundManager.instance.releaseAll();
		}
		if (MIDletBridge.getCurrentMIDlet() == null) {
			MIDletBridge.setCurrentMIDlet(new GMain());
		}
	}

	@Test
	public void promptSetsSoundThenIntroThenMenuSlidesIn() throws Exception {
		Emu.engine.setSizeAndStart(320, 240); // as GameCanvas starts it
		Emu.key(-7); // right soft key: sound on, the intro starts
		assertTrue(SoundManager.instance.isEnabled());
		assertNotEquals(0, pixel(shot(Emu.engine, 320, 240), 160, 72)); // the logo

		Emu.start();
		Emu.engine.setSizeAndStart(320, 240);
		Image prompt = shot(Emu.engine, 320, 240);
		assertEquals(colour("/bt_cancel.png"), pixel(prompt, 25, 230));
		assertEquals(colour("/bt_check.png"), pixel(prompt, 295, 230));
		assertEquals(0, pixel(prompt, 160, 72));
		assertTrue(inked(prompt, 120)); // "-Cung cấp bởi Lumen-"
		SoundManager.instance.setEnabled(true);
		Emu.tap(25, 230); // the cancel icon: sound off
		assertFalse(SoundManager.instance.isEnabled());
		long start = System.currentTimeMillis();
		for (int i = 0; i < 1500 && Emu.scene().state != 1; i++) {
			Emu.frames(1);
			Thread.sleep(5);
		}
		assertEquals(1, Emu.scene().state);
		assertTrue(System.currentTimeMillis() - start >= 3000); // the frog shoots after 3 s
		int item = colour("/menu/m_choi.png");
		assertNotEquals(item, pixel(shot(Emu.engine, 320, 240), 64, 120));
		Emu.frames(40);
		Image menu = shot(Emu.engine, 320, 240);
		assertEquals(item, pixel(menu, 64, 120)); // first column, from the left
		assertEquals(colour("/menu/m_thoat.png"), pixel(menu, 256, 120)); // second, from the right
		assertEquals(2, MainMenuScreen.screenState);
	}

	@Test
	public void portraitScreenIsDrawnTurnedAndTouchesTurnedBack() throws Exception {
		GameCanvas canvas = new GameCanvas(GMain.gMidlet); // the emulator's screen: 176x220
		assertEquals(1, GMain.screenOrientationReal);
		assertEquals(220, GameEngine.screenWidth);
		assertEquals(176, GameEngine.screenHeight);
		Image image = Image.createImage(176, 220);
		canvas.paint(image.getGraphics());
		// Landscape bottom left and right (the icons) turn to portrait top and bottom left.
		assertEquals(colour("/bt_cancel.png"), pixel(image, 9, 25));
		assertEquals(colour("/bt_check.png"), pixel(image, 9, 195));
		canvas.pointerPressed(9, 195);
		canvas.pointerReleased(9, 195);
		assertTrue(SoundManager.instance.isEnabled());
	}

	@Test
	public void hidingTheAppDuringPlayPausesItAndShowingItKeepsThePauseMenu() throws Exception {
		SoundFiles.currentSound = 6; // the MIDI track: its player reports started and stopped
		MIDletAccess phone = MIDletBridge.getMIDletAccess(GMain.gMidlet);
		phone.startApp(); // the canvas, shown, runs its own engine and frame loop
		press(phone, -7); // sound on
		reach(1);
		press(phone, -5); // "Chơi": the map
		reach(2);
		GameLevel.timeLeft = 0;
		press(phone, -5); // level 1, until its clock runs
		until(() -> GameEngine.instance.currentScene.state == 24 && GameLevel.timeLeft > 0 && GameLevel.timeLeft < 30);
		GameScene level = GameEngine.instance.currentScene;

		phone.pauseApp(); // minimised
		assertTrue(GameEngine.instance.currentScene instanceof PauseMenuScreen);
		assertEquals(Player.PREFETCHED, Emu.players()[6].getState());
		int time = GameLevel.timeLeft;
		Thread.sleep(1500);
		assertEquals(time, GameLevel.timeLeft);
		phone.startApp(); // restored: the pause menu stays until resume is chosen
		assertTrue(GameEngine.instance.currentScene instanceof PauseMenuScreen);
		press(phone, -5); // "resume", on the display's event thread: the level, then its music
		until(() -> GameEngine.instance.currentScene == level && Emu.players()[6].getState() == Player.STARTED);
		until(() -> GameLevel.timeLeft < time);
		GameCanvas canvas = (GameCanvas) Display.getDisplay(GMain.gMidlet).getCurrent();
		Field thread = GameCanvas.class.getDeclaredField("gameThread");
		thread.setAccessible(true);
		Thread loop = (Thread) thread.get(canvas);
		canvas.hideNotify(); // hidden and shown again at once: one frame loop goes on, the old one ends
		canvas.showNotify();
		loop.join(2000);
		assertFalse(loop.isAlive());
		phone.destroyApp(true);
		canvas.hideNotify(); // its frame loop ends
	}

	@Test
	public void aPhoneThatNamesNoPlatformStartsAllTheSame() throws Exception {
		String platform = System.clearProperty("microedition.platform");
		try {
			new GameCanvas(GMain.gMidlet);
		} finally {
			if (platform != null) {
				System.setProperty("microedition.platform", platform);
			}
		}
		assertEquals(0, GameEngine.platformCode);
	}

	private static void press(MIDletAccess phone, int key) {
		phone.getDisplayAccess().keyPressed(key);
		phone.getDisplayAccess().keyReleased(key);
	}

	/** Waits until the canvas' own frame loop has entered scene state (its change has ended). */
	private static void reach(int state) throws Exception {
		Field changing = GameEngine.class.getDeclaredField("transitioning");
		changing.setAccessible(true);
		until(() -> GameEngine.instance.currentScene.state == state && !changing.getBoolean(GameEngine.instance));
	}

	private static void until(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 3000 && !done.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	private static Image shot(GameEngine engine, int width, int height) {
		Image image = Image.createImage(width, height);
		engine.renderScene(image.getGraphics());
		return image;
	}

	private static int colour(String path) throws Exception {
		Image image = Image.createImage(path);
		return pixel(image, image.getWidth() / 2, image.getHeight() / 2);
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Whether the 20 rows from y hold anything but black. */
	private static boolean inked(Image image, int y) {
		for (int x = 0; x < image.getWidth(); x++) {
			for (int j = y; j < y + 20; j++) {
				if (pixel(image, x, j) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
