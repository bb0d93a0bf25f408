/*
 * A triangle holding three new Point objects built from the given ones, plus an active flag that
 * starts false; fill draws it as a solid black triangle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class TriangleShape {

    public Point[] vertices = new Point[3];
    public boolean active = false;

    public TriangleShape(Point v0, Point v1, Point v2) {
        this.vertices[0] = new Point(v0);
        this.vertices[1] = new Point(v1);
        this.vertices[2] = new Point(v2);
    }

    public final void fill(Graphics g) {
        g.setColor(0x000000);
        g.fillTriangle(this.vertices[0].x, this.vertices[0].y, this.vertices[1].x, this.vertices[1].y, this.vertices[2].x, this.vertices[2].y);
    }

}
