/*
 * Moves one frog through a shot across many ticks: shoot() checks that the frog is free, then sets
 * the launch point, pose, projectile image and per-tick step. Each update() call advances the
 * shot. Fields shared between the calls carry the shot: stepX/stepY are added to trailPos for
 * speed ticks outward, then subtracted for speed ticks back. On landing the frog catches insects,
 * scores them into GameLevel.score and floatingTexts, starts or stops entries in
 * GameLevel.powerUps, and launches each insect. Separate movingOut/movingIn phases move the frog
 * to a lane, exiting makes it climb off screen until finished, and paint() draws whichever state
 * is current.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The frog, anchored at originX/originY. It shoots its tongue at a tapped point over `speed` ticks
 * and gathers the Insects under the landing square. It scores them, then pulls the tongue back over
 * the same number of ticks.
 */
public class Frog implements Bounded {

    /**
     * The Bounded position is the anchor originX/originY, not the centre of the body; shoot and
     * paint add half of getWidth/getHeight to reach it.
     */
    public final int getPosX() {
        return this.originX;
    }
    public final int getPosY() {
        return this.originY;
    }

    int originX;
    int originY;

    private Image[] frogImages;
    private Image currentImage;
    /**
     * Launch point of the current shot; paint draws the tongue line from here to trailPos.
     */
    Point currentTarget;
    /**
     * shooting is the outward leg and returning the way back; update clears shooting in the same
     * step that sets returning, so the two never hold at once.
     */
    public boolean shooting;
    public boolean returning;
    private Image focusImage;

    boolean exiting;
    public int speed;
    /**
     * Per-tick displacement of trailPos, set once in shoot and reused unchanged for the return leg
     * and, negated, as the launch velocity of caught insects.
     */
    private int stepX;
    int stepY;
    /**
     * Ticks taken in the current leg, from 0 up to speed; reset to 0 whenever a leg ends or the
     * shot is dropped.
     */
    private int stepCount;
    /**
     * Insects caught across consecutive shots that caught at least one; a shot that catches
     * nothing resets it, together with specialHitCount and chainCount.
     */
    private int hitCount;
    
    /**
     * Index into currentSeq, advanced only on ticks where cooldown.next() returns 0.
     */
    int frameIndex;
    boolean showFocus;
    /**
     * Per-tick offsets for the movingOut/movingIn phases, which this class only reads; movingOut
     * subtracts dy from originY and movingIn adds it.
     */
    int dx, dy;
    /**
     * Ticks spent relocating: movingOut ends when it reaches powerSeqDown.length/2+1 = 5 and
     * movingIn at powerSeqDown.length = 9, so the frog rises for 5 ticks and comes down for 4.
     */
    int phase;
    /**
     * Index into GameLevel.lanePositions where the frog is placed when movingIn finishes.
     */
    int startIndex;
    /**
     * Sequence installed when movingIn finishes; it must be assigned before then, because paint
     * and update index currentSeq.
     */
    int[] finalSeq;
    CyclicCounter cooldown;
    /**
     * Insects scored since the last empty shot; each one adds 5 points to the value of the next
     * insect caught.
     */
    private int chainCount;
    /**
     * Current tip of the tongue, moved by stepX/stepY each tick of a shot.
     */
    private Point trailPos;
    /**
     * Landing point of the shot; paint also draws the focus marker here.
     */
    Point targetPos;

    /**
     * The six zero frames of idleSeq set the timing of paint's hint overlay, which shows only on
     * frames 3 to 5; the one-frame sequences below are poses that shoot picks by launch angle.
     */
    int[] idleSeq;
    int[] upSeq;
    int[] upRightSeq;
    int[] rightSeq;
    int[] downRightSeq;
    int[] straightSeq;
    int[] aimSeq1;
    int[] aimSeq2;
    int[] aimSeq3;
    int[] powerSeqUp;
    int[] powerSeqDown;
    /**
     * Played instead of any pose while trungDocOn or fastPulseOn is set, which also blocks shoot.
     */
    private int[] bounceSeq;
    private Image hintImage;
    /**
     * Milestone tiers already awarded, so each tier of hitCount or specialHitCount pays out at
     * most once.
     */
    private int hitBonusCount;
    private int specialBonusCount;
    /**
     * Score factor of 1 or 2, set each update from GameLevel.shieldTimer.
     */
    private int multiplier;

    /**
     * Transform passed to drawRegion: 0 draws as is, 2 mirrors the sprite (Sprite.TRANS_MIRROR),
     * and shoot chooses 2 when the adjusted angle exceeds 90.
     */
    int rotation;
    int[] currentSeq;
    /**
     * Catch square of luoiImages[0]'s width on each side, centred on the landing point.
     */
    private LevelButton hitArea;
    public boolean movingOut;
    public boolean movingIn;
    public boolean finished;
    /**
     * Scratch list for a single landing, emptied before the return leg starts.
     */
    private Vector caughtInsects;
    /**
     * Count of type-11 insects caught, kept alongside hitCount and reset with it.
     */
    private int specialHitCount;

    public Frog(int initialX, int initialY) {
        this.idleSeq = new int[]{0, 0, 0, 0, 0, 0};
        this.upSeq = new int[]{0};
        this.upRightSeq = new int[]{1};
        this.rightSeq = new int[]{2};
        this.downRightSeq = new int[]{2};
        this.straightSeq = new int[]{0};
        this.aimSeq1 = new int[]{1};
        this.aimSeq2 = new int[]{2};
        this.aimSeq3 = new int[]{2};
        // Entries index frogImages and haImages, so each value must stay below those array
        // lengths.
        this.powerSeqUp = new int[]{3, 4, 4, 5, 5, 6, 6, 6, 6};
        this.powerSeqDown = new int[]{3, 4, 5, 6, 6, 6, 5, 4, 3};
        this.bounceSeq = new int[]{7, 8, 9, 10, 9, 8, 7};
        this.rotation = 0;
        this.currentSeq = this.idleSeq;
        this.shooting = false;
        this.returning = false;
        exiting = false;
        // Ticks per leg of a shot: 4 normally, 2 under tocDoOn, so each per-tick step is twice as
        // long.
        this.speed = 4;
        this.stepCount = 0;
        this.hitCount = 0;
        this.specialHitCount = 0;
        this.hitBonusCount = 0;
        this.specialBonusCount = 0;
        this.multiplier = 1;
        this.frameIndex = 0;
        this.showFocus = false;
        this.phase = 0;
        this.startIndex = 1;
        this.cooldown =  new CyclicCounter(2);
        this.movingOut = false;
        this.movingIn = false;
        this.finished = false;
        this.chainCount = 0;
        this.caughtInsects =  new Vector();
        originX = initialX;
        originY = initialY;
        // On IOException the stack trace is printed and construction goes on with that image left
        // null.
        try {
            this.hintImage = Image.createImage("/ech_bung.png");
            this.focusImage = Image.createImage("/focus_touch.png");
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        // ImageLoader.echImages must already be loaded, because getWidth/getHeight read
        // frogImages[0] on the next lines.
        this.frogImages = ImageLoader.echImages;
        this.currentSeq = this.idleSeq;
        // The first launch point is the body centre; targetPos and trailPos share this same Point
        // object until the first shot replaces both.
        this.currentTarget =  new Point(this.originX + this.getWidth() / 2, this.originY + this.getHeight() / 2);
        this.targetPos = this.currentTarget;
        this.trailPos = this.currentTarget;
    }
    /**
     * Does nothing unless the frog is idle (not shooting, returning, exiting or hopping) and
     * neither trungDocOn nor fastPulseOn is set. Under nguocChieuOn, target.x is rewritten around
     * screenWidth/2 with GameUtil.difference, and this changes the caller's Point in place before
     * targetPos copies it.
     */
    public final void shoot(Point target) {
        if (!this.shooting && !this.returning && !this.exiting && !this.movingOut && !this.movingIn && !AnimatedEffect.trungDocOn && !AnimatedEffect.fastPulseOn) {
            int diff = 0;
            if (AnimatedEffect.nguocChieuOn) {
                diff = GameUtil.difference(target.x, Core.GameEngine.screenWidth / 2);
                if (target.x < Core.GameEngine.screenWidth / 2) {
                    target.x = Core.GameEngine.screenWidth / 2 + diff;
                }
                else {
                    target.x = Core.GameEngine.screenWidth / 2 - diff;
                }
            }
            // speed is fixed at launch, so turning tocDoOn on or off during a shot does not change
            // the length of either leg.
            this.speed = AnimatedEffect.tocDoOn ? 2 : 4;
            this.targetPos = new Point(target);
            this.shooting = true;
            this.currentTarget =  new Point(this.originX + this.getWidth() / 2, this.originY + this.getHeight() / 2);
            final double angle;
            // The pose comes from the angle measured at the body centre: below 40 or above 140
            // gives downRightSeq, 40–60 or 120–140 gives rightSeq, 60–80 or 100–120 gives
            // upRightSeq, and 80–100 gives upSeq.
            if ((angle = GameUtil.computeAngle(this.currentTarget.x, this.currentTarget.y, this.targetPos.x, this.targetPos.y)) < 40.0 || angle > 140.0) {
                this.currentSeq = this.downRightSeq;
            }
            else if (angle < 60.0 || angle > 120.0) {
                this.currentSeq = this.rightSeq;
            }
            else if (angle < 80.0 || angle > 100.0) {
                this.currentSeq = this.upRightSeq;
            }
            else {
                this.currentSeq = this.upSeq;
            }
            // A shot off the vertical moves the launch point to a lower corner, left of the body
            // above 100 degrees and right of it below 80; between 80 and 100 it stays at the
            // centre.
            if (angle > 100.0) {
                this.currentTarget =  new Point(this.originX - this.getWidth() / 4, this.originY + this.getHeight());
            }
            else if (angle < 80.0) {
                this.currentTarget =  new Point(this.originX + this.getWidth(), this.originY + this.getHeight());
            }
            // The projectile image comes from the angle at the new launch point, folded into
            // 0..90. For example, 57 degrees gives index 11 and luoiImages[7], while 123 gives 33,
            // folded to 57, so it shows the same image mirrored. For angles from 0 to 180 the
            // index runs 0..18, so luoiImages needs 19 entries.
            double angle2 = GameUtil.computeAngle(this.currentTarget.x, this.currentTarget.y, this.targetPos.x, this.targetPos.y);
            int angleInDegrees = (int)angle2 % 90;
            if (angle2 > 90.0) {
                angleInDegrees = 90 - angleInDegrees;
            }
            int index = angleInDegrees / 5;
            this.currentImage = ImageLoader.luoiImages[18 - index];
            if (angle2 > 90.0) {
                this.rotation = 2;
            }
            else {
                this.rotation = 0;
            }
            this.trailPos =  new Point(this.currentTarget);
            // The step is the distance divided by speed, rounded half up, with the sign applied
            // afterwards. A 50 px gap at speed 4 gives 13, so the tip covers 52 px and is then
            // snapped to targetPos on the landing tick.
            this.stepX = (int)((double) GameUtil.difference(this.currentTarget.x, this.targetPos.x) / this.speed + 0.5);
            if (this.currentTarget.x > this.targetPos.x) {
                this.stepX = -this.stepX;
            }
            this.stepY = (int)((double) GameUtil.difference(this.currentTarget.y, this.targetPos.y) / this.speed + 0.5);
            if (this.currentTarget.y > this.targetPos.y) {
                this.stepY = -this.stepY;
            }
            // A step of 0, which happens when the horizontal gap is under half of speed, always
            // uses luoiImages[0] whatever the angle.
            if (this.stepX == 0) {
                this.currentImage = ImageLoader.luoiImages[0];
            }
            this.frameIndex = 0;
        }
    }
    /**
     * Both size helpers use the image width, so the width always equals the height.
     */
    public final int getWidth() {
        return this.frogImages[0].getWidth() / 6;
    }
    public final int getHeight() {
        return this.frogImages[0].getWidth() / 6;
    }
    /**
     * Every branch indexes frogImages with currentSeq[frameIndex], so every value in the active
     * sequence must be a valid frame there.
     */
    public final void paint(final Graphics graphics) {
        // The base image is placed by GameLevel.baseY rather than originY, so it stays put while
        // the frog hops or exits.
        graphics.drawImage(ImageLoader.pkImages[0], this.originX + this.getWidth() / 2, GameLevel.baseY + this.frogImages[0].getHeight() - this.getHeight(), ImageLoader.anchorCenter);
        graphics.drawRegion(this.frogImages[this.currentSeq[this.frameIndex]], 0, 0, this.frogImages[this.currentSeq[this.frameIndex]].getWidth(), this.frogImages[this.currentSeq[this.frameIndex]].getHeight(), this.rotation, this.originX + this.getWidth() / 2 - this.frogImages[this.currentSeq[this.frameIndex]].getWidth() / 2, this.originY - this.getHeight() / 2, ImageLoader.anchorTopLeft);
        // The hint overlay shows only in the last three of idleSeq's six frames.
        if (this.currentSeq == this.idleSeq && this.frameIndex >= 3) {
            graphics.drawRegion(this.hintImage, 0, 0, this.hintImage.getWidth(), this.hintImage.getHeight(), this.rotation, this.originX + this.getWidth() / 2 - this.hintImage.getWidth() / 2, this.originY - this.getHeight() / 2, ImageLoader.anchorTopLeft);
        }
        if (this.showFocus) {
            graphics.drawImage(this.focusImage, this.targetPos.x, this.targetPos.y, ImageLoader.anchorCenter);
        }
        if (!this.shooting && !this.returning) {
            // This bounds check covers only the idle haImages overlay; a frame past its length,
            // such as bounceSeq's 7 to 10 when haImages is shorter, simply draws no overlay.
            if (this.currentSeq[this.frameIndex] > ImageLoader.haImages.length - 1 || this.currentSeq[this.frameIndex] < 0) {
                return;
            }
            graphics.drawRegion(ImageLoader.haImages[this.currentSeq[this.frameIndex]], 0, 0, ImageLoader.haImages[this.currentSeq[this.frameIndex]].getWidth(), ImageLoader.haImages[this.currentSeq[this.frameIndex]].getHeight(), this.rotation, this.originX + this.getWidth() / 2 - this.frogImages[this.currentSeq[this.frameIndex]].getWidth() / 2, this.originY - this.getHeight() / 2, ImageLoader.anchorTopLeft);
        }
        else {
            // In flight: projectile at trailPos, a line back to the launch point, and an overlay
            // nudged width/13 toward the shot side.
            graphics.drawRegion(this.currentImage, 0, 0, this.currentImage.getWidth(), this.currentImage.getHeight(), this.rotation, this.trailPos.x, this.trailPos.y, ImageLoader.anchorCenter);
            graphics.setColor(217, 58, 54);
            GameUtil.drawLine(this.currentTarget.x, this.currentTarget.y, this.trailPos.x, this.trailPos.y, graphics);
            graphics.drawRegion(ImageLoader.haImages[this.currentSeq[this.frameIndex]], 0, 0, this.frogImages[this.currentSeq[this.frameIndex]].getWidth(), this.frogImages[this.currentSeq[this.frameIndex]].getHeight(), this.rotation, this.originX + this.getWidth() / 2 - this.frogImages[this.currentSeq[this.frameIndex]].getWidth() / 2 + ((this.rotation == 0) ? (-this.getWidth() / 13) : (this.getWidth() / 13)), this.originY - this.getHeight() / 5, ImageLoader.anchorTopLeft);
            graphics.drawImage(this.focusImage, this.targetPos.x, this.targetPos.y, ImageLoader.anchorCenter);
        }
    }
    /**
     * Handles one game tick in this order: the bounce caused by effects, the shield countdown, the
     * frame step, the return leg, the outward leg, then exit or hop movement.
     */
    public final void update(final Vector targets) {
        if (!this.exiting) {
            // While either effect is on, any shot in progress is dropped and bounceSeq plays,
            // except during a hop; trailPos stays where it stopped until the next shoot rebuilds
            // it.
            if (AnimatedEffect.trungDocOn || AnimatedEffect.fastPulseOn) {
                if (this.currentSeq != this.bounceSeq && !this.movingOut && !this.movingIn) {
                    this.currentSeq = this.bounceSeq;
                    this.frameIndex = 0;
                    this.shooting = false;
                    this.returning = false;
                    this.stepCount = 0;
                }
            }
            else if (this.currentSeq == this.bounceSeq) {
                this.currentSeq = this.idleSeq;
                this.frameIndex = 0;
            }
        }
        // Each Frog update decrements the shared shieldTimer. Points are doubled while it stays
        // above 0 and drop to ×1 on the tick it reaches 0.
        if (GameLevel.shieldTimer > 0) {
            if (--GameLevel.shieldTimer > 0) {
                this.multiplier = 2;
            }
            else {
                this.multiplier = 1;
            }
        }
        // Frames loop, except while exiting, when they stop on the last frame of the sequence.
        if (this.cooldown.next() == 0) {
            ++this.frameIndex;
            if (this.frameIndex > this.currentSeq.length - 1) {
                if (this.exiting) {
                    this.frameIndex = this.currentSeq.length - 1;
                }
                else {
                    this.frameIndex = 0;
                }
            }
        }
        // This block runs before the outward block, so the tick that lands a shot and sets
        // returning does not also take the first step back.
        if (this.returning) {
            if (this.stepCount < this.speed) {
                this.trailPos.x -= this.stepX;
                this.trailPos.y -= this.stepY;
                ++this.stepCount;
            }
            else {
                // After speed return steps, the launch point goes back to the body centre and the
                // idle pose resumes.
                this.currentTarget =  new Point(this.originX + this.getWidth() / 2, this.originY + this.getHeight() / 2);
                this.returning = false;
                this.stepCount = 0;
                this.currentSeq = this.idleSeq;
                this.frameIndex = 0;
            }
        }
        if (this.shooting) {
            if (this.stepCount < this.speed) {
                this.trailPos.x += this.stepX;
                this.trailPos.y += this.stepY;
                ++this.stepCount;
            }
            else {
                Core.SoundManager.instance.playAttack();
                // From here trailPos is the same object as targetPos, so the return leg also moves
                // targetPos and the focus marker follows the tongue back.
                this.trailPos = this.targetPos;
                this.hitArea =  new LevelButton(this.trailPos.x - ImageLoader.luoiImages[0].getWidth() / 2, this.trailPos.y - ImageLoader.luoiImages[0].getWidth() / 2, ImageLoader.luoiImages[0].getWidth(), ImageLoader.luoiImages[0].getWidth());
                for (int i = 0; i < targets.size(); ++i) {
                    final Insect insect;
                    // Insects that have already been launched cannot be caught a second time.
                    if (GameUtil.intersects(this.hitArea, insect = (Insect)targets.elementAt(i)) && !insect.launched) {
                        this.caughtInsects.addElement(insect);
                        ++this.hitCount;
                        if (insect.type == 11) {
                            ++this.specialHitCount;
                        }
                    }
                }
                // A shot that catches nothing breaks the streak.
                if (this.caughtInsects.size() == 0) {
                    this.hitCount = 0;
                    this.specialHitCount = 0;
                    this.chainCount = 0;
                }
                // Milestones need exact equality. A shot taking hitCount from 28 to 31 skips the
                // 30 award. hitBonusCount only grows, so each tier is awarded at most once.
                if (this.hitCount == 30 && this.hitBonusCount <= 0) {
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 5));
                    ++this.hitBonusCount;
                }
                else if (this.hitCount == 70 && this.hitBonusCount < 2) {
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 7));
                    ++this.hitBonusCount;
                }
                else if (this.hitCount == 100 && this.hitBonusCount < 3) {
                    ++this.hitBonusCount;
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 0));
                }
                if (this.specialHitCount == 15 && this.specialBonusCount <= 0) {
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 6));
                    ++this.specialBonusCount;
                }
                else if (this.specialHitCount == 30 && this.specialBonusCount < 2) {
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 8));
                    ++this.specialBonusCount;
                }
                else if (this.specialHitCount == 50 && this.specialBonusCount < 3) {
                    ++this.specialBonusCount;
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 1));
                }
                // With several insects caught, each is worth points + 5×chainCount while
                // chainCount rises per insect. Three 10-point insects starting at chainCount 0
                // give 10+15+20 = 45, times multiplier, plus 50 each (150), for 195 in total.
                if (this.caughtInsects.size() > 1) {
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x + 2 * this.getWidth(), this.trailPos.y, this.caughtInsects.size(), 3));
                    int pointsSum = 0;
                    for (int j = 0; j < this.caughtInsects.size(); ++j) {
                        final Insect insect2 = (Insect)this.caughtInsects.elementAt(j);
                        pointsSum += insect2.points + 5 * this.chainCount;
                        ++this.chainCount;
                        // Types 1, 2, 3 and 11 map to effect types 2, 3, 1 and 4. If that effect's
                        // flag is already set, every powerUps entry of that type gets
                        // deactivate(); otherwise a new AnimatedEffect is appended. Type 4 adds 10
                        // to timeLeft, type 10 calls resetScore, and other types do nothing.
                        switch (insect2.type) {
                            case 1: {
                                if (AnimatedEffect.nguocChieuOn) {
                                    for (int k = 0; k < GameLevel.powerUps.size(); ++k) {
                                        final AnimatedEffect powerUp2;
                                        if ((powerUp2 = (AnimatedEffect)GameLevel.powerUps.elementAt(k)).type == 2) {
                                            powerUp2.deactivate();
                                        }
                                    }
                                    break;
                                }
                                GameLevel.powerUps.addElement( new AnimatedEffect(2));
                                break;
                            }
                            case 2: {
                                if (AnimatedEffect.tocDoOn) {
                                    for (int l = 0; l < GameLevel.powerUps.size(); ++l) {
                                        final AnimatedEffect powerUp3;
                                        if ((powerUp3 = (AnimatedEffect)GameLevel.powerUps.elementAt(l)).type == 3) {
                                            powerUp3.deactivate();
                                        }
                                    }
                                    break;
                                }
                                GameLevel.powerUps.addElement( new AnimatedEffect(3));
                                break;
                            }
                            case 3: {
                                if (AnimatedEffect.trungDocOn) {
                                    for (int n = 0; n < GameLevel.powerUps.size(); ++n) {
                                        final AnimatedEffect powerUp4;
                                        if ((powerUp4 = (AnimatedEffect)GameLevel.powerUps.elementAt(n)).type == 1) {
                                            powerUp4.deactivate();
                                        }
                                    }
                                    break;
                                }
                                GameLevel.powerUps.addElement( new AnimatedEffect(1));
                                break;
                            }
                            case 4: {
                                GameLevel.timeLeft += 10;
                                break;
                            }
                            case 10: {
                                GameLevel.resetScore();
                                break;
                            }
                            case 11: {
                                if (AnimatedEffect.anNhenOn) {
                                    for (int i2 = 0; i2 < GameLevel.powerUps.size(); ++i2) {
                                        final AnimatedEffect powerUp5;
                                        if ((powerUp5 = (AnimatedEffect)GameLevel.powerUps.elementAt(i2)).type == 4) {
                                            powerUp5.deactivate();
                                        }
                                    }
                                    break;
                                }
                                GameLevel.powerUps.addElement( new AnimatedEffect(4));
                                break;
                            }
                        }
                        // Each caught insect is centred on the landing point and launched with the
                        // negated step and this frog.
                        insect2.posX = this.trailPos.x - insect2.getWidth() / 2;
                        insect2.posY = this.trailPos.y - insect2.getHeight() / 2;
                        insect2.launch(-this.stepX, -this.stepY, this);
                    }
                    // Only the chain sum is doubled under the shield; the bonus of 50 per insect
                    // is added unmultiplied.
                    final int sumOfPoints = pointsSum * this.multiplier;
                    final int bonusPoints = 50 * this.caughtInsects.size();
                    GameLevel.floatingTexts.addElement( new FloatingText(this.trailPos.x, this.trailPos.y, sumOfPoints + bonusPoints, 2));
                    GameLevel.score += sumOfPoints + bonusPoints;
                    Core.SoundManager.instance.playCroak();
                }
                else if (this.caughtInsects.size() == 1) {
                    final Insect insect3 = (Insect)this.caughtInsects.elementAt(0);
                    GameLevel.score += (insect3.points + this.chainCount * 5) * this.multiplier;
                    if ((insect3.points + this.chainCount * 5) * this.multiplier != 0) {
                        GameLevel.floatingTexts.addElement( new FloatingText(insect3.getPosX() + insect3.getWidth() / 2, insect3.getPosY() + insect3.getHeight() / 2, (insect3.points + this.chainCount * 5) * this.multiplier, 2));
                    }
                    switch (insect3.type) {
                        case 1: {
                            if (AnimatedEffect.nguocChieuOn) {
                                for (int i3 = 0; i3 < GameLevel.powerUps.size(); ++i3) {
                                    final AnimatedEffect powerUp6;
                                    if ((powerUp6 = (AnimatedEffect)GameLevel.powerUps.elementAt(i3)).type == 2) {
                                        powerUp6.deactivate();
                                    }
                                }
                                break;
                            }
                            GameLevel.powerUps.addElement( new AnimatedEffect(2));
                            break;
                        }
                        case 2: {
                            if (AnimatedEffect.tocDoOn) {
                                for (int i4 = 0; i4 < GameLevel.powerUps.size(); ++i4) {
                                    final AnimatedEffect powerUp7;
                                    if ((powerUp7 = (AnimatedEffect)GameLevel.powerUps.elementAt(i4)).type == 3) {
                                        powerUp7.deactivate();
                                    }
                                }
                                break;
                            }
                            GameLevel.powerUps.addElement( new AnimatedEffect(3));
                            break;
                        }
                        case 3: {
                            if (AnimatedEffect.trungDocOn) {
                                for (int i5 = 0; i5 < GameLevel.powerUps.size(); ++i5) {
                                    final AnimatedEffect powerUp8;
                                    if ((powerUp8 = (AnimatedEffect)GameLevel.powerUps.elementAt(i5)).type == 1) {
                                        powerUp8.deactivate();
                                    }
                                }
                                break;
                            }
                            GameLevel.powerUps.addElement( new AnimatedEffect(1));
                            break;
                        }
                        case 4: {
                            GameLevel.timeLeft += 5;
                            break;
                        }
                        case 10: {
                            GameLevel.resetScore();
                            break;
                        }
                        case 11: {
                            if (AnimatedEffect.anNhenOn) {
                                for (int i6 = 0; i6 < GameLevel.powerUps.size(); ++i6) {
                                    final AnimatedEffect powerUp9;
                                    if ((powerUp9 = (AnimatedEffect)GameLevel.powerUps.elementAt(i6)).type == 4) {
                                        powerUp9.deactivate();
                                    }
                                }
                                break;
                            }
                            GameLevel.powerUps.addElement( new AnimatedEffect(4));
                            break;
                        }
                    }
                    ++this.chainCount;
                    insect3.posX = this.trailPos.x - insect3.getWidth() / 2;
                    insect3.posY = this.trailPos.y - insect3.getHeight() / 2;
                    insect3.launch(-this.stepX, -this.stepY, this);
                }
                // The return leg starts from the landing point with the same stepX/stepY, now
                // subtracted.
                this.caughtInsects.removeAllElements();
                this.shooting = false;
                this.returning = true;
                this.stepCount = 0;
            }
        }
        if (this.exiting) {
            // Exit climbs by the size of the last shot's stepY (negative for a shot upward) plus
            // one, so a frog that has not shot yet leaves too; finished once originY passes -20.
            this.originY -= Math.abs(this.stepY) + 1;
            if (this.originY < -20) {
                this.finished = true;
            }
        }
        else if (this.movingOut) {
            this.originX += this.dx;
            this.originY -= this.dy;
            ++this.phase;
            if (this.phase == this.powerSeqDown.length / 2 + 1) {
                this.movingOut = false;
                this.movingIn = true;
            }
        }
        else if (this.movingIn) {
            ++this.phase;
            this.originX += this.dx;
            this.originY += this.dy;
            if (this.phase == this.powerSeqDown.length) {
                this.phase = 0;
                this.movingIn = false;
                this.originX = GameLevel.lanePositions[this.startIndex];
                this.originY = GameLevel.baseY;
                this.currentSeq = this.idleSeq;
                this.currentSeq = this.finalSeq;
                this.frameIndex = 0;
                this.cooldown =  new CyclicCounter(2);
            }
        }
    }
    /**
     * Performs the same frame step as update, with no movement, shield countdown or scoring.
     */
    public final void advanceFrame() {
        if (this.cooldown.next() == 0) {
            ++this.frameIndex;
            if (this.frameIndex > this.currentSeq.length - 1) {
                if (this.exiting) {
                    this.frameIndex = this.currentSeq.length - 1;
                    return;
                }
                this.frameIndex = 0;
            }
        }
    }

    /**
     * Leaves every field at its default, including null frogImages and currentSeq, so getWidth,
     * paint and update only work on a frog built with the other constructor.
     */
    public Frog() {}

    /**
     * Splits on every occurrence of separator and keeps empty pieces: "a,,b" on "," gives
     * {"a","","b"}, a trailing separator adds a final "", and input with no separator gives one
     * element. separator must be non-empty, since an empty one is found at fromIndex every time
     * and the loop never ends.
     */
    public static String[] split(final String string, final String separator) {
        final Vector vector =  new Vector();
        final int length = separator.length();
        int fromIndex = 0;
        int n;
        while ((n = string.indexOf(separator, fromIndex)) >= 0) {
            vector.addElement(string.substring(fromIndex, n));
            fromIndex = n + length;
        }
        vector.addElement(string.substring(fromIndex));
        final String[] strings = new String[vector.size()];
        if (vector.size() > 0) {
            for (int i = 0; i < vector.size(); ++i) {
                strings[i] = (String)vector.elementAt(i);
            }
        }
        return strings;
    }
}
