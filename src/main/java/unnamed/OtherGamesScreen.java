package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import Core.GameEngine;
import Core.GameScene;
import Core.SmsSender;
import Core.TextInput;
import Core.TouchInput;

/**
 * Scene 9, "other games": lists the games of the game's server a page at a time with their icons,
 * searches them by a code, downloads the chosen one by SMS and sends this game to a friend's number.
 * mode 0 is the list, 1 typing a code, 2 the games found under the code, 3 typing the friend's number.
 * The list comes through HighscoreUploader from http://host/highscore/?ctrl=gamelist&page=N[&code=C]
 * as a line "page#pageCount" and a line "code#title#smsNumber#smsText" per game; each icon comes from
 * http://host/highscore/?ctrl=icon&code=C, fetched by ResourceLoaderThread.
 */
public final class OtherGamesScreen extends GameScene {
    /** Request codes: SEARCH asks for the games whose code holds codeInput's text, ALL for every game. */
    private static final short SEARCH = 0;
    private static final short ALL = 1;
    private static final String WAIT = "... vui lòng đợi ...";
    private static final String[] TABS = {"Danh sách", "Tìm game", "Gửi bạn bè"};
    private static final int ROW = 36;
    private static final int TAB = 24;
    private static final int BAR = 40;

    TextInput codeInput = new TextInput("", 12, TextField.ANY);
    TextInput subscriberInput = new TextInput("", 15, TextField.PHONENUMBER);
    MessageBox messageBox = new MessageBox();
    /** The game whose download SMS was sent last. */
    Game smsTarget;
    Scroller scroller = new Scroller();
    /** Blinks the status text. */
    CyclicCounter gameTimer = new CyclicCounter(CyclicCounter.defaultLimit / 2);
    String statusText = "";
    int mode = 0;
    /** Top of the list, in view coordinates. */
    int listY;
    /** Icon loaders of the page's games: the first two rows, all that a search shows at once, load first. */
    Loader[] urlFetchers = new Loader[2];
    Loader[] imageLoaders = new Loader[5];
    private final HighscoreUploader uploader = new HighscoreUploader(this);
    private final Vector items = new Vector();
    private boolean busy;
    private short requestCode = ALL;
    private int page = 1;
    private int pageCount;
    private boolean blink;
    private Image homeIcon;
    private Image backIcon;
    private Image checkIcon;

    public final void onStart() {
        try {
            this.homeIcon = Image.createImage("/icon_nho.png");
            this.backIcon = Image.createImage("/back1.png");
            this.checkIcon = Image.createImage("/bt_check.png");
        } catch (IOException e) {
        }
        this.onLayout();
        this.request(ALL, 1);
    }

    /** Lays the fields out again for the view size. */
    public final void onLayout() {
        final int fieldY = this.offsetY + TAB + 6 + GameEngine.instance.mediumFont.height;
        this.codeInput.setBounds(this.offsetX + 10, fieldY, this.viewWidth - 20, 25, 0);
        this.subscriberInput.setBounds(this.offsetX + 10, fieldY, this.viewWidth - 20, 25, 0);
        this.setMode(this.mode);
    }

    public final void onExit() {
        this.uploader.clearRequests();
        this.homeIcon = null;
        this.backIcon = null;
        this.checkIcon = null;
    }

    /** Region 2 is back, 8 the action (OK), 10 to 12 the tabs, 14 and 15 the page arrows. */
    public final void onEnter() {
        final int w = this.homeIcon.getWidth();
        final int h = this.homeIcon.getHeight();
        TouchInput.setRegion(2, GameEngine.screenWidth - w, GameEngine.screenHeight - h, w, h);
        TouchInput.setRegion(8, 0, GameEngine.screenHeight - h, w, h);
        for (int i = 0; i < 3; ++i) {
            TouchInput.setRegion(10 + i, this.offsetX + i * this.viewWidth / 3, this.offsetY, this.viewWidth / 3, TAB);
        }
        TouchInput.setRegion(14, (GameEngine.screenWidth >> 1) - 50, GameEngine.screenHeight - BAR, 50, BAR);
        TouchInput.setRegion(15, GameEngine.screenWidth >> 1, GameEngine.screenHeight - BAR, 50, BAR);
    }

    /** Clears what the last list left: its icon loaders, the focus and the status. */
    public final void refresh() {
        for (int i = 0; i < 7; ++i) {
            this.setLoader(i, new Loader(null));
        }
        this.scroller.selected = 0;
        this.statusText = "";
        this.pageCount = 0;
    }

    public final void onKey(final int key) {
        if (this.messageBox.visible) {
            this.messageBox.hide();
            return;
        }
        // Clear leaves only from the list: where a field shows (modes 1 to 3) it deletes.
        if (key == 20 || (key == 17 && this.mode == 0)) {
            changeScene((short) 1);
            ((MainMenuScreen) GameEngine.instance.currentScene).loadMenu();
            MainMenuScreen.screenState = 2;
            return;
        }
        if (this.busy) {
            return;
        }
        if (key == 19) {
            this.openTab(this.mode == 0 ? 1 : this.mode == 3 ? 0 : 2);
        } else if (this.mode == 1) {
            if (key == 18) {
                new StartGameAction(this).onAction();
            } else {
                this.codeInput.keyPressed(key);
            }
        } else if (this.mode == 3) {
            if (key == 18) {
                this.sendApp();
            } else {
                this.subscriberInput.keyPressed(key);
            }
        } else if (key == 12 || key == 13) {
            this.select(this.scroller.selected + (key == 12 ? -1 : 1));
        } else if (key == 14 || key == 15) {
            final int next = this.page + (key == 14 ? -1 : 1);
            if (next >= 1 && next <= this.pageCount) {
                this.request(this.requestCode, next);
            }
        } else if (key == 18) {
            this.download();
        } else if ((key >= 0 && key <= 9) || key == 17) {
            // Typing over the list starts a search.
            this.setMode(1);
            this.codeInput.keyPressed(key);
        }
    }

    /** A tap on a row focuses it; a tap on the focused row downloads that game. */
    public final void onTap(final int region, final int x, final int y) {
        if (this.messageBox.visible) {
            this.messageBox.hide();
        } else if (region == 2) {
            this.onKey(20);
        } else if (region == 8) {
            this.onKey(18);
        } else if (region >= 10 && region <= 12 && !this.busy) {
            this.openTab(region - 10);
        } else if (this.mode == 3 || this.busy) {
            return;
        } else if (region == 14 || region == 15 || (region == -1 && y >= this.offsetY + this.listY && y < this.offsetY + this.listY + this.listHeight())) {
            // The page arrows and the rows act on the list, so typing a code stops.
            if (this.mode == 1) {
                this.setMode(2);
            }
            final int row = (y - this.offsetY - this.listY + this.scroller.offset) / ROW;
            if (region != -1) {
                this.onKey(region);
            } else if (row == this.scroller.selected) {
                this.download();
            } else {
                this.select(row);
            }
        }
    }

    public final void onTouchRelease(final int region, final int x, final int y) {
        if (this.mode == 1) {
            this.codeInput.pressAt(x, y);
        } else if (this.mode == 3) {
            this.subscriberInput.pressAt(x, y);
        }
    }

    /** A drag scrolls the list. */
    public final void onSwipe(final int region, final int x, final int y, final int duration, final int startX, final int startY) {
        this.scroller.scrollTo(this.scroller.selected, this.scroller.offset + startY - y);
    }

    public final void onUpdate() {
        if (this.gameTimer.next() == 0) {
            this.blink = !this.blink;
        }
        final int max = this.items.size() * ROW - this.listHeight();
        this.scroller.update(max < 0 ? 0 : max);
        if (this.mode == 1) {
            this.codeInput.update();
        } else if (this.mode == 3) {
            this.subscriberInput.update();
        }
    }

    public final void render(final Graphics g) {
        final int fontHeight = GameEngine.instance.mediumFont.height;
        g.setColor(0x0B3D1E);
        g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        final int tab = this.mode == 0 ? 0 : this.mode == 3 ? 2 : 1;
        for (int i = 0; i < 3; ++i) {
            g.setColor(i == tab ? 0x2E8B57 : 0x145A32);
            g.fillRect(this.offsetX + i * this.viewWidth / 3 + 1, this.offsetY, this.viewWidth / 3 - 2, TAB);
            drawSmallText(g, TABS[i], this.offsetX + i * this.viewWidth / 3 + this.viewWidth / 6, this.offsetY + (TAB - fontHeight) / 2, 2, 0xFFFFFF);
        }
        if (this.mode != 0) {
            final TextInput field = this.mode == 3 ? this.subscriberInput : this.codeInput;
            drawSmallText(g, this.mode == 3 ? "Số thuê bao người nhận:" : "Nhập mã game:", this.offsetX + 10, this.offsetY + TAB + 4, 0, 0xFFFFFF);
            g.setColor(0xFFFFFF);
            g.fillRect(field.posX, field.posY, this.viewWidth - 20, field.height);
            field.render(g);
        }
        if (this.mode == 3) {
            drawSmallText(g, "Nhấn OK để gửi game này cho bạn bè.", this.offsetX + 10, this.codeInput.posY + this.codeInput.height + 10, 0, 0xC8E6C9);
        } else {
            this.renderList(g, fontHeight);
        }
        clipToScreen(g);
        if (this.pageCount > 1 && this.mode != 3) {
            drawSmallText(g, "< " + this.page + "/" + this.pageCount + " >", GameEngine.screenWidth >> 1, GameEngine.screenHeight - (BAR + fontHeight) / 2, 2, 0xFFFFFF);
        }
        g.drawImage(this.homeIcon, 0, GameEngine.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(this.checkIcon, this.homeIcon.getWidth() / 2, GameEngine.screenHeight - this.homeIcon.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(this.homeIcon, GameEngine.screenWidth, GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        g.drawImage(this.backIcon, GameEngine.screenWidth - this.homeIcon.getWidth() / 2 + this.backIcon.getWidth() / 2, GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        this.messageBox.render(g, GameEngine.screenWidth >> 1, GameEngine.screenHeight >> 1, this.viewWidth - 40);
    }

    /** Rows: the icon (a grey square until it has come), the title, and the download SMS. */
    private void renderList(final Graphics g, final int fontHeight) {
        final int top = this.offsetY + this.listY;
        g.setClip(this.offsetX, top, this.viewWidth, this.listHeight());
        final Object[] rows;
        synchronized (this.items) {
            rows = new Object[this.items.size()];
            this.items.copyInto(rows);
        }
        for (int i = 0; i < rows.length; ++i) {
            final Game game = (Game) rows[i];
            final int y = top + i * ROW - this.scroller.offset;
            if (i == this.scroller.selected) {
                g.setColor(0x3CB371);
                g.fillRect(this.offsetX + 4, y, this.viewWidth - 8, ROW - 2);
            }
            if (game.icon != null) {
                g.drawImage(game.icon, this.offsetX + 8, y + 1, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0x808080);
                g.fillRect(this.offsetX + 8, y + 1, 32, 32);
            }
            drawSmallText(g, game.title, this.offsetX + 46, y + 1, 0, 0xFFFFFF);
            drawSmallText(g, "Soạn " + game.smsText + " gửi " + game.number, this.offsetX + 46, y + 1 + fontHeight, 0, 0xC8E6C9);
        }
        if (this.statusText.length() > 0 && (this.blink || !this.busy)) {
            drawSmallText(g, this.statusText, this.offsetX + (this.viewWidth >> 1), top + 10, 2, 0xFFFF80);
        }
    }

    private int listHeight() {
        return this.viewHeight - this.listY - BAR;
    }

    /** Tab 0 lists every game, 1 searches by code, 2 sends the game to a friend. */
    private void openTab(final int tab) {
        if (tab == 0) {
            this.setMode(0);
            if (this.requestCode != ALL || this.items.size() == 0) {
                this.request(ALL, 1);
            }
        } else {
            this.setMode(tab == 1 ? 1 : 3);
        }
    }

    private void setMode(final int mode) {
        this.mode = mode;
        this.codeInput.active = mode == 1;
        this.subscriberInput.active = mode == 3;
        this.listY = mode == 0 ? TAB + 6 : (this.viewHeight >> 1) - 5;
    }

    /** Asks for one page, as StartGameAction does for a search. */
    private void request(final short code, final int page) {
        this.busy = true;
        this.items.removeAllElements();
        this.scroller.offset = 0;
        this.scroller.scrollTo(0, 0);
        this.gameTimer.reset();
        this.refresh();
        this.statusText = WAIT;
        startRound(this, code, page);
    }

    /** Focuses row and scrolls so that it shows. */
    private void select(final int row) {
        if (row < 0 || row >= this.items.size()) {
            return;
        }
        int target = this.scroller.offset;
        if (row * ROW < target) {
            target = row * ROW;
        } else if (row * ROW + ROW > target + this.listHeight()) {
            target = row * ROW + ROW - this.listHeight();
        }
        this.scroller.scrollTo(row, target);
    }

    /** Sends the focused game's download SMS to its number. */
    private void download() {
        if (SmsSender.dialogOpen || this.scroller.selected >= this.items.size()) {
            return;
        }
        this.smsTarget = (Game) this.items.elementAt(this.scroller.selected);
        SmsSender.showDialog(this.smsTarget.smsText, this.smsTarget.number, new SmsSentAction(this), new DownloadSmsFailedAction(this));
    }

    /** Sends a friend, at the number typed, an invitation to this game. */
    private void sendApp() {
        final String number = this.subscriberInput.getText().trim();
        if (number.length() == 0) {
            this.messageBox.setMessage("Vui lòng nhập số thuê bao người nhận.");
        } else if (!SmsSender.dialogOpen) {
            SmsSender.showDialog("Mời bạn chơi game " + ScoreEntryScreen.gameTitle + " (" + ScoreEntryScreen.gameCode + ")", number, new AppSendSuccessAction(this), new SendFailedAction(this));
        }
    }

    /** Ends the request code; status is the text left in the list (null: none, the message box tells). */
    final void showResult(final short code, final String status) {
        if (code == this.requestCode) {
            this.busy = false;
        }
        this.statusText = status == null ? "" : status;
    }

    /** Takes a page of the list: fills the rows and starts loading their icons. */
    final void handleResult(final short code, final String text) {
        final Vector games = new Vector();
        try {
            final String[] lines = Frog.split(text, "\n");
            final String[] head = Frog.split(lines[0].trim(), "#");
            this.page = Integer.parseInt(head[0]);
            this.pageCount = Integer.parseInt(head[1]);
            for (int i = 1; i < lines.length; ++i) {
                final String[] f = Frog.split(lines[i].trim(), "#");
                if (f.length >= 4) {
                    games.addElement(new Game(f[0], f[1], f[2], f[3]));
                }
            }
        } catch (RuntimeException e) {
            this.messageBox.show("Máy chủ đang rất bận hoặc không sẵn sàng. Vui lòng thử lại sau!");
            this.showResult(code, null);
            return;
        }
        synchronized (this.items) {
            this.items.removeAllElements();
            for (int i = 0; i < games.size(); ++i) {
                this.items.addElement(games.elementAt(i));
            }
        }
        for (int i = 0; i < 7; ++i) {
            this.setLoader(i, new Loader(i < games.size() ? (Game) games.elementAt(i) : null));
        }
        new ResourceLoaderThread(this).start();
        this.showResult(code, games.size() == 0 ? "Không tìm thấy game nào." : null);
    }

    /** The same answer as raw bytes, UTF-8. */
    final void handleResult(final short code, final byte[] data) {
        try {
            this.handleResult(code, new String(data, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            this.showResult(code, null);
        }
    }

    private void setLoader(final int i, final Loader loader) {
        if (i < 2) {
            this.urlFetchers[i] = loader;
        } else {
            this.imageLoaders[i - 2] = loader;
        }
    }

    static void setBusy(final OtherGamesScreen owner, final boolean busy) {
        owner.busy = busy;
    }

    static Vector getItems(final OtherGamesScreen owner) {
        return owner.items;
    }

    /** Asks the server for page (from 1) of the list that code names, through the uploader. */
    static void startRound(final OtherGamesScreen owner, final short code, final int page) {
        owner.requestCode = code;
        owner.page = page;
        owner.uploader.sendHighscore(page, code, "/?ctrl=gamelist&page=" + page
                + (code == SEARCH ? "&code=" + encode(owner.codeInput.getText().trim()) : ""));
    }

    /** URL-encodes s: letters and digits stay, other UTF-8 bytes become %XX. */
    static String encode(final String s) {
        byte[] bytes;
        try {
            bytes = s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            bytes = s.getBytes();
        }
        final StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            final int b = bytes[i] & 0xFF;
            if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
                out.append((char) b);
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }

    /** One game of the list. */
    static final class Game {
        final String code;
        final String title;
        /** Where its download SMS goes. */
        final String number;
        final String smsText;
        Image icon;

        Game(final String code, final String title, final String number, final String smsText) {
            this.code = code;
            this.title = title;
            this.number = number;
            this.smsText = smsText;
        }
    }

    /** The list's focused row and its scroll, in pixels, which eases toward the target. */
    static final class Scroller {
        int offset;
        int selected;
        private int target;

        /** Focuses row and scrolls toward pixel offset y. */
        void scrollTo(final int row, final int y) {
            this.selected = row;
            this.target = y;
        }

        /** One frame of easing, the target kept within 0..max. */
        void update(final int max) {
            this.target = this.target < 0 ? 0 : this.target > max ? max : this.target;
            final int d = this.target - this.offset;
            this.offset += d / 2 == 0 ? d : d / 2;
        }
    }

    /** Fetches one game's icon from the server, off the UI thread. */
    static final class Loader {
        private final Game game;

        Loader(final Game game) {
            this.game = game;
        }

        /** Does nothing without a game, when its icon has come or once the screen has gone. */
        void load() {
            if (this.game == null || this.game.icon != null || GameEngine.instance.currentScene.state != 9) {
                return;
            }
            HttpConnection conn = null;
            InputStream in = null;
            try {
                conn = (HttpConnection) Connector.open("http://" + ServerInfoScreen.host + "/highscore/?ctrl=icon&code=" + encode(this.game.code), Connector.READ);
                if (conn.getResponseCode() == HttpConnection.HTTP_OK) {
                    in = conn.openInputStream();
                    final ByteArrayOutputStream data = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1;) {
                        data.write(b);
                    }
                    this.game.icon = Image.createImage(data.toByteArray(), 0, data.size());
                }
            } catch (Exception e) {
                // No icon: the row keeps its grey square.
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (conn != null) {
                        conn.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }
}
