/*
 * Drives scene 9, the list of other games, through the emulator against a GameServer on a
 * system-chosen port, and points ServerInfoScreen.host at it before each test. open() enters the
 * scene, waits until no FetchThread or ResourceLoaderThread is alive, and checks that the first
 * page holds seven games. The tests then press keys and poll with until() for those threads to
 * finish. Holding the items Vector's lock keeps the fetch threads from storing their answers, so
 * in-between states such as the busy text or the uploader's queued slots can be asserted. SMS
 * results are read from Connection's last address and text and from MessageBox's private text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import Core.Emu;
import Core.GMain;
import Core.SmsSender;
import stubs.GameServer;

/** Scene 9, "other games", against the server stand-in on a free local port. */
public class OtherGamesScreenTest {
	private static GameServer server;
	private static String ownHost;

	@BeforeClass
	public static void startServer() throws Exception {
		// The tests overwrite this static, so the value from before the class ran is kept for
		// stopServer to restore.
		ownHost = ServerInfoScreen.host;
		// Port 0 lets the system pick a free port, which server.port() reports back.
		server = GameServer.start(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		ServerInfoScreen.host = ownHost;
	}

	@Before
	public void setUp() throws Exception {
		Emu.start();
		// This is reset before every test because requestErrorsShowInMessageBox points the host
		// elsewhere partway through.
		ServerInfoScreen.host = "127.0.0.1:" + server.port();
	}

	@After
	public void tearDown() {
		// The flag is static and outlives a test, so a question left open by a send test is
		// cleared here.
		SmsSender.dialogOpen = false;
	}

	@Test
	public void listsGamesWithIconsByPageAndBackReturnsToMenu() throws Exception {
		final OtherGamesScreen h = open();
		Emu.frames(2);
		assertEquals("Vườn rau vui", game(h, 0).title);
		// After two frames the seventh game, the last on the first page, already has its icon.
		assertNotNull(game(h, 6).icon);
		Emu.key(-4);
		until(() -> !fetching(null));
		assertEquals(3, items(h).size());
		assertEquals("RONG", game(h, 2).code);
		Emu.key(-7);
		assertTrue(Emu.scene() instanceof MainMenuScreen);
	}

	@Test
	public void searchesByTypedCodeShowingBusyText() throws Exception {
		final OtherGamesScreen h = open();
		Emu.key(-6);
		// With multi-tap, three presses of 2 give c and three presses of 6 give o, so "co" is
		// typed and the two results COTUONG and COVUA both start with CO.
		for (char k : "222666".toCharArray()) {
			Emu.key(k);
		}
		// The list's lock holds the answer back, so the busy text can be seen.
		synchronized (items(h)) {
			// Key -5 starts the search; while this block holds the list's lock, the answer cannot
			// be stored, so the wait text is still shown.
			Emu.key(-5);
			assertEquals("... vui lòng đợi ...", h.statusText);
		}
		until(() -> !fetching(null));
		assertEquals(2, items(h).size());
		assertEquals("COTUONG", game(h, 0).code);
		assertEquals("COVUA", game(h, 1).code);
		// Under the results the code still shows: clear edits it, it does not leave.
		Emu.key(-8);
		assertEquals("c", h.codeInput.getText());
	}

	@Test
	public void downloadOfFocusedGameRefused() throws Exception {
		final OtherGamesScreen h = open();
		// Key -2 moves the focus down and -5 asks to download the focused game, so the SMS text is
		// "DL " plus that game's code, BIDA.
		Emu.key(-2);
		Emu.key(-5);
		// Confirming the SMS question lets the send run; its refusal then fills the message box.
		answerOk();
		until(() -> h.messageBox.visible);
		assertEquals("Gửi tin nhắn để download game không thành công.", message(h));
		assertEquals("sms://8785", Connection.lastAddress);
		assertEquals("DL BIDA", Connection.lastText);
	}

	@Test
	public void sendToFriendRefused() throws Exception {
		final OtherGamesScreen h = open();
		Emu.key(-6);
		Emu.key(-6);
		// This entry takes digits as they are typed, so the friend's number 0912 becomes the SMS
		// address.
		for (char k : "0912".toCharArray()) {
			Emu.key(k);
		}
		Emu.key(-5);
		answerOk();
		until(() -> h.messageBox.visible);
		assertEquals("Không gửi được tin nhắn. Vui lòng kiểm tra lại.", message(h));
		assertEquals("sms://0912", Connection.lastAddress);
	}

	@Test
	public void requestErrorsShowInMessageBox() throws Exception {
		// A path the server does not serve gives the authentication message, while the stopped
		// server below gives the access error.
		ServerInfoScreen.host = "127.0.0.1:" + server.port() + "/none";
		assertEquals("Yêu cầu không xác thực!", failedMessage());
		// Starting and then stopping a server yields a port with nothing listening on it.
		GameServer closed = GameServer.start(0);
		closed.stop();
		ServerInfoScreen.host = "127.0.0.1:" + closed.port();
		assertEquals("Lỗi truy cập! Vui lòng thử lại sau!", failedMessage());
	}

	@Test
	public void uploaderKeepsTwoSlots() throws Exception {
		final OtherGamesScreen h = open();
		final HighscoreUploader u = new HighscoreUploader(h);
		final String page2 = "http://" + ServerInfoScreen.host + "/highscore/?ctrl=gamelist&page=2";
		synchronized (items(h)) {
			u.sendHighscore(2, (short) 1, "/?ctrl=gamelist&page=2");
			assertEquals(page2, u.getUrls()[0]);
			// Its thread has fetched and waits for the list's lock (a thread just started shows
			// BLOCKED too, on its synchronized run, until start() has let go of it).
			until(() -> u.running && fetching(Thread.State.BLOCKED));
			assertTrue(u.running);
			// The same request as the one already running is not queued, so the second slot stays
			// empty.
			u.sendHighscore(2, (short) 1, "/?ctrl=gamelist&page=2");
			assertEquals("", u.getUrls()[1]);
			assertFalse(u.isStopped());
			// A generic request queued meanwhile keeps the running list request's type.
			u.sendRequest((short) 3, "http://" + ServerInfoScreen.host + "/highscore/?ctrl=gameinfo");
			assertEquals(0, u.getRequestType());
			// A different list request takes the second slot with its code 0, and isStopped
			// changes to true.
			u.sendHighscore(1, (short) 0, "/?ctrl=gamelist&page=1&code=CO");
			assertEquals("http://" + ServerInfoScreen.host + "/highscore/?ctrl=gamelist&page=1&code=CO", u.getUrls()[1]);
			assertEquals(0, u.getCodes()[1]);
			assertTrue(u.isStopped());
			u.clearRequests();
			assertEquals("", u.getUrls()[0] + u.getUrls()[1]);
		}
		// Once the lock is released, the blocked thread finishes; waiting for it keeps it from
		// running into the next test.
		until(() -> !fetching(null));
	}

	private static OtherGamesScreen open() throws Exception {
		Emu.engine.changeScene((short) 9, false);
		final OtherGamesScreen h = (OtherGamesScreen) Emu.scene();
		// The first page arrives from a background thread, so its size is checked only after no
		// fetch thread is left alive.
		until(() -> !fetching(null));
		assertEquals(7, items(h).size());
		return h;
	}

	private static String failedMessage() throws Exception {
		Emu.engine.changeScene((short) 9, false);
		final OtherGamesScreen h = (OtherGamesScreen) Emu.scene();
		until(() -> !fetching(null));
		assertTrue(h.messageBox.visible);
		// On a failed request the list stays empty and only the message box shows.
		assertEquals(0, items(h).size());
		return message(h);
	}

	/** A thread of the list's requests or icons alive, in state when given. */
	private static boolean fetching(Thread.State state) {
		// The array has ten spare places because threads started between activeCount and enumerate
		// would otherwise be dropped without any sign.
		final Thread[] all = new Thread[Thread.activeCount() + 10];
		for (int i = Thread.enumerate(all) - 1; i >= 0; i--) {
			// A null state matches a thread in any state.
			if ((all[i] instanceof FetchThread || all[i] instanceof ResourceLoaderThread) && (state == null || all[i].getState() == state)) {
				return true;
			}
		}
		return false;
	}

	private static Vector items(OtherGamesScreen h) {
		return OtherGamesScreen.getItems(h);
	}

	private static OtherGamesScreen.Game game(OtherGamesScreen h, int i) {
		return (OtherGamesScreen.Game) items(h).elementAt(i);
	}

	private static String message(OtherGamesScreen h) throws Exception {
		// MessageBox keeps its text in a private field, so it is read by reflection.
		Field text = MessageBox.class.getDeclaredField("text");
		text.setAccessible(true);
		return (String) text.get(h.messageBox);
	}

	/** Presses OK on the SMS question shown over the canvas (an earlier one stays current, answered). */
	private static void answerOk() throws Exception {
		final Display display = Display.getDisplay(GMain.gMidlet);
		// getCommandListener is not public, so it is looked up on Displayable and made accessible.
		final Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		// The wait also requires a listener, because the question can become current before its
		// listener is attached.
		until(() -> display.getCurrent() != null && listener.invoke(display.getCurrent()) != null);
		((CommandListener) listener.invoke(display.getCurrent())).commandAction(SmsSender.OK, display.getCurrent());
	}

	private static void until(Callable<Boolean> done) throws Exception {
		// Polls up to 500 times at 10 ms, about 5 s in all. The final assertion makes a timeout
		// fail the test rather than let it pass silently.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}
}
