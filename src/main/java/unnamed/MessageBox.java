package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import Core.GameEngine;
import Core.GameScene;

/**
 * A message over the "other games" screen (OtherGamesScreen): the outcome of a server request or of an
 * SMS, wrapped to the box and shown until a key or a tap hides it. show draws it as an error (red),
 * setMessage as news (white). The text may come from the fetch thread, so it is rewrapped when drawn.
 */
final class MessageBox {
    public boolean visible = false;
    private String text = "";
    private boolean error;
    private String[] lines;
    private int wrapWidth;

    /** Shows text as news, such as an SMS sent or refused. */
    public final void setMessage(final String text) {
        this.set(text, false);
    }

    /** Shows text as an error, such as a failed request. */
    public final void show(final String text) {
        this.set(text, true);
    }

    private synchronized void set(final String text, final boolean error) {
        this.text = text;
        this.error = error;
        this.lines = null;
        this.visible = true;
    }

    public final void hide() {
        this.visible = false;
    }

    /** Draws the box, width w, centred on (x, y); each '\n' starts a new line. */
    public final synchronized void render(final Graphics g, final int x, final int y, final int w) {
        if (!this.visible) {
            return;
        }
        if (this.lines == null || this.wrapWidth != w) {
            final Vector all = new Vector();
            final String[] parts = Frog.split(this.text, "\n");
            for (int i = 0; i < parts.length; ++i) {
                final String[] wrapped = GameEngine.instance.mediumFont.wrapText(parts[i], w - 16);
                for (int j = 0; j < wrapped.length; ++j) {
                    all.addElement(wrapped[j]);
                }
            }
            this.lines = new String[all.size()];
            all.copyInto(this.lines);
            this.wrapWidth = w;
        }
        final int lineHeight = GameEngine.instance.mediumFont.height;
        final int h = this.lines.length * lineHeight + 16;
        g.setColor(0);
        g.fillRect(x - w / 2, y - h / 2, w, h);
        g.setColor(0xFFFFFF);
        g.drawRect(x - w / 2, y - h / 2, w - 1, h - 1);
        for (int i = 0; i < this.lines.length; ++i) {
            GameScene.drawSmallText(g, this.lines[i], x, y - h / 2 + 8 + i * lineHeight, 2, this.error ? 0xFF4040 : 0xFFFFFF);
        }
    }
}
