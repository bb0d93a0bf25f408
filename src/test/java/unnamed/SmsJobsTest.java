/*
 * Runs the three SMS-paid flows: activating a locked level from the map, buying a shop item over a
 * running level, and submitting a score. Each is run first with the default Connection, whose
 * sends are refused, and then with PAID as Connection.testSink, whose sends go through. Each flow
 * brings up SmsSender's confirm, which replaces CANVAS on the display. answer() finds the
 * confirm's CommandListener by reflection, fires OK or CANCEL, and waits for CANVAS to come back.
 * The last tests check the rules directly: a second confirm is ignored, Cipher XORs with a
 * repeating key and then Base64-encodes, the token's plain text has a set layout, and text input
 * uses multi-tap.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import Core.Cipher;
import Core.Emu;
import Core.GMain;
import Core.SaveStore;
import Core.SmsSender;

/**
 * Issue 5: level activation, shop purchase and score entry, each paid by an SMS that the billing
 * stand-in refuses; the success paths with a paid send from the test sink; the rules behind them.
 */
public class SmsJobsTest {
	/** Stands for the game's canvas, the screen SmsSender's confirm returns to. */
	private static Canvas CANVAS;
	/**
	 * The sink accepts each message and does nothing with it; once set as testSink, sends count as
	 * paid.
	 */
	private static final Connection.Sink PAID = new Connection.Sink() {
		public void accept(String address, String text) {
		}
	};

	@Before
	public void setUp() throws Exception {
		Emu.start();
		// The canvas is built once and reused, because the field is static.
		if (CANVAS == null) {
			CANVAS = new Canvas() {
				protected void paint(Graphics g) {
				}
			};
		}
		// Clearing the last address and text makes assertNull in later tests show that this test
		// sent nothing.
		Connection.testSink = null;
		Connection.lastAddress = null;
		Connection.lastText = null;
		// Showing the canvas first lets await tell when SmsSender's confirm has replaced it.
		Display.getDisplay(GMain.gMidlet).setCurrent(CANVAS);
		assertSame(CANVAS, await(CANVAS, true));
	}

	@After
	public void tearDown() {
		Connection.testSink = null;
		SmsSender.dialogOpen = false;
		// A paid purchase sets this timer, and the static would otherwise carry over to the next
		// test.
		GameLevel.freezeTimer = 0;
	}

	/** Waits, at most 5 s, until the display shows d (shown) or shows something else. */
	private static Displayable await(Displayable d, boolean shown) throws InterruptedException {
		Display display = Display.getDisplay(GMain.gMidlet);
		// The loop continues while the display's state differs from what was asked for. After 500
		// waits of 10 ms it returns whatever is current, and the caller asserts on it.
		for (int i = 0; i < 500 && (display.getCurrent() == d) != shown; i++) {
			Thread.sleep(10);
		}
		return display.getCurrent();
	}

	/** Answers SmsSender's confirm with c and waits until the outcome has run and the canvas is back. */
	private static void answer(Command c) throws Exception {
		// Whatever has replaced the canvas is taken to be the confirm form.
		Displayable form = await(CANVAS, false);
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		((CommandListener) listener.invoke(form)).commandAction(c, form);
		assertSame(CANVAS, await(CANVAS, true));
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	// ---- level activation ----

	/** The map with level 1 open; tapping level 2 twice pushes its activation. */
	private static LevelMapScreen openActivation() {
		ImageLoader.loadImages();
		// With only level 1 open, level 2 is the next level and needs activation. The first tap
		// selects it and the second enters it.
		LevelMapScreen.unlockedLevels = 1;
		Emu.engine.changeScene((short) 2, false);
		LevelMapScreen map = (LevelMapScreen) Emu.scene();
		Emu.frames(30);
		Emu.tap(69, 92);
		Emu.tap(69, 92);
		assertTrue(Emu.scene() instanceof LevelActivateScreen);
		// The activation screen is pushed with the map as its parent scene.
		assertSame(map, Emu.scene().parentScene);
		Emu.frames(8);
		return map;
	}

	@Test
	public void activationCancelReturnsToMap() {
		LevelMapScreen map = openActivation();
		// The tap at (30, 220) cancels: the same map object returns and no address was recorded.
		Emu.tap(30, 220);
		Emu.frames(10);
		assertSame(map, Emu.scene());
		assertNull(Connection.lastAddress);
	}

	@Test
	public void activationRefusedShowsFailureThenMap() throws Exception {
		LevelMapScreen map = openActivation();
		LevelActivateScreen screen = (LevelActivateScreen) Emu.scene();
		// The tap at (290, 220) confirms, which opens SmsSender's question addressed to the
		// service content number.
		Emu.tap(290, 220);
		answer(SmsSender.OK);
		assertEquals("sms://8655", Connection.lastAddress);
		assertEquals("ECH " + ScoreEntryScreen.gameCode + " ", Connection.lastText);
		assertEquals("Gửi kích hoạt không thành công", field(screen, "message"));
		// The failure text stays up for about 50 frames. After 49 the activation screen is still
		// shown, and after 51 a new LevelMapScreen, not the old map, appears with level 2 still
		// locked.
		Emu.frames(49);
		assertSame(screen, Emu.scene());
		Emu.frames(2);
		assertTrue(Emu.scene() instanceof LevelMapScreen && Emu.scene() != map);
		assertEquals(1, LevelMapScreen.unlockedLevels);
	}

	@Test
	public void activationWithoutServiceNumberFailsWithoutSending() throws Exception {
		openActivation();
		LevelActivateScreen screen = (LevelActivateScreen) Emu.scene();
		// With no service number, key -7 shows the failure text at once and no confirm is opened.
		LevelActivateScreen.serviceContent = "";
		Emu.key(-7);
		assertFalse(SmsSender.dialogOpen);
		assertEquals("Gửi kích hoạt không thành công", field(screen, "message"));
		Emu.frames(51);
		assertTrue(Emu.scene() instanceof LevelMapScreen);
		assertNull(Connection.lastAddress);
	}

	@Test
	public void paidActivationUnlocksAndLoadsTheLevel() throws Exception {
		openActivation();
		Connection.testSink = PAID;
		Emu.key(-7);
		answer(SmsSender.OK);
		// After 55 frames level 2 is running. Forcing unlockedLevels back to 1 and re-entering the
		// map reads 2 again, which shows the unlock was saved.
		Emu.frames(55);
		assertTrue(Emu.scene() instanceof GameScreen);
		assertEquals(2, GameScreen.level);
		LevelMapScreen.unlockedLevels = 1;
		Emu.engine.changeScene((short) 2, false);
		assertEquals(2, LevelMapScreen.unlockedLevels);
	}

	// ---- shop ----

	/** A level in play, then its shop icon: the shop is pushed over it. */
	private static GameScreen openShop() {
		ShopScreen.playerName = "ECH";
		// These codes fix the address: the second row's code, 8155, is the one the refused
		// purchase must use.
		ShopScreen.itemCodes = new String[] { "8055", "8155", "8255", "8355" };
		Emu.engine.changeScene((short) 4, false);
		GameScreen game = (GameScreen) Emu.scene();
		// The intro must end before the shop icon at (15, 225) responds.
		for (int i = 0; i < 300 && GameScreen.levelIntro != null; i++) {
			Emu.frames(1);
		}
		Emu.tap(15, 225);
		Emu.frames(1);
		assertTrue(Emu.scene() instanceof ShopScreen);
		Emu.frames(2);
		return game;
	}

	/** Selects the second row, opens the panel with a second tap and taps its check icon. */
	private static ShopScreen buySecondRow() {
		ShopScreen shop = (ShopScreen) Emu.scene();
		// The first tap selects the second row (index 1) and the second opens its panel. After 8
		// frames, the check icon at (15, 225), the same spot as the shop icon, buys the item.
		Emu.tap(150, 135);
		assertEquals(1, shop.selectedIndex);
		Emu.tap(150, 135);
		Emu.frames(8);
		Emu.tap(15, 225);
		return shop;
	}

	@Test
	public void shopPurchaseRefusedShowsFailureThenGame() throws Exception {
		GameScreen game = openShop();
		int coins = GameLevel.coinsCollected;
		ShopScreen shop = buySecondRow();
		answer(SmsSender.OK);
		assertEquals("sms://8155", Connection.lastAddress);
		assertEquals("ECH " + GameConfig.purchaseCode + " ", Connection.lastText);
		assertEquals("Mua thất bại!", field(shop, "message"));
		// After 23 frames the same game scene is back, and coins and freezeTimer are unchanged, so
		// a refused purchase grants nothing.
		Emu.frames(23);
		assertSame(game, Emu.scene());
		assertEquals(coins, GameLevel.coinsCollected);
		assertEquals(0, GameLevel.freezeTimer);
	}

	@Test
	public void shopIconLeavesTheShop() {
		GameScreen game = openShop();
		Emu.tap(15, 225);
		Emu.frames(1);
		assertSame(game, Emu.scene());
	}

	@Test
	public void paidPurchaseGrantsTheSelectedItem() throws Exception {
		openShop();
		Connection.testSink = PAID;
		ShopScreen shop = buySecondRow();
		answer(SmsSender.OK);
		// The second item sets the freeze timer to 30 cycles of the default counter limit.
		assertEquals(30 * CyclicCounter.defaultLimit, GameLevel.freezeTimer);
		assertEquals("Mua thành công!", field(shop, "message"));
	}

	// ---- score entry ----

	/** Top scores 500 and 300 stored, a level played, then the score screen for score. */
	private static ScoreEntryScreen enterScore(int score, String smsNumber) {
		ScoreEntryScreen.gameTitle = "ECHDOI";
		ScoreEntryScreen.playerName = smsNumber;
		SaveStore store = Emu.engine.saveData;
		// Writes a flag and then the top scores 500 and 300. A saved 400 is placed between them,
		// giving 500, 400, 300 as read by assertTopScores.
		store.open(true);
		store.writeBoolean(true);
		store.writeInt(500);
		store.writeInt(300);
		store.close();
		Emu.engine.changeScene((short) 4, false);
		GameScreen.currentScore = score;
		// Scene 12 reads the score that was set on the running level, and showResult then shows
		// that score.
		Emu.engine.changeScene((short) 12, false);
		ScoreEntryScreen screen = (ScoreEntryScreen) Emu.scene();
		screen.showResult(0, score);
		Emu.frames(1);
		return screen;
	}

	private static void assertTopScores(int a, int b, int c) {
		SaveStore store = Emu.engine.saveData;
		assertTrue(store.open(false));
		store.beginRead();
		assertEquals(a, store.readInt());
		assertEquals(b, store.readInt());
		assertEquals(c, store.readInt());
	}

	@Test
	public void typedNameIsSavedAndRefusedSubmitReturnsToMenu() throws Exception {
		ScoreEntryScreen screen = enterScore(400, "8755");
		// 3 3 gives "e", 2 2 2 "c", 4 4 "h"
		int[] keys = { '3', '3', '2', '2', '2', '4', '4' };
		for (int i = 0; i < keys.length; i++) {
			Emu.key(keys[i]);
		}
		// Key -5 saves the typed name and the score before the SMS question appears.
		Emu.key(-5);
		assertEquals("ech", ((Core.TextInput) field(screen, "nameField")).getText());
		assertTopScores(500, 400, 300);
		answer(SmsSender.OK);
		assertEquals("sms://8755", Connection.lastAddress);
		// The text starts with the game title and code, followed by the token.
		assertTrue(Connection.lastText.startsWith("ECHDOI " + ScoreEntryScreen.gameCode + " "));
		assertEquals(screen.failedMessage, field(screen, "message"));
		Emu.frames(51);
		assertTrue(Emu.scene() instanceof MainMenuScreen);
	}

	@Test
	public void saveIconWithBlankNameAndNoNumberSavesUnknowWithoutSending() throws Exception {
		ScoreEntryScreen screen = enterScore(400, "");
		// The tap at (18, 222) saves. A blank name is stored as "Unknow", and with an empty number
		// no question is opened and the failure text shows directly.
		Emu.tap(18, 222);
		assertEquals("Unknow", ((Core.TextInput) field(screen, "nameField")).getText());
		assertTopScores(500, 400, 300);
		assertFalse(SmsSender.dialogOpen);
		assertNull(Connection.lastAddress);
		assertEquals(screen.failedMessage, field(screen, "message"));
		Emu.frames(51);
		assertTrue(Emu.scene() instanceof MainMenuScreen);
	}

	@Test
	public void zeroScoreReturnsToMenuByItself() {
		enterScore(0, "8755");
		// A zero score opens no entry; the menu returns by itself, after 29 frames but by 31.
		Emu.frames(29);
		assertTrue(Emu.scene() instanceof ScoreEntryScreen);
		Emu.frames(2);
		assertTrue(Emu.scene() instanceof MainMenuScreen);
	}

	@Test
	public void paidSubmitShowsTheSuccessText() throws Exception {
		ScoreEntryScreen screen = enterScore(400, "8755");
		Connection.testSink = PAID;
		Emu.key(-5);
		answer(SmsSender.OK);
		assertEquals(screen.sentMessage, field(screen, "message"));
	}

	// ---- rules ----

	@Test
	public void cancelledConfirmFailsWithoutSendingAndASecondAskIsIgnored() throws Exception {
		final int[] outcome = new int[2];
		SmsSender.showDialog("a", "1", new Core.Action() {
			public void onAction() {
				outcome[0]++;
			}
		}, new Core.Action() {
			public void onAction() {
				outcome[1]++;
			}
		});
		// This call comes while the first question is still open, so it is ignored and its null
		// actions are never reached.
		SmsSender.showDialog("b", "2", null, null);
		// Cancelling runs only the first question's second action, and sends nothing.
		answer(SmsSender.CANCEL);
		assertEquals(0, outcome[0]);
		assertEquals(1, outcome[1]);
		assertFalse(SmsSender.dialogOpen);
		assertNull(Connection.lastAddress);
	}

	@Test
	public void encryptXorsWithTheKeyAndWritesPaddedBase64() {
		byte[] key = { 1, 2, 3 };
		byte[] data = "Mans".getBytes();
		byte[] xored = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			// The three-byte key repeats: byte 3 of "Mans" is XORed with key[0] again.
			xored[i] = (byte) (data[i] ^ key[i % 3]);
		}
		assertEquals(java.util.Base64.getEncoder().encodeToString(xored), new String(new Cipher(key).encrypt(data)));
		assertEquals("TWE=", new String(new Cipher().encrypt("Ma".getBytes())));
	}

	@Test
	public void tokenHoldsTimeNumberScoreSessionAndName() {
		ScoreEntryScreen.playerName = "8755";
		ScoreEntryScreen.timestamp = 77;
		long before = System.currentTimeMillis();
		String token = GameUtils.makeToken("ech", 400);
		long after = System.currentTimeMillis();
		Cipher cipher = new Cipher(ServerInfoScreen.readCode().getBytes());
		boolean found = false;
		// The token contains the current time, so every millisecond between the two readings is
		// tried. The plain text is time, number, score and session, then the name and the score,
		// each part separated by '|'.
		for (long t = before; t <= after && !found; t++) {
			found = token.equals(new String(cipher.encrypt((t + ",8755,400,77|ech|400").getBytes())));
		}
		assertTrue(found);
	}

	@Test
	public void keypadCyclesLettersDeletesAndStopsAtTheLimit() {
		Core.TextInput field = new Core.TextInput("", 2, 0);
		int[] keys = { 2, 2, 2, 2, 2, 3, 4 };
		// Five presses of 2 leave "a" as the first letter, and 3 moves on to d. With the limit of
		// two reached, the 4 adds nothing.
		for (int i = 0; i < keys.length; i++) {
			field.keyPressed(keys[i]);
		}
		assertEquals("ad", field.getText());
		// Key 17 removes the last character, and 9 then types w in its place.
		field.keyPressed(17);
		field.keyPressed(9);
		assertEquals("aw", field.getText());
		Core.TextInput digits = new Core.TextInput("", 5, 1);
		digits.keyPressed(2);
		// In mode 1 each press adds a digit as typed, so two presses of 2 give "22".
		digits.keyPressed(2);
		assertEquals("22", digits.getText());
	}
}
