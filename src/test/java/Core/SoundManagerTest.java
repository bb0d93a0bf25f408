package Core;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.media.Player;
import javax.sound.sampled.Clip;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.MainMenuScreen;
import unnamed.SoundFiles;

/**
 * SoundManager: MMAPI players run only while sound is on, and a missing sound leaves the game
 * running.
 */
public class SoundManagerTest {
	private final String burst = SoundFiles.soundFiles[5];
	private final String fly = SoundFiles.soundFiles[1];

	@Before
	public void setUp() throws Exception {
		Emu.start();
	}

	@After
	public void tearDown() {
		SoundFiles.soundFiles[5] = burst;
		SoundFiles.soundFiles[1] = fly;
		SoundManager.instance.releaseAll();
	}

	@Test
	public void playsWhileOnAndIsSilentWhileOff() throws Exception {
		SoundManager sound = SoundManager.instance; // off, as GameEngine starts it
		sound.playMosquito();
		sound.play(6, -1);
		assertNull(player(2));
		assertNull(player(6));
		sound.setEnabled(true);
		sound.playMosquito(); // muoi.mp3: decoded (by the MP3 provider on the class path) into a clip
		Field clip = player(2).getClass().getDeclaredField("clip");
		clip.setAccessible(true);
		assertTrue(((Clip) clip.get(player(2))).isOpen());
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
		Emu.players()[6] = closed;
		SoundManager.instance.stopAll();
		SoundManager.instance.resumeTrack();
		assertNotSame(closed, player(6));
		assertEquals(Player.STARTED, player(6).getState());
	}

	@Test
	public void missingSoundsNeverStopTheGame() throws Exception {
		SoundManager.instance.setEnabled(true);
		SoundFiles.soundFiles[5] = "none.mid";
		SoundFiles.soundFiles[1] = "none.mp3";
		MainMenuScreen.loggedIn = false;
		Emu.engine.changeScene((short) 1, false); // the menu starts bg.wav
		Emu.frames(3);
		SoundManager.instance.playAttack();
		SoundManager.instance.playFly();
		SoundManager.instance.playBurst();
		assertNull(player(1));
		assertNull(player(5));
		Emu.frames(3);
		assertEquals(1, Emu.scene().state);
	}

	private static Player player(int index) throws Exception {
		return Emu.players()[index];
	}
}
