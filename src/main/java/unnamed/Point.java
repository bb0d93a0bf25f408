/*
 * Mutable integer x/y pair; the second constructor copies another point's coordinates.
 */
package unnamed;

public final class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
	    this.x = x;
	    this.y = y;
	}

	public Point(Point clonePoint) {
	    this.x = clonePoint.x;
	    this.y = clonePoint.y;
	}
}
