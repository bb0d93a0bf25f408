package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Core.Emu;
import Core.GameEngine;
import Core.SaveStore;

/**
 * Issue 4, play: the level map, a level played to its clear or to a lost life, the pause menu, and
 * the rules under them (Frog's scoring, the effects, lane jumps, the target, the unlock rule).
 */
public class PlayTest {
	private GameEngine engine;

	@Before
	public void setUp() throws Exception {
		engine = Emu.start();
		GameUtil.random = new Random(4);
		LevelMapScreen.unlockedLevels = 1;
		GameLevel.coinsCollected = 0;
		ImageLoader.loadImages();
	}

	@After
	public void tearDown() {
		LevelMapScreen.unlockedLevels = 1;
		GameLevel.coinsCollected = 0;
		GameLevel.shieldTimer = 0;
		GameLevel.boostTimer = 0;
		GameScreen.lifeLost = false;
		GameScreen.levelCleared = false;
		GameScreen.currentScore = 0;
		AnimatedEffect.resetFlags();
	}

	private static Object get(Object owner, String name) throws Exception {
		Class c = owner instanceof Class ? (Class) owner : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof Class ? null : owner);
	}

	/** The frog of the level GameScreen is running. */
	private static Frog frog() throws Exception {
		return (Frog) get(get(get(GameScreen.class, "controller"), "board"), "player");
	}

	/** Enters a level as the map's loading screen does, and waits out its intro. */
	private void enterLevel(int level) {
		engine.changeSceneWithArg((short) 24, false, level);
		for (int i = 0; i < 100 && GameScreen.levelIntro != null; i++) {
			Emu.frames(1);
		}
	}

	private static void framesUntilLifeLost(boolean lost) {
		for (int i = 0; i < 200 && GameScreen.lifeLost != lost; i++) {
			Emu.frames(1);
		}
		assertEquals(lost, GameScreen.lifeLost);
	}

	/** Shoots at (x, y) and runs the frog until the tongue is back. */
	private static void shoot(Frog frog, Vector insects, int x, int y) {
		frog.shoot(new Point(x, y));
		for (int i = 0; i < 20; i++) {
			frog.update(insects);
		}
	}

	private static Insect insectAt(Vector insects, int type, int x, int y) {
		Insect insect = new Insect(x - 5, y - 5, type, 1);
		insects.addElement(insect);
		return insect;
	}

	@Test
	public void mapTapSelectsAndSecondTapEntersLevel() {
		LevelMapScreen.unlockedLevels = 2;
		engine.changeScene((short) 2, false);
		Emu.frames(30);
		// A drag scrolls the map 40 px left; ending on the selected level 1, it does not enter it.
		Emu.drag(100, 40, 60, 40);
		Emu.frames(30);
		Emu.tap(29, 92);
		Emu.frames(30);
		assertTrue(Emu.scene() instanceof LevelMapScreen);
		Emu.tap(29, 92);
		for (int i = 0; i < 60 && !(Emu.scene() instanceof GameScreen); i++) {
			Emu.frames(1);
			if (Emu.scene() instanceof LoadingScreen) {
				assertEquals(14, Emu.scene().state);
			}
		}
		assertEquals(24, Emu.scene().state);
		assertEquals(2, GameScreen.level);
	}

	@Test
	public void levelReachingItsTargetIsClearedIntoTheNext() {
		enterLevel(1);
		GameLevel.score = 250;
		GameLevel.timeLeft = 1;
		for (int i = 0; i < 30 && !GameScreen.levelCleared; i++) {
			Emu.frames(1);
		}
		assertTrue(GameScreen.levelCleared);
		assertEquals(250, GameScreen.currentScore);
		// The result dialog holds the level until it is tapped.
		Emu.frames(100);
		assertEquals(1, GameScreen.level);
		Emu.tap(160, 120);
		for (int i = 0; i < 300 && GameScreen.level == 1; i++) {
			Emu.frames(1);
		}
		assertEquals(2, GameScreen.level);
		assertFalse(GameScreen.levelCleared);
		assertEquals(60, GameLevel.timeLeft);
	}

	@Test
	public void fallingShortCostsACoinThenEndsTheRun() throws Exception {
		enterLevel(1);
		GameLevel.coinsCollected = 1;
		GameScreen.currentScore = 120;
		GameLevel.timeLeft = 1;
		framesUntilLifeLost(true);
		Emu.frames(60);
		assertTrue(GameScreen.lifeLost);
		Emu.tap(160, 120);
		framesUntilLifeLost(false);
		assertEquals(0, GameLevel.coinsCollected);
		assertEquals(30, GameLevel.timeLeft);
		assertTrue(Emu.scene() instanceof GameScreen);

		GameLevel.timeLeft = 1;
		framesUntilLifeLost(true);
		Emu.frames(20);
		Emu.tap(160, 120);
		for (int i = 0; i < 60 && !(Emu.scene() instanceof ScoreEntryScreen); i++) {
			Emu.frames(1);
		}
		assertEquals(120, get(Emu.scene(), "score"));
	}

	@Test
	public void clearingLevelTwentyEndsTheRunAsWonKeepingTheCoins() throws Exception {
		LevelMapScreen.unlockedLevels = 20;
		enterLevel(20);
		GameLevel.coinsCollected = 1;
		GameLevel.score = GameLevel.targetScore;
		GameLevel.timeLeft = 1;
		for (int i = 0; i < 60 && !GameScreen.levelCleared; i++) {
			Emu.frames(1);
		}
		Emu.frames(20);
		Emu.tap(160, 120);
		for (int i = 0; i < 60 && !(Emu.scene() instanceof ScoreEntryScreen); i++) {
			Emu.frames(1);
		}
		assertEquals(GameLevel.targetScore, get(Emu.scene(), "score"));
		assertEquals(1, GameLevel.coinsCollected);
	}

	@Test
	public void pauseMenuResumesTheRunningLevel() {
		enterLevel(1);
		Core.GameScene game = Emu.scene();
		Emu.tap(310, 230);
		Emu.frames(1);
		assertTrue(Emu.scene() instanceof PauseMenuScreen);
		int time = GameLevel.timeLeft;
		Emu.frames(50);
		assertEquals(time, GameLevel.timeLeft);
		Emu.tap(160, 102);
		assertSame(game, Emu.scene());
		Emu.frames(50);
		assertTrue(GameLevel.timeLeft < time);
	}

	@Test
	public void pauseMenuLeavesForTheMapWhoseBackKeySavesTheRun() throws Exception {
		enterLevel(2);
		GameLevel.coinsCollected = 2;
		Emu.tap(310, 230);
		Emu.frames(1);
		Emu.tap(160, 138);
		assertTrue(Emu.scene() instanceof LevelMapScreen);
		Emu.frames(30);
		Emu.key(-7);
		assertTrue(Emu.scene() instanceof MainMenuScreen);
		// The main menu offers "continue" (no hidden entry), and the record holds level 2 and the coins.
		assertEquals(0, get(Emu.scene(), "hiddenOffset"));
		SaveStore store = engine.saveData;
		assertTrue(store.open(false));
		store.select(117, (byte) 7);
		assertEquals(2, store.readInt());
		assertEquals(2, store.readInt());
	}

	@Test
	public void singleCatchesChainAndCombosAddAFlatBonus() {
		GameLevel.score = 0;
		Frog frog = new Frog(136, 192);
		Vector insects = new Vector();
		insectAt(insects, 5, 100, 60);
		shoot(frog, insects, 100, 60);
		assertEquals(30, GameLevel.score);
		insectAt(insects, 5, 200, 60);
		shoot(frog, insects, 200, 60);
		assertEquals(30 + 35, GameLevel.score);
		// A miss ends the chain.
		shoot(frog, insects, 40, 40);
		insectAt(insects, 5, 100, 80);
		shoot(frog, insects, 100, 80);
		assertEquals(95, GameLevel.score);

		// Three at once after a miss: 30 + 35 + 40 doubled while the shield lasts, plus 50 each.
		shoot(frog, insects, 40, 40);
		GameLevel.score = 0;
		GameLevel.shieldTimer = 100;
		for (int i = 0; i < 3; i++) {
			insectAt(insects, 5, 160, 100);
		}
		shoot(frog, insects, 160, 100);
		assertEquals(2 * 105 + 150, GameLevel.score);
	}

	@Test
	public void effectsStartActAndEnd() {
		GameLevel.powerUps.removeAllElements();
		AnimatedEffect.resetFlags();
		Frog frog = new Frog(136, 192);
		Vector insects = new Vector();
		// The crazy fly reverses the aim: a shot at x 100 lands at 220.
		insectAt(insects, 1, 100, 60);
		shoot(frog, insects, 100, 60);
		assertTrue(AnimatedEffect.nguocChieuOn);
		Insect far = insectAt(insects, 5, 220, 60);
		shoot(frog, insects, 100, 60);
		assertTrue(far.launched);
		// A second crazy fly switches the effect off.
		AnimatedEffect effect = (AnimatedEffect) GameLevel.powerUps.elementAt(0);
		insectAt(insects, 1, 100, 60);
		shoot(frog, insects, 220, 60);
		assertFalse(AnimatedEffect.nguocChieuOn);
		assertTrue(effect.finished);

		// The poison fly paralyses: no shot while it runs, and it ends by itself.
		insectAt(insects, 3, 100, 60);
		shoot(frog, insects, 100, 60);
		assertTrue(AnimatedEffect.trungDocOn);
		frog.update(insects);
		frog.shoot(new Point(100, 60));
		assertFalse(frog.shooting);
		AnimatedEffect poison = (AnimatedEffect) GameLevel.powerUps.lastElement();
		for (int i = 0; i < 10 * CyclicCounter.defaultLimit; i++) {
			poison.update();
		}
		assertTrue(poison.finished);
		assertFalse(AnimatedEffect.trungDocOn);
		// Restarted after its end, it runs again.
		poison.restart();
		poison.update();
		assertFalse(poison.finished);
		assertTrue(AnimatedEffect.trungDocOn);
	}

	@Test
	public void spiderCostsALifeUnlessABoostChargeClearsItsStun() throws Exception {
		GameScreen.level = 5;
		LevelMapScreen.unlockedLevels = 20;
		GameController controller = new GameController(null);
		controller.createBoard();
		GameLevel board = (GameLevel) get(controller, "board");
		GameLevel.powerUps.addElement(new AnimatedEffect(5));
		board.needRefresh = true;
		controller.update();
		assertFalse(GameScreen.lifeLost);
		for (int i = 0; i < 3 * CyclicCounter.defaultLimit && !GameScreen.lifeLost; i++) {
			controller.update();
		}
		assertTrue(GameScreen.lifeLost);

		// Taken by the spider, the frog is pulled off the top of the screen: a life lost too.
		GameScreen.lifeLost = false;
		controller.createBoard();
		board = (GameLevel) get(controller, "board");
		Frog frog = (Frog) get(board, "player");
		Vector insects = (Vector) get(board, "fallingItems");
		insects.removeAllElements();
		Insect spider = new Insect(8);
		spider.posX = frog.originX;
		spider.posY = frog.originY;
		insects.addElement(spider);
		for (int i = 0; i < 300 && !GameScreen.lifeLost; i++) {
			controller.update();
		}
		assertTrue(GameScreen.lifeLost);

		GameScreen.lifeLost = false;
		controller.createBoard();
		board = (GameLevel) get(controller, "board");
		GameLevel.powerUps.addElement(new AnimatedEffect(5));
		board.needRefresh = true;
		GameLevel.boostTimer = 1;
		controller.update();
		assertFalse(board.needRefresh);
		assertFalse(AnimatedEffect.fastPulseOn);
	}

	@Test
	public void fromLevelFiveATapOnAnotherPadJumpsThere() throws Exception {
		LevelMapScreen.unlockedLevels = 20;
		enterLevel(4);
		Emu.tap(96, 230);
		Emu.frames(15);
		assertEquals(160, frog().originX);

		enterLevel(5);
		Emu.tap(96, 230);
		Emu.frames(15);
		assertEquals(GameLevel.lanePositions[0], frog().originX);
		assertEquals(GameLevel.baseY, frog().originY);
	}

	@Test
	public void targetReachedOrMissedWhenTimeRunsOut() {
		GameLevel level = new GameLevel(1);
		GameScreen.currentScore = 10;
		// Points still rising count: 100 below the target plus a 100-point award in flight.
		GameLevel.score = GameLevel.targetScore - 100;
		GameLevel.floatingTexts.addElement(new FloatingText(0, 100, 0, 5));
		GameLevel.timeLeft = 1;
		for (int i = 0; i < 2 * CyclicCounter.defaultLimit; i++) {
			level.update();
		}
		assertTrue(level.levelComplete);
		assertEquals(10 + GameLevel.targetScore, GameScreen.currentScore);

		// Two texts that have not yet risen when time runs out both count.
		level = new GameLevel(1);
		GameScreen.currentScore = 0;
		GameLevel.score = GameLevel.targetScore - 200;
		GameLevel.timeLeft = 1;
		level.update();
		GameLevel.floatingTexts.addElement(new FloatingText(0, 100, 0, 5));
		GameLevel.floatingTexts.addElement(new FloatingText(0, 100, 0, 5));
		for (int i = 0; i < CyclicCounter.defaultLimit; i++) {
			level.update();
		}
		assertTrue(level.levelComplete);

		level = new GameLevel(1);
		GameLevel.score = GameLevel.targetScore - 1;
		GameLevel.timeLeft = 1;
		for (int i = 0; i < CyclicCounter.defaultLimit; i++) {
			level.update();
		}
		assertFalse(level.levelComplete);
		assertTrue(level.needRefresh);
	}

	@Test
	public void bumblebeesEnterFromTheLeftAndFlyRight() {
		for (int i = 0; i < 10; i++) {
			Insect bee = new Insect(9);
			int x = bee.posX;
			for (int t = 0; t < 20; t++) {
				bee.update();
			}
			assertFalse(bee.dead);
			assertTrue(bee.posX > x);
		}
	}

	@Test
	public void theLevelIntroShrinksItsDotsOverItsWholeLength() {
		// On a 128-wide screen the dots (radius 21) take longer than their pixel count to close.
		GameEngine.screenWidth = 128;
		GameEngine.screenHeight = 128;
		ScreenEffect intro = new ScreenEffect(2, 2);
		int ticks = 0;
		while (!intro.finished) {
			intro.update();
			ticks++;
		}
		assertEquals(21, ticks);
	}

	@Test
	public void aMapNarrowerButTallerThanTheScreenRestsWhereItIsPulledBack() throws Exception {
		GameEngine.screenWidth = 480; // the map is 420x360
		engine.changeScene((short) 2, false);
		Emu.frames(40);
		Object x = get(Emu.scene(), "mapX");
		Emu.frames(1);
		assertEquals(x, get(Emu.scene(), "mapX"));
	}

	@Test
	public void mapOpensTheStoredLevelsAndOffersTheNextForActivation() {
		// A run lost before any clear is saved without the highest level: level 1 only.
		enterLevel(1);
		((GameScreen) Emu.scene()).saveProgress();
		LevelMapScreen.unlockedLevels = 7;
		engine.changeScene((short) 2, false);
		assertEquals(1, LevelMapScreen.unlockedLevels);

		SaveStore store = engine.saveData;
		store.open(true);
		store.writeHeader(113, (byte) 7);
		store.writeInt(2);
		store.close();
		engine.changeScene((short) 2, false);
		assertEquals(2, LevelMapScreen.unlockedLevels);
		Emu.frames(30);
		// Level 4 stays shut; level 3, the next, asks for activation.
		Emu.tap(115, 207);
		Emu.tap(115, 207);
		Emu.frames(30);
		assertTrue(Emu.scene() instanceof LevelMapScreen);
		Emu.tap(87, 149);
		Emu.tap(87, 149);
		assertEquals(23, Emu.scene().state);
		assertEquals(3, ((LevelActivateScreen) Emu.scene()).levelId);
	}
}
