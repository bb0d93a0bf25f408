package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.GameEngine;
import Core.GameScene;
import Core.KeyInput;

/**
 * A hanging panel (the /pktab pieces, as in ShopScreen) that slides down to mid-screen, stays until
 * a tap (or fire) once it has settled, slides back up and is then finished. GameLevel shows it as
 * the card of a new insect kind (paintScoreBlock: picture, name and description of kind `level`);
 * GameScreen shows it as its result dialog (paintScoreLabels: the level's score and target).
 */
public final class ResultScreen {
    /**
     * The insect kind; GameLevel drops one of it when the card is finished.
     */
    public int level;
    public boolean finished = false;
    public final Slider slider = new Slider();
    private Image[] frames = new Image[3];
    private int panelY;
    private boolean closing = false;
    private Insect picture;
    private String[] lines;

    public ResultScreen(int type) {
        this.level = type;
        GameUtil.loadImageSequence(this.frames, "/pktab");
        this.panelY = -this.frames[2].getHeight();
    }

    /**
     * Steps the panel once per frame.
     */
    public final class Slider {
        public final void update() {
            int step = frames[2].getHeight() / 6;
            if (step < 1) {
                step = 1;
            }
            int rest = GameEngine.screenHeight / 2;
            if (closing) {
                panelY -= step;
                if (panelY < -frames[2].getHeight()) {
                    finished = true;
                }
            } else if (panelY < rest) {
                panelY += step;
                if (panelY > rest) {
                    panelY = rest;
                }
            } else if (KeyInput.isPressed((short) 18)) {
                closing = true;
                KeyInput.clear();
            }
            if (picture != null) {
                picture.animate();
            }
        }
    }

    /**
     * Returns true when the tap dismisses the panel, which it does only once the panel rests at
     * mid-screen.
     */
    public final boolean pressAt(int x, int y) {
        if (this.closing || this.panelY != GameEngine.screenHeight / 2) {
            return false;
        }
        this.closing = true;
        return true;
    }

    /**
     * The new insect's card: its picture, its name and its description, stacked on the panel.
     */
    public final void paintScoreBlock(Graphics g) {
        if (this.picture == null) {
            // State 0 draws the picture untransformed.
            this.picture = new Insect(0, 0, this.level, 0);
            this.lines = GameEngine.instance.mediumFont.wrapText(this.picture.description, this.frames[2].getWidth() - 10);
        }
        paintPanel(g);
        int centerX = GameEngine.screenWidth >> 1;
        int pictureHeight = 2 * this.picture.getHeight();
        int bigLine = GameEngine.instance.bigFont.lineHeight;
        int smallLine = GameEngine.instance.mediumFont.lineHeight;
        int y = this.panelY - (pictureHeight + bigLine + this.lines.length * smallLine) / 2;
        this.picture.posX = centerX - this.picture.getWidth() / 2;
        this.picture.posY = y + pictureHeight / 2 - this.picture.getHeight() / 2;
        this.picture.drawFrame(g);
        y += pictureHeight;
        GameScene.drawLargeText(g, this.picture.name, centerX, y, 2, 0);
        y += bigLine;
        for (int i = 0; i < this.lines.length; ++i) {
            GameScene.drawSmallText(g, this.lines[i], centerX, y, 2, 0);
            y += smallLine;
        }
    }

    /**
     * The result dialog: the level's score against its target.
     */
    public final void paintScoreLabels(Graphics g) {
        paintPanel(g);
        int centerX = GameEngine.screenWidth >> 1;
        int bigLine = GameEngine.instance.bigFont.lineHeight;
        GameScene.drawLargeText(g, "\u0110i\u1ec3m: " + GameLevel.score, centerX, this.panelY - bigLine, 2, 0);
        GameScene.drawLargeText(g, "M\u1ee5c ti\u00eau: " + GameLevel.targetScore, centerX, this.panelY, 2, 0);
    }

    /**
     * The panel centred at panelY, hung from rope pieces tiled up past the top of the screen with
     * alternating flips, as in ShopScreen and LevelActivateScreen.
     */
    private void paintPanel(Graphics g) {
        g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        int centerX = GameEngine.screenWidth >> 1;
        int left = centerX - this.frames[2].getWidth() / 2;
        g.drawImage(this.frames[2], centerX, this.panelY, ImageLoader.anchorCenter);
        int transform = 0;
        for (int y = this.panelY; y > -this.frames[2].getHeight(); y -= this.frames[0].getHeight()) {
            g.drawRegion(this.frames[0], 0, 0, this.frames[0].getWidth(), this.frames[0].getHeight(), transform, left, y, ImageLoader.anchorCenter);
            g.drawRegion(this.frames[1], 0, 0, this.frames[1].getWidth(), this.frames[1].getHeight(), transform,
                    left + this.frames[2].getWidth(), y, ImageLoader.anchorCenter);
            transform = 1 - transform;
        }
    }
}
