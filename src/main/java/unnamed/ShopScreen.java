/*
 * Runs the shop scene: a clipped, scrollable list of four items, a confirmation panel that slides
 * down from the top, and purchase by SMS through Core.SmsSender. Touch releases pick a row, and a
 * second tap on the selected row opens the panel; the panel's left button buys and its right one
 * sends the panel back up, and keys do the same. render both draws and recomputes the list
 * geometry (menuX, menuY, menuW, rowHeight) that the touch handlers test against, while onUpdate
 * eases the scroll offset back into range. Closing waits until no SMS dialog is open and no result
 * is awaited, then returns to the parent scene.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen extends Core.GameScene {

    private Image titleImage, frame, iconImage;
    private Image itemBg;
    private Image background;
    private Image ropeImage;
    /**
     * Icon-sized hit boxes at the bottom-left (index 0, buy) and bottom-right (index 1, cancel)
     * corners, rebuilt by layoutButtons.
     */
    private LevelButton[] buttons = new LevelButton[2];
    private Image shopImage;
    private Image[] tabImages = new Image[3];
    /**
     * One row per label; the clip shows three rows at a time, so scrolling brings the fourth into
     * view.
     */
    private static String[] menuLabels = {"Mạng", "Thuốc Tăng Lực", "Thuốc Giải Độc", "Nhân 2 Điểm"};
    private boolean closing;
    private int leftX;
    private Image cancelIcon, checkIcon, bubbleImage;
    private int menuY, menuX, menuW, rowHeight;
    /**
     * Two icons per row: the even index is drawn normally and the odd one when the row is
     * selected.
     */
    private Image[] itemIcons = new Image[8];
    private int scrollOffset = 0, lastY = 0;
    private boolean sendRequested = false;
    /**
     * panelY is the panel's vertical centre; it starts one tab height above the screen and slides
     * to screenHeight / 2, the only value at which the panel accepts buy and cancel input.
     */
    private int centerX = Core.GameEngine.screenWidth / 2, panelY = 0;
    private boolean panelOpen = false;
    public static String playerName;
    /**
     * SMS target per row, indexed like menuLabels; an empty entry makes purchase show the failure
     * message.
     */
    public static String[] itemCodes = new String[4];
    /**
     * msgState 1 means a message is on screen: touch, tap and key input are ignored and msgTimer
     * counts it down.
     */
    private int msgTimer = 0, msgState = 0;
    private String message = "";
    /**
     * While true, onUpdate will not leave the scene even after closing is set.
     */
    private boolean waitingResult;

    @Override
    public final void onStart() {
        try {
            // Images load only while shopImage is null; onExit nulls it, so each later visit
            // reloads them.
            if (shopImage == null) {               
                titleImage = Image.createImage("/cuahang.png");
                iconImage = Image.createImage("/icon_nho.png");
                shopImage = Image.createImage("/shop1.png");
                GameUtil.loadImageSequence(tabImages, "/pktab");
                itemBg = Image.createImage("/thanhbao.png");
                background = Image.createImage("/nen.png");
                frame = Image.createImage("/khung.png");
                cancelIcon = Image.createImage("/bt_cancel.png");
                checkIcon = Image.createImage("/bt_check.png");
                bubbleImage = Image.createImage("/bong.png");
                GameUtil.loadImageSequence(itemIcons, "/item");               
                ropeImage = Image.createImage("/len.png");

                centerX = Core.GameEngine.screenWidth / 2;
                // Parks the panel just above the top edge so it slides in from off screen.
                panelY = -tabImages[2].getHeight();
                
                layoutButtons();
            }
            relayout();
        } catch (IOException e) {
        }

        // Per-visit state is reset on every start, whether or not images were reloaded.
        panelH = panelW = 0;
        closing = false;
        idleTimer = 0;
        waitingResult = false;
    }

    private void layoutButtons() {
        buttons[0] = new LevelButton(0, Core.GameEngine.screenHeight - iconImage.getHeight(), iconImage.getWidth(), iconImage.getHeight());
        buttons[1] = new LevelButton(Core.GameEngine.screenWidth - iconImage.getWidth(), Core.GameEngine.screenHeight - iconImage.getHeight(), iconImage.getWidth(), iconImage.getHeight());
    }

    @Override
    public final void onTouchDrag(int x, int y) {
        // The list does not scroll while the panel is open.
        if (panelOpen) {
            return;
        }
        int dy = GameUtil.difference(y, lastY);

        // The direction comes from comparing y with lastY. Going past three rows snaps back to
        // two; onUpdate then eases the offset into [-rowHeight, 0].
        if (y > lastY) {
            scrollOffset += dy;
            if (scrollOffset > rowHeight * 3) {
                scrollOffset = 2 * rowHeight;
            }
        } else {
            scrollOffset -= dy;
            if (scrollOffset < -(rowHeight * 3)) {
                scrollOffset = -2 * rowHeight;
            }
        }
        lastY = y;
    }

    @Override
    public final void onSwipe(int region, int x, int y, int duration, int startX, int startY) {
    }

    @Override
    public final void onTouchRelease(int button, int x, int y) {

        // The panel answers only once it has finished sliding down; while it moves, the release is
        // ignored here and may fall through to the list test below.
        if (panelOpen && panelY == Core.GameEngine.screenHeight / 2) {
            if (buttons[0].hitTestLowerPart(x, y)) {
                purchase();
            } else if (buttons[1].hitTestLowerPart(x, y)) {
                sendRequested = true;
            }
            return;
        }

        // The list area is three rows high, matching the clip used in render.
        if (x >= menuX && x <= menuX + menuW && y >= menuY && y <= menuY + rowHeight * 3) {
            if (msgState == 1) {
                return;
            }
            for (int i = 0; i < 4; i++) {
                // The hit test uses the row image height, not rowHeight, so the gap below each row
                // selects nothing: with a 30-pixel image and offset 0, row 1 spans menuY + 35 to
                // menuY + 65.
                if (y > menuY + rowHeight * i + scrollOffset && y <= menuY + rowHeight * i + scrollOffset + itemBg.getHeight()) {
                    if (selectedIndex == i) {
                        if (!panelOpen) {
                            panelOpen = true;
                        }
                        return;
                    }
                    selectedIndex = i;
                    return;
                }
            }
            return;
        }
    }

    @Override
    public final void onExit() {
        shopImage = null;
        // Dropping shopImage makes the next onStart reload everything; tabImages gets a fresh
        // array for loadImageSequence to fill.
        tabImages = new Image[3];
    }

    @Override
    public final void onTouchPress(int button, int x, int y) {
        // Storing the press point makes the first drag measure from where the finger went down.
        lastY = y;
        if (msgState == 1) {
            return;
        }
    }

    // Registers the bottom-left soft key as a touch area
    @Override
    public final void onEnter() {
        if (!Core.GameEngine.hasPointer) {
            return;
        }
        Core.TouchInput.reset();
        int width = iconImage.getWidth();
        int height = iconImage.getHeight();
        Core.TouchInput.setRegion(0, 0, Core.GameEngine.screenHeight - height, width, height);
    }

    @Override
    public final void onTap(int button, int x, int y) {
        if (msgState == 1) {
            return;
        }
        switch (button) {
            case 0:
                if (panelOpen) {
                    return;
                }
                idleTimer = 0;
                // Only marks the scene as closing; onUpdate performs the return once no dialog or
                // result is pending.
                closing = true;
                break;
        }
    }

    @Override
    public final void relayout() {
        // Half of a 320-pixel area, capped at half the screen: a 240-wide screen gives 0 and a
        // 480-wide one gives 80.
        leftX = Core.GameEngine.screenWidth / 2 - (320 > Core.GameEngine.screenWidth ? Core.GameEngine.screenWidth / 2 : 160);
        // The engine lays a scene out before its onStart, which loads the icon on the first visit.
        if (iconImage != null) {
            layoutButtons();
        }
    }
    int selectedIndex = 0;

    @Override
    public final void render(Graphics g) {
        int i = 0;
        int y = 0;
        // Tiles the bubble image over the whole screen; the extra tile in each bound covers a
        // partial tile at the right and bottom edges.
        for (i = 0; i < Core.GameEngine.screenWidth + bubbleImage.getWidth(); i += bubbleImage.getWidth()) {
            for (y = 0; y < Core.GameEngine.screenHeight + bubbleImage.getHeight(); y += bubbleImage.getHeight()) {
                g.drawImage(bubbleImage, i, y, ImageLoader.anchorTopLeft);
            }
        }

    // Anchor 36 is BOTTOM | LEFT; the shop image is centred over the icon's horizontal centre.
    g.drawImage(iconImage, 0, Core.GameEngine.screenHeight, 36);
     g.drawImage(shopImage, iconImage.getWidth()/2 - shopImage.getWidth()/2, Core.GameEngine.screenHeight, 36);
          // The list geometry is recomputed each frame, so touch handlers always test against the
          // last drawn layout.
          menuW = itemBg.getWidth();
         menuY= Core.GameEngine.screenHeight / 2 - background.getHeight() / 6;
         menuX = Core.GameEngine.screenWidth / 2 - background.getWidth() / 4;
        //draw background for menu
      g.drawImage(background, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, ImageLoader.anchorCenter);
        //draw list of items
                 rowHeight = itemBg.getHeight() + itemBg.getHeight() / 6;
        // Clips drawing to three rows so scrolled rows disappear at the window edges; clipToScreen
        // restores it after the loop.
        g.setClip(menuX, menuY, itemBg.getWidth(), rowHeight * 3);

        for (int j = 0; j < menuLabels.length; j++) {
            g.drawImage(itemBg, menuX, menuY + rowHeight * j + scrollOffset, ImageLoader.anchorTopLeft);
            // Picks the selected or normal icon for row j: row 2 uses icon 5 when selected and
            // icon 4 otherwise.
            int k = selectedIndex == j ? (j << 1) + 1 : j << 1;
           drawSmallText(g, menuLabels[j], menuX + menuW / 5, menuY + rowHeight * j + scrollOffset + itemBg.getHeight() / 3, 0, 0xffffff);
            g.drawImage(itemIcons[k], menuX + itemBg.getWidth() / 11, itemBg.getHeight() / 2 + menuY + rowHeight * j + scrollOffset, ImageLoader.anchorCenter);
        }
        clipToScreen(g);

      g.drawImage(frame, Core.GameEngine.screenWidth / 2, Core.GameEngine.screenHeight / 2, ImageLoader.anchorCenter);
        //draw title of shope
    g.drawImage(titleImage, Core.GameEngine.screenWidth / 2, (Core.GameEngine.screenHeight / 2-frame.getHeight()/2)+frame.getHeight()/5, ImageLoader.anchorCenter);
        // The rope is drawn above the list when scrolled up, otherwise below it rotated by 180
        // degrees (transform 3).
        if (scrollOffset < 0) {
      g.drawRegion(ropeImage, 0, 0, ropeImage.getWidth(), ropeImage.getHeight(), 0, Core.GameEngine.screenWidth / 2, menuY,ImageLoader.anchorCenter);
        } else {
      g.drawRegion(ropeImage, 0, 0, ropeImage.getWidth(), ropeImage.getHeight(), 3, Core.GameEngine.screenWidth / 2, menuY + 3 * rowHeight, ImageLoader.anchorCenter);
        }


        if (panelOpen) {
            // A second bubble layer covers the list while the panel is shown.
            for (i = 0; i < Core.GameEngine.screenWidth + bubbleImage.getWidth(); i += bubbleImage.getWidth()) {
                for (y = 0; y < Core.GameEngine.screenHeight + bubbleImage.getHeight(); y += bubbleImage.getHeight()) {
                    g.drawImage(bubbleImage, i, y, ImageLoader.anchorTopLeft);
                }
            }
            centerX = Core.GameEngine.screenWidth / 2;
            if (!sendRequested) {

                // Slides down a third of a tab height per frame; the clamp below then pins panelY
                // to exactly screenHeight / 2, the value the input handlers compare against.
                if (panelY < Core.GameEngine.screenHeight / 2) {
                    panelY += tabImages[2].getHeight() / 3;
                }
            } else {
                panelY -= tabImages[2].getHeight() / 3;
                // Once the panel has slid above the top edge it closes and the send request is
                // cleared.
                if (panelY < 0) {
                    panelOpen = false;
                    sendRequested = false;
                }
            }
            int rowY = panelY, rowX = centerX - tabImages[2].getWidth() / 2;
            int[] tabTypes = {0, 1};
            int tabType = 0, tabIdx = 0;
            if (panelY >= Core.GameEngine.screenHeight / 2) {
                panelY = Core.GameEngine.screenHeight / 2;
            }
            g.drawImage(tabImages[2], centerX, panelY, 3);
          g.drawImage(iconImage, 0, Core.GameEngine.screenHeight, 36);
          g.drawImage(
            iconImage,Core.GameEngine.screenWidth,
            Core.GameEngine.screenHeight, 40
            );
          g.drawImage(cancelIcon,buttons[1].getPosX()+buttons[1].getWidth()/2+cancelIcon.getWidth()/2, Core.GameEngine.screenHeight,(ImageLoader.anchorBottomRight));
          g.drawImage(checkIcon,buttons[0].getPosX()+buttons[0].getWidth()/2+checkIcon.getWidth()/2, Core.GameEngine.screenHeight,(ImageLoader.anchorBottomRight));
            // Stacks tab strip rows upward from the panel centre until one is off screen,
            // alternating transform 0 and 1 so neighbouring rows are flipped.
            while (rowY > -tabImages[2].getHeight()) {
                tabIdx++;
              g.drawRegion(tabImages[0], 0, 0, tabImages[0].getWidth(), tabImages[0].getHeight(), tabType, rowX, rowY,(ImageLoader.anchorCenter));
              g.drawRegion(tabImages[1], 0, 0, tabImages[1].getWidth(), tabImages[1].getHeight(), tabType,rowX + tabImages[2].getWidth(), rowY, (ImageLoader.anchorCenter));
                tabType = tabTypes[tabIdx % 2];
                rowY -= tabImages[0].getHeight();

            }
            String title = "Bạn có muốn gửi SMS ?";
          // The question spans two big-font lines, the first one line above the panel centre.
          drawLargeText(g, title,centerX, panelY - Core.GameEngine.instance.bigFont.lineHeight, 2, 0);
          title = " để mua item ?";
          drawLargeText(g, title, centerX, panelY, 2, 0);

        }

        if (msgState == 1) {

          g.drawImage(tabImages[2], Core.GameEngine.screenWidth >> 1, Core.GameEngine.screenHeight >> 1, 3);
            int rowY = panelY, rowX = centerX - tabImages[2].getWidth() / 2;
            int[] tabTypes = {0, 1};
            int tabType = 0, tabIdx = 0;
            // Same stacked strip as the panel, drawn from panelY up to just past the top edge.
            while (rowY > -10) {
                tabIdx++;
                g.drawRegion(tabImages[0], 0, 0, tabImages[0].getWidth(), tabImages[0].getHeight(), tabType, rowX, rowY, ImageLoader.anchorCenter);
                g.drawRegion(tabImages[1], 0, 0, tabImages[1].getWidth(), tabImages[1].getHeight(), tabType,
                        rowX + tabImages[2].getWidth(), rowY, ImageLoader.anchorCenter);
                tabType = tabTypes[tabIdx % 2];
                rowY -= tabImages[0].getHeight();
            }
            // Makes the message blink: it shows for the values 3 to 9 of each run of ten ticks.
            if (msgTimer % 10 > 2) {
                drawLargeText(g, message,centerX, panelY - Core.GameEngine.instance.bigFont.lineHeight, 2, 0);
            }
        }

    }
    /**
     * panelW and panelH grow each tick toward panelTargetW and panelTargetH while the scene is not
     * closing, and are reset in onStart.
     */
    private int panelW, panelH;
    private int panelTargetW = 202, panelTargetH = 103;
    private int idleTimer = 0;

    @Override
    public final void onUpdate() {
        if (!closing) {
            panelH += 8;
            panelW += 10;
            if (panelH >= panelTargetH) {
                panelH = panelTargetH;
            }
            if (panelW >= panelTargetW) {
                panelW = panelTargetW;
            }
            // The offset moves back 5 pixels per tick: an offset of 12 goes to 7, then 2, then 0.
            if (menuY + scrollOffset > menuY) {
                scrollOffset -= 5;
                if (menuY + scrollOffset <= menuY) {
                    scrollOffset = 0;
                }

            } else if (scrollOffset < -rowHeight) {
                scrollOffset += 5;
                if (scrollOffset >= -rowHeight) {
                    scrollOffset = -rowHeight;
                }
            }
        } else {
            // Leaves the scene only when no SMS dialog is open and no purchase result is awaited;
            // until then closing stays set and this check repeats every tick.
            if (!Core.SmsSender.dialogOpen && !waitingResult) {
                returnToParent();
                closing = false;
            }
        }

        if (msgState == 1) {
            msgTimer--;
            if (msgTimer < 0) {
                // The return happens on a later tick, since the closing branch above runs before
                // this countdown.
                closing = true;
                msgState = 0;
                // Clearing the wait lets the closing branch return to the parent scene on the next
                // tick.
                if (waitingResult) {
                    waitingResult = false;
                }
            }
        }
    }

    @Override
    public final void onKey(int key) {
        if (msgState == 1) {
            return;
        }
        switch (key) {
            // Keys 12 to 15 are ignored on this screen.
            case 12:
            case 13:
            case 14:
            case 15:
                return;

            case 18:
                if (!panelOpen) {
                    panelOpen = true;
                }
                break;
            // With the panel fully down this buys, while it slides it does nothing, and with the
            // panel closed it closes the scene.
            case 19:
                if (panelOpen) {
                    if (panelY == Core.GameEngine.screenHeight / 2) {
                        purchase();
                        return;
                    }
                    break;
                }
                idleTimer = 0;
                closing = true;
                return;
            case 20:
                if (panelOpen) {
                    sendRequested = true;
                    return;
                }
                break;

        }

    }

    /**
     * Sends to the selected row's number; an empty number shows the failure message instead.
     */
    private void purchase() {
        // Guards the array index; selectedIndex only takes values 0 to 3 from touch, matching the
        // four codes.
        if (selectedIndex >= itemCodes.length) {
            return;
        }
        if (itemCodes[selectedIndex].length() == 0) {
            showMessage("Mua thất bại!");
            return;
        }
        // The SMS text is the player name and purchase code, each followed by a space; the two
        // listeners receive this screen so they can act on it when the result arrives.
        Core.SmsSender.showDialog(
                new StringBuffer().append(playerName).append(" ").append(GameConfig.purchaseCode).append(" ").toString(),
                itemCodes[selectedIndex], new PurchaseSuccessListener(ShopScreen.this), new PurchaseFailListener(ShopScreen.this));
    }

    /**
     * Closes the panel and shows msg for 20 onUpdate ticks, then closes the scene.
     */
    private void showMessage(String msg) {
        message = msg;
        panelOpen = false;
        msgTimer = 20;
        msgState = 1;
    }

    static boolean setWaitingFlag(ShopScreen shopScreen, boolean waitingFlag) {
        // Sets waitingResult on the given screen to true and returns true.
        shopScreen.waitingResult = true;
        return true;
    }

    static void showMessageFor(ShopScreen shopScreen, String msg) {
        // Gives other classes access to the private showMessage.
        shopScreen.showMessage(msg);
    }
}
