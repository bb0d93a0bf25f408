/*
 * Checks what start scene 0 does with the server's info. With a GameServer listening, it sets
 * loggedIn, service content 8685 and first shop code 8085, and the main menu's third item opens
 * scene 9. With nothing listening, loggedIn stays false, the service content is 8655, and the
 * third item opens scene 10. The statics that the tests change are captured in instance fields and
 * written back in tearDown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Core.Emu;
import stubs.GameServer;

/** The server info asked for at start, against the server stand-in on a free local port. */
public class ServerInfoScreenTest {
	private final String host = ServerInfoScreen.host;
	/**
	 * JUnit builds a new instance for each test, so these fields hold the values from just before
	 * that test ran.
	 */
	private final Object[] saved = { ScoreEntryScreen.gameTitle, ScoreEntryScreen.playerName, LevelActivateScreen.serviceCode,
			LevelActivateScreen.serviceContent, ShopScreen.playerName, ShopScreen.itemCodes, MainMenuScreen.loggedIn };

	@Before
	public void setUp() throws Exception {
		Emu.start();
	}

	@After
	public void tearDown() {
		ServerInfoScreen.host = host;
		ScoreEntryScreen.gameTitle = (String) saved[0];
		ScoreEntryScreen.playerName = (String) saved[1];
		LevelActivateScreen.serviceCode = (String) saved[2];
		LevelActivateScreen.serviceContent = (String) saved[3];
		ShopScreen.playerName = (String) saved[4];
		ShopScreen.itemCodes = (String[]) saved[5];
		MainMenuScreen.loggedIn = (Boolean) saved[6];
	}

	@Test
	public void serverUpAppliesItsInfoAndMenuOffersOtherGames() throws Exception {
		GameServer server = GameServer.start(0);
		try {
			ServerInfoScreen.host = "127.0.0.1:" + server.port();
			Emu.engine.changeScene((short) 0, false);
			// These values come from the server's reply when scene 0 is entered.
			assertTrue(MainMenuScreen.loggedIn);
			assertEquals("8685", LevelActivateScreen.serviceContent);
			assertEquals("8085", ShopScreen.itemCodes[0]);
			Emu.engine.changeScene((short) 1, false);
			assertEquals(9, thirdMenuItem());
			// Key -7 leaves the opened scene before the server stops.
			Emu.key(-7);
		} finally {
			server.stop();
		}
	}

	@Test
	public void serverDownKeepsCodeDatAndGameStartsWithoutOtherGames() throws Exception {
		GameServer closed = GameServer.start(0);
		closed.stop();
		ServerInfoScreen.host = "127.0.0.1:" + closed.port();
		Emu.engine.changeScene((short) 0, false);
		assertFalse(MainMenuScreen.loggedIn);
		assertEquals("8655", LevelActivateScreen.serviceContent);
		Emu.key(-6);
		// The wait is bounded by wall-clock time, with a short sleep each frame, rather than by a
		// frame count.
		for (long end = System.currentTimeMillis() + 10000; !(Emu.scene() instanceof MainMenuScreen) && System.currentTimeMillis() < end;) {
			Emu.frames(1);
			Thread.sleep(5);
		}
		// Offline, the third item opens scene 10 instead of 9.
		assertEquals(10, thirdMenuItem());
	}

	/** Opens the main menu's third item (no saved run: play, options, then other games or help). */
	private static int thirdMenuItem() {
		// Two presses of -2 move past play and options to the third item, and -5 opens it.
		Emu.key(-2);
		Emu.key(-2);
		Emu.key(-5);
		return Emu.scene().state;
	}
}
