package Core;

import java.util.Vector;

/**
 * The state of the current touch (kept by GameEngine) and the screen regions the current scene
 * registers by id. A point inside several regions belongs to the one registered last.
 */
public final class TouchInput {
	public static boolean pressed = false;
	public static int pressX = 0;
	public static int pressY = 0;
	public static int pressRegion = -1;
	public static int releaseRegion = -1;
	public static int pressDuration = 0;
	// Entries are {id, x, y, width, height}, in the order registered.
	private static final Vector regions = new Vector();

	/**
	 * Registers the rectangle as region id, replacing an earlier region of that id.
	 */
	public static void setRegion(int id, int x, int y, int width, int height) {
		synchronized (regions) {
			for (int i = regions.size() - 1; i >= 0; i--) {
				if (((int[]) regions.elementAt(i))[0] == id) {
					regions.removeElementAt(i);
				}
			}
			regions.addElement(new int[] { id, x, y, width, height });
		}
	}

	/**
	 * Returns the id of the region under (x, y), or -1.
	 */
	public static int hitTest(int x, int y) {
		synchronized (regions) {
			for (int i = regions.size() - 1; i >= 0; i--) {
				int[] r = (int[]) regions.elementAt(i);
				if (x >= r[1] && y >= r[2] && x < r[1] + r[3] && y < r[2] + r[4]) {
					return r[0];
				}
			}
		}
		return -1;
	}

	/**
	 * Removes every region.
	 */
	public static void reset() {
		regions.removeAllElements();
	}

	/**
	 * Removes every region and forgets the touch in progress.
	 */
	public static void release() {
		reset();
		pressed = false;
		pressRegion = -1;
		releaseRegion = -1;
	}
}
