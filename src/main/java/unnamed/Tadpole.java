package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A tadpole drifting on the level map's water: it swims kind pixels per tick, turns after a
 * stretch of RANGE pixels and wiggles through ImageLoader.nongnocImages. Its position is on the
 * map, so paint adds the map's offset.
 */
public final class Tadpole {
    private static final int RANGE = 60;
    private int x;
    private int y;
    private int step;
    private int travelled;
    private int frame;

    public Tadpole(int x, int y, int kind) {
        this.x = x;
        this.y = y;
        // A random start within the stretch and heading keeps the marks out of step.
        this.travelled = GameUtil.random.nextInt(RANGE);
        this.step = GameUtil.random.nextInt(2) == 0 ? kind : -kind;
    }

    public final void move() {
        this.x += this.step;
        this.travelled += this.step < 0 ? -this.step : this.step;
        if (this.travelled >= RANGE) {
            this.travelled = 0;
            this.step = -this.step;
        }
        // Each picture shows for three ticks.
        if (++this.frame >= 3 * ImageLoader.nongnocImages.length) {
            this.frame = 0;
        }
    }

    /**
     * Heading left draws the picture mirrored.
     */
    public final void paint(Graphics g, int mapX, int mapY) {
        Image image = ImageLoader.nongnocImages[this.frame / 3];
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), this.step < 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE,
                this.x + mapX, this.y + mapY, ImageLoader.anchorCenter);
    }
}
