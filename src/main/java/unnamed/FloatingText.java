/*
 * Holds a rectangle's position and size, a visibility flag that starts false, and a CyclicCounter
 * animator; the sized constructor also copies width into baseWidth.
 */
package unnamed;

public final class FloatingText {

    public int posX;
    public int posY;
    public int width;
    CyclicCounter animator = new CyclicCounter(CyclicCounter.defaultLimit);
    public boolean visible = false;
    int height;
    int baseWidth = 0;

    public FloatingText() {
    }

    public FloatingText(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.baseWidth = width;
        this.height = height;
    }

}
