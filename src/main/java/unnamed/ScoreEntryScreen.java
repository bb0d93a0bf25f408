/*
 * Shows the result of a run over a background, counts the shown score up to the final one and, for
 * a non-zero score, takes a name. GameScreen calls showResult on this scene after switching to it.
 * onStart builds the name field and soft menu, and onUpdate waits out a delay before it may return
 * to the main menu on its own. Saving goes back through the previous GameScreen in submitScore.
 * submitToServer passes a prompt and playerName to Core.SmsSender.showDialog together with two
 * callback actions.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Core.Cipher;
import Core.GameEngine;
import Core.GameScene;
import Core.SoftMenu;
import Core.TextInput;
import Core.TouchInput;

/**
 * Result screen shown after a run. It shows the win or lose image, counts the score up, takes a
 * name for the top-score table and hands name and score to submitToServer. stage is 0 while
 * entering a name, 2 while showing a message, and 1 or 5 after the entry stage.
 */
public final class ScoreEntryScreen
        extends GameScene {
    private Image saveImage;
    private Image turnImage;
    private Image resultImage;
    private Image textboxImage;
    private Image backgroundImage;
    private int panelY;
    private int score;
    /**
     * Value shown after scoreLabel; it climbs by 200 a tick until it equals score, so 450 is shown
     * as 200, 400, then 450.
     */
    private int displayedScore;
    /**
     * Ticks before onUpdate may act. It is 30 for a lost run with score 0 and 100 otherwise, and
     * showMessage sets it to 50. render also blinks text by delay % 10, so blinking text is hidden
     * once delay reaches 0.
     */
    private int delay;
    private int stage;
    private String message;
    private TextInput nameField;
    private SoftMenu menu;
    public static String gameTitle;
    /**
     * Static and set outside this class; it must be non-null, and an empty value makes
     * submitToServer show failedMessage instead of calling the dialog.
     */
    public static String playerName;
    public static String gameCode = "YOUR_APP_CODE";
    public String sentMessage;
    public String failedMessage;
    private String centreKeyLabel;
    private String rightKeyLabel;
    private String titleText;
    private String softKeyLabel;
    private String scoreLabel;
    private String leftKeyLabel;
    public static long timestamp;

    public ScoreEntryScreen() {
        this.saveImage = null;
        this.turnImage = null;
        this.resultImage = null;
        this.textboxImage = null;
        this.backgroundImage = null;
        this.panelY = 0;
        this.displayedScore = 0;
        this.delay = 100;
        this.stage = 0;
        this.message = "";
    }

    /**
     * Result 0 loads the lose image and any other value the win image. A lost run with score 0
     * waits only 30 ticks before onUpdate returns to the menu.
     */
    public final void showResult(final int result, final int userScore) {
        this.score = userScore;
        if (result == 0 && userScore == 0) {
            this.delay = 30;
        } else {
            this.delay = 100;
        }
        try {
            this.resultImage = Image.createImage(result == 0 ? "/lose.png" : "/win.png");
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
    }

    /**
     * The decoded strings are used as on-screen labels; failedMessage is the message shown when
     * playerName is empty or the send fails, sentMessage when it went through.
     */
    @Override
    public final void onStart() {
        try {
            this.sentMessage = new String(new Cipher().decrypt("AAAAMa4ke7FMnV1KbaEoKpENVW8QqxqbEZM14wi9gkSdud+Wgo6dCxmtdYQHZCYHC0F3HLGzhAAl8IhF".getBytes("UTF-8")), "UTF-8");
            this.failedMessage = new String(new Cipher().decrypt("AAAAIfqf8RYziqo1VM20fbYerWUdzbWkyzeaRwdkJgcLQXccsbOEACXwiEU=".getBytes("UTF-8")), "UTF-8");
            new String(new Cipher().decrypt("AAAAGd5+b87XU9TI0gyWwLtaTn4D84ZWEXPq3BveUV7OCQRl".getBytes("UTF-8")), "UTF-8");
            this.centreKeyLabel = new String(new Cipher().decrypt("AAAADPqf8RYziqo1SjTrkM2hU8o=".getBytes("UTF-8")), "UTF-8");
            this.rightKeyLabel = new String(new Cipher().decrypt("AAAABP0kbAVN7Hdt".getBytes("UTF-8")), "UTF-8");
            this.titleText = new String(new Cipher().decrypt("AAAAGfqf8RYziqo1wD90uc5AxpYTFgPcqhb2SVfj63GnJZWI".getBytes("UTF-8")), "UTF-8");
            this.softKeyLabel = new String(new Cipher().decrypt("AAAACXkttrsLedLWOvs8EiAgayE=".getBytes("UTF-8")), "UTF-8");
            this.scoreLabel = new String(new Cipher().decrypt("AAAAC5m5YNtIsfGzTgdmQqGg0Vc=".getBytes("UTF-8")), "UTF-8");
            this.leftKeyLabel = new String(new Cipher().decrypt("AAAABcNpz74uo8Ex".getBytes("UTF-8")), "UTF-8");
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            localUnsupportedEncodingException.printStackTrace();
        }
        try {
            this.backgroundImage = Image.createImage("/bg3.png");
            this.saveImage = Image.createImage("/IGP/save.png");
            this.turnImage = Image.createImage("/IGP/turn.png");
            this.textboxImage = Image.createImage("/textbox.png");
            this.menu = new SoftMenu();
            this.menu.init(-1, -1, true);
            this.nameField = new TextInput("", 25, 0);
            GameEngine.instance.stopRunning();
            this.menu.setIcons(this.saveImage, null, this.turnImage);
            // The save icon's action is SubmitAction, which calls submitScore on this screen.
            this.menu.setActions(new SubmitAction(this), new BackToMenuAction(this));
            this.onLayout();
        } catch (IOException localIOException2) {
            localIOException2.printStackTrace();
        }
    }

    /**
     * Menu height is 185 on screens under 360 high and 252 otherwise. Without a pointer the name
     * field sits 70 above the view's bottom; with one it sits 30 (screens under 300 high) or 90
     * below the view's top. A visible menu pushes the field up to end just above it, so a 320-high
     * screen with a 185 menu caps fieldY at 109.
     */
    @Override
    public final void onLayout() {
        final int height = (GameEngine.screenHeight < 360) ? 185 : 252;
        byte padding;
        if (GameEngine.screenWidth <= 360) {
            padding = 2;
        } else {
            padding = 0;
        }
        this.menu.setBounds(-1, -1, -1, height, padding);
        int fieldY;
        if (!GameEngine.hasPointer) {
            fieldY = this.viewHeight - 70;
        } else if (GameEngine.hasPointer && GameEngine.screenHeight < 300) {
            fieldY = 30;
        } else {
            fieldY = 90;
        }
        fieldY = this.offsetY + fieldY;
        if (this.menu.isVisible() && fieldY + 26 > GameEngine.screenHeight - this.menu.getHeight()) {
            fieldY = GameEngine.screenHeight - this.menu.getHeight() - 26;
        }
        this.nameField.setBounds(this.offsetX + this.viewWidth - 160, fieldY, 150, 25, 16711680);
        this.nameField.show();
    }

    @Override
    public final void onExit() {
        this.saveImage = null;
        this.turnImage = null;
        this.resultImage = null;
        this.textboxImage = null;
        this.backgroundImage = null;
    }

    /**
     * Two 70 by 40 tap regions at the bottom corners: id 8 on the left starts sending, and id 2 on
     * the right returns to the menu once stage is past 0.
     */
    @Override
    public final void onEnter() {
        TouchInput.setRegion(8, 0, GameEngine.screenHeight - 40, 70, 40);
        TouchInput.setRegion(2, GameEngine.screenWidth - 70, GameEngine.screenHeight - 40, 70, 40);
    }

    /**
     * Region 8 sets stage 5 before sending, so a later right-corner tap or key 20 leads to the
     * menu; region 2 does nothing during name entry.
     */
    @Override
    public final void onTap(final int region, final int x, final int y) {
        switch (region) {
            case 8: {
                this.stage = 5;
                this.submitToServer();
                break;
            }
            case 2: {
                if (this.stage > 0) {
                    this.changeScene((short)1);
                    ((MainMenuScreen)GameEngine.instance.currentScene).loadMenu();
                    MainMenuScreen.screenState = 2;
                    break;
                }
                break;
            }
        }
    }

    /**
     * During name entry with a non-zero score, every key also goes to the name field. In stage 0,
     * key 19 leaves for the menu without saving, and key 18 saves and then calls submitToServer.
     * In later stages key 19 calls submitToServer again only in stage 1, and key 20 always leaves.
     */
    @Override
    public final void onKey(final int key) {
        if (this.stage == 0 && this.score != 0) {
            this.nameField.keyPressed(key);
            this.nameField.active = true;
        }
        if (this.stage == 0) {
            if (key == 19) {
                this.changeScene((short)1);
                ((MainMenuScreen)GameEngine.instance.currentScene).loadMenu();
                MainMenuScreen.screenState = 2;
            } else if (key == 18) {
                this.submitScore();
                this.submitToServer();
            }
        } else {
            if (key == 19 && this.stage == 1) {
                this.submitToServer();
            }
            if (key == 20) {
                this.changeScene((short)1);
                ((MainMenuScreen)GameEngine.instance.currentScene).loadMenu();
                MainMenuScreen.screenState = 2;
            }
        }
    }

    /**
     * Touches reach the menu only with a pointer, a non-zero score and a visible menu.
     */
    @Override
    public final void onTouchPress(final int unused, final int touchX, final int touchY) {
        if (GameEngine.hasPointer && this.score != 0 && this.menu.isVisible()) {
            this.menu.pressAt(touchX, touchY);
        }
    }

    @Override
    public final void onTouchRelease(final int unused, final int touchX, final int touchY) {
        if (GameEngine.hasPointer && this.score != 0 && this.menu.isVisible()) {
            this.menu.release();
            // The release point is also passed to the name field.
            this.nameField.pressAt(touchX, touchY);
        }
    }

    /**
     * Saves a non-zero score. It trims the name and fills in "Unknow" when it is empty, records
     * currentScore in the previous GameScreen's top table, writes that screen's save and hides the
     * menu. previousScene must be the GameScreen that ended the run, or the cast throws.
     */
    private void submitScore() {
        if (this.score == 0) {
            return;
        }
        this.nameField.setText(this.nameField.getText().trim());
        if (this.nameField.getText().length() == 0) {
            this.nameField.setText("Unknow");
        }
        final GameScreen previousScene = (GameScreen)GameEngine.instance.previousScene;
        if (GameScreen.currentScore > 0) {
            previousScene.recordScore(GameScreen.currentScore);
        }
        previousScene.saveProgress();
        this.menu.hide();
    }

    /**
     * With no playerName the screen shows failedMessage and returns to the menu 50 ticks later.
     * Otherwise the prompt is title, code and token joined by single spaces.
     */
    private void submitToServer() {
        if (ScoreEntryScreen.playerName.length() == 0) {
            this.showMessage(this.failedMessage);
            return;
        }
        final String gameToken = GameUtils.makeToken(this.nameField.getText(), this.score);
        final String prompt = ScoreEntryScreen.gameTitle + ' ' + ScoreEntryScreen.gameCode + ' ' + gameToken;
        Core.SmsSender.showDialog(prompt, ScoreEntryScreen.playerName, new ScoreSentAction(this), new ScoreNotSentAction(this));
    }

    /**
     * stage 2 makes onUpdate return to the menu when delay reaches 0. render blinks the message,
     * showing it when delay % 10 is 3 to 9 (7 ticks of every 10).
     */
    private void showMessage(final String message) {
        this.message = message;
        this.delay = 50;
        this.stage = 2;
    }

    /**
     * Paints black, then the background anchored bottom-right and the result image at the
     * top-left. The entry widgets follow only while stage is 0 and the score is non-zero. The
     * "Unknown" hint in an empty field blinks on the same delay % 10 > 2 rule as messages, so it
     * disappears once delay reaches 0.
     */
    @Override
    public final void render(final Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        // Scaling happens on the first frame only; later frames find the size already matching.
        if (this.backgroundImage.getWidth() != GameEngine.screenWidth || this.backgroundImage.getHeight() != GameEngine.screenHeight) {
            this.backgroundImage = GameUtil.scaleImage(this.backgroundImage, GameEngine.screenWidth, GameEngine.screenHeight);
        }
        g.drawImage(this.backgroundImage, GameEngine.screenWidth + (this.backgroundImage.getWidth() - GameEngine.screenWidth) / 2, GameEngine.screenHeight, ImageLoader.anchorBottomRight);
        g.drawImage(this.resultImage, 0, 0, 20);
        if (this.score != 0 && this.stage == 0) {
            g.drawImage(this.textboxImage, this.nameField.posX + 2, this.nameField.posY, 0);
            this.nameField.render(g);
            if (this.nameField.getText().length() == 0 && this.delay % 10 > 2) {
                this.drawSmallText(g, "Unknown", this.nameField.posX + 10, this.nameField.posY + this.nameField.height / 2 - 7, 0, 0);
            }
            if (!GameEngine.hasPointer && this.stage == 0) {
                this.drawLargeText(g, this.centreKeyLabel, GameEngine.screenWidth >> 1, GameEngine.screenHeight - 15, 2, 6238770);
                this.drawLargeText(g, this.rightKeyLabel, GameEngine.screenWidth - 5, GameEngine.screenHeight - 15, 1, 6238770);
            }
            if (GameEngine.hasPointer) {
                this.menu.render(g);
            }
        }
        if (this.stage == 2 && this.delay % 10 > 2) {
            this.drawSmallText(g, this.message, GameEngine.screenWidth >> 1, this.nameField.posY, 2, 16716032);
        }
        if (this.stage == 1) {
            this.drawLargeText(g, this.softKeyLabel, GameEngine.screenWidth - 5, GameEngine.screenHeight - 15, 1, 6238770);
            this.drawLargeText(g, this.leftKeyLabel, 5, GameEngine.screenHeight - 15, 0, 6238770);
            // titleText is drawn twice, one pixel apart, in two colours.
            this.drawSmallText(g, this.titleText, this.offsetX + 5, this.offsetY + 3, 0, 10066329);
            this.drawSmallText(g, this.titleText, this.offsetX + 6, this.offsetY + 3, 0, 16755200);
        } else if (!GameEngine.hasPointer) {
            this.drawLargeText(g, this.softKeyLabel, 5, GameEngine.screenHeight - 15, 0, 6238770);
        }
        this.drawLargeText(g, this.scoreLabel + this.displayedScore, this.offsetX + this.viewWidth - 5, this.offsetY + 5, 1, 0);
    }

    @Override
    public final void onUpdate() {
        // panelY moves by a quarter of the remaining gap plus one each tick: 0, 28, 49, 65 and on
        // to 111 without overshooting.
        if (this.panelY < 111) {
            this.panelY += (111 - this.panelY + 4) >> 2;
        }
        // counts the shown score up towards the final score
        if (this.displayedScore < this.score) {
            this.displayedScore += 200;
            if (this.displayedScore > this.score) {
                this.displayedScore = this.score;
            }
        }
        // The tick ends here while delay runs, so the name field only gets update() calls after
        // the delay is over.
        if (this.delay > 0) {
            this.delay--;
            return;
        }
        // At delay 0, a zero score or a shown message returns to the main menu with screenState 2;
        // loadMenu is called on the new current scene right after changeScene.
        if (this.score == 0) {
            this.changeScene((short)1);
            ((MainMenuScreen)GameEngine.instance.currentScene).loadMenu();
            MainMenuScreen.screenState = 2;
        } else if (this.stage == 2) {
            this.changeScene((short)1);
            ((MainMenuScreen)GameEngine.instance.currentScene).loadMenu();
            MainMenuScreen.screenState = 2;
        }
        if (this.score != 0) {
            this.nameField.update();
        }
    }

    /**
     * Gives SubmitAction access to the private submitScore.
     */
    static void accessSubmitScore(final ScoreEntryScreen screen) {
        screen.submitScore();
    }

    static void accessChangeScene(final ScoreEntryScreen screen, final short scene) {
        changeScene((short)1);
    }

    /**
     * Lets code outside the class switch the screen to stage 2 with a message.
     */
    static void accessShowMessage(final ScoreEntryScreen screen, final String message) {
        screen.showMessage(message);
    }
}
