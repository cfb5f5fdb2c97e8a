package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Draws on a MIDP Graphics with the program's fonts and images. The other constructors give its
 * other roles: a line of text that scrolls when it is wider than its box, the title of a tab with
 * its panel, and the group that keeps one CheckBox of several checked.
 */
public final class Canvas2 {
    public Graphics graphics;
    private TextRenderer font;
    private int width;
    private int height;

    // a line of scrolling text, or a tab title
    private String text;
    private int color;
    private long scrollStart;
    public Widget panel;

    // a group of check boxes
    private Vector group;

    public Canvas2(Graphics graphics) {
        this.graphics = graphics;
        width = graphics.getClipX() + graphics.getClipWidth();
        height = graphics.getClipY() + graphics.getClipHeight();
    }

    /**
     * Text drawn in the colour within width pixels; a longer text scrolls through them.
     */
    public Canvas2(TextRenderer font, String text, int width, int color) {
        this.font = font;
        this.text = text;
        this.width = width;
        this.color = color;
        reset();
    }

    /**
     * The title of a tab and the panel that the tab shows.
     */
    public Canvas2(ScrollPanel panel, String title, TextRenderer font) {
        this(font, title, font.stringWidth(title), 0);
        this.panel = panel;
    }

    public Canvas2(boolean unused) {
        group = new Vector();
    }

    public static TextRenderer wrap(TextRenderer font) {
        return font;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setColor(int color) {
        graphics.setColor(color);
    }

    public final void setFont(TextRenderer font) {
        this.font = font;
    }

    /**
     * Draws with the font last given to setFont.
     */
    public final void drawText(String text, int x, int y) {
        font.drawString(this, text, x, y);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public final void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    /**
     * The two edges from the first point to the other two.
     */
    public final void drawEdges(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.drawLine(x1, y1, x2, y2);
        graphics.drawLine(x1, y1, x3, y3);
    }

    public final void drawImage(IconImage image, int x, int y) {
        graphics.drawImage(image.image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final void translate(int x, int y) {
        graphics.translate(x, y);
    }

    public final int getClipX() {
        return graphics.getClipX();
    }

    public final int getClipY() {
        return graphics.getClipY();
    }

    public final int getClipWidth() {
        return graphics.getClipWidth();
    }

    public final int getClipHeight() {
        return graphics.getClipHeight();
    }

    public final void clipRect(int x, int y, int width, int height) {
        graphics.clipRect(x, y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    /**
     * Starts the scrolling text over from its beginning.
     */
    public final void reset() {
        scrollStart = System.currentTimeMillis();
    }

    /**
     * Draws the text at x, y within width pixels. A longer text waits a second, moves left one
     * pixel every 40 ms until its end shows, waits again and starts over.
     */
    public final void paint(Canvas2 canvas, int x, int y) {
        int overflow = font.stringWidth(text) - width;
        int offset = 0;
        if (overflow > 0) {
            int step = (int) ((System.currentTimeMillis() - scrollStart) / 40) - 25;
            if (step > overflow + 25) {
                reset();
            }
            offset = Math.max(0, Math.min(step, overflow));
        }
        int clipX = canvas.getClipX();
        int clipY = canvas.getClipY();
        int clipWidth = canvas.getClipWidth();
        int clipHeight = canvas.getClipHeight();
        canvas.clipRect(x, y, width, font.getHeight2());
        if (color != 0) {
            font.setStyle(color);
        }
        font.drawString(canvas, text, x - offset, y);
        canvas.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void register(CheckBox box) {
        group.addElement(box);
    }

    /**
     * Unchecks the group's other boxes.
     */
    public final void select(CheckBox box) {
        for (int i = 0; i < group.size(); i++) {
            if (group.elementAt(i) != box) {
                ((CheckBox) group.elementAt(i)).uncheck();
            }
        }
    }
}
