package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.GameEngine;
import Core.GameScene;
import Core.TouchInput;

/**
 * Pause menu (scene 3), pushed over GameScreen by its pause icon and when the app is hidden. Item 0
 * resumes the level with its music; item 1 leaves for the level map and leaves the GameScreen as
 * GameEngine.previousScene, so the map's back key saves the run.
 */
public final class PauseMenuScreen extends GameScene {
    private static final String[] labels = {"Ti\u1ebfp t\u1ee5c", "V\u1ec1 b\u1ea3n \u0111\u1ed3"};
    private Image boxImage;
    private Image bubbleImage;
    private Image[] focusImages = new Image[2];
    private int selected = 0;
    private int focusTimer = 0;
    private int topY;
    private int rowHeight;

    /**
     * The music stops while the game is paused; resuming starts it again.
     */
    public final void onStart() {
        mainSound.stopAll();
        try {
            this.boxImage = Image.createImage("/khungkhong.png");
            this.bubbleImage = Image.createImage("/bong.png");
            for (int i = 0; i < this.focusImages.length; ++i) {
                this.focusImages[i] = Image.createImage("/focus_menu" + i + ".png");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays the two boxes out one above the other around the screen centre, 1.2 box heights apart as
     * in the main menu, and registers each as touch region 0 or 1.
     */
    public final void onEnter() {
        this.rowHeight = this.boxImage.getHeight() * 6 / 5;
        this.topY = (GameEngine.screenHeight - this.rowHeight) / 2;
        TouchInput.reset();
        int w = this.boxImage.getWidth();
        int h = this.boxImage.getHeight();
        for (int i = 0; i < labels.length; ++i) {
            TouchInput.setRegion(i, (GameEngine.screenWidth - w) / 2, this.topY + i * this.rowHeight - h / 2, w, h);
        }
    }

    public final void onExit() {
        this.boxImage = null;
        this.bubbleImage = null;
    }

    /**
     * A press on an item chooses it. Acting on the press makes GameEngine drop the release, so it
     * does not reach the scene shown next.
     */
    public final void onTouchPress(int region, int x, int y) {
        if (region >= 0 && region < labels.length) {
            this.selected = region;
            choose();
        }
    }

    public final void onKey(int key) {
        switch (key) {
            case 12:
                if (this.selected > 0) {
                    --this.selected;
                }
                break;
            case 13:
                if (this.selected < labels.length - 1) {
                    ++this.selected;
                }
                break;
            case 18:
                choose();
                break;
            case 17:
                resume();
                break;
        }
    }

    private void choose() {
        if (this.selected == 0) {
            resume();
        } else {
            GameScene game = this.parentScene;
            changeScene((short) 2);
            // changeScene recorded this menu as previous scene; the map looks for the GameScreen.
            GameEngine.instance.previousScene = game;
        }
    }

    private void resume() {
        returnToParent();
        mainSound.resumeTrack();
    }

    public final void onUpdate() {
        if (++this.focusTimer >= 2 * this.focusImages.length) {
            this.focusTimer = 0;
        }
    }

    /**
     * The game stays visible under the bubble tiles, as in ShopScreen.
     */
    public final void render(Graphics g) {
        clipToScreen(g);
        for (int x = 0; x < GameEngine.screenWidth; x += this.bubbleImage.getWidth()) {
            for (int y = 0; y < GameEngine.screenHeight; y += this.bubbleImage.getHeight()) {
                g.drawImage(this.bubbleImage, x, y, ImageLoader.anchorTopLeft);
            }
        }
        int centerX = GameEngine.screenWidth >> 1;
        for (int i = 0; i < labels.length; ++i) {
            int y = this.topY + i * this.rowHeight;
            g.drawImage(this.boxImage, centerX, y, ImageLoader.anchorCenter);
            drawLargeText(g, labels[i], centerX, y - GameEngine.instance.bigFont.height / 2, 2, 0xffffff);
        }
        g.drawImage(this.focusImages[this.focusTimer / 2], centerX, this.topY + this.selected * this.rowHeight, ImageLoader.anchorCenter);
    }
}
