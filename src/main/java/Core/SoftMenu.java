package Core;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The touch soft-key bar: an area along the bottom of the screen with an icon in each bottom
 * corner (and an optional one in the middle). Pressing an icon marks it; the release then runs the
 * action given for that side. Bounds of -1 take the default: x 0, full width, the icons' height,
 * and y so that the area ends at the bottom of the screen.
 */
public final class SoftMenu {
	private final Image[] icons = new Image[3];
	private final Action[] actions = new Action[3];
	private int x = -1;
	private int y = -1;
	private int width = -1;
	private int height = -1;
	private int padding = 0;
	private boolean visible = false;
	private int pressed = -1;

	public void init(int x, int y, boolean visible) {
		this.x = x;
		this.y = y;
		this.visible = visible;
	}

	public void setIcons(Image left, Image middle, Image right) {
		this.icons[0] = left;
		this.icons[1] = middle;
		this.icons[2] = right;
	}

	public void setActions(Action left, Action right) {
		this.actions[0] = left;
		this.actions[2] = right;
	}

	/** padding is the gap between the icons and the area's edges. */
	public void setBounds(int x, int y, int width, int height, int padding) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	public boolean isVisible() {
		return this.visible;
	}

	public void hide() {
		this.visible = false;
		this.pressed = -1;
	}

	public int getHeight() {
		if (this.height >= 0) {
			return this.height;
		}
		int h = 0;
		for (int i = 0; i < 3; i++) {
			if (this.icons[i] != null) {
				h = Math.max(h, this.icons[i].getHeight());
			}
		}
		return h + 2 * this.padding;
	}

	/** Left edge, top edge and width of the area, -1 resolved. */
	private int left() {
		return this.x < 0 ? 0 : this.x;
	}

	private int top() {
		return this.y < 0 ? GameEngine.screenHeight - getHeight() : this.y;
	}

	private int areaWidth() {
		return this.width < 0 ? GameEngine.screenWidth - left() : this.width;
	}

	/** X of icon i's left edge: left corner, centre, right corner. */
	private int iconX(int i) {
		int w = this.icons[i].getWidth();
		if (i == 0) {
			return left() + this.padding;
		}
		return i == 1 ? left() + (areaWidth() - w) / 2 : left() + areaWidth() - this.padding - w;
	}

	private int iconY(int i) {
		return top() + getHeight() - this.padding - this.icons[i].getHeight();
	}

	/** Marks the icon under the press, if any. */
	public void pressAt(int px, int py) {
		this.pressed = -1;
		if (!this.visible) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (this.icons[i] != null && px >= iconX(i) && px < iconX(i) + this.icons[i].getWidth()
					&& py >= iconY(i) && py < iconY(i) + this.icons[i].getHeight()) {
				this.pressed = i;
			}
		}
	}

	/** Runs the action of the pressed icon, if any, and clears the press. */
	public void release() {
		int i = this.pressed;
		this.pressed = -1;
		if (this.visible && i >= 0 && this.actions[i] != null) {
			this.actions[i].onAction();
		}
	}

	/** Draws the icons; a pressed one is drawn 1 px lower and to the right. */
	public void render(Graphics g) {
		if (!this.visible) {
			return;
		}
		for (int i = 0; i < 3; i++) {
			if (this.icons[i] != null) {
				int shift = i == this.pressed ? 1 : 0;
				g.drawImage(this.icons[i], iconX(i) + shift, iconY(i) + shift, Graphics.TOP | Graphics.LEFT);
			}
		}
	}
}
