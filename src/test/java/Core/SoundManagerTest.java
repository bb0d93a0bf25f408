package Core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.SoundFiles;

/**
 * SoundManager: MMAPI players run only while sound is on, and a sound that is missing or that the
 * phone cannot play leaves the game running.
 */
public class SoundManagerTest {
	private final String fanfare = SoundFiles.soundFiles[5];

	@Before
	public void setUp() throws Exception {
		Emu.start();
	}

	@After
	public void tearDown() {
		SoundFiles.soundFiles[5] = fanfare;
		SoundManager.instance.releaseAll();
	}

	@Test
	public void playsWhileOnAndIsSilentWhileOff() throws Exception {
		SoundManager sound = SoundManager.instance; // off, as GameEngine starts it
		sound.playFanfare();
		sound.play(6, -1);
		assertNull(player(5));
		assertNull(player(6));
		sound.setEnabled(true);
		sound.playFanfare();
		assertEquals(Player.STARTED, player(5).getState());
		sound.resumeTrack(); // the track asked for while off
		assertEquals(Player.STARTED, player(6).getState());
		sound.stopAll();
		assertEquals(Player.PREFETCHED, player(6).getState());
	}

	@Test
	public void aClosedPlayerIsLoadedAfreshToStartAgain() throws Exception {
		SoundManager.instance.setEnabled(true);
		SoundManager.instance.play(6, -1);
		// A player closed at its end of media (as MicroEmulator does): MIDP's start and stop throw.
		Player closed = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getState")) {
							return Integer.valueOf(Player.CLOSED);
						}
						throw new IllegalStateException("closed");
					}
				});
		player(6).close();
		players()[6] = closed;
		SoundManager.instance.stopAll();
		SoundManager.instance.resumeTrack();
		assertNotSame(closed, player(6));
		assertEquals(Player.STARTED, player(6).getState());
	}

	@Test
	public void missingOrUnplayableSoundsNeverStopTheGame() throws Exception {
		SoundManager.instance.setEnabled(true);
		SoundFiles.soundFiles[5] = "none.mid";
		MainMenuScreen.loggedIn = false;
		Emu.engine.changeScene((short) 1, false); // the menu starts bg.wav (no audio line here: refused)
		Emu.frames(3);
		SoundManager.instance.playClick();
		SoundManager.instance.playCoin(); // a placeholder that is no real MP3
		SoundManager.instance.playFanfare();
		assertNull(player(5));
		Emu.frames(3);
		assertEquals(1, Emu.scene().state);
	}

	private static Player player(int index) throws Exception {
		return players()[index];
	}

	private static Player[] players() throws Exception {
		Field players = SoundManager.class.getDeclaredField("players");
		players.setAccessible(true);
		return (Player[]) players.get(SoundManager.instance);
	}
}
