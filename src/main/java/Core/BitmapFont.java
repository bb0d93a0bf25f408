package Core;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the phone's own font in place of the font file the path names: large bold when
 * bigStyle is set, medium plain otherwise. height and lineHeight follow the style.
 */
public final class BitmapFont {
	public boolean bigStyle;
	public int height;
	public int lineHeight;

	public BitmapFont(String path) {
		// No file is read: the path only tells the big font from the medium one.
		this.bigStyle = path.indexOf("big") >= 0;
		font();
	}

	private Font font() {
		Font font = this.bigStyle ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE)
				: Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.height = font.getHeight();
		this.lineHeight = this.height + 2;
		return font;
	}

	/**
	 * y is the top of the text; align 0 left, 1 right, 2 centre on x.
	 */
	public final void drawString(Graphics g, String text, int x, int y, int align, int colour) {
		if (text == null) {
			return;
		}
		g.setFont(font());
		g.setColor(colour);
		g.drawString(text, x, y, Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT));
	}

	/**
	 * Breaks text at spaces into lines no wider than width; a longer word stands on its own line.
	 */
	public final String[] wrapText(String text, int width) {
		Font font = font();
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int start = 0;
		while (text != null && start < text.length()) {
			int end = text.indexOf(' ', start);
			if (end < 0) {
				end = text.length();
			}
			String word = text.substring(start, end);
			if (line.length() > 0 && font.stringWidth(line.toString() + ' ' + word) > width) {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			start = end + 1;
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
