/*
 * Runs the in-game scene of a level-based game. onStart resets the run, reads scores, level and
 * coins from the SaveStore, builds a GameController and starts a level intro. Each onUpdate tick
 * then handles one stage: the intro, a level transition or an open dialog; otherwise it reads keys
 * and calls controller.update(). Touch drags and releases go to the controller, except releases
 * over the two bottom-corner HUD icons, which arrive through onTap as keys 19 and 20. The public
 * static level, currentScore, lifeLost and levelCleared carry the run's state between ticks. A
 * lost life spends a coin or ends the run, and a cleared level shows a banner and then a
 * transition that advances level and saves it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.SaveStore;
import Core.GameEngine;
import Core.GameScene;
import Core.KeyInput;
import Core.SoundManager;
import Core.TouchInput;

public final class GameScreen
        extends GameScene {
    /**
     * Set when level passes MAX_LEVELS after a transition, or when the last level clears; the next
     * onUpdate then saves and moves to scene 12 with result 1.
     */
    private boolean finished;
    /**
     * onUpdate ends a run with lifeLost as lost (result 0), unless a coin buys a new board, and
     * takes levelCleared as a cleared level waiting for the banner and transition.
     */
    public static boolean lifeLost;
    public static boolean levelCleared;
    /**
     * Read by the constructors to size levelScores to MAX_LEVELS + 1, so a change only affects
     * screens built afterwards; it also caps the unlocked count read in onStart.
     */
    public static int MAX_LEVELS = 20;
    public static boolean showHud = true;
    public static int currentScore;
    public static int level = 1;
    public static boolean debugMode = false;
    /**
     * Non-zero while the pass-level banner is still showing. It is set to 3 when the banner starts
     * and cleared by key 18 or after the banner rests more than 6 frames; onUpdate starts the
     * transition only once it is 0.
     */
    private int passTimer;
    /**
     * Banner offset below offsetY, animated in render together with slideVelocity and slideFrame.
     * The velocity starts at 3 and grows by 3 each frame, so slideY goes 0, 3, 9, 18, 30 and so on
     * until it is clamped at viewHeight / 2.
     */
    private int slideY;
    private int slideVelocity;
    private int slideFrame;
    private Image passLevelImage;
    private Image levelsImage;
    /**
     * Arrays of length 1 filled by GameUtil.loadImageSequence; paintHUD only draws index 0.
     */
    private Image[] pauseImages;
    private Image[] shopImages;
    private Image iconImage;
    /**
     * True once the banner has started for the current clear, so later ticks wait for passTimer
     * instead of restarting the banner.
     */
    private boolean levelPassed;
    /**
     * Level given to the two-argument constructor; a positive value overrides both the saved level
     * and the default of 1 in onStart.
     */
    private int startLevel;
    private Image background;
    /**
     * While non-null, onUpdate only advances its slider until it reports finished, and
     * onTouchRelease gives it every release.
     */
    private ResultScreen dialog;
    /**
     * Recreated by each onStart; paintHUD draws nothing while it is still null.
     */
    private static GameController controller;
    /**
     * Seven top scores kept in descending order by recordScore; saveProgress writes them after the
     * reset flag.
     */
    private int[] topScores;
    /**
     * False only when the screen is built for scene 6, or for scene 24 through the two-argument
     * constructor. In that case onStart reads the saved level and coin count; otherwise play
     * starts at level 1.
     */
    private boolean useSavedState;
    /**
     * Score held on entering each level, indexed by level - 1.
     */
    private int[] levelScores;
    /**
     * Right edge of the right HUD icon, 3 pixels in from the screen's right side.
     */
    private int iconX;
    private int counter;
    /**
     * Runs after a cleared level. When it finishes, onUpdate increments level and either builds
     * the next level or marks the run finished.
     */
    private ScreenEffect transition;
    public static ScreenEffect levelIntro = null;
    /**
     * Keeps to one dialog per lost life or cleared level; it is reset whenever a new board is
     * built.
     */
    private boolean dialogShown;

    /**
     * Scene 6 means resume from the save (see useSavedState). level and currentScore are reset
     * here and again in onStart.
     */
    public GameScreen(int targetScene) {
        this.dialog = null;
        this.topScores = new int[7];
        this.useSavedState = true;
        this.levelScores = new int[MAX_LEVELS + 1];
        this.pauseImages = new Image[1];
        this.shopImages = new Image[1];
        this.iconX = GameEngine.screenWidth - 3;
        this.counter = 0;
        this.transition = null;
        this.dialogShown = false;
        if (targetScene == 6) {
            this.useSavedState = false;
        } else {
            this.useSavedState = true;
        }
        level = 1;
        currentScore = 0;
    }

    /**
     * Works like the one-argument constructor, except that scene 24 also resumes from the save and
     * startLevel can force the level to play.
     */
    public GameScreen(int targetScene, int startLevel) {
        this.dialog = null;
        this.topScores = new int[7];
        this.useSavedState = true;
        this.levelScores = new int[MAX_LEVELS + 1];
        this.pauseImages = new Image[1];
        this.shopImages = new Image[1];
        this.iconX = GameEngine.screenWidth - 3;
        this.counter = 0;
        this.transition = null;
        this.dialogShown = false;
        this.startLevel = startLevel;
        if (targetScene == 24 || targetScene == 6) {
            this.useSavedState = false;
        } else {
            this.useSavedState = true;
        }
        level = 1;
        currentScore = 0;
    }

    /**
     * The first image load runs while level is still 1. The second load, after the save is read,
     * picks the background by the restored level in bands below 5, 10 and 15; for example, level
     * 12 gives bg3.png.
     */
    @Override
    public final void onStart() {
        KeyInput.clear();
        this.levelPassed = false;
        this.iconX = GameEngine.screenWidth - 3;
        this.counter = 0;
        level = 1;
        currentScore = 0;
        this.finished = false;
        lifeLost = false;
        levelCleared = false;
        int j;
        for (j = 0; j < this.topScores.length; ++j) {
            this.topScores[j] = 0;
        }
        for (j = 0; j < this.levelScores.length; ++j) {
            this.levelScores[j] = 0;
        }
        try {
            if (level < 5) {
                this.background = Image.createImage("/bg.png");
            } else if (level < 10) {
                this.background = Image.createImage("/bg2.png");
            } else if (level < 15) {
                this.background = Image.createImage("/bg3.png");
            } else {
                this.background = Image.createImage("/bg4.png");
            }
            GameUtil.loadImageSequence(this.shopImages, "/shop");
            GameUtil.loadImageSequence(this.pauseImages, "/pause");
            // A background that is not exactly screen size is scaled to it, so render's
            // bottom-right anchor lines it up with the screen.
            if (this.background.getWidth() != GameEngine.screenWidth || this.background.getHeight() != GameEngine.screenHeight) {
                this.background = GameUtil.scaleImage(this.background, GameEngine.screenWidth, GameEngine.screenHeight);
            }
            this.iconImage = Image.createImage("/icon_nho.png");
            ImageLoader.backgroundHeight = this.background.getHeight();
            this.levelsImage = Image.createImage("/levels.png");
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        // Must exist before the save block, which calls controller.setLevel() on both of its
        // branches.
        controller = new GameController(this);
        final SaveStore saveData = GameEngine.instance.saveData;
        // Read order: 7 top scores, then the per-level scores, then the highest unlocked level,
        // kept as the level map keeps it. The level and coin count follow only when useSavedState
        // is false.
        if (saveData.open(false)) {
            saveData.beginRead();
            for (j = 0; j < this.topScores.length; ++j) {
                this.topScores[j] = saveData.readInt();
            }
            for (j = 0; j < this.levelScores.length; ++j) {
                this.levelScores[j] = saveData.readInt();
            }
            // Clamps the stored unlocked count to 1..MAX_LEVELS: a stored 0 or -3 becomes 1, and
            // 25 becomes 20.
            if ((LevelMapScreen.unlockedLevels = saveData.readInt()) > MAX_LEVELS) {
                LevelMapScreen.unlockedLevels = MAX_LEVELS;
            } else if (LevelMapScreen.unlockedLevels <= 0) {
                LevelMapScreen.unlockedLevels = 1;
            }
            // In this branch the saved level and coins are not read, so play starts at level 1
            // unless startLevel is set.
            if (this.useSavedState) {
                level = 1;
                saveData.writeBoolean(true);
                saveData.close();
            } else {
                level = saveData.readInt();
                // A negative stored coin count is treated as 0.
                if ((GameLevel.coinsCollected = saveData.readInt()) < 0) {
                    GameLevel.coinsCollected = 0;
                }
            }
            if (level <= 0) {
                level = 1;
            }
            if (this.startLevel > 0) {
                level = this.startLevel;
            }
            controller.setLevel();
        } else {
            if (level <= 0) {
                level = 1;
            }
            if (this.startLevel > 0) {
                level = this.startLevel;
            }
            controller.setLevel();
        }
        // Walks down from index level - 1 and takes the first positive score. For level 4 it
        // checks levelScores[3], [2], [1] and [0]; if all are 0, currentScore stays 0.
        for (j = level - 1; j >= 0; --j) {
            if (this.levelScores[j] > 0) {
                currentScore = this.levelScores[j];
                break;
            }
        }
        try {
            if (level < 5) {
                this.background = Image.createImage("/bg.png");
            } else if (level < 10) {
                this.background = Image.createImage("/bg2.png");
            } else if (level < 15) {
                this.background = Image.createImage("/bg3.png");
            } else {
                this.background = Image.createImage("/bg4.png");
            }
            if (this.background.getWidth() != GameEngine.screenWidth || this.background.getHeight() != GameEngine.screenHeight) {
                this.background = GameUtil.scaleImage(this.background, GameEngine.screenWidth, GameEngine.screenHeight);
            }
            this.iconImage = Image.createImage("/icon_nho.png");
            ImageLoader.backgroundHeight = this.background.getHeight();
            this.levelsImage = Image.createImage("/levels.png");
        } catch (IOException localIOException2) {
            localIOException2.printStackTrace();
        }
        if (this.background.getWidth() != GameEngine.screenWidth || this.background.getHeight() != GameEngine.screenHeight) {
            this.background = GameUtil.scaleImage(this.background, GameEngine.screenWidth, GameEngine.screenHeight);
        }
        this.onLayout();
        mainSound.play(SoundFiles.currentSound, -1);
        // While levelIntro is non-null, onUpdate only advances it and render draws it over
        // everything.
        GameScreen.levelIntro = new ScreenEffect(2, 2);
    }

    /**
     * Prepares the level already stored in level. It clears the flags, rebuilds the board, reloads
     * the background for the new level's band, re-registers the touch regions through onEnter and
     * starts an intro.
     */
    private void nextLevel() {
        this.finished = false;
        lifeLost = false;
        levelCleared = false;
        controller.createBoard();
        this.dialogShown = false;
        try {
            if (level < 5) {
                this.background = Image.createImage("/bg.png");
            } else if (level < 10) {
                this.background = Image.createImage("/bg2.png");
            } else if (level < 15) {
                this.background = Image.createImage("/bg3.png");
            } else {
                this.background = Image.createImage("/bg4.png");
            }
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        if (this.background.getWidth() != GameEngine.screenWidth || this.background.getHeight() != GameEngine.screenHeight) {
            this.background = GameUtil.scaleImage(this.background, GameEngine.screenWidth, GameEngine.screenHeight);
        }
        this.levelPassed = false;
        this.onEnter();
        // nextInt(n) + 1 picks an intro variant from 1 to introModes.
        GameScreen.levelIntro = new ScreenEffect(GameUtil.random.nextInt(ScreenEffect.introModes) + 1, 1);
    }

    @Override
    public final void onLayout() {
        this.layout(320, 260, !GameEngine.hasPointer ? 20 : 0);
    }

    @Override
    public final void onExit() {
        this.pauseImages = null;
        this.shopImages = null;
        this.background = null;
    }

    @Override
    public final void onTouchDrag(final int touchX, final int touchY) {
        // Drags go straight to the controller, even while a dialog is open.
        controller.sendDrag(touchX, touchY);
    }

    /**
     * An open dialog takes every release. The burst sound plays when the dialog accepts a press
     * during the level-clear phase.
     */
    @Override
    public final void onTouchRelease(final int unused, final int touchX, final int touchY) {
        if (this.dialog != null) {
            if (this.dialog.pressAt(touchX, touchY) && GameScreen.levelCleared) {
                mainSound.playBurst();
            }
            return;
        }
        // Releases inside the bottom-right 30-pixel square (pause icon) or the bottom-left one
        // (shop icon) are not sent to the board, because onTap handles those corners. The bounds
        // are strict, so a release at x = 0 or exactly 30 pixels from an edge still reaches the
        // controller.
        if (touchX > GameEngine.screenWidth - 30 && touchY > GameEngine.screenHeight - 30 && touchX < GameEngine.screenWidth && touchY < GameEngine.screenHeight) {
            return;
        }
        if (touchX > 0 && touchY > GameEngine.screenHeight - 30 && touchX < 30 && touchY < GameEngine.screenHeight) {
            return;
        }
        controller.sendRelease(touchX, touchY);
    }

    @Override
    public final void onTouchPress(final int unused, final int unused2, final int unused3) {
    }

    /**
     * Left HUD region (id 0) becomes key 19 and right region (id 2) becomes key 20; onUpdate maps
     * these to scenes 25 and 3.
     */
    @Override
    public final void onTap(final int region, final int x, final int y) {
        switch (region) {
            case 0: {
                KeyInput.press(19);
                break;
            }
            case 2: {
                KeyInput.press(20);
                break;
            }
        }
    }

    /**
     * Registers the two HUD icons as tap regions sized by iconImage: id 2 at the bottom-right
     * corner and id 0 at the bottom-left. iconImage must already be loaded; without a pointer
     * nothing is registered.
     */
    @Override
    public final void onEnter() {
        if (!GameEngine.hasPointer) {
            return;
        }
        TouchInput.reset();
        final int iconWidth = this.iconImage.getWidth();
        final int iconHeight = this.iconImage.getHeight();
        TouchInput.setRegion(2, GameEngine.screenWidth - iconWidth, GameEngine.screenHeight - iconHeight, iconWidth, iconHeight);
        TouchInput.setRegion(0, 0, GameEngine.screenHeight - iconHeight, iconWidth, iconHeight);
    }

    /**
     * Paints back to front: black fill, background, board, HUD, pass banner, level number and
     * dialog labels, then the transition or, only when no transition runs, the level intro. The
     * banner's motion is advanced here, once per painted frame, rather than in onUpdate.
     */
    @Override
    public final void render(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // The anchor point x = width + (bgWidth - width) / 2 centres a wider image. For example, a
        // 360-wide image on a 320 screen is anchored at 340, so its left edge sits at -20.
        g.drawImage(this.background, GameEngine.screenWidth + (this.background.getWidth() - GameEngine.screenWidth) / 2, GameEngine.screenHeight, ImageLoader.anchorBottomRight);
        controller.paint(g);
        g.setClip(offsetX, offsetY, viewWidth, viewHeight);
        this.clipToScreen(g);
        this.paintHUD(g);
        if (GameScreen.levelCleared && this.passTimer > 0 && this.passLevelImage != null) {
            // Anchor 3 is HCENTER | VCENTER, so the banner's centre follows slideY.
            g.drawImage(this.passLevelImage, GameEngine.screenWidth >> 1, this.offsetY + this.slideY, 3);
            this.slideY += this.slideVelocity;
            this.slideVelocity += 3;
            // Once the banner reaches mid-view it is held there while slideFrame counts frames; on
            // the seventh frame at rest passTimer drops to 0.
            if (this.slideY >= this.viewHeight >> 1) {
                this.slideY = this.viewHeight >> 1;
                ++this.slideFrame;
                if (this.slideFrame > 6) {
                    this.passTimer = 0;
                }
            }
        }
        g.drawImage(this.levelsImage, 10, 0, 20);
        // The level number is centred a little right of the image's middle and two thirds down;
        // for example, a 30-pixel-high image puts it at y 20.
        GameUtils.drawNumber(g, level, this.levelsImage.getWidth() / 2 + 7, this.levelsImage.getHeight() - this.levelsImage.getHeight() / 3, 3, false);
        if (this.dialog != null) {
            this.dialog.paintScoreLabels(g);
        }
        if (this.transition != null) {
            this.transition.render(g);
        }
        if (this.transition == null && GameScreen.levelIntro != null) {
            GameScreen.levelIntro.render(g);
        }
    }

    /**
     * Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT. The shop image is centred over the left
     * icon, and the pause image over the right icon, whose centre is iconX minus half the icon
     * width.
     */
    private void paintHUD(final Graphics gfx) {
        if (controller == null) {
            return;
        }
        gfx.drawImage(this.iconImage, 0, GameEngine.screenHeight, 36);
        gfx.drawImage(this.iconImage, this.iconX, GameEngine.screenHeight, 40);
        gfx.drawImage(this.shopImages[0], 0 + this.iconImage.getWidth() / 2 - this.shopImages[0].getWidth() / 2, GameEngine.screenHeight, 36);
        gfx.drawImage(this.pauseImages[0], this.iconX - this.iconImage.getWidth() / 2 - this.pauseImages[0].getWidth() / 2, GameEngine.screenHeight, 36);
    }

    /**
     * Only the first active stage runs each tick: intro, then transition, then dialog, each
     * returning early. Otherwise key 20 pushes scene 3, key 19 pushes scene 25, keys 1 and 3 skip
     * the tick, and any other tick updates the controller before the lost-life, finished and
     * level-clear rules run.
     */
    @Override
    public final void onUpdate() {
        if (GameScreen.levelIntro != null) {
            GameScreen.levelIntro.update();
            if (GameScreen.levelIntro.finished) {
                GameScreen.levelIntro = null;
            }
            return;
        }
        boolean isTap = false;
        if (this.transition != null) {
            this.transition.update();
            if (this.transition.finished) {
                // Reaching MAX_LEVELS + 1 ends the run; otherwise the new level is built first, so
                // saveLevelScore stores under the new level. For example, clearing level 3 with
                // 500 points sets levelScores[3] to 500.
                ++level;
                if (level > GameScreen.MAX_LEVELS) {
                    this.finished = true;
                } else {
                    this.nextLevel();
                    this.saveLevelScore();
                }
                SoundManager.instance.resumeTrack();
                this.transition = null;
            }
            return;
        }
        if (this.dialog != null) {
            this.dialog.slider.update();
            if (this.dialog.finished) {
                this.dialog = null;
            }
            return;
        }
        if (!lifeLost && !this.finished && !GameScreen.levelCleared) {
            if (KeyInput.isPressed((short) 20) && !lifeLost) {
                this.pushScene((short) 3);
                KeyInput.clear();
            } else if (KeyInput.isPressed((short)19)) {
                if (controller != null) {
                    this.pushScene((short)25);
                }
                KeyInput.clear();
            } else {
                if (KeyInput.isPressed((short)1)) {
                    return;
                }
                if (KeyInput.isPressed((short)3)) {
                    return;
                }
                if (!GameScreen.levelCleared) {
                    controller.update();
                }
            }
        }
        // The first tick of a lost life only opens the dialog. The coin or end-of-run handling
        // waits until the dialog finishes and onUpdate gets past the dialog check.
        if (lifeLost == true && this.dialogShown == false) {
            this.dialog = new ResultScreen(3);
            this.dialogShown = true;
            return;
        }
        // After a lost life each stored coin buys one rebuilt board and resumes play. With no coins,
        // or all levels done, the run is saved and scene 12 shows result 0 (lost) or 1 (won).
        if (lifeLost || this.finished) {
            if (lifeLost && GameLevel.coinsCollected > 0) {
                GameLevel.coinsCollected--;
                controller.createBoard();
                lifeLost = false;
                this.dialogShown = false;
                return;
            }
            this.saveProgress();
            this.changeScene((short)12);
            if (lifeLost) {
                ((ScoreEntryScreen)GameEngine.instance.currentScene).showResult(0, currentScore);
            } else if (this.finished) {
                ((ScoreEntryScreen)GameEngine.instance.currentScene).showResult(1, currentScore);
            }
            KeyInput.clear();
            return;
        }
        // A clear takes several ticks: open the dialog and stop the sounds, then start the banner,
        // then start the transition once passTimer is 0 and clear levelCleared. On the last level,
        // finished is set instead, so the next tick saves and shows result 1.
        if (GameScreen.levelCleared) {
            if (!this.dialogShown) {
                this.dialog = new ResultScreen(3);
                this.dialogShown = true;
                mainSound.stopAll();
                return;
            }
            // Key 18 cuts the banner short by zeroing passTimer.
            if (KeyInput.isPressed((short)18)) {
                isTap = true;
            }
            if (isTap && this.passTimer > 0) {
                this.passTimer = 0;
            }
            if (level == GameScreen.MAX_LEVELS) {
                this.finished = true;
            } else if (!this.levelPassed) {
                this.levelPassed = true;
                this.passTimer = 3;
                this.slideY = 0;
                this.slideVelocity = 3;
                this.slideFrame = 0;
                if (this.passLevelImage == null) {
                    try {
                        this.passLevelImage = Image.createImage("/passLevel.png");
                    } catch (IOException ex) {}
                }
            } else if (this.passTimer <= 0) {
                this.transition = new ScreenEffect(20, 1);
                GameScreen.levelCleared = false;
                this.passLevelImage = null;
                this.levelPassed = false;
            }
            KeyInput.clear();
        }
    }

    // Stores the score reached before the current level and writes the level progress.
    private void saveLevelScore() {
        final SaveStore saveData = GameEngine.instance.saveData;
        // Index level - 1 holds the score at the start of the level, so level 4 stores into
        // levelScores[3].
        this.levelScores[level - 1] = currentScore;
        if (saveData.open(true)) {
            // size ends as 29: one plus 4 for each of the 7 top-score slots.
            int size = 1;
            for (int j = 0; j < this.topScores.length; ++j) {
                size += 4;
            }
            saveData.writeHeader(size, (byte)7);
            for (int j = 0; j < this.levelScores.length; ++j) {
                saveData.writeInt(this.levelScores[j]);
            }
            // The stored unlocked count only grows, because it is the larger of unlockedLevels and
            // level.
            saveData.writeInt(LevelMapScreen.unlockedLevels < level ? level : LevelMapScreen.unlockedLevels);
            saveData.writeInt(level);
            saveData.writeInt(GameLevel.coinsCollected);
            saveData.close();
        }
    }

    /**
     * Inserts value at the first slot it strictly beats, shifts the lower entries down and drops
     * the last one. For example, 600 into [900, 500, 100, 0, ...] gives [900, 600, 500, 100, ...];
     * a score equal to an entry goes after it, and a score that beats no slot is not stored.
     */
    public final void recordScore(final int value) {
        for (int shift = 0; shift < this.topScores.length; ++shift) {
            if (value > this.topScores[shift]) {
                for (int move = this.topScores.length - 1; move > shift; --move) {
                    this.topScores[move] = this.topScores[move - 1];
                }
                this.topScores[shift] = value;
                break;
            }
        }
    }

    /**
     * Writes a reset flag, the 7 top scores, the level scores, then the level and coin count.
     * reset is true after a finished run, a lost life or an empty start (level 1, score 0); it
     * zeroes levelScores and stores level 1. writeLevel counts bytes: with MAX_LEVELS 20 it is 1 +
     * 28 + 84 + 4 = 117.
     */
    public final void saveProgress() {
        final SaveStore saveData = GameEngine.instance.saveData;
        if (saveData.open(true)) {
            int writeLevel = 0;
            final boolean reset = this.finished || lifeLost || (level == 1 && currentScore == 0);
            if (reset) {
                for (int i = 0; i < this.levelScores.length; ++i) {
                    this.levelScores[i] = 0;
                }
            }
            saveData.writeBoolean(reset);
            ++writeLevel;
            for (int j = 0; j < this.topScores.length; ++j) {
                saveData.writeInt(this.topScores[j]);
                writeLevel += 4;
            }
            for (int j = 0; j < this.levelScores.length; ++j) {
                saveData.writeInt(this.levelScores[j]);
                writeLevel += 4;
            }
            writeLevel += 4;
            saveData.writeHeader(writeLevel, (byte)7);
            saveData.writeInt(reset ? 1 : level);
            saveData.writeInt(GameLevel.coinsCollected);
            saveData.close();
        }
    }
}
