/*
 * Holds one page's text, title, subtitle, lines, alternate texts, hints and optional image frames.
 * Other classes reach the private fields through static getters and setters that take the page,
 * and each setter returns the value it stores. release clears text; when frames exist, it nulls
 * each frame, blanks the matching hint, drops the array and requests garbage collection.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class TextPage {

    private String[] textLines;
    private String[] altTexts;
    private int lineCount;
    AnimatedEffect animation;
    String title;
    String subtitle;
    String text;
    Image[] frames = null;
    private String[] hints;
    int frameIndex = -1;

    TextPage(Core.GameCanvas parent) {
    }

    public final void release() {
        this.text = "";
        if (this.frames == null) {
            return;
        }
        // Hints are indexed by frame position, so hints must be at least as long as frames
        // whenever frames is set.
        for (int i = 0; i < this.frames.length; ++i) {
            this.frames[i] = null;
            this.hints[i] = "";
        }
        this.frames = null;
        System.gc();
    }

    static String[] getAltTexts(TextPage page) {
        return page.altTexts;
    }

    static int getLineCount(TextPage page) {
        return page.lineCount;
    }

    static String[] getTextLines(TextPage page) {
        return page.textLines;
    }

    static String[] setAltTexts(TextPage page, String[] text) {
        return page.altTexts = text;
    }

    static String[] setTextLines(TextPage page, String[] text) {
        return page.textLines = text;
    }

    static int setLineCount(TextPage page, int count) {
        return page.lineCount = count;
    }

    static String[] getHints(TextPage page) {
        return page.hints;
    }

    static String[] setHints(TextPage page, String[] hints) {
        return page.hints = hints;
    }

}
