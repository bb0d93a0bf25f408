package Core;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A one-line text field typed with the phone keypad. In mode 0 a digit key gives the first letter
 * of its group, and the same key pressed again within a second moves to the next one (2: a b c 2);
 * the letter is committed by another key, by update once the second has passed, or by delete. In
 * any other mode a digit key types the digit. Key 17 deletes the last character.
 */
public final class TextInput {
	private static final String[] KEYS = { " 0", ".1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
	private static final long CYCLE_MS = 1000;
	private static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Focused: the cursor shows. */
	public boolean active = false;
	public int posX;
	public int posY;
	private int width;
	public int height;
	private int colour;
	private final StringBuffer text;
	private final int maxLength;
	private final int mode;
	/** The key whose letter is still pending (last character), -1 when none. */
	private int pendingKey = -1;
	private int pendingIndex;
	private long pendingTime;

	public TextInput(String text, int maxLength, int mode) {
		this.text = new StringBuffer(text);
		this.maxLength = maxLength;
		this.mode = mode;
	}

	public void setBounds(int x, int y, int width, int height, int colour) {
		this.posX = x;
		this.posY = y;
		this.width = width;
		this.height = height;
		this.colour = colour;
	}

	/** Readies the field for typing: any pending letter is committed and the field is focused. */
	public void show() {
		this.pendingKey = -1;
		this.active = true;
	}

	public String getText() {
		return this.text.toString();
	}

	public void setText(String s) {
		this.text.setLength(0);
		this.text.append(s);
		this.pendingKey = -1;
	}

	/** Takes a game key code (0-9 digits, 17 delete); other keys commit the pending letter. */
	public void keyPressed(int key) {
		long now = System.currentTimeMillis();
		if (key == 17) {
			if (this.text.length() > 0) {
				this.text.setLength(this.text.length() - 1);
			}
			this.pendingKey = -1;
		} else if (key < 0 || key > 9) {
			this.pendingKey = -1;
		} else if (this.mode == 0 && key == this.pendingKey && now - this.pendingTime < CYCLE_MS) {
			this.pendingIndex = (this.pendingIndex + 1) % KEYS[key].length();
			this.text.setCharAt(this.text.length() - 1, KEYS[key].charAt(this.pendingIndex));
			this.pendingTime = now;
		} else if (this.text.length() < this.maxLength) {
			this.text.append(this.mode == 0 ? KEYS[key].charAt(0) : (char) ('0' + key));
			this.pendingKey = this.mode == 0 ? key : -1;
			this.pendingIndex = 0;
			this.pendingTime = now;
		} else {
			this.pendingKey = -1;
		}
	}

	/** Called each frame: commits the pending letter once its second has passed. */
	public void update() {
		if (this.pendingKey >= 0 && System.currentTimeMillis() - this.pendingTime >= CYCLE_MS) {
			this.pendingKey = -1;
		}
	}

	/** A tap focuses the field when inside it and unfocuses it otherwise. */
	public void pressAt(int x, int y) {
		this.active = x >= this.posX && x < this.posX + this.width && y >= this.posY && y < this.posY + this.height;
	}

	/**
	 * Draws the text 10 px in from the left, its end kept in view, the pending letter underlined
	 * and, when focused, a blinking cursor.
	 */
	public void render(Graphics g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		g.clipRect(this.posX, this.posY, this.width, this.height);
		String s = this.text.toString();
		int textW = FONT.stringWidth(s);
		int x = this.posX + 10 + Math.min(0, this.width - 20 - textW);
		int y = this.posY + (this.height - FONT.getHeight()) / 2;
		g.setFont(FONT);
		g.setColor(this.colour);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		if (this.pendingKey >= 0 && s.length() > 0) {
			int lastW = FONT.charWidth(s.charAt(s.length() - 1));
			g.drawLine(x + textW - lastW, y + FONT.getHeight() - 1, x + textW - 1, y + FONT.getHeight() - 1);
		} else if (this.active && System.currentTimeMillis() / 500 % 2 == 0) {
			g.drawLine(x + textW + 1, y, x + textW + 1, y + FONT.getHeight() - 1);
		}
		g.setClip(clipX, clipY, clipW, clipH);
	}
}
