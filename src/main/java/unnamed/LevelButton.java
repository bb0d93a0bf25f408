/*
 * A rectangle given by a top-left position and a size, used as a Bounded hit area and painted as a
 * solid black box. The two-argument constructor takes its width from ImageLoader.pkImages[1] and
 * sets its height to three times that image's height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LevelButton implements Bounded {

    public int posX;
    public int posY;
    public int width;
    private int height;
    public boolean selected = false;

    public LevelButton(int x, int y) {
        this.posX = x;
        this.posY = y;
        this.width = ImageLoader.pkImages[1].getWidth();
        this.height = 3 * ImageLoader.pkImages[1].getHeight();
    }
    
    public LevelButton(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosY() {
        return this.posY;
    }

    public final boolean hitTestCenterBand(int atX, int atY) {
        // Treats posY as the vertical centre: with height 40 at posY 100, y from 81 to 119 hits.
        // All bounds are strict, and odd heights lose a pixel to the division.
        return atX > this.posX && atX < this.posX + this.getWidth() && atY > this.posY - this.getHeight() / 2 && atY < this.posY + this.getHeight() / 2;
    }

    public final boolean hitTestLowerPart(int atX, int atY) {
        // Treats posY as the top edge, so y must lie strictly between posY and posY + height; x in
        // both tests also excludes the edges.
        return atX > this.posX && atX < this.posX + this.getWidth() && atY > this.posY && atY < this.posY + this.getHeight();
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(this.posX, this.posY, this.getWidth(), this.getHeight());
    }

}
