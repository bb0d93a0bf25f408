/*
 * Plays a timed, animated status icon for one of five effect kinds and keeps a static flag per
 * kind saying whether it is active. The constructor loads a 15-frame sequence for its kind, raises
 * that kind's flag and sizes a frame timer. update, called once per tick, steps the frames and
 * finishes the effect once the tick count reaches the duration; draw places the current frame by
 * kind in a row around the screen centre. deactivate ends an effect at once, and restart runs an
 * ended one again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class hiệu ứng FX
 */
public final class AnimatedEffect implements Bounded {

    int type;
    /**
     * One static flag per effect kind, shared by every instance: the constructor raises its kind's
     * flag and update keeps it equal to !finished, so the latest effect of a kind decides its
     * flag.
     */
    public static boolean fastPulseOn = false;
    public static boolean trungDocOn = false;
    public static boolean tocDoOn = false;
    public static boolean nguocChieuOn = false;
    public static boolean anNhenOn = false;
    public boolean finished = false;
    private Image[] frames = new Image[15];
    private int frameIndex = 0;
    /**
     * Length of the effect in update ticks; kind 5 shortens it to 3 * CyclicCounter.defaultLimit.
     */
    private int duration = 10 * CyclicCounter.defaultLimit;
    private int tick = 0;
    private CyclicCounter timer;
    


    public static void resetFlags() {        
        trungDocOn = tocDoOn = nguocChieuOn = anNhenOn = fastPulseOn = false;
    }

    public AnimatedEffect(int type) {
        this.type = type;
        switch (type) {
            case 1:
                GameUtil.loadImageSequence(frames, "/trungdoc");
                trungDocOn = true;                
                break;
            case 2:
                GameUtil.loadImageSequence(frames, "/nguocchieu");
                nguocChieuOn = true;
                break;
            case 3:
                GameUtil.loadImageSequence(frames, "/tocdo");
                tocDoOn = true;
                break;
            case 4:
                GameUtil.loadImageSequence(frames, "/annhen");
                anNhenOn = true;
                break;
            case 5:                
                GameUtil.loadImageSequence(frames, "/trungdoc");
                fastPulseOn = true;
                duration = 3 * CyclicCounter.defaultLimit;
                break;
        }
        // The counter limit spreads the frames over the duration, for example a duration of 150
        // gives 150 / 15 = 10.
        timer = new CyclicCounter(duration / frames.length);
    }

    public final void draw(Graphics g) {
        int x = 0;
        if (type == 1 || type == 5) {
            // Because the frame is drawn centred on x, the kinds form a row: with a 240-wide
            // screen and 40-wide frames, kind 2 sits at 60, kinds 1 and 5 at 100, kind 3 at 140
            // and kind 4 at 180.
            x = Core.GameEngine.screenWidth / 2 - getWidth() / 2;
        } else if (type == 2) {
            x = Core.GameEngine.screenWidth / 2 - getWidth() / 2 - getWidth();
        } else if (type == 4) {
            x = Core.GameEngine.screenWidth / 2 + getWidth() / 2 + getWidth();
        } else if (type == 3) {
            x = Core.GameEngine.screenWidth / 2 + getWidth() / 2;
        }
        int y = 2 * (getHeight() / 3);
        g.drawImage(frames[frameIndex], x, y, ImageLoader.anchorCenter);
    }

    @Override
    public final int getHeight() {
        return frames[frameIndex].getHeight();
    }

    @Override
    public final int getWidth() {
        return frames[frameIndex].getWidth();
    }

    @Override
    public final int getPosX() {
        return 0;
    }

    @Override
    public final int getPosY() {
        return 0;
    }

    public final void update() {
        tick++;        
        // The first three frames are an intro stepped every third tick; the early return skips the
        // duration check, so tick 9 reaches frame 3.
        if (frameIndex < 3) {
            if (tick % 3 == 0) {
                frameIndex++;
            }
            return;
        }
        if (timer.next() == 0) {
            frameIndex++;
            // Holds the last frame until the duration runs out.
            if (frameIndex > frames.length - 1) {
                frameIndex = frames.length - 1;
            }
        }
        if (tick >= duration) {            
            finished = true;
        }
        switch (type) {
            case 1://Trung Doc                                
                trungDocOn = !finished;
                break;
            case 2://Nguoc Chieu
                nguocChieuOn = !finished;
                break;
            case 3://Tang Toc
                tocDoOn = !finished;
                break;
            case 4://An nhen                
                anNhenOn = !finished;
                break;            
            case 5:
                fastPulseOn = !finished;
                break;
        }
    }

    /**
     * Ends the effect at once: a second catch of the same kind switches it off.
     */
    public final void deactivate() {
        frameIndex = 3;
        tick = duration;
        // With frameIndex past the intro and tick at duration, this update raises tick to duration
        // + 1, marks the effect finished and lowers its kind's flag.
        update();
    }

    public final void restart() {
        // Jumps past the intro frames and restarts the duration count, so an ended effect runs again.
        frameIndex = 3;
        finished = false;
        timer = new CyclicCounter(duration / frames.length);
        tick = 0;
    }
}
