package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import Core.Emu;
import Core.GMain;
import Core.GameEngine;
import Core.SaveStore;
import Core.SoundManager;

/**
 * The main menu's jobs (issue 3) through the real scenes: options and sound, high scores, about,
 * continue and exit, with the save records written by the game's own play paths.
 */
public class MainMenuTest {
	private String playerName;

	@Before
	public void setUp() throws Exception {
		Emu.start();
		MainMenuScreen.loggedIn = false;
		LevelMapScreen.unlockedLevels = 1;
		GameLevel.coinsCollected = 0;
		playerName = ScoreEntryScreen.playerName;
		ScoreEntryScreen.playerName = "";
	}

	@After
	public void tearDown() {
		SoundFiles.currentSound = 0;
		GameLevel.coinsCollected = 0;
		ScoreEntryScreen.playerName = playerName;
		if (SoundManager.instance != null) {
			SoundManager.instance.releaseAll();
		}
		if (MIDletBridge.getCurrentMIDlet() == null) {
			MIDletBridge.setCurrentMIDlet(new GMain());
		}
	}

	@Test
	public void optionsSwitchSoundAndMusicAndReturn() throws Exception {
		SoundFiles.currentSound = 6; // the MIDI track (as on device 46): its player reports started/stopped
		menu();
		Emu.key(-2);
		Emu.key(-5); // "Tùy chọn"
		Emu.key(-5); // sound item, by key: on
		assertTrue(SoundManager.instance.isEnabled());
		assertEquals(Player.STARTED, player(6).getState());
		Emu.frames(10);
		assertEquals(0x6ebe6e, pixel(130, 120)); // on.png beside the item
		Emu.tap(64, 120); // the focused sound item, by tap: off
		assertFalse(SoundManager.instance.isEnabled());
		assertEquals(Player.PREFETCHED, player(6).getState());
		assertEquals(0xaa5a5a, pixel(130, 120)); // off.png
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5); // last item: back to the menu, whose first item ("Chơi") opens the map
		Emu.key(-5);
		assertEquals(2, Emu.scene().state);
	}

	@Test
	public void highScoresListPlayedScoresAndLeaveZeroSlotsBlank() throws Exception {
		play();
		GameScreen.currentScore = 150; // as eating insects does
		lose();
		Emu.key(-5); // ScoreEntryScreen: submit, which records the score
		until(1);
		highScores();
		int row = (int) (1.5 * GameEngine.instance.bigFont.height);
		assertTrue(inked(80, 240 / 3, row * 2 / 3));
		assertFalse(inked(80, 240 / 3 + row, row * 2 / 3));
		Emu.key(-8); // back key
		assertEquals(1, Emu.scene().state);
		highScores();
		Emu.tap(310, 230); // home icon
		assertEquals(1, Emu.scene().state);
	}

	@Test
	public void aboutScrollsPausesOnFireAndReturns() throws Exception {
		menu();
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5); // "Giới thiệu"
		assertTrue(Emu.scene() instanceof HelpScreen);
		int top = redTop();
		assertEquals(top - 1, redTop()); // scrolls a row a frame
		Emu.key(-5);
		top = redTop();
		assertEquals(top, redTop()); // paused
		Emu.key(-5);
		redTop();
		assertEquals(top - 1, redTop());
		Emu.key(-8);
		assertEquals(1, Emu.scene().state);
		assertEquals(2, MainMenuScreen.screenState);
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		Emu.tap(310, 230); // the icon
		assertEquals(1, Emu.scene().state);
	}

	@Test
	public void continueResumesTheSavedRunThroughLoading() throws Exception {
		leaveRun(3, 0, 2);
		GameLevel.coinsCollected = 0;
		Emu.key(-5); // first item is now "Chơi tiếp"
		assertTrue(Emu.scene() instanceof LoadingScreen);
		assertEquals(14, Emu.scene().state);
		until(4);
		assertEquals(3, GameScreen.level);
		assertEquals(2, GameLevel.coinsCollected);
		// A lost run (no coins left) removes it.
		GameLevel.coinsCollected = 0;
		lose();
		Emu.key(-6);
		assertEquals(1, Emu.scene().state);
		assertContinue(false);
	}

	@Test
	public void continueAfterARestartKeepsTheStoredHighestLevel() throws Exception {
		SaveStore store = Emu.engine.saveData;
		store.open(true);
		store.writeHeader(113, (byte) 7);
		store.writeInt(4); // levels 1 to 3 cleared
		store.close();
		leaveRun(2, 300, 0); // level 2 played again from the map
		LevelMapScreen.unlockedLevels = 1; // as after a restart
		Emu.key(-5); // "Chơi tiếp"
		until(4);
		// Level 2, cleared before, shows no new-insect card; clearing it saves, keeping level 4 open.
		Field controller = GameScreen.class.getDeclaredField("controller");
		Field board = GameController.class.getDeclaredField("board");
		Field hazard = GameLevel.class.getDeclaredField("hazard");
		controller.setAccessible(true);
		board.setAccessible(true);
		hazard.setAccessible(true);
		assertNull(hazard.get(board.get(controller.get(null))));
		GameLevel.score = 1000;
		GameLevel.timeLeft = 1;
		Emu.frames(100);
		Emu.tap(160, 120); // the result dialog
		for (int i = 0; i < 300 && GameScreen.level == 2; i++) {
			Emu.frames(1);
		}
		assertEquals(3, GameScreen.level);
		LevelMapScreen.unlockedLevels = 1;
		Emu.engine.changeScene((short) 2, false);
		assertEquals(4, LevelMapScreen.unlockedLevels);
	}

	@Test
	public void continueIsOfferedOnlyForARunSavedInProgress() throws Exception {
		menu();
		assertContinue(false); // nothing stored
		leaveRun(1, 0, 0); // left at level 1 with no score: stored as reset
		assertContinue(false);
		leaveRun(1, 40, 0);
		assertContinue(true);
	}

	@Test
	public void exitDestroysTheMidlet() throws Exception {
		menu();
		for (int i = 0; i < 3; i++) {
			Emu.key(-2);
		}
		Emu.key(-5); // "Thoát"
		assertNull(GameEngine.instance);
		assertNull(SoundManager.instance);
		assertNull(MIDletBridge.getCurrentMIDlet()); // notifyDestroyed ended its context
	}

	private static void menu() {
		Emu.engine.changeScene((short) 1, false);
	}

	/** From the menu without a saved run: "Chơi", then level 1 on the map, until the level runs. */
	private static void play() {
		menu();
		Emu.key(-5);
		assertEquals(2, Emu.scene().state);
		Emu.key(-5);
		until(24);
		for (int i = 0; i < 100 && GameScreen.levelIntro != null; i++) {
			Emu.frames(1);
		}
	}

	/** Plays, reaches level/score with coins, then leaves by the pause menu, the map and its back key. */
	private static void leaveRun(int level, int score, int coins) {
		play();
		GameScreen.level = level;
		GameScreen.currentScore = score;
		GameLevel.coinsCollected = coins;
		Emu.key(-7); // pause
		Emu.frames(1);
		assertTrue(Emu.scene() instanceof PauseMenuScreen);
		Emu.key(-2);
		Emu.key(-5); // to the map
		assertEquals(2, Emu.scene().state);
		Emu.key(-7); // back: saves the run
		assertEquals(1, Emu.scene().state);
	}

	/** A life lost with no coins: the result panel, dismissed by fire, then ScoreEntryScreen. */
	private static void lose() {
		GameScreen.lifeLost = true;
		for (int i = 0; i < 200 && Emu.scene().state != 12; i++) {
			Emu.key(-5);
			Emu.frames(1);
		}
		assertEquals(12, Emu.scene().state);
	}

	private static void until(int state) {
		for (int i = 0; i < 300 && Emu.scene().state != state; i++) {
			Emu.frames(1);
		}
		assertEquals(state, Emu.scene().state);
	}

	private static void highScores() {
		Emu.key(-2);
		Emu.key(-5); // "Tùy chọn"
		Emu.key(-2);
		Emu.key(-5); // "Điểm cao"
		assertTrue(Emu.scene() instanceof HighScoreScreen);
	}

	/** The first item starts the saved run (loading scene) only when "continue" is offered. */
	private static void assertContinue(boolean offered) {
		Emu.key(-5);
		assertEquals(offered ? 14 : 2, Emu.scene().state);
		menu();
	}

	private static int[] shot() {
		Image image = Image.createImage(320, 240);
		Emu.scene().render(image.getGraphics());
		int[] rgb = new int[320 * 240];
		image.getRGB(rgb, 0, 320, 0, 0, 320, 240);
		return rgb;
	}

	private static int pixel(int x, int y) {
		return shot()[y * 320 + x] & 0xffffff;
	}

	/** Whether the score row (x from 80 for 160 px) holds anything but the flat frame colour. */
	private static boolean inked(int x, int y, int height) {
		int[] rgb = shot();
		for (int j = y; j < y + height; j++) {
			for (int i = x; i < x + 160; i++) {
				if (rgb[j * 320 + i] != rgb[y * 320 + x]) {
					return true;
				}
			}
		}
		return false;
	}

	/** The topmost row of the red section titles of the help text, after one render. */
	private static int redTop() {
		int[] rgb = shot();
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == 0xff0000) {
				return i / 320;
			}
		}
		return -1;
	}

	private static Player player(int index) throws Exception {
		return Emu.players()[index];
	}
}
