/*
 * Shows seven saved scores ranked in a clipped panel over layered, screen-sized images. onStart
 * loads the images and scores, then calls onLayout to size the visible row count. render draws the
 * layers and scores, and rescales the background when the screen size changes. Key 17 or 20, or a
 * tap on the home icon region, returns to the main menu. onUpdate eases slideOffset up to 160.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoreScreen extends Core.GameScene {

    private Image highScoreImage = null;
    private Image backImage = null;
    private int[] scores = new int[7]; // Array to store high scores
    /**
     * Stays at 7 if onStart fails before onLayout runs; onLayout lowers it to at most 5, so some
     * of the seven scores may never be drawn.
     */
    private int visibleCount = 7; // Number of visible score slots
    private Image backdropImage;
    private int slideOffset = 0;
    private Image bgImage;
    private Image frameImage;
    private Image homeIcon;

    public final void onStart() {
        try {
            this.backdropImage = Image.createImage("/nen.png");
            this.frameImage = Image.createImage("/khung.png");
            this.backImage = Image.createImage("/back1.png");
            this.highScoreImage = Image.createImage("/menu/HighScore.png");
            this.bgImage = Image.createImage("/bg.png");
            this.homeIcon = Image.createImage("/icon_nho.png");

            // Load saved high scores from storage
            Core.SaveStore saveData;
            // Record 1 is selected with 7 as the second argument and read as seven ints; a stored
            // -1 becomes 0, which render skips. If open fails, every score stays 0.
            if ((saveData = Core.GameEngine.instance.saveData).open(false)) {
                saveData.select(1, (byte)7);
                for (int i = 0; i < this.scores.length; ++i) {
                    this.scores[i] = saveData.readInt();
                    if (this.scores[i] == -1) {
                        this.scores[i] = 0;
                    }
                }
            }
            // Skipped when any image fails to load, because the IOException jumps straight to the
            // empty catch.
            this.onLayout();
        } catch (IOException ex) {}
        
        // Scale images to screen size
        this.bgImage = GameUtil.scaleImage(this.bgImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        this.frameImage = GameUtil.scaleImage(this.frameImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        this.backdropImage = GameUtil.scaleImage(this.backdropImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
    }

    public final void onExit() {
        this.highScoreImage = null;
        this.backdropImage = null;
        this.scores = null;
        this.backImage = null;
        this.bgImage = null;
        this.frameImage = null;
    }

    public final void onEnter() {
        // Registers touch region 2 as the home icon's rectangle in the bottom-right corner; onTap
        // maps that event to key 17.
        Core.TouchInput.setRegion(2, Core.GameEngine.screenWidth - this.homeIcon.getWidth(), Core.GameEngine.screenHeight - this.homeIcon.getHeight(), this.homeIcon.getWidth(), this.homeIcon.getHeight());
    }

    public final void onTap(int event, int x, int y) {
        switch (event) {
            case 2: // Tap on icon = Back
                this.onKey(17);
                break;
        }
    }

    public final void onKey(int keyCode) {
        switch (keyCode) {
            case 17:
            case 20:
                // changeScene must run first so that currentScene is already the menu when it is
                // cast and loadMenu is called.
                this.changeScene((short)1);
                ((MainMenuScreen)Core.GameEngine.instance.currentScene).loadMenu();
                MainMenuScreen.screenState = 2;
                break;
        }
    }

    public final void onLayout() {
        // Example: viewHeight 320 gives 270 / 30 = 9, capped to 5; viewHeight 170 gives 4; below
        // 80 the result is zero or negative and no rows draw.
        this.visibleCount = (this.viewHeight - 50) / 30;
        if (this.visibleCount > 5) {
            this.visibleCount = 5;
        }
    }

    public final void onUpdate() {
        if (this.slideOffset < 160) {
            // The shift binds looser than +, so each step adds (164 - slideOffset) >> 2: 0 goes to
            // 41, then 71, and so on. Near the end each step is 1, so the value stops at exactly
            // 160.
            this.slideOffset += 4 + (160 - this.slideOffset) >> 2;
        }
    }

    public final void render(Graphics g) {
        // Clear screen with black
        g.setColor(0);
        g.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);

        // Rescale background if the screen size changed
        if (this.bgImage.getWidth() != Core.GameEngine.screenWidth || this.bgImage.getHeight() != Core.GameEngine.screenHeight) {
            this.bgImage = GameUtil.scaleImage(this.bgImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        }
        
        // Draw background
        g.drawImage(this.bgImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, ImageLoader.anchorCenter);
        
        // Draw backdrop
        g.drawImage(this.backdropImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, ImageLoader.anchorCenter);
        
        // Draw frame border
        g.drawImage(this.frameImage, Core.GameEngine.screenWidth >> 1, Core.GameEngine.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        
        // Draw "High Score" title
        g.drawImage(this.highScoreImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2 - this.backdropImage.getHeight() / 2 + this.backdropImage.getHeight() / 5, ImageLoader.anchorCenter);
        
        // Set clip area for scores
        g.setClip(this.frameImage.getWidth() / 4, this.frameImage.getHeight() / 3, this.frameImage.getWidth() / 2, this.frameImage.getHeight() / 15 * 7);
        
        // In the clip set above, frameHeight / 15 is truncated before the * 7; a 320-pixel frame
        // gives 21 * 7 = 147 pixels of clip height.
        int scoreX = Core.GameEngine.screenWidth / 4;
        int scoreY = Core.GameEngine.screenHeight / 3;
        
        // Draw each score
        for (int i = 0; i < this.visibleCount; ++i) {
            // A zero score is skipped but keeps its row, since y depends on i. Rows are 1.5 *
            // bigFont.height apart, truncated to an int.
            if (this.scores[i] > 0) {
                // Draw rank number
                this.drawLargeText(g, "" + (i + 1), scoreX + Core.GameEngine.screenWidth / 15, scoreY + i * (int) (1.5 * Core.GameEngine.instance.bigFont.height), 0, 0x5F3232);
                // Draw score
                GameUtils.drawNumber(g, this.scores[i], scoreX + Core.GameEngine.screenHeight / 5 * 3, scoreY + i * (int) (1.5 * Core.GameEngine.instance.bigFont.height), Graphics.TOP | Graphics.RIGHT, false);
            }
        }
        
        // Reset clip to full screen
        this.clipToScreen(g);
        
        // Draw navigation icons
        g.drawImage(this.homeIcon, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        // The bottom-right anchor at screenWidth - homeIcon width / 2 + backImage width / 2 puts
        // the back image's horizontal centre on the home icon's centre.
        g.drawImage(this.backImage, Core.GameEngine.screenWidth - this.homeIcon.getWidth() / 2 + this.backImage.getWidth() / 2, Core.GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
