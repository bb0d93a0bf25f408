/*
 * Runs one level of a lane-based catching game. The constructor resets the shared static state,
 * builds the three lane positions, the player and the lane buttons, and fills the per-level time
 * limit, score target and weighted item table before spawning the first batch. update is the
 * per-tick step: it lets a pending bonus event or hazard screen run alone, then spawns items on a
 * timer, ages the status timers, resolves player contact with item types 8 and 9, credits score
 * from floating texts and, when time runs out, decides the level outcome. draw paints the lanes,
 * player, items, texts and power-ups, then the bottom HUD bar, whose fill is score over
 * targetScore. launchTo and handleTouch turn input into aiming, shooting and lane changes, and
 * both do nothing while the blocking effect flags or player motion states are set.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLevel {

    /**
     * Set by update once time runs out with score at or above targetScore; after that update
     * returns early, so the level stops advancing.
     */
    public boolean levelComplete = false;
    /**
     * Raised by update when the player finishes, on a failed time-out, on some type-8 and type-9
     * hits and when a type-5 power-up ends; this class clears it only in the constructor and when
     * a fastPulseOn flag is consumed.
     */
    public boolean needRefresh = false;
    /**
     * X centres of the three lanes, shared statically and rebuilt by each constructor; index 1 is
     * the middle lane where the player starts.
     */
    public static int[] lanePositions;

    /**
     * The player's starting originY, used to place the lane buttons.
     */
    public static int baseY;
    /**
     * When false, only one decorative image is drawn in place of the lane buttons, and touches
     * below the player never change lane.
     */
    private boolean multiLane = true;
    private boolean altSprites = false;
    /**
     * Static status timers that other classes can read or set; each constructor zeroes them, and
     * draw shows an icon for each one that is above zero.
     */
    public static int freezeTimer = 0;
    public static int boostTimer = 0;
    public static int shieldTimer = 0;
    /**
     * Parallel tables for spawnItems: itemWeights[j] is the relative chance of spawning
     * itemTypes[j], so both need the same length and a positive sum. Weights need not add up to
     * 100; level 3's add up to 110.
     */
    private int[] itemTypes = {5};
    private int[] itemWeights = {100};

    private Frog player;

    private Vector fallingItems = new Vector();
    /**
     * Static lists that other classes can reach; each constructor clears them so texts and effects
     * from a previous level do not carry over.
     */
    public static Vector floatingTexts = new Vector();
    public static Vector powerUps = new Vector();

    /**
     * While non-null, update only advances this screen and handleTouch forwards every touch to it;
     * when it finishes, an Insect of its level is added and the field is dropped.
     */
    private ResultScreen hazard = null;
    /**
     * While non-null it takes over update entirely; the constructor clears it at the end, so a
     * level starts without one.
     */
    private ScreenEffect bonusEvent = null;

    private int spawnCount = 5;
    private LevelButton[] laneTargets = new LevelButton[3];
    public static int coinsCollected = 0;
    private int baseSpawnDelay = 5;
    public static int timeLeft = 30;
    public static int targetScore = 200;
    static int score = 0;
    private Image[] hudIcons = new Image[8];
    /**
     * Counts kind-2 floating texts that finished rising; their points were already added to score
     * when the text was created.
     */
    private int bonusCount = 0;

    /**
     * Each time next() returns 0, one unit is taken off timeLeft.
     */
    private CyclicCounter timeTicker = new CyclicCounter(CyclicCounter.defaultLimit);
    private Image[] barImages = new Image[2];
    /**
     * Its limit is baseSpawnDelay times the default limit, five times the limit of timeTicker.
     */
    private CyclicCounter spawnTimer = new CyclicCounter(baseSpawnDelay * CyclicCounter.defaultLimit);
    /**
     * Guards against adding this level's score to GameScreen.currentScore more than once.
     */
    private boolean scoreBanked = false;

    /**
     * levelNo is expected in 1..20. Any other value matches no branch below, so the item tables
     * keep their field defaults and timeLeft and targetScore keep whatever static values were last
     * set.
     */
    public GameLevel(int levelNo) {

        // Insect.enabled is a static switch, turned on only for levels below 10.
        if (levelNo >= 10) {
            Insect.enabled = false;
        } else {
            Insect.enabled = true;
        }

        // Statically shared values are reset here because a previous GameLevel may have left
        // values in them.
        score = 0;
        scoreBanked = false;

        shieldTimer = 0;
        freezeTimer = 0;
        boostTimer = 0;

        levelComplete = false;
        needRefresh = false;

        AnimatedEffect.resetFlags();

        GameUtil.loadImageSequence(hudIcons, "/item");

        powerUps.removeAllElements();
        floatingTexts.removeAllElements();

        GameUtil.loadImageSequence(barImages, "/thanhmau");

        // The outer lanes sit 4/3 of an echImages[0] width on either side of the centre. With a
        // 240 px screen and a 30 px image, (4*30)/3 = 40, giving lanes at 80, 120 and 160.
        lanePositions = new int[]{
            Core.GameEngine.screenWidth / 2 - 4 * ImageLoader.echImages[0].getWidth() / 3,
            Core.GameEngine.screenWidth / 2,
            Core.GameEngine.screenWidth / 2 + 4 * ImageLoader.echImages[0].getWidth() / 3
        };

        // The player starts in the middle lane, one echImages[0] height above the bottom edge.
        player = new Frog(lanePositions[1], Core.GameEngine.screenHeight - ImageLoader.echImages[0].getHeight());
        baseY = player.originY;

        // Each button is centred on its lane using pkImages[0]'s width. All three share one row,
        // two player heights above the bottom of the echImages[0] area.
        laneTargets[0] = new LevelButton(lanePositions[0] - ImageLoader.pkImages[0].getWidth() / 2,
                baseY + ImageLoader.echImages[0].getHeight() - 2 * player.getHeight());
        laneTargets[1] = new LevelButton(lanePositions[1] - ImageLoader.pkImages[0].getWidth() / 2,
                baseY + ImageLoader.echImages[0].getHeight() - 2 * player.getHeight());
        laneTargets[2] = new LevelButton(lanePositions[2] - ImageLoader.pkImages[0].getWidth() / 2,
                baseY + ImageLoader.echImages[0].getHeight() - 2 * player.getHeight());

        // Per-level time, score needed and item table; levels with no ResultScreen line keep
        // hazard null. Level 1 keeps the default one-entry weight table, which matches its
        // one-entry type table.
        if (levelNo == 1) {
            timeLeft = 30;
            targetScore = 200;
            itemTypes = new int[]{5};
            hazard = new ResultScreen(5);
            bonusEvent = new ScreenEffect(5, 2);
        } else if (levelNo == 2) {
            timeLeft = 60;
            targetScore = 1000;
            itemTypes = new int[]{5, 7};
            itemWeights = new int[]{60, 40};
            hazard = new ResultScreen(7);
            bonusEvent = new ScreenEffect(1, 1);
        } else if (levelNo == 3) {
            timeLeft = 90;
            targetScore = 1000;
            itemTypes = new int[]{5, 1, 7};
            hazard = new ResultScreen(1);
            itemWeights = new int[]{60, 20, 30};
            bonusEvent = new ScreenEffect(4, 1);
        } else if (levelNo == 4) {
            timeLeft = 120;
            targetScore = 1200;
            itemTypes = new int[]{5, 1, 7, 2};
            hazard = new ResultScreen(2);
            itemWeights = new int[]{40, 20, 30, 20};
            bonusEvent = new ScreenEffect(6, 2);
        } else if (levelNo == 5) {
            timeLeft = 120;
            targetScore = 1000;
            itemTypes = new int[]{5, 8, 1, 7, 2};
            hazard = new ResultScreen(8);
            itemWeights = new int[]{30, 1, 20, 20, 10};
        } else if (levelNo == 6) {
            timeLeft = 120;
            targetScore = 1200;
            itemTypes = new int[]{3, 5, 1, 7, 8, 2};
            hazard = new ResultScreen(3);
            itemWeights = new int[]{20, 30, 10, 20, 3, 10};
        } else if (levelNo == 7) {
            timeLeft = 120;
            targetScore = 1500;
            itemTypes = new int[]{5, 7, 1, 2, 8, 3, 6};
            hazard = new ResultScreen(6);
            itemWeights = new int[]{20, 30, 20, 10, 3, 15, 5};
        } else if (levelNo == 8) {
            timeLeft = 120;
            targetScore = 1700;
            itemTypes = new int[]{5, 7, 1, 2, 8, 3, 6};
            itemWeights = new int[]{20, 30, 20, 10, 3, 15, 5};
        } else if (levelNo == 9) {
            timeLeft = 120;
            targetScore = 1750;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 8, 9};
            hazard = new ResultScreen(9);
            itemWeights = new int[]{30, 20, 5, 20, 10, 15, 3, 8};
        } else if (levelNo == 10) {
            timeLeft = 90;
            targetScore = 1800;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 8, 9};
            itemWeights = new int[]{20, 20, 5, 15, 10, 20, 3, 8};
        } else if (levelNo == 11) {
            timeLeft = 90;
            targetScore = 1950;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 8, 9, 11};
            hazard = new ResultScreen(11);
            itemWeights = new int[]{20, 20, 5, 15, 10, 20, 5, 10, 5};
        } else if (levelNo == 12) {
            timeLeft = 90;
            targetScore = 2000;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 8, 11};
            itemWeights = new int[]{20, 20, 5, 15, 10, 20, 10, 10, 5};
        } else if (levelNo == 13) {
            timeLeft = 90;
            targetScore = 2050;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 8, 11};
            itemWeights = new int[]{20, 20, 5, 15, 10, 20, 10, 10, 5};
        } else if (levelNo == 14) {
            timeLeft = 90;
            targetScore = 2000;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 4, 8, 11};
            hazard = new ResultScreen(4);
            itemWeights = new int[]{20, 30, 10, 10, 10, 10, 10, 10, 10, 5};
        } else if (levelNo == 15) {
            timeLeft = 90;
            targetScore = 2100;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 4, 8, 11};
            itemWeights = new int[]{20, 30, 10, 10, 10, 10, 10, 10, 10, 5};
        } else if (levelNo == 16) {
            timeLeft = 90;
            targetScore = 2150;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 4, 8, 11, 10};
            hazard = new ResultScreen(10);
            itemWeights = new int[]{20, 20, 10, 10, 10, 10, 5, 10, 10, 10, 10};
        } else if (levelNo == 17) {
            timeLeft = 90;
            targetScore = 2300;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 4, 8, 11, 10};
            itemWeights = new int[]{10, 30, 5, 5, 10, 20, 10, 10, 5, 10, 10};
        } else if (levelNo == 18) {
            timeLeft = 90;
            targetScore = 2350;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 4, 8, 11, 10};
            itemWeights = new int[]{20, 15, 10, 15, 20, 10, 5, 10, 5, 10, 15};
        } else if (levelNo == 19) {
            timeLeft = 90;
            targetScore = 2400;
            itemTypes = new int[]{7, 5, 6, 1, 2, 9, 3, 4, 8, 11, 10};
            itemWeights = new int[]{10, 20, 10, 10, 30, 10, 20, 10, 5, 10, 10};
        } else if (levelNo == 20) {
            timeLeft = 90;
            targetScore = 2500;
            itemTypes = new int[]{7, 5, 6, 1, 2, 3, 9, 4, 8, 11, 10};
            itemWeights = new int[]{10, 20, 10, 10, 10, 10, 10, 10, 5, 10, 20};
        }

        // Levels that are already unlocked replay without the hazard screen.
        if (levelNo <= LevelMapScreen.unlockedLevels) {
            hazard = null;
        }

        // The first batch comes from the table chosen above; later batches come from update.
        spawnItems(spawnCount, itemTypes);

        // Levels 1-4 use a single lane. Levels 10-14 use three lanes with pkImages 3 and 4. Levels
        // 5-9 and 15 up use three lanes with pkImages 1 and 2.
        if (levelNo < 5) {
            altSprites = false;
            multiLane = false;
        } else if (levelNo >= 10 && levelNo < 15) {
            altSprites = false;
            multiLane = true;
        } else {
            altSprites = true;
            multiLane = true;
        }

        bonusEvent = null;
    }

    /**
     * Paints back to front, so floating texts, power-ups, the HUD bar, the hazard and the bonus
     * event are drawn over the player and items.
     */
    public final void draw(Graphics g) {
        if (multiLane) {
            for (int i = 0; i < 3; ++i) {
                // The selected flag is recomputed every frame from player.startIndex, which
                // handleTouch changes on a lane move.
                if (i == player.startIndex) {
                    laneTargets[i].selected = true;
                } else {
                    laneTargets[i].selected = false;
                }
                if (altSprites) {
                    g.drawImage(ImageLoader.pkImages[laneTargets[i].selected ? 2 : 1],
                            laneTargets[i].posX, laneTargets[i].posY, ImageLoader.anchorTopLeft);
                } else {
                    g.drawImage(ImageLoader.pkImages[laneTargets[i].selected ? 4 : 3],
                            laneTargets[i].posX, laneTargets[i].posY, ImageLoader.anchorTopLeft);
                }
            }
        } else {
            g.drawImage(ImageLoader.pkImages[5],
                    Core.GameEngine.screenWidth / 2, laneTargets[0].posY + ImageLoader.pkImages[5].getHeight() / 3,
                    ImageLoader.anchorCenter);
        }

        player.paint(g);

        for (int i = 0; i < fallingItems.size(); ++i) {
            Insect item = (Insect) fallingItems.elementAt(i);
            item.draw(g);
        }

        // The first pass draws vangImages[9] just left of each kind-3 text, beneath the icon the
        // second pass draws.
        for (int i = 0; i < floatingTexts.size(); ++i) {
            FloatingText text = (FloatingText) floatingTexts.elementAt(i);
            if (text.height == 3) {
                g.drawImage(ImageLoader.vangImages[9],
                        text.posX - ImageLoader.vangImages[0].getWidth(), text.posY, ImageLoader.anchorCenter);
            }
        }

        FloatingText txt;
        // The kind decides the look. Kind 2 draws the number held in width. Kind 3 draws the
        // vangImages entry at baseWidth, with 5 and above drawn as 4. Any other kind uses its own
        // value as the vangImages index.
        for (int i = 0; i < floatingTexts.size(); ++i) {
            txt = (FloatingText) floatingTexts.elementAt(i);
            if (txt.height == 2) {
                GameUtil.drawNumber(txt.width, txt.posX, txt.posY, g);
            } else if (txt.height == 3) {
                g.drawImage(ImageLoader.vangImages[txt.baseWidth < 5 ? txt.baseWidth : 4],
                        txt.posX, txt.posY, ImageLoader.anchorCenter);
            } else {
                g.drawImage(ImageLoader.vangImages[txt.height], txt.posX, txt.posY, ImageLoader.anchorCenter);
            }
        }

        for (int i = 0; i < powerUps.size(); ++i) {
            AnimatedEffect effect = (AnimatedEffect) powerUps.elementAt(i);
            effect.draw(g);
        }

        // The bar spans the screen width minus three muoiImages widths and is centred. A 240 px
        // screen with 20 px images gives 180 px, from 30 to 210.
        int barWidth = Core.GameEngine.screenWidth - 3 * ImageLoader.muoiImages[0].getWidth();
        int leftX = Core.GameEngine.screenWidth / 2 - barWidth / 2;
        int rightX = Core.GameEngine.screenWidth / 2 + barWidth / 2;

        // Middle tiles run from one tile width past leftX up to rightX; the end caps are then
        // drawn over both ends.
        for (int x = leftX + ImageLoader.thanhImages[2].getWidth();
                x < rightX; x += ImageLoader.thanhImages[2].getWidth()) {
            g.drawImage(ImageLoader.thanhImages[2], x,
                    Core.GameEngine.screenHeight - ImageLoader.thanhImages[2].getHeight(),
                    ImageLoader.anchorCenter);
        }

        g.drawImage(ImageLoader.thanhImages[0], leftX,
                Core.GameEngine.screenHeight - ImageLoader.thanhImages[2].getHeight(),
                ImageLoader.anchorCenter);
        g.drawImage(ImageLoader.thanhImages[1], rightX,
                Core.GameEngine.screenHeight - ImageLoader.thanhImages[2].getHeight(),
                ImageLoader.anchorCenter);

        // The free space for the score bar lies between the timer digits on the left and room for
        // five score digits on the right.
        int barX = leftX + ImageLoader.thanhImages[3].getWidth() + 2 * DigitRenderer.timerDigitWidth;
        int barEnd = rightX - 5 * GameUtil.digitWidth - 2;

        // shrink the score bar frame to the free space, or centre it there
        if (barImages[0].getWidth() > GameUtil.difference(barX, barEnd)) {
            // The scaled frame replaces barImages[0], so on later frames it fits exactly and the
            // else branch adds a zero offset.
            barImages[0] = GameUtil.scaleImage(barImages[0],
                    GameUtil.difference(barX, barEnd),
                    barImages[0].getHeight());
        } else {
            barX += GameUtil.difference(barX, barEnd) / 2 - barImages[0].getWidth() / 2;
        }

        // The fill is kept two pixels narrower than the frame so it sits one pixel inside each
        // side. Rescaling only when the widths differ avoids rescaling every frame.
        if (barImages[1].getWidth() != barImages[0].getWidth() - 2) {
            barImages[1] = GameUtil.scaleImage(barImages[1],
                    barImages[0].getWidth() - 2,
                    barImages[1].getHeight());
        }

        int barTop = Core.GameEngine.screenHeight - ImageLoader.thanhImages[2].getHeight()
                - barImages[1].getHeight() / 2;

        int maxFillWidth = barImages[1].getWidth();
        // The fill is computed in double so score times width cannot overflow an int. Example:
        // score 500 of 1000 on a 100 px fill gives 50 px. Anything above the target is clamped to
        // the full width.
        int fillWidth = (int) ((double) score * maxFillWidth / targetScore);

        if (fillWidth > maxFillWidth) {
            fillWidth = maxFillWidth;
        }

        // Only the left fillWidth pixels of the fill image are copied, one pixel in from the
        // frame's left edge, and the frame is drawn over them afterwards.
        g.drawRegion(barImages[1], 0, 0, fillWidth,
                barImages[1].getHeight(),
                0, barX + 1, barTop, ImageLoader.anchorTopLeft);

        g.drawImage(barImages[0], barX, barTop, ImageLoader.anchorTopLeft);

        // Icons line up leftward from the right edge, one icon width per slot: first hudIcons[0],
        // then freeze, boost and shield, each shown only while its timer is above zero.
        int iconY = hudIcons[2].getHeight() + hudIcons[0].getHeight() / 4;
        int iconW = hudIcons[0].getWidth();

        g.drawImage(hudIcons[0], Core.GameEngine.screenWidth - iconW, iconY, ImageLoader.anchorBottomRight);

        if (freezeTimer > 0) {
            g.drawImage(hudIcons[2], Core.GameEngine.screenWidth - 2 * iconW, iconY, ImageLoader.anchorBottomRight);
        }
        if (boostTimer > 0) {
            g.drawImage(hudIcons[4], Core.GameEngine.screenWidth - 3 * iconW, iconY, ImageLoader.anchorBottomRight);
        }
        if (shieldTimer > 0) {
            g.drawImage(hudIcons[6], Core.GameEngine.screenWidth - 4 * iconW, iconY, ImageLoader.anchorBottomRight);
        }

        GameUtil.drawNumber(coinsCollected, Core.GameEngine.screenWidth - hudIcons[0].getWidth() / 2,
                iconY - hudIcons[0].getHeight() / 2, g);

        GameUtil.drawNumber(score, rightX - 2 * GameUtil.digitWidth,
                Core.GameEngine.screenHeight - ImageLoader.thanhImages[2].getHeight(), g);

        DigitRenderer.drawTimerDigits(timeLeft, leftX + ImageLoader.thanhImages[3].getWidth(),
                Core.GameEngine.screenHeight - ImageLoader.thanhImages[2].getHeight(), g);

        // The hazard overlay is hidden while GameScreen.levelIntro is showing.
        if (hazard != null && GameScreen.levelIntro == null) {
            hazard.paintScoreBlock(g);
        }

        if (bonusEvent != null) {
            bonusEvent.render(g);
        }
    }

    /**
     * Clears the shared static score without needing a level instance.
     */
    public static void resetScore() {
        score = 0;
    }

    /**
     * Makes count weighted random picks over itemWeights and appends an Insect of the matching
     * entry in types to fallingItems, so types must be at least as long as itemWeights.
     */
    private void spawnItems(int count, int[] types) {
        int bananaCount = 0;

        for (int i = 0; i < count; ++i) {
            int rand = GameUtil.random.nextInt(getWeightTotal());
            int acc = 0;
            int picked = 0;

            // weighted pick over itemWeights
            for (int j = 0; j < itemWeights.length; ++j) {
                // Example: weights {60, 20, 30} total 110. With rand 70, index 0 gives a running
                // sum of 60, which does not exceed 70, and index 1 gives 80, so index 1 is picked.
                acc += itemWeights[j];
                if (acc > rand) {
                    picked = j;
                    break;
                }
                // Falls back to the last index; this is reached only if no running sum exceeded
                // rand.
                if (j == itemWeights.length - 1) {
                    picked = j;
                }
            }

            // bananaCount is reset on each call. From the third type-8 pick onward, that pick and
            // every later one in this call, whatever its type, moves down one index, with 0 as the
            // floor.
            if (types[picked] == 8) {
                ++bananaCount;
            }

            if (bananaCount > 2) {
                picked = picked - 1 < 0 ? 0 : picked - 1;
            }

            fallingItems.addElement(new Insect(types[picked]));
        }
    }

    /**
     * Recomputed on every pick, so it follows any change to itemWeights.
     */
    private int getWeightTotal() {
        int total = 0;
        for (int i = 0; i < itemWeights.length; ++i) {
            total += itemWeights[i];
        }
        return total;
    }

    /**
     * Removes only the first power-up of the given type and returns at once, so the removal cannot
     * upset the loop's index.
     */
    private static void removePowerUp(int type) {
        for (int i = 0; i < powerUps.size(); ++i) {
            AnimatedEffect effect = (AnimatedEffect) powerUps.elementAt(i);
            if (effect.type == type) {
                powerUps.removeElement(effect);
                return;
            }
        }
    }

    /**
     * One game tick. A running bonus event or hazard uses the whole tick, and a completed level
     * makes the tick do nothing, so everything below advances only during normal play.
     */
    public final void update() {
        if (bonusEvent != null) {
            bonusEvent.update();
            if (bonusEvent.finished) {
                bonusEvent = null;
            }
            return;
        }

        if (hazard != null) {
            hazard.slider.update();
            if (hazard.finished) {
                // The finished hazard releases an item whose type is the hazard's level value.
                fallingItems.addElement(new Insect(hazard.level));
                hazard = null;
            }
            return;
        }

        if (levelComplete) {
            return;
        }

        // A new batch of five items is spawned each time spawnTimer wraps.
        if (spawnTimer.next() == 0) {
            spawnItems(5, itemTypes);
        }

        Insect item;
        FloatingText txt;

        // Drops player speed from 4 to 2 for freezeTimer ticks and restores 4 on the tick the
        // timer reaches zero.
        if (freezeTimer > 0) {
            freezeTimer--;
            player.speed = 2;
            if (freezeTimer <= 0) {
                player.speed = 4;
                freezeTimer = 0;
            }
        }

        // Each tick with boostTimer above zero cancels at most one active flag, checked in the
        // order trungDocOn, fastPulseOn, nguocChieuOn. It spends one boost unit and removes the
        // power-up of type 1, 5 or 2 to match.
        if (boostTimer > 0) {
            if (AnimatedEffect.trungDocOn) {
                AnimatedEffect.trungDocOn = false;
                --boostTimer;
                removePowerUp(1);
            } else if (AnimatedEffect.fastPulseOn) {
                AnimatedEffect.fastPulseOn = false;
                needRefresh = false;
                --boostTimer;
                removePowerUp(5);
            } else if (AnimatedEffect.nguocChieuOn) {
                AnimatedEffect.nguocChieuOn = false;
                --boostTimer;
                removePowerUp(2);
            }
        }

        for (int i = 0; i < fallingItems.size(); ++i) {
            item = (Insect) fallingItems.elementAt(i);
            item.update();

            // Type-8 contact counts only while the player is not moving out. With anNhenOn, a
            // launched item scores 5 or 10 points at once and leaves a kind-2 text showing them.
            // Otherwise a launched item costs a boost unit or, with none left, adds a type-5
            // power-up. An item not yet launched retreats and sends the player into its exit
            // sequence.
            if (item.type == 8) {
                if (GameUtil.intersects(player, item) && !player.movingOut) {
                    if (AnimatedEffect.anNhenOn && item.launched) {
                        // An even draw gives 5 points and an odd one gives 10.
                        int points = GameUtil.random.nextInt(100) % 2 == 0 ? 5 : 10;
                        floatingTexts.addElement(new FloatingText(
                                item.getPosX() + item.getWidth() / 2,
                                item.getPosY() + item.getHeight() / 2,
                                points, 2));
                        score += points;
                    } else if (item.launched) {
                        if (boostTimer > 0) {
                            --boostTimer;
                        } else {
                            powerUps.addElement(new AnimatedEffect(5));
                            needRefresh = true;
                        }
                    } else {
                        item.retreat();
                        // The exit starts only when no other move is in progress, so a running
                        // move is not cut short.
                        if (!player.exiting && !player.movingOut && !player.movingIn) {
                            player.exiting = true;
                            player.shooting = false;
                            player.returning = false;
                            player.frameIndex = 0;
                            player.currentSeq = player.powerSeqUp;
                        }
                    }
                }
            } else if (item.type == 9) {
                // Type 9 acts only in state 0. A hit while trungDocOn is set restarts the running
                // type-1 effects instead of adding another one. Either way the item stops and
                // takes a direction drawn by nextInt(8).
                if (item.state == 0 && GameUtil.intersects(player, item)) {
                    if (AnimatedEffect.trungDocOn) {
                        for (int a = 0; a < powerUps.size(); ++a) {
                            AnimatedEffect effect = (AnimatedEffect) powerUps.elementAt(a);
                            if (effect.type == 1) {
                                effect.restart();
                            }
                        }
                    } else {
                        powerUps.addElement(new AnimatedEffect(1));
                    }
                    needRefresh = true;
                    item.speed = 0;
                    item.direction = GameUtil.random.nextInt(8);
                }
            }

            if (item.dead) {
                // Stepping i back keeps the element that slides into this slot from being skipped.
                fallingItems.removeElementAt(i--);
            }
        }

        // Finished power-ups are dropped; a type-5 one ending also raises needRefresh.
        for (int i = 0; i < powerUps.size(); ++i) {
            AnimatedEffect effect = (AnimatedEffect) powerUps.elementAt(i);
            effect.update();

            if (effect.finished) {
                if (effect.type == 5) {
                    needRefresh = true;
                }
                powerUps.removeElement(effect);
            }
        }

        // The player updates after the item pass, so it gets the list after this tick's removals.
        player.update(fallingItems);

        // Each text rises 2 px per tick until its animator wraps. On that tick it becomes visible
        // and is credited and removed in the same pass, so draw only ever shows it while it is
        // rising.
        for (int i = 0; i < floatingTexts.size(); ++i) {
            txt = (FloatingText) floatingTexts.elementAt(i);

            if (txt.animator.next() == 0) {
                txt.visible = true;
            }

            txt.posY -= 2;

            if (txt.visible) {
                // Credit by kind: 3 gives nothing; 2 only adds to bonusCount, because its points
                // were added on creation; 5 or 6 give 100; 7 or 8 give 200; any other kind gives
                // 500.
                if (txt.height != 3) {
                    if (txt.height == 2) {
                        bonusCount++;
                    } else if (txt.height == 5 || txt.height == 6) {
                        score += 100;
                    } else if (txt.height == 7 || txt.height == 8) {
                        score += 200;
                    } else {
                        score += 500;
                    }
                }
                floatingTexts.removeElement(txt);
            }
        }

        if (player.finished) {
            needRefresh = true;
        }

        // Because of the &&, timeLeft drops by one only on ticks when timeTicker wraps.
        if (timeTicker.next() == 0 && --timeLeft <= 0) {
            timeLeft = 0;

            // At time-out, texts still rising are credited with the same table and cleared, with j
            // stepped back after each removal, so their pending points count before the target
            // check.
            if (floatingTexts.size() != 0) {
                for (int j = 0; j < floatingTexts.size(); ++j) {
                    txt = (FloatingText) floatingTexts.elementAt(j);
                    if (txt.height != 3 && txt.height != 2) {
                        if (txt.height == 5 || txt.height == 6) {
                            score += 100;
                        } else if (txt.height == 7 || txt.height == 8) {
                            score += 200;
                        } else {
                            score += 500;
                        }
                    }
                    floatingTexts.removeElementAt(j--);
                }
            }

            // Reaching targetScore completes the level and banks the score once. Falling short
            // raises needRefresh and leaves levelComplete false.
            if (score >= targetScore) {
                levelComplete = true;
                if (!scoreBanked) {
                    GameScreen.currentScore += score;
                    scoreBanked = true;
                }
            } else {
                needRefresh = true;
            }
        }

    }

    /**
     * Aims an idle player at (x, y), choosing a shooting sequence from the aim angle, then a
     * launch point and a facing. It does nothing while trungDocOn or fastPulseOn is set or while
     * the player is shooting, returning, exiting or changing lane, and any exception is swallowed.
     */
    public final void launchTo(int x, int y) {
        try {
            if (AnimatedEffect.trungDocOn || AnimatedEffect.fastPulseOn) {
                return;
            }

            Point target = new Point(x, y);
            if (!player.shooting && !player.returning && !player.exiting && !player.movingOut && !player.movingIn
                    && !AnimatedEffect.trungDocOn && !AnimatedEffect.fastPulseOn) {
                // reversed controls mirror the aim around the screen centre
                if (AnimatedEffect.nguocChieuOn) {
                    // Example on a 240 px screen: x = 60 is 60 from the centre, so it becomes 180;
                    // x = 200 becomes 80.
                    int offset = GameUtil.difference(target.x, Core.GameEngine.screenWidth / 2);
                    if (target.x < Core.GameEngine.screenWidth / 2) {
                        target.x = Core.GameEngine.screenWidth / 2 + offset;
                    } else {
                        target.x = Core.GameEngine.screenWidth / 2 - offset;
                    }
                }
                player.speed = AnimatedEffect.trungDocOn ? 2 : 4;
                player.targetPos = new Point(target);
                player.showFocus = true;
                // The first angle is measured from the player's centre.
                player.currentTarget = new Point(player.originX + player.getWidth() / 2,
                        player.originY + player.getHeight() / 2);

                // pick the shooting animation by aim angle
                double angle = GameUtil.computeAngle(player.currentTarget.x, player.currentTarget.y,
                        player.targetPos.x, player.targetPos.y);
                // Angle bands: 80-100 gives up, 60-80 or 100-120 gives up-right, 40-60 or 120-140
                // gives right, and anything else gives down-right. The negated tests make the edge
                // of each inner band inclusive.
                if (!(angle < 40.0) && !(angle > 140.0)) {
                    if (!(angle < 60.0) && !(angle > 120.0)) {
                        if (!(angle < 80.0) && !(angle > 100.0)) {
                            player.currentSeq = player.upSeq;
                        } else {
                            player.currentSeq = player.upRightSeq;
                        }
                    } else {
                        player.currentSeq = player.rightSeq;
                    }
                } else {
                    player.currentSeq = player.downRightSeq;
                }

                // The start point then moves to below the player's left side for angles above 100,
                // or to its lower-right corner for angles below 80; from 80 to 100 it stays at the
                // centre. The angle is measured again from there, and above 90 gives rotation 2,
                // otherwise 0.
                if (angle > 100.0) {
                    player.currentTarget = new Point(player.originX - player.getWidth() / 4,
                            player.originY + player.getHeight());
                } else if (angle < 80.0) {
                    player.currentTarget = new Point(player.originX + player.getWidth(),
                            player.originY + player.getHeight());
                }

                double finalAngle = GameUtil.computeAngle(player.currentTarget.x, player.currentTarget.y,
                        player.targetPos.x, player.targetPos.y);
                if (finalAngle > 90.0) {
                    player.rotation = 2;
                } else {
                    player.rotation = 0;
                }
                // Resetting to frame 0 plays the chosen sequence from its start.
                player.frameIndex = 0;
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Routes a touch. A hazard takes every touch. Otherwise any pending aim is cancelled, a touch
     * above the player's originY shoots at that point, and a lower touch may start a lane change.
     * Exceptions are swallowed.
     */
    public final void handleTouch(int x, int y) {
        try {
            if (hazard != null) {
                hazard.pressAt(x, y);
                return;
            }

            // Cancelling the aim returns the player to the idle sequence, except while a
            // trungDocOn or fastPulseOn effect or an exit is running.
            if (player.showFocus && !AnimatedEffect.trungDocOn && !AnimatedEffect.fastPulseOn && !player.exiting) {
                player.showFocus = false;
                player.currentSeq = player.idleSeq;
                player.frameIndex = 0;
            }

            if (y < player.originY) {
                player.shoot(new Point(x, y));
                return;
            }

            if (multiLane) {
                for (int i = 0; i < laneTargets.length; ++i) {
                    // A lane is taken only when the touch falls in its centre band, it is not the
                    // current lane, the player is not moving, shooting, returning or exiting, and
                    // fastPulseOn is off. Setting movingOut below makes the later iterations skip,
                    // so one touch changes lane at most once.
                    if (!laneTargets[i].hitTestCenterBand(x, y)
                            || i == player.startIndex
                            || player.movingOut
                            || player.movingIn
                            || player.shooting
                            || player.returning
                            || AnimatedEffect.fastPulseOn
                            || player.exiting) {
                        continue;
                    }

                    // The sequence in use before the move is kept in finalSeq.
                    player.finalSeq = player.currentSeq;

                    int segments = player.powerSeqDown.length;
                    // Rotation 0 when moving to a higher lane index, 2 when moving to a lower one.
                    if (player.startIndex < i) {
                        player.rotation = 0;
                    } else {
                        player.rotation = 2;
                    }

                    player.startIndex = i;
                    int targetX = lanePositions[i];
                    // The move is split into one step per frame of powerSeqDown. dx is the
                    // horizontal gap per frame, signed below toward the target, and dy is half the
                    // screen height spread over half the frames. Example: 8 frames, originX 120,
                    // target lane 80 and a 320 px screen give dx -5 and dy 40.
                    int dx = GameUtil.difference(targetX, player.originX);
                    int dy = Core.GameEngine.screenHeight / 2;

                    player.movingOut = true;
                    player.phase = 0;
                    player.dx = dx / segments;
                    player.dy = dy / (segments / 2);

                    if (player.originX > lanePositions[i]) {
                        player.dx = -player.dx;
                    }

                    player.currentSeq = player.powerSeqDown;
                    player.frameIndex = 0;
                    player.cooldown = new CyclicCounter(1);
                }
            }
        } catch (Exception e) {
        }
    }
}
