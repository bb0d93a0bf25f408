/*
 * Checks KeyInput's translation of raw key codes into game codes, with and without a platform
 * code, when a press becomes visible to isPressed, and TouchInput's hit test over overlapping
 * rectangles.
 */
package Core;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

/** KeyInput's codes and press rule, TouchInput's hit test. */
public class InputTest {
	/**
	 * platformCode, the key states and the touch regions are static, so each test resets them for
	 * the next.
	 */
	@After
	public void tearDown() {
		GameEngine.platformCode = 0;
		KeyInput.clear();
		TouchInput.reset();
	}

	@Test
	public void keysMapToTheScenesCodes() {
		// Codes with no game meaning, here '*' and -20, come back as -1.
		int[] raw = { -1, -2, -3, -4, -5, -6, -7, -8, '0', '9', '*', -20 };
		int[] game = { 12, 13, 14, 15, 18, 19, 20, 17, 0, 9, -1, -1 };
		for (int i = 0; i < raw.length; i++) {
			assertEquals(game[i], KeyInput.processKey(raw[i], (short) -3));
		}
		GameEngine.platformCode = 5; // Motorola: down -6, right -5, fire -20, soft keys -21/-22
		int[] motorola = { -1, -6, -2, -5, -20, -21, -22 };
		int[] codes = { 12, 13, 14, 15, 18, 19, 20 };
		for (int i = 0; i < motorola.length; i++) {
			assertEquals(codes[i], KeyInput.processKey(motorola[i], (short) -3));
		}
	}

	@Test
	public void aKeyCountsFromTheNextFrameUntilReleasedOrCleared() {
		KeyInput.clear();
		KeyInput.processKey(-5, (short) -2);
		// A press released before the frame's update is still kept, so a quick tap is not lost.
		KeyInput.processKey(-5, (short) -3); // pressed and released between two frames
		assertFalse(KeyInput.isPressed((short) 18));
		KeyInput.update();
		assertTrue(KeyInput.isPressed((short) 18));
		KeyInput.update();
		// The second update drops it, so a released key counts for exactly one frame.
		assertFalse(KeyInput.isPressed((short) 18));
		KeyInput.processKey(-7, (short) -2); // held
		KeyInput.update();
		KeyInput.update();
		assertTrue(KeyInput.isPressed((short) 20));
		KeyInput.clear();
		assertFalse(KeyInput.isPressed((short) 20));
		KeyInput.update();
		assertFalse(KeyInput.isPressed((short) 20));
		KeyInput.press(19); // a tap standing for the soft key
		KeyInput.update();
		assertTrue(KeyInput.isPressed((short) 19));
	}

	@Test
	public void hitTestFindsTheRegionLastRegisteredUnderThePoint() {
		TouchInput.reset();
		TouchInput.setRegion(10, 0, 0, 50, 20);
		TouchInput.setRegion(11, 50, 0, 50, 20); // beside it: x 50 is the second's
		// Where regions overlap, the last registered wins: (45, 15) lies in both 10 and 14 and
		// yields 14.
		TouchInput.setRegion(14, 40, 10, 20, 20); // over both
		assertEquals(10, TouchInput.hitTest(0, 0));
		assertEquals(10, TouchInput.hitTest(49, 9));
		assertEquals(11, TouchInput.hitTest(50, 9));
		assertEquals(14, TouchInput.hitTest(45, 15));
		assertEquals(-1, TouchInput.hitTest(100, 5));
		// Bottom edges are exclusive: height 20 from y 0 covers rows 0 to 19.
		assertEquals(-1, TouchInput.hitTest(10, 20));
		TouchInput.reset();
		assertEquals(-1, TouchInput.hitTest(0, 0));
	}
}
