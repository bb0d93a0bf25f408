/*
 * Shows a scrolling about-and-credits screen. onStart loads and scales the images, wraps every
 * body text through onLayout and places an animated frog. onUpdate advances that animation. render
 * draws the layered backdrop, then the headings and wrapped lines inside a clip window, moving
 * them up one pixel per call and restarting once the last line leaves the top. Keys 17 and 20 or
 * the back touch region return to scene 1. Key 18 or a touch outside all regions toggles pause,
 * which freezes only the scroll. onExit drops most images and wrapped rows, so onStart must run
 * again before the next render.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen extends Core.GameScene {
    private Image presentImage;
    private Image backImage;
    private Image iconImage = null;
    private Image backgroundImage;
    private int fadeIn;
    /**
     * Y of the first heading in render; every later line is placed relative to it, so changing it
     * scrolls the whole text.
     */
    private int scrollY;
    private Frog cursor;
    private Image bgImage;
    private Image frameImage;
    private String[][] contents;
    private boolean paused;
    /**
     * Parallel to contents: row i holds the wrapped lines of contents[i][1], built by onLayout.
     */
    private String[][] wrappedLines;

    public HelpScreen() {
        fadeIn = 0;
        presentImage = null;
        backImage = null;
        // Starts at four fifths of the screen height; onStart replaces it, and render returns to
        // this value after each full pass.
        scrollY = Core.GameEngine.screenHeight - Core.GameEngine.screenHeight / 5;
        paused = false;
        wrappedLines = null;
        contents = new String[][]{
                    {"Ếch đói bụng", "Phiên bản " + Core.GameEngine.instance.version},
                    {"Giới thiệu chung", "Được thành lập từ năm 2010 từ một bộ phận của Tập đoàn Mây Hồng, Sunfield Games ra đời với mục tiêu cung cấp những sản phẩm game và ứng dụng trên điện thoại di động, game trên nền Flash, wap phục vụ nhu cầu giải trí của người Việt. Với đội ngũ không ngừng phát triển về chất lượng cũng như số lượng, Sunfield Games chọn cho mình hướng đi riêng trước việc ngày càng nhiều đơn vị nhảy vào thị trường game, đó là xây dựng game gắn với truyền thống văn hóa, lịch sử, xã hội của người Việt. Cho đến nay, Sunfield Games đã vươn lên thành một trong những nhà cung cấp game và ứng dụng hàng đầu cho các Công ty viễn thông tại Việt Nam như Alpha Telecom, Beta Mobile...."},
                    {"Chuẩn bị chơi", "Người chơi sẽ được vào vai một chú ếch ,bằng cách ra sức tấn công và bắt tất cả những côn trùng cũng như hòan thành mọi điều kiện mà màn chơi đặt ra thì người chơi có thể chiến thắng game. "},
                    {"Cách chơi", "Người chơi chạm vào  vị trí bất kì trên màn hình chú ếch sẽ tấn công quái vật tại điểm đó .Đối với một số màn chơi đòi hỏi chú ếch di chuyển qua trái hoặc qua phải để né tránh một số loài côn trùng nguy hiểm , người chơi phải chạm vào những chiếc lá được đặt sẵn tại những màn chơi đó để điểu khiển chú ếch di chuyển qua , nếu chạm ra ngoài vùng thì chú ếch sẽ không di chuyển."},
                    {"Kịch bản", "Phạm Minh Khoa"},
                    {"Lập trình", "Đỗ Quang Huy"},
                    {"Đồ họa", "Vũ Bảo Long"},
                    {"Kiểm thử", "Đặng Thu Hà"},
                    {"Bản quyền", "Sunfield Games"},
        };
    }

    @Override
    public final void onLayout() {
        // A fresh outer array sized to contents, so render finds a row for each section even after
        // onExit nulled the old rows.
        wrappedLines = new String[contents.length][];
        for (int i = 0; i < wrappedLines.length; ++i) {
            // Wraps to 5/11 of the screen width in the medium font; a 240-pixel screen gives 5 *
            // 21 = 105 pixels.
            wrappedLines[i] = Core.GameEngine.instance.mediumFont.wrapText(contents[i][1], (5 * (Core.GameEngine.screenWidth / 11)));
        }
    }

    @Override
    public final void onEnter() {
        // iconImage is null until onStart loads it, so this must run after onStart. Region 2 is
        // handled as back in onTouchPress.
        Core.TouchInput.setRegion(2, Core.GameEngine.screenWidth - this.iconImage.getWidth(), Core.GameEngine.screenHeight - this.iconImage.getHeight(), this.iconImage.getWidth(), this.iconImage.getHeight());
    }

    @Override
    public final void onExit() {
        presentImage = null;
        backImage = null;

        // Rows are cleared but the array stays; onLayout must refill it before render runs again.
        for (int i = 0; i < wrappedLines.length; ++i) {
            wrappedLines[i] = null;
        }
        backgroundImage = null;
        bgImage = null;
        frameImage = null;
    }

    @Override
    public final void onStart() {
        scrollY = (offsetY + (viewHeight >> 1));
        // Loading stops at the first IOException, which is ignored; images after the failing one
        // keep their earlier values.
        try {
            iconImage = Image.createImage("/icon_nho.png");
            presentImage = Image.createImage("/menu/Present.png");
            backImage = Image.createImage("/back1.png");
            bgImage = Image.createImage("/bg.png");
            backgroundImage = Image.createImage("/nen.png");
            frameImage = Image.createImage("/khung.png");
        } catch (IOException localIOException) {
        }
        onLayout();
        // render takes its text clip from the scaled frame's size.
        frameImage = GameUtil.scaleImage(frameImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        backgroundImage = GameUtil.scaleImage(backgroundImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        // Reads echImages[0], so ImageLoader.loadImages must have succeeded first; the frog's top
        // sits half a frame height above the quarter-height line that presentImage is centred on.
        cursor = new Frog(Core.GameEngine.screenWidth / 2 - ImageLoader.echImages[0].getWidth() / 5, Core.GameEngine.screenHeight / 4 - ImageLoader.echImages[0].getHeight() / 2);
    }

    @Override
    public final void onKey(int i) {
        switch (i) {
            case 17:
            case 20:
                // The cast below assumes that after this call the engine's currentScene is a
                // MainMenuScreen.
                changeScene((short) 1);
                ((MainMenuScreen) Core.GameEngine.instance.currentScene).loadMenu();
                MainMenuScreen.screenState = 2;
                break;
            case 18:
                // Stops only the scroll in render; onUpdate still animates the frog.
                paused = (!paused);
        }
    }

    @Override
    public final void onTouchPress(int region, int x, int y) {
        if (region == -1) {
            // A press outside every region (-1) toggles pause; 2 is the back region registered in onEnter.
            paused = (!paused);
        } else if (region == 2) {
            onKey(17);
        }
    }

    @Override
    public final void onUpdate() {
        if (fadeIn < 150) {
            // Adds a quarter of the remaining gap, rounded up: from 0 it goes 38, 67, 88 and so
            // on, and it ends exactly at 150 because the step never exceeds the gap.
            fadeIn += (150 - fadeIn + 4 >> 2);
        }
        cursor.advanceFrame();
    }

    @Override
    public final void render(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);

        // Scaled lazily and stored back, so scaling repeats only when the screen size stops
        // matching.
        if ((bgImage.getWidth() != Core.GameEngine.screenWidth) || (bgImage.getHeight() != Core.GameEngine.screenHeight)) {
            bgImage = GameUtil.scaleImage(bgImage, Core.GameEngine.screenWidth, Core.GameEngine.screenHeight);
        }
        graphics.drawImage(bgImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(backgroundImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        graphics.drawImage(frameImage, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        int j;
        cursor.paint(graphics);
        graphics.drawImage(presentImage, Core.GameEngine.screenWidth >> 1, Core.GameEngine.screenHeight / 4, Graphics.HCENTER | Graphics.VCENTER);
        // Text is clipped to a window inside the frame, starting at a quarter of its width and a
        // third of its height, half as wide and 7/15 as tall; a 240x320 frame gives (60, 106, 120,
        // 147).
        graphics.setClip(frameImage.getWidth() / 4, frameImage.getHeight() / 3, frameImage.getWidth() / 2, 7 * (frameImage.getHeight() / 15));
        // j walks down from scrollY: a heading takes the big font height plus 10, each wrapped
        // line takes the medium height, and one extra medium line separates sections. Lines
        // outside offsetY+20 to offsetY+viewHeight-40 are skipped but still advance j.
        j = scrollY;
        for (int i = 0; i < contents.length; ++i) {
            if ((j > offsetY + 20) && (j < offsetY + viewHeight - 40)) {
                drawLargeText(graphics, contents[i][0], offsetX + (viewWidth >> 1), j, 2, 16711680);
            }
            j += Core.GameEngine.instance.bigFont.height + 10;
            for (int l2 = 0; l2 < wrappedLines[i].length; ++l2) {
                if ((j > offsetY + 20) && (j < offsetY + viewHeight - 40)) {
                    drawSmallText(graphics, wrappedLines[i][l2], offsetX + (viewWidth >> 1), j, 2, 16777215);
                }
                j += Core.GameEngine.instance.mediumFont.height;
            }
            j += Core.GameEngine.instance.mediumFont.height;
        }

        // j now lies just below the last section; once it is above offsetY+20 the text has fully
        // left and the scroll restarts, otherwise it moves up one pixel per render call.
        if (paused) {
        } else if (j < offsetY + 20) {
            scrollY = (Core.GameEngine.screenHeight - Core.GameEngine.screenHeight / 5);
        } else {
            scrollY -= 1;
        }
        clipToScreen(graphics);
        graphics.drawImage(iconImage, (Core.GameEngine.screenWidth), Core.GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
        // The label's right edge at W - iconW/2 + labelW/2 puts its centre on the icon's centre,
        // both on the bottom edge.
        graphics.drawImage(backImage, Core.GameEngine.screenWidth - iconImage.getWidth() / 2 + backImage.getWidth() / 2, Core.GameEngine.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
    }
}
