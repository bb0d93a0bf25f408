/*
 * Models one flying or crawling creature of a level: its type selects speed, amplitude, points,
 * name, description and animation frames, set first by configure and then by loadFrames, which
 * replaces the text when GameScreen.showHud is set. One constructor places it at a given point;
 * the other spawns it off-screen on a random side at a random height. Each update call advances
 * the frame and moves it along a type-specific path until it passes its target and is flagged
 * dead; after launch it instead moves in a straight line toward the frog. draw and drawFrame
 * render the current frame using direction as the drawRegion transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Insect implements Bounded {
	/**
	 * Set only for types 2, 6 and 11 while enabled is false; lets update reverse the insect once.
	 */
	private boolean flipping = false;
	public static boolean enabled = true;
	public int points = 0;
	public int posX;
	public int posY;
	public int type;
	private int baseY;
	/**
	 * Movement state: 0 moving left, 1 moving right, 2 set by retreat and by a spider reaching
	 * GameLevel.baseY, 3 a spider descending.
	 */
	public int state = 1;
	/**
	 * Passed as the drawRegion transform; 2 goes with rightward travel and 0 with leftward, and a
	 * turning type 1 switches it to 7 or 5, then to 1 or 3.
	 */
	int direction = 2;
	public int speed;
	public int amplitude = 0;
	public String description = null;
	/**
	 * Degrees, advanced by 10 per tick on the sine path, so one full wave takes 36 ticks.
	 */
	private double angle = 0.0D;
	public String name = "";
	public boolean launched = false;
	public boolean dead = false;
	private int frameIndex = 0;
	private Image[] frames;
	/**
	 * X position past which a non-launched insect dies; its sign picks the test in update. It
	 * stays 0 with the first constructor, so such an insect dies once posX drops below 0.
	 */
	private int targetX;
	/**
	 * Vertical spawn band: with a 320-pixel screen and a 200-pixel background, minY is 32 and maxY
	 * is 180.
	 */
	private int minY = Core.GameEngine.screenHeight / 10;
	private int maxY = Core.GameEngine.screenHeight / 2 + ImageLoader.backgroundHeight / 10;
	private CyclicCounter cooldown = new CyclicCounter(CyclicCounter.defaultLimit << 1);
	private boolean turning;
	/**
	 * Ticks spent in the type 1 turn; never reset, so each turn stage fires once.
	 */
	private int counter;
	private CyclicCounter pauseTimer;
	/**
	 * Set by launch to the frog's originY; a launched insect dies once posY goes past it.
	 */
	private int targetY;

	public Insect(int posX, int posY, int type, int state) {
	    new CyclicCounter(15 * CyclicCounter.defaultLimit);
	    this.turning = false;
	    this.counter = 0;

	    this.pauseTimer = new CyclicCounter(3);

	    this.posX = posX;
	    this.posY = posY;
	    this.type = type;
	    this.baseY = posY;
	    this.state = state;

	    configure();

	    // State 0 negates speed and uses direction 0, so the insect travels left.
	    if (this.state == 0) {
		this.speed = (- this.speed);
		this.direction = 0;
	    }

	    loadFrames();

	    int width = this.frames[0].getWidth();
	    int height = this.frames[0].getHeight();
	}

	public Insect(int type) {
	    new CyclicCounter(15 * CyclicCounter.defaultLimit);
	    this.turning = false;
	    this.counter = 0;

	    this.pauseTimer = new CyclicCounter(3);

	    this.type = type;

	    configure();

	    loadFrames();

	    // Random side, about even: state 0 enters from the right, state 1 from the left.
	    this.state = (GameUtil.random.nextInt(10) % 2 == 0 ? 0 : 1);

	    // Starts up to 299 pixels left of the screen and dies 20 pixels past the right edge; with
	    // width 240, a state 0 insect instead starts at 240 to 539 and dies below -20.
	    this.posX = (0 - GameUtil.random.nextInt(300));
	    this.targetX = (Core.GameEngine.screenWidth + 20);

	    // Type 9 always enters from the left, so it keeps state 1's speed and target.
	    if (this.state == 0 && type != 9) {
		this.posX = (Core.GameEngine.screenWidth + GameUtil.random.nextInt(300));

		this.speed = (- this.speed);
		this.direction = 0;

		this.targetX = -20;
	    }

	    // Random height in [minY, maxY), also the centre line of the sine path.
	    this.posY = (GameUtil.random.nextInt(this.maxY - this.minY) + this.minY);
	    this.baseY = this.posY;

	    // Spiders drop from up to 199 pixels above the screen on a random lane in state 3;
	    // bumblebees always start on the left in state 1, in a band 50 pixels shorter.
	    if (this.type == 8) {
		this.state = 3;
		this.posX = (GameLevel.lanePositions[GameUtil.random
		        .nextInt(GameLevel.lanePositions.length)]);
		this.posY = (0 - GameUtil.random.nextInt(200));
	    } else if (type == 9) {
		this.state = 1;
		this.posX = (0 - GameUtil.random.nextInt(300));
		this.posY = (GameUtil.random.nextInt(this.maxY - 50 - this.minY) + this.minY);
	    }

	    int width = this.frames[0].getWidth();
	    int height = this.frames[0].getHeight();
	}

	public final void retreat() {
	    this.state = 2;
	}

	/**
	 * Half the frame size; draw adds half of this to posX and posY, so the anchor sits a quarter
	 * of the frame in.
	 */
	public final int getHeight() {
	    return this.frames[0].getHeight() / 2;
	}

	public final int getWidth() {
	    return this.frames[0].getWidth() / 2;
	}

	@Override
	public final int getPosX() {
	    return this.posX;
	}

	@Override
	public final int getPosY() {
	    return this.posY;
	}

	/**
	 * Advances the frame only on ticks where pauseTimer returns 0, more slowly than update, which
	 * advances on every call; wraps to 0 after the last frame.
	 */
	public final void animate() {
	    if (this.pauseTimer.next() == 0) {
		this.frameIndex = (++this.frameIndex > this.frames.length - 1 ? 0
		        : this.frameIndex);
	    }
	}

	public final void update() {
	    // The frame advances even for a dead insect.
	    this.frameIndex = (++this.frameIndex > this.frames.length - 1 ? 0 : this.frameIndex);

	    if (this.dead) {
		return;
	    }

	    if (!this.launched) {
		// A flipping insect reverses at most once: when the cooldown returns 0 and nextInt(100)%3
		// is 0 (34 of 100 values), it swaps state, direction and speed sign and aims 50 pixels
		// past the opposite edge.
		if ((this.flipping) && (this.cooldown.next() == 0)
		        && (GameUtil.random.nextInt(100) % 3 == 0)) {
		    if (this.state == 0) {
			this.state = 1;
			this.direction = 2;
			this.targetX = (Core.GameEngine.screenWidth + 50);
			this.speed = (- this.speed);
		    } else {
			this.state = 0;
			this.direction = 0;
			this.targetX = -50;
			this.speed = (- this.speed);
		    }
		    this.flipping = (false);
		}

		// A positive target means heading right, so passing beyond it kills; otherwise the insect
		// dies once left of it.
		if (this.targetX > 0) {
		    if (this.posX > this.targetX) {
			this.dead = true;
		    }
		} else if (this.posX < this.targetX) {
		    this.dead = true;
		}

		// Spiders move only vertically: down by amplitude in state 3 until GameLevel.baseY, then
		// up in any other state.
		if (this.type == 8) {
		    if (this.state != 3) {
			this.posY -= this.amplitude;
		    } else {
			this.posY += this.amplitude;
			if (this.posY >= GameLevel.baseY) {
			    this.state = 2;
			}
		    }
		} else if (this.type == 9) {
		    // The bumblebee walks right, stopping one full frame width short of the edge; past
		    // mid-screen it sinks by amplitude to baseY, and once at both the edge and baseY it
		    // turns to state 0.
		    if (this.state == 1) {
			this.posX += this.speed;

			if (this.posY < this.minY) {
			    this.posY = this.minY;
			}

			if (this.posX >= Core.GameEngine.screenWidth - 2 * getWidth()) {
			    this.posX = (Core.GameEngine.screenWidth - 2 * getWidth());
			    if (this.posY >= GameLevel.baseY) {
				this.state = 0;
				this.direction = 0;
			    }
			}

			if (this.posX > Core.GameEngine.screenWidth / 2) {
			    this.posY += this.amplitude;
			    if (this.posY > GameLevel.baseY) {
				this.posY = (GameLevel.baseY);
			    }
			}
		    } else {
			this.posX -= this.speed;
			this.posY += this.amplitude;
			if (this.posY > GameLevel.baseY) {
			    this.posY = (GameLevel.baseY);
			}
		    }

		} else {
		    // Sine path: type 1 with amplitude 60 at angle 90 sits 60 pixels below its base line.
		    this.angle += 10.0D;
		    this.posX += this.speed;
		    this.posY = (this.baseY + (int) (Math.sin(Math.toRadians(this.angle)) * this.amplitude));

		    // Type 1 has a 10% chance each tick to start turning when moving right past a quarter
		    // of the screen or moving left before three quarters.
		    if (this.type == 1) {
			if (!this.turning) {
			    if ((GameUtil.random.nextInt(100) < 10) && (this.posX > Core.GameEngine.screenWidth / 4)
			            && (this.direction == 2)) {
				this.turning = true;
			    } else if ((GameUtil.random.nextInt(100) < 10)
			            && (this.posX < 3 * (Core.GameEngine.screenWidth / 4))
			            && (this.direction == 0)) {
				this.turning = true;
			    }
			} else if ((this.direction == 2) || (this.direction == 0)) {
			    // Counter 4 switches direction to 7 or 5; counter 6 sets amplitude 40, doubles
			    // speed keeping its sign (-4 becomes -8) and sets direction 1 or 3, after which
			    // neither branch matches.
			    this.counter += 1;
			    if (this.counter > 3) {
				this.direction = this.direction == 2 ? 7 : 5;
			    }
			} else if ((this.direction == 7) || (this.direction == 5)) {
			    this.counter += 1;
			    if (this.counter > 5) {
				this.amplitude = 40;
				this.speed <<= 1;
				this.direction = this.direction == 7 ? 1 : 3;
			    }
			}
		    }
		}

		return;
	    }

	    // Once launched, the insect moves in a straight line by speed and amplitude per tick and
	    // dies after passing the frog's originY.
	    this.posX += this.speed;
	    this.posY += this.amplitude;

	    if (this.posY > this.targetY)
		this.dead = true;
	}

	/**
	 * Ignored if already launched; speed and amp become the per-tick x and y steps.
	 */
	public final void launch(int speed, int amp, Frog frog) {
	    if (this.launched) {
		return;
	    }

	    this.speed = speed;
	    this.amplitude = amp;
	    this.targetY = frog.originY;
	    this.launched = true;
	}

	/**
	 * Sets motion and English text per type; loadFrames runs afterwards and may replace the text.
	 * Unlisted types keep speed and amplitude 0.
	 */
	private void configure() {
	    switch (this.type) {
	    case 1:
		this.speed = 4;
		this.amplitude = 60;

		this.name = "Cracy fly";
		this.description = "It inverts your cursor for a few seconds";
		break;
	    case 2:
		this.speed = 8;
		this.amplitude = 0;

		this.name = "Speed fly";
		this.description = "It make you faster for a few seconds";

		if (!enabled)
		    this.flipping = true;
		break;
	    case 3:
		this.speed = 4;
		this.amplitude = 50;

		this.name = "Poison fly";
		this.description = "It paralyzes you for a few seconds";
		break;
	    case 4:
		this.speed = 8;
		this.amplitude = 30;

		this.name = "Time-bonus fly";
		this.description = "It give you a few bonus seconds";
		break;
	    case 5:
		this.speed = 3;
		this.amplitude = 15;

		this.name = "Mosquito";
		break;
	    case 6:
		this.speed = 9;
		this.amplitude = 20;

		this.name = "Dragonfly";
		this.description = "Mm , it a great yummy";

		if (!enabled)
		    this.flipping = true;
		break;
	    case 7:
		this.speed = 5;
		this.amplitude = 25;

		this.name = "Fly";
		break;
	    case 8:
		this.speed = 4;
		this.amplitude = 5;

		this.name = "Spider";
		this.description = "Jump in left or right lilies , dont eat it";
		break;
	    case 9:
		this.speed = 3;
		this.amplitude = 4;

		this.name = "Bumblebee";
		this.description = "Eat it as quickly as you can";
		break;
	    case 10:
		this.speed = 6;
		this.name = "Solitary wasp";
		this.amplitude = 13;
		break;
	    case 11:
		this.speed = 9;
		this.amplitude = 10;

		this.name = "Firefly";

		if (!enabled) {
		    this.flipping = true;
		}
		this.description = "It give you strength to eat Spider";
	    }
	}

	public final void draw(Graphics g) {
	    g.setColor(0, 0, 255);

	    // A spider also gets a white line from its anchor to the top of the screen, drawn only
	    // while alive.
	    if (this.type == 8) {
		g.setColor(255, 255, 255);

		if (!this.dead) {
		    g.drawLine(this.posX + getWidth() / 2,
		            this.posY + getHeight() / 2,
		            this.posX + getWidth() / 2, 0);
		}

	    }

	    if (!this.dead)
		g.drawRegion(this.frames[this.frameIndex], 0, 0,
		        this.frames[this.frameIndex].getWidth(),
		        this.frames[this.frameIndex].getHeight(), this.direction,
		        this.posX + getWidth() / 2, this.posY + getHeight() / 2,
		        ImageLoader.anchorCenter);
	}

	/**
	 * Same sprite step as draw, without the colour change and spider line.
	 */
	public final void drawFrame(Graphics g) {
	    if (this.dead) {
		return;
	    }

	    g.drawRegion(this.frames[this.frameIndex], 0, 0,
	            this.frames[this.frameIndex].getWidth(),
	            this.frames[this.frameIndex].getHeight(), this.direction,
	            this.posX + getWidth() / 2, this.posY + getHeight() / 2,
	            ImageLoader.anchorCenter);
	}

	/**
	 * Chooses frames and points by type; types 5 and 7 also start their sound here, once per
	 * construction. Unlisted types get luoiImages and 0 points.
	 */
	private void loadFrames() {
	    switch (this.type) {
	    case 1:
		this.frames = ImageLoader.ongImages;
		this.points = 40;

		if (GameScreen.showHud) {
		    this.name = "Ong điên";
		    this.description = "Làm đảo lộn mọi thứ";
		}
		break;
	    case 2:
		this.frames = ImageLoader.ongtocdoImages;
		this.points = 60;

		if (GameScreen.showHud) {
		    this.name = "Ong tốc độ";
		    this.description = "Tăng tốc độ 10s";
		}
		break;
	    case 3:
		this.points = 0;
		this.frames = ImageLoader.ongdocImages;

		if (GameScreen.showHud) {
		    this.name = "Ong độc";
		    this.description = "Gây choáng 10s";
		}
		break;
	    case 4:
		this.frames = ImageLoader.domdomthoigianImages;
		this.points = 20;

		if (GameScreen.showHud) {
		    this.name = "Ong thời gian";
		    this.description = "Thêm 5s";
		    break;
		}
		break;
	    case 5:
		this.name = "Mosquito";
		this.frames = ImageLoader.muoiImages;
		this.points = 30;
		Core.SoundManager.instance.playMosquito();

		if (GameScreen.showHud)
		    this.name = "Muỗi";
		break;
	    case 6:
		this.frames = ImageLoader.chuonchuonImages;
		this.points = 100;

		if (GameScreen.showHud) {
		    this.name = "Chuồn chuồn";
		    this.description = "Con này ngon";
		}
		break;
	    case 7:
		this.name = "Fly";
		this.frames = ImageLoader.ruoiImages;
		this.points = 45;
		Core.SoundManager.instance.playFly();

		if (GameScreen.showHud) {
		    this.name = "Ruồi xanh";
		}
		break;
	    case 8:
		this.points = 0;
		this.frames = ImageLoader.nhenImages;

		if (GameScreen.showHud) {
		    this.name = "Nhện";
		    this.description = "Nhảy qua lá sen khác để né nó";
		}
		break;
	    case 9:
		this.frames = ImageLoader.ongbauImages;
		this.points = 10;

		if (GameScreen.showHud) {
		    this.name = "Ong bầu";
		    this.description = "Hãy ăn nó nhanh nhất có thể";
		}
		break;
	    case 10:
		this.frames = ImageLoader.kiendocImages;
		this.points = 0;

		if (GameScreen.showHud) {
		    this.name = "Kiến độc";
		    this.description = "Mất hết điểm đang có";
		}
		break;
	    case 11:
		this.frames = ImageLoader.domdomImages;
		this.points = 20;

		if (GameScreen.showHud) {
		    this.name = "Đom đóm";
		    this.description = "10s kháng độc của nhện";
		}

		break;
	    default:
		this.frames = ImageLoader.luoiImages;
	    }
	}
}
