/*
 * Runs the opening scene: onStart loads images, applies settings from the bundled code.dat, then
 * asks the score server at host for game info, whose reply overrides those settings through
 * applyServerInfo. Stage 0 shows a sound prompt. A tap on a bottom-corner region, or key 19 or 20,
 * turns sound off or on and moves to stage 1. Stage 1 plays a scripted intro where the ball is
 * shot at the left sprite, then at the right one. Once the ball returns from the second shot,
 * stage 2 switches to scene 1.
 */
package unnamed;

import Core.GMain;
import Core.GameEngine;
import Core.GameScene;
import Core.TouchInput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏启动界面和服务器配置界面
public final class ServerInfoScreen extends GameScene {
    /**
     * 0 shows the sound prompt, 1 runs the intro animation and 2 changes scene; the code here only
     * ever increments it.
     */
    private int stage;
    /**
     * Filled from the "/chu" sequence at the end of onStart; its length bounds frameIndex in
     * render.
     */
    private Image[] frames = new Image[7];
    /**
     * Marks the start of the 3000 ms wait before the first shot; set in onStart and reset on every
     * stage-0 tap.
     */
    private long startTime;
    /**
     * Comes from the third ':' field of the server info and is appended to the User-Agent header.
     */
    private String extraAgent;
    public static String host = "scores.example";
    private Image checkIcon;
    private Image cancelIcon;
    private Image hintIcon;
    private Frog ball;
    private Insect leftSprite;
    private Insect rightSprite;
    /**
     * Only created in this class and passed to ball.update, so it stays empty here.
     */
    private Vector items;
    private boolean rightLaunched;
    /**
     * True until the first shot at leftSprite; while true, onLayout rebuilds the sprites for the
     * current screen size.
     */
    private boolean firstTurn;
    private int frameIndex;
    private CyclicCounter frameTicker;

    public ServerInfoScreen() {
        this.stage = 0;
        this.checkIcon = null;
        this.cancelIcon = null;
        this.hintIcon = null;
        this.items = new Vector();
        this.rightLaunched = false;
        this.firstTurn = true;
        this.frameIndex = 0;
        this.frameTicker = new CyclicCounter(3);
    }

    public final void onStart() {
        ImageLoader.loadImages();

        try {
            this.ball = new Frog(GameEngine.screenWidth / 2, GameEngine.screenHeight - ImageLoader.echImages[0].getHeight());
            this.ball.speed = 6;
            this.leftSprite = new Insect(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2 - GameEngine.screenHeight / 4, 11, 0);
            this.leftSprite.speed = -10;
            this.rightSprite = new Insect(GameEngine.screenWidth + 10, GameEngine.screenHeight / 2 - GameEngine.screenHeight / 4, 11, 0);
            this.cancelIcon = Image.createImage("/bt_cancel.png");
            this.checkIcon = Image.createImage("/bt_check.png");
            this.hintIcon = Image.createImage("/icon_nho.png");
        } catch (Exception e) {
        }

        HttpConnection conn = null;
        try {
            // Local settings are applied first, so they remain in force if the request below fails
            // or returns nothing usable.
            this.applyServerInfo(readCode());

            // Set before the request; every failure path below, including a non-200 status, sets
            // it back to false.
            MainMenuScreen.loggedIn = true;
            String url = "http://" + host + "/highscore/?ctrl=gameinfo";
            conn = (HttpConnection) Connector.open(url, Connector.READ);
            // With gameCode "X", version "1" and extraAgent "E", this sends "J2ME;X-1;E".
            conn.setRequestProperty("User-Agent", "J2ME;" + ScoreEntryScreen.gameCode + "-" + GameEngine.instance.version + ";" + this.extraAgent);

            if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                InputStream input;
                input = conn.openInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                int ch;
                // Copies the body byte by byte until the stream reports end of data.
                while ((ch = input.read()) != -1) {
                    bos.write(ch);
                }
                input.close();

                byte[] data = bos.toByteArray();
                bos.close();
                // Decodes with the platform default charset.
                String result = new String(data);
                // An empty body or one starting with "R:" counts as refused and leaves the local
                // settings unchanged.
                if (result.startsWith("R:") || "".equals(result)) {
                    MainMenuScreen.loggedIn = false;
                } else {
                    this.applyServerInfo(result);
                }
            } else {
                MainMenuScreen.loggedIn = false;
            }
        } catch (SecurityException e) {
            MainMenuScreen.loggedIn = false;
        } catch (IOException e) {
            MainMenuScreen.loggedIn = false;
        } catch (Exception e) {
            MainMenuScreen.loggedIn = false;
        } finally {
            // Runs on success and on every caught error, so the connection is released either way.
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException e) {
            }
        }

        GameUtil.loadImageSequence(this.frames, "/chu");
        this.startTime = System.currentTimeMillis();
    }

    public final void onLayout() {
        if (this.firstTurn) {
            this.ball = new Frog(GameEngine.screenWidth / 2, GameEngine.screenHeight - ImageLoader.echImages[0].getHeight());
            this.ball.speed = 6;
            this.leftSprite = new Insect(GameEngine.screenWidth / 2, GameEngine.screenHeight / 2 - GameEngine.screenHeight / 4, 11, 0);
            this.leftSprite.speed = -10;
            this.rightSprite = new Insect(GameEngine.screenWidth + 10, GameEngine.screenHeight / 2 - GameEngine.screenHeight / 4, 4, 0);
        }
    }

    public final void onExit() {
        this.frames = null;
    }

    public final void onUpdate() {
        if (this.stage == 1) {
            this.ball.update(this.items);
            // Before the first shot and after the second, the sprites only animate in place; in
            // between they run their own update.
            if (this.firstTurn || this.rightLaunched) {
                this.leftSprite.animate();
                this.rightSprite.animate();
                // The scene ends only once the second shot has been fired and the ball is coming
                // back.
                if (this.rightLaunched && this.ball.returning) {
                    ++this.stage;
                }
            } else {
                this.leftSprite.update();
                this.rightSprite.update();
            }

            // After 3 seconds the first pass shoots at leftSprite; later passes wait until the
            // ball is neither shooting nor returning, then shoot at rightSprite.
            if (System.currentTimeMillis() - this.startTime > 3000L) {
                if (this.firstTurn) {
                    this.ball.shoot(new Point(this.leftSprite.posX, this.leftSprite.posY));
                    this.firstTurn = false;
                } else if (!this.ball.shooting && !this.ball.returning) {
                    this.ball.shoot(new Point(this.rightSprite.posX, this.rightSprite.posY));
                    this.rightLaunched = true;
                }
            }
        } else if (this.stage == 2) {
            this.changeScene((short) 1);
        }
    }

    public final void render(Graphics g) {
        if (this.stage == 0) {
            this.clipToScreen(g);
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            // Anchor 36 is BOTTOM|LEFT, 40 is BOTTOM|RIGHT and 3 centres the image on the point.
            drawLargeText(g, "  -Cung cấp bởi Lumen- ", GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, 2, 1379060);
            g.drawImage(this.hintIcon, 10, GameEngine.screenHeight, 36);
            g.drawImage(this.hintIcon, GameEngine.screenWidth - 10, GameEngine.screenHeight, 40);
            // Centres the cancel icon over the left hint icon; the check icon below is centred
            // over the right one the same way.
            g.drawImage(this.cancelIcon, 10 + this.hintIcon.getWidth() / 2 - this.cancelIcon.getWidth() / 2, GameEngine.screenHeight, 36);
            g.drawImage(this.checkIcon, GameEngine.screenWidth - 10 - this.hintIcon.getWidth() / 2 + this.checkIcon.getWidth() / 2, GameEngine.screenHeight, 40);
        } else {
            // The frame advances only when the ticker returns 0, wrapping back to frame 0 after
            // the last image.
            if (this.frameTicker.next() == 0) {
                ++this.frameIndex;
                if (this.frameIndex > this.frames.length - 1) {
                    this.frameIndex = 0;
                }
            }

            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            g.drawImage(this.frames[this.frameIndex], GameEngine.screenWidth >> 1, GameEngine.screenHeight / 2 - GameEngine.screenHeight / 5, 3);
            this.ball.paint(g);
            this.leftSprite.draw(g);
            this.rightSprite.draw(g);
        }
    }

    public final void onTap(int action, int x, int y) {
        if (this.stage == 0) {
            // Action 0 and action 2 are the bottom-left and bottom-right regions set in onEnter,
            // matching the cancel and check icons.
            if (action == 0) {
                this.onKey(19);
            } else if (action == 2) {
                this.onKey(20);
            }

            // Resetting the timer on a tap gives the 3-second wait a fresh start from the moment
            // the player chooses.
            this.startTime = System.currentTimeMillis();
        }
    }

    public final void onKey(int keyCode) {
        if (this.stage == 0) {
            switch (keyCode) {
                case 19:
                    mainSound.setEnabled(false);
                    ++this.stage;
                    break;
                case 20:
                    mainSound.setEnabled(true);
                    ++this.stage;
            }
        }

    }

    public final void onEnter() {
        // Each region is three hint icons wide and two high, placed in a bottom corner.
        int slotW = 3 * this.hintIcon.getWidth();
        int slotH = 2 * this.hintIcon.getHeight();
        TouchInput.setRegion(0, 0, GameEngine.screenHeight - slotH, slotW, slotH);
        TouchInput.setRegion(2, GameEngine.screenWidth - slotW, GameEngine.screenHeight - slotH, slotW, slotH);
    }

    public final void onTouchRelease(int region, int x, int y) {
        super.onTouchRelease(region, x, y);
    }

    static String readCode() {
        String code = "";

        try {
            InputStream file = GMain.gMidlet.getClass().getResourceAsStream("/code.dat");
            int b = 0;

            // skip line feeds, carriage returns and tabs
            while ((b = file.read()) != -1) {
                // Bytes 10, 13 and 9 are line feed, carriage return and tab.
                if (b != 10 && b != 13 && b != 9) {
                    // Each byte becomes one char, so only single-byte text is read as written.
                    code = code + (char) b;
                }
            }

            file.close();

            code = code.trim();
        } catch (IOException e) {
            // On a read error, the text read so far is still trimmed nowhere and returned as is.
            e.printStackTrace();
        }

        return code;
    }

    private void applyServerInfo(String info) {
        if (!info.equals("") && info != null) {
            try {
                // For "A#B:C#D:E:F#G", field 0 sets gameTitle A and playerName B, field 1 sets
                // serviceCode C and serviceContent D, field 2 sets extraAgent E, and field 3 makes
                // F and G the item codes.
                String[] fields = Frog.split(info, ":");

                for (int i = 0; i < fields.length; ++i) {
                    String[] t = Frog.split(fields[i], "#");
                    switch (i) {
                        case 0:
                            ScoreEntryScreen.gameTitle = t[0];
                            ScoreEntryScreen.playerName = t[1];
                            break;
                        case 1:
                            LevelActivateScreen.serviceCode = t[0];
                            LevelActivateScreen.serviceContent = t[1];
                            break;
                        case 2:
                            this.extraAgent = t[0];
                            break;
                        case 3:
                            // The shop's playerName takes whatever serviceCode field 1 has just
                            // set, or the value left by an earlier call.
                            ShopScreen.playerName = LevelActivateScreen.serviceCode;
                            ShopScreen.itemCodes = t;
                    }
                }
            } catch (Exception e) {
                // A field with too few '#' pieces throws here, but fields already applied keep
                // their new values.
                e.printStackTrace();
            }

        }
    }
}
