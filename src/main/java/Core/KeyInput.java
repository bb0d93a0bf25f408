package Core;

/**
 * Turns the phone's key codes into the codes the scenes use: 0-9 digits, 12-15
 * up/down/left/right, 17 clear, 18 fire, 19 and 20 the left and right soft keys (-1 when the key
 * means nothing here). It also keeps which keys count as pressed: a press, or a press() from a
 * tap, counts from the next update() until its key is released and another update() has passed,
 * or until clear().
 */
public final class KeyInput {
	// Pairs of raw code and game code: MIDP's usual codes (MicroEmulator, Nokia, SonyEricsson).
	private static final int[] STANDARD = { -1, 12, -2, 13, -3, 14, -4, 15, -5, 18, -6, 19, -7, 20, -8, 17 };
	// Motorola (platformCode 5, FIRE is -20) has its own arrow, fire and soft-key codes.
	private static final int[] MOTOROLA = { -1, 12, -6, 13, -2, 14, -5, 15, -20, 18, -21, 19, -22, 20, -8, 17 };
	// One bit per game code.
	private static int held = 0;
	private static int latched = 0;
	private static int current = 0;

	/**
	 * action is -2 for a press, -3 for a release. Returns the game code.
	 */
	public static int processKey(int rawKeyCode, short action) {
		int key = -1;
		if (rawKeyCode >= '0' && rawKeyCode <= '9') {
			key = rawKeyCode - '0';
		} else {
			int[] table = GameEngine.platformCode == 5 ? MOTOROLA : STANDARD;
			for (int i = 0; i < table.length; i += 2) {
				if (table[i] == rawKeyCode) {
					key = table[i + 1];
				}
			}
		}
		if (key >= 0) {
			if (action == -2) {
				held |= 1 << key;
				press(key);
			} else {
				held &= ~(1 << key);
			}
		}
		return key;
	}

	/**
	 * Once per frame, before the scene's update: takes the keys pressed since the last call and
	 * those still held.
	 */
	public static void update() {
		current = held | latched;
		latched = 0;
	}

	public static boolean isPressed(short key) {
		return (current & (1 << key)) != 0;
	}

	/**
	 * Presses key without a release to follow (a tap standing for a key).
	 */
	public static void press(int key) {
		latched |= 1 << key;
	}

	/**
	 * Forgets every press, including keys still held down.
	 */
	public static void clear() {
		held = 0;
		latched = 0;
		current = 0;
	}

	public static void reset() {
		clear();
	}
}
