package Core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.ServerInfoScreen;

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
		SoundManager.instance.releaseAll();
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
