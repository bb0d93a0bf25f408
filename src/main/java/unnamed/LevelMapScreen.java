package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable level map. One tap moves the cursor to a level, and a second tap on the same level
 * enters it.
 */
public final class LevelMapScreen extends Core.GameScene {

    private int selectedIndex;
    private Vector levelButtons = new Vector(); // Collection for level selection points
    private Image manImage; // Map image
    private Image waterImage; // Background water tile image
    private Image cursorImage; // Level cursor image
    private Vector particles = new Vector(); // Collection for background effects
    private boolean ready = false; // Indicates if screen assets are loaded
    private Image chooseImage;
    private int[] savedValues = new int[7]; // Array for tracking values
    public static int unlockedLevels = 1; // Number of unlocked levels
    /**
     * One star slot per level plus one more, matching the count read from the save.
     */
    private int[] starsPerLevel = new int[GameScreen.MAX_LEVELS + 1]; // Stars earned per level
    private Image backImage;
    private ScreenEffect introEffect = null; // Intro effect
    private ScreenEffect overlayEffect = null; // Level selection transition
    private Image decorImage;
    private Image homeIcon;

    private int mapX = 0; // Map X position
    private int mapY = 0; // Map Y position
    private int mapWidth; // Map width
    private int mapHeight; // Map height

    private int cursorFrame = 0;
    private int[] forwardCursorFrames = new int[]{0, 2, 2, 0, 2, 4, 4, 1, 3, 1, 3, 6, 2, 0, 2, 3, 3, 1, 1, 3};
    private int[] backCursorFrames = new int[]{0, 3, 1, 1, 3, 1, 7, 7, 2, 0, 2, 0, 5, 1, 3, 1, 0, 0, 0, 3};
    private int previousIndex = 0;
    private int lastTouchX = 0; // Last touch X position
    private int lastTouchY = 0; // Last touch Y position
    private int scrollStep = 20; // Scroll amount for slide transitions

    public final void onStart() {
        this.selectedIndex = 0; // Start at first level

        // Initialize stars to 0 for all levels
        for (int i = 0; i < this.starsPerLevel.length; ++i) {
            this.starsPerLevel[i] = 0;
        }

        // Load game progress
        Core.SaveStore saveData = Core.GameEngine.instance.saveData;
        if (saveData.open(false)) {
            // Read order must match the saved layout: 7 values, then MAX_LEVELS+1 star counts,
            // then the unlocked count.
            saveData.skip();

            // Read saved values
            for (int i = 0; i < this.savedValues.length; ++i) {
                this.savedValues[i] = saveData.readInt();
            }

            // Read stars per level
            for (int i = 0; i < this.starsPerLevel.length; ++i) {
                this.starsPerLevel[i] = saveData.readInt();
            }

            // Read number of unlocked levels
            unlockedLevels = saveData.readInt();
            // A count above the maximum unlocks every level; zero or a negative count (a run
            // saved before any level was cleared) means level 1 only.
            if (unlockedLevels > GameScreen.MAX_LEVELS) {
                unlockedLevels = GameScreen.MAX_LEVELS;
            } else if (unlockedLevels <= 0) {
                unlockedLevels = 1;
            }
        }

        // Load images
        try {
            this.chooseImage = Image.createImage("/choose.png");
            this.cursorImage = Image.createImage("/echnhay1.png");
            this.decorImage = Image.createImage("/beo.png");
            this.waterImage = Image.createImage("/mannuoc.png");
            this.manImage = Image.createImage("/man.png");
            this.backImage = Image.createImage("/back1.png");
            this.homeIcon = Image.createImage("/icon_nho.png");

            // Set map size based on main background
            this.mapWidth = this.manImage.getWidth();
            this.mapHeight = this.manImage.getHeight();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        // Reset scene offset
        offsetX = 0;
        offsetY = 0;

        // Input handlers ignore events until this is set.
        this.ready = true;

        // Create water decoration effects
        for (int i = 0; i < 20; ++i) {
            // x lies in [-mapWidth, mapWidth) and y in [0, mapHeight). With mapWidth 420, x runs
            // from -420 to 419.
            this.particles.addElement(new Tadpole(
                    GameUtil.random.nextInt(2 * this.mapWidth) - this.mapWidth, 
                    GameUtil.random.nextInt(this.mapHeight), 1));
        }

        // Create level buttons (hit areas on the map image)
        this.levelButtons.addElement(new LevelButton(74, 10, 58, 57));
        this.levelButtons.addElement(new LevelButton(51, 72, 36, 40));
        this.levelButtons.addElement(new LevelButton(70, 132, 34, 35));
        this.levelButtons.addElement(new LevelButton(94, 188, 42, 39));
        this.levelButtons.addElement(new LevelButton(49, 251, 50, 47));
        this.levelButtons.addElement(new LevelButton(76, 316, 42, 38));
        this.levelButtons.addElement(new LevelButton(138, 311, 40, 39));
        this.levelButtons.addElement(new LevelButton(195, 299, 40, 40));
        this.levelButtons.addElement(new LevelButton(174, 231, 40, 42));
        this.levelButtons.addElement(new LevelButton(194, 142, 67, 60));
        this.levelButtons.addElement(new LevelButton(160, 91, 36, 48));
        this.levelButtons.addElement(new LevelButton(209, 44, 45, 45));
        this.levelButtons.addElement(new LevelButton(266, 72, 52, 50));
        this.levelButtons.addElement(new LevelButton(278, 149, 47, 48));
        this.levelButtons.addElement(new LevelButton(252, 212, 75, 66));
        this.levelButtons.addElement(new LevelButton(313, 285, 49, 45));
        this.levelButtons.addElement(new LevelButton(369, 247, 45, 40));
        this.levelButtons.addElement(new LevelButton(377, 185, 42, 43));
        this.levelButtons.addElement(new LevelButton(373, 112, 34, 49));
        this.levelButtons.addElement(new LevelButton(342, 36, 40, 46));

        // Start intro effect
        this.introEffect = new ScreenEffect(6, 1);
    }

    private final void selectLevel(int levelId) {
        // levelId is 1-based. Unlocked levels load via the loading screen, and the next locked
        // level opens the activation screen. Anything further is ignored.
        if (levelId <= unlockedLevels) {
            // Level already unlocked, go to it
            this.changeScene((short)14); // Loading screen
            ((LoadingScreen)Core.GameEngine.instance.currentScene).scheduleSwitchWithArg((short)24, levelId);
        } else if (levelId == unlockedLevels + 1 && levelId <= GameScreen.MAX_LEVELS) {
            // Next level to unlock, show activation screen
            this.pushScene((short)23);
            ((LevelActivateScreen)Core.GameEngine.instance.currentScene).levelId = levelId;
        }
        // Otherwise, level locked, do nothing
    }

    public final void onLayout() {
    }

    public final void onExit() {
        this.manImage = null;
        this.waterImage = null;
        this.cursorImage = null;
        this.chooseImage = null;
        this.starsPerLevel = null;
    }

    public final void onEnter() {
        Core.TouchInput.setRegion(2, Core.GameEngine.screenWidth - this.homeIcon.getWidth(), 
            Core.GameEngine.screenHeight - this.homeIcon.getHeight(), 
            this.homeIcon.getWidth(), this.homeIcon.getHeight());
    }

    public final void render(Graphics g) {
        this.clipToScreen(g);

        // Clear screen with green
        g.setColor(2, 70, 49);
        g.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);

        // If map is smaller than screen, center it
        if (Core.GameEngine.screenWidth > this.mapWidth && Core.GameEngine.screenHeight > this.mapHeight) {
            // Centres only when the screen exceeds the map in both directions; otherwise mapX/mapY
            // follow drags and pull-back.
            this.mapX = Core.GameEngine.screenWidth / 2 - this.mapWidth / 2;
            this.mapY = Core.GameEngine.screenHeight / 2 - this.mapHeight / 2;
        }

        // Draw water background effect
        int waterWidth = this.waterImage.getWidth();
        int waterHeight = this.waterImage.getHeight();
        Random random = new Random(1000L);

        // Tile water across the map
        for (int i = -this.mapWidth; i < 2 * this.mapWidth; i += waterWidth) {
            // Tiles span from -map to 2*map on each axis, so water still shows when the map is
            // dragged past an edge.
            for (int j = -this.mapHeight; j < 2 * this.mapHeight; j += waterHeight) {
                g.drawImage(this.waterImage, this.mapX + i, this.mapY + j, ImageLoader.anchorTopLeft);
            }
        }

        // Draw drifting background particles
        for (int i = 0; i < this.particles.size(); ++i) {
            ((Tadpole) this.particles.elementAt(i)).paint(g, this.mapX, this.mapY);
        }

        // Draw decorations (fixed seed keeps them in place)
        for (int i = 0; i < 80; ++i) {
            g.drawRegion(this.decorImage, 0, 0, this.decorImage.getWidth(), 
                this.decorImage.getHeight(), random.nextInt(7), 
                this.mapX + random.nextInt(this.mapWidth), 
                this.mapY + random.nextInt(this.mapHeight), 
                ImageLoader.anchorCenter);
        }

        // Draw map
        g.drawImage(this.manImage, this.mapX, this.mapY, Graphics.TOP | Graphics.LEFT);

        // Draw level buttons
        for (int i = 0; i < this.levelButtons.size(); ++i) {
            LevelButton btn = (LevelButton)this.levelButtons.elementAt(i);
            
            // Buttons below unlockedLevels use one digit style and locked ones another.
            if (i < unlockedLevels) {
                // Level unlocked, show number in normal font
                GameUtil.drawNumber2(i + 1, 
                    btn.getPosX() + btn.getWidth() / 2 + DigitRenderer.digitWidth / 2 + this.mapX, 
                    btn.getPosY() + btn.getHeight() / 2 + this.mapY, 
                    g);
            } else {
                // Level locked, show in different font
                DigitRenderer.drawDigits(i + 1, 
                    btn.getPosX() + btn.getWidth() / 2 + DigitRenderer.digitWidth / 2 + this.mapX, 
                    btn.getPosY() + btn.getHeight() / 2 + this.mapY, 
                    g);
            }
        }

        // Draw level cursor
        LevelButton selected = (LevelButton)this.levelButtons.elementAt(this.selectedIndex);
        g.drawRegion(this.cursorImage, 0, 0, this.cursorImage.getWidth(), 
            this.cursorImage.getHeight(), this.cursorFrame, 
            selected.getPosX() + selected.getWidth() / 2 + this.mapX, 
            selected.getPosY() + selected.getHeight() / 2 + this.mapY, 
            ImageLoader.anchorCenter);

        // Draw title
        g.drawImage(this.chooseImage, Core.GameEngine.screenWidth / 2, 
            this.chooseImage.getHeight(), ImageLoader.anchorCenter);
        
        // Draw navigation icons
        g.drawImage(this.homeIcon, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.backImage, Core.GameEngine.screenWidth - this.homeIcon.getWidth() / 2 + this.backImage.getWidth() / 2, Core.GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);

        // Draw intro effect
        if (this.introEffect != null) {
            this.introEffect.render(g);
        }

        // Draw selection transition
        if (this.overlayEffect != null) {
            this.overlayEffect.render(g);
        }
    }

    public final void onKey(int key) {
        if (!this.ready) {
            return;
        }

        switch (key) {
            case 12:
                return;
            case 13:
                return;
            case 14:
                return;
            case 15:
                return;
            case 18: // Enter selected level
                // An unlocked level first plays the transition; onUpdate calls selectLevel when it
                // finishes. Otherwise selectLevel runs now and may open activation or do nothing.
                if (this.selectedIndex + 1 <= unlockedLevels) {
                    this.overlayEffect = new ScreenEffect(20, 1);
                    return;
                }
                this.selectLevel(this.selectedIndex + 1);
                return;
            case 20: // Back to menu
                // Saves the finished game's progress before leaving for the menu.
                if (Core.GameEngine.instance.previousScene instanceof GameScreen) {
                    ((GameScreen)Core.GameEngine.instance.previousScene).saveProgress();
                }

                this.changeScene((short)1);
                ((MainMenuScreen)Core.GameEngine.instance.currentScene).loadMenu();
                MainMenuScreen.screenState = 2;
                break;
        }
    }

    public final void onTouchPress(int pointer, int atX, int atY) {
        if (!this.ready) {
            return;
        }

        // Update last touch position
        this.lastTouchX = atX;
        this.lastTouchY = atY;
    }

    public final void onTouchDrag(int atX, int atY) {
        if (!this.ready) {
            return;
        }

        // Calculate drag distance
        int dsX = GameUtil.difference(atX, this.lastTouchX);
        int dsY = GameUtil.difference(atY, this.lastTouchY);
        
        // Scroll based on dominant axis
        if (dsX > dsY) {
            if (atX > this.lastTouchX) {
                this.mapX += dsX;
            } else {
                this.mapX -= dsX;
            }
        } else {
            if (atY > this.lastTouchY) {
                this.mapY += dsY;
            } else {
                this.mapY -= dsY;
            }
        }

        // Update last touch position
        this.lastTouchX = atX;
        this.lastTouchY = atY;
    }

    public final void onSwipe(int region, int x, int y, int duration, int startX, int startY) {
        if (!this.ready) {
            return;
        }
    }

    public final void onTouchRelease(int pointer, int atX, int atY) {
        if (!this.ready) {
            return;
        }

        // Taps are ignored during the transition, so the selection cannot change before the level
        // starts.
        if (this.overlayEffect != null) {
            return;
        }

        // The end of a drag that scrolled the map is no tap: it neither selects nor enters a level.
        if (GameUtil.difference(atX, Core.TouchInput.pressX) > 1 || GameUtil.difference(atY, Core.TouchInput.pressY) > 1) {
            return;
        }

        // Check if touch on a level button
        for (int i = 0; i < this.levelButtons.size(); ++i) {
            LevelButton btn = (LevelButton)this.levelButtons.elementAt(i);
            // Strict comparisons: a touch exactly on a button edge misses.
            if (atX > btn.posX + this.mapX && atX < btn.posX + this.mapX + btn.width
                    && atY > btn.posY + this.mapY && atY < btn.posY + btn.getHeight() + this.mapY) {
                // Level selected
                if (this.selectedIndex != i) {
                    // Change selected level
                    this.previousIndex = this.selectedIndex;
                    this.selectedIndex = i;
                    // Moving to a higher index uses the forward table, otherwise the back table.
                    // Both are indexed by the new selection.
                    this.cursorFrame = this.selectedIndex > this.previousIndex 
                        ? this.forwardCursorFrames[this.selectedIndex] 
                        : this.backCursorFrames[this.selectedIndex];
                } else {
                    // Start level
                    this.onKey(18);
                }
                return;
            }
        }
    }

    public final void onTap(int event, int x, int y) {
        switch (event) {
            case 2: // Tap on icon = Back
                this.onKey(20);
                break;
        }
    }

    public final void onUpdate() {
        // Run intro effect
        if (this.introEffect != null) {
            this.introEffect.update();
            if (this.introEffect.finished) {
                this.introEffect = null;
            }

            return;
        }

        // Enter level once the selection transition finishes
        if (this.overlayEffect != null) {
            this.overlayEffect.update();
            if (this.overlayEffect.finished) {
                this.overlayEffect = null;
                // overlayEffect is cleared before selecting, so the level is entered only once.
                this.selectLevel(this.selectedIndex + 1);
            }
        }

        // Update background particles
        for (int i = 0; i < this.particles.size(); ++i) {
            ((Tadpole) this.particles.elementAt(i)).move();
        }

        // Animate map sliding
        // If map is bigger than screen, pull it back inside the screen edges
        if (!(Core.GameEngine.screenWidth > this.mapWidth && Core.GameEngine.screenHeight > this.mapHeight)) {
            // Horizontal
            if (this.mapX + this.mapWidth < Core.GameEngine.screenWidth) {
                this.mapX += this.scrollStep;
                if (this.mapX + this.mapWidth > Core.GameEngine.screenWidth) {
                    // Clamps so the right edge lands exactly on the screen edge. With screen 240
                    // and map 420, mapX -200 steps to -180.
                    this.mapX = Core.GameEngine.screenWidth - this.mapWidth;
                }
            } else if (this.mapX > 0 && this.mapX + this.mapWidth > Core.GameEngine.screenWidth) {
                // Steps left by scrollStep without a clamp; the first branch corrects on a later
                // tick if the right edge ends up short. A map narrower than the screen rests with
                // its right edge on the screen's.
                this.mapX -= this.scrollStep;
            }

            // Vertical
            if (this.mapY + this.mapHeight < Core.GameEngine.screenHeight) {
                this.mapY += this.scrollStep;
                if (this.mapY + this.mapHeight > Core.GameEngine.screenHeight) {
                    this.mapY = Core.GameEngine.screenHeight - this.mapHeight;
                }
            } else if (this.mapY > 0 && this.mapY + this.mapHeight > Core.GameEngine.screenHeight) {
                this.mapY -= this.scrollStep;
            }
        }
    }
}
