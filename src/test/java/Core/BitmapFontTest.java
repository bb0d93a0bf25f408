package Core;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** BitmapFont's wrapping, which the message panels lay their lines out by. */
public class BitmapFontTest {
	@Test
	public void wrapKeepsWordsWholeAndLinesWithinTheWidth() throws Exception {
		Emu.start();
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		String text = "Bạn cần kích hoạt màn chơi này để chơi tiếp Supercalifragilisticexpialidocious nhé";
		String[] lines = Emu.engine.mediumFont.wrapText(text, 80);
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			// Only a word longer than the width may pass it, alone on its line.
			assertTrue(font.stringWidth(lines[i]) <= 80 || lines[i].indexOf(' ') < 0);
			joined.append(i > 0 ? " " : "").append(lines[i]);
		}
		assertTrue(lines.length > 3);
		assertEquals(text, joined.toString());
	}
}
