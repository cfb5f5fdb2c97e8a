package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Holds a MIDP Font and a color for drawing text. It also carries the route, byte data and lock
 * state used by the other interfaces.
 */
public class FontRenderer implements Savable, BoxSource, FontFactory, Runnable, TextRenderer {
    private Font font;
    private SearchResultsController host;
    private byte[] data;
    private Object lock;
    private int color;
    private boolean useColor;
    public GlyphStrip decorator;
    public Route currentNode;
    public boolean flushed;
    public boolean read;
    public Route nextNode;

    public FontRenderer(int color, byte[] data, boolean useColor) {
        this(color, data, useColor, null);
    }

    /**
     * Shows the search that loadSavedSearch read back: its page and markers, with the map at the
     * search's place and zoom.
     */
    @Override
    public void run() {
        host.pushSearch(currentNode);
        host.layoutCalc.setZoom(currentNode.leg.scale);
        host.showSearch(currentNode, false);
        host.layoutCalc.setCenter(currentNode.getLocation());
    }

    public FontRenderer() {
        this(false);
    }

    @Override
    public void setStyle(int color) {
        this.color = color;
    }

    @Override
    public int charWidth(char aChar) {
        return font.charWidth(aChar);
    }

    @Override
    public int stringWidth(String str) {
        return font.stringWidth(str);
    }

    @Override
    public int substringWidth(String strSource, int start, int length) {
        return font.substringWidth(strSource, start, length);
    }

    @Override
    public int getHeight2() {
        return font.getHeight();
    }

    // The colour that setStyle set, which the labels read back to restore or copy it.
    @Override
    public int getBaseline() {
        return color;
    }

    /**
     * Writes the stored bytes, then wakes any threads waiting on lock.
     */
    @Override
    public void writeState(final DataOutput output) throws IOException {
        output.write(data);
        flushed = true;

        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * Reads nothing. It only sets read and wakes threads waiting on lock.
     */
    @Override
    public boolean readState(final DataInput input) {
        read = true;

        if (lock != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
        }

        return true;
    }

    @Override
    public int getRequestType() {
        return color;
    }

    @Override
    public boolean isUrgent() {
        return useColor;
    }

    @Override
    public Route getInnerBox() {
        return currentNode;
    }

    @Override
    public Route getOuterBox() {
        return nextNode;
    }

    // the two ends of a route that is asked for
    public void setInnerBox(Route box) {
        currentNode = box;
    }

    public void setOuterBox(Route box) {
        nextNode = box;
    }

    public LatLng[] getLayoutItems() {
        return new LatLng[] {currentNode.location, nextNode.location};
    }

    public ZoomLevel resolve(Display2 display) {
        return display.getZoomLevel(getLayoutItems(), currentNode.location);
    }

    /**
     * The pair has no steps between its ends, so every index is at its start.
     */
    public int getDimension(int index) {
        return 0;
    }

    public FontRenderer(boolean flag, boolean flag2) {
    }

    public FontRenderer(boolean flag) {
    }

    public FontRenderer(SearchResultsController host, Route currentNode) {
        this.host = host;
        this.currentNode = currentNode;
    }

    public FontRenderer(Route currentNode, Route nextNode) {
        super();
        this.currentNode = currentNode;
        this.nextNode = nextNode;
    }

    public FontRenderer(int color, byte[] data, boolean useColor, Object lock) {
        super();
        this.color = color;
        this.data = data;
        this.useColor = useColor;
        this.lock = lock;
    }

    /**
     * Creates a new pair of font and color.
     *
     * @param font  Font to be wrapped by this object.
     * @param color Color to be used by the pair
     */
    public FontRenderer(Font font, int color) {
        useColor = true;
        this.font = font;
        this.color = color;
    }

    /**
     * Creates a new pair of font and color.
     *
     * @param font     Font to be wrapped by this object.
     * @param useColor True if this font should use the color specified by this
     *                 object when drawing text.
     */
    public FontRenderer(Font font, boolean useColor) {
        this.useColor = true;
        this.font = font;
        this.useColor = useColor;
    }

    /**
     * Creates a new pair of font and color.
     *
     * @param font Font to be wrapped by this object.
     */
    public FontRenderer(Font font) {
        // useColor is set, so drawing uses color, which stays 0 until setStyle changes it.
        useColor = true;
        this.font = font;
    }

    public static TextRenderer fromGraphics(Graphics graphics) {
        return Canvas2.wrap(new FontRenderer(graphics.getFont()));
    }

    /**
     * Creates a renderer for a system font with the given attributes.
     *
     * @param size Size of the font (1 small, 2 medium, 3 large).
     * @param bold Whether the font should be bold.
     * @param italic Whether the font should be italic.
     * @return A wrapped renderer for the new font.
     */
    @Override
    public TextRenderer createFont(int size, boolean bold, boolean italic, int color, boolean useColor) {
        // With size 1 to 3, the bits and Font.getFont use face 0, the system face. Other sizes
        // pass through to Font.getFont unchanged.
        int style = 0;
        if (bold) {
            style |= 1;
        }
        if (italic) {
            style |= 2;
        }
        switch (size) {
            case 1:
                // MIDP size constants: small is 8, medium is 0, large is 16.
                size = 8;
                break;
            case 2:
                size = 0;
                break;
            case 3:
                size = 16;
                break;

        }
        Font newFont = Font.getFont(0, style, size);

        // With useColor, text is drawn in color. Otherwise it keeps the Graphics' current
        // color.
        TextRenderer font = useColor ? new FontRenderer(newFont, color)
                : new FontRenderer(newFont, false);
        if (decorator != null) {
            font = new TextElement(font, decorator);
        }
        return Canvas2.wrap(font);
    }

    /**
     * Draws a String on the canvas using this object's font.
     *
     * @param canvas Canvas used to draw the String.
     * @param string String to draw.
     * @param x Left x coordinate where the String will be drawn.
     * @param y Top y coordinate where the String will be drawn.
     */
    @Override
    public void drawString(Canvas2 canvas, String string, int x, int y) {
        Graphics g;
        g = canvas.graphics;
        // With useColor off, the Graphics color is left as the caller set it.
        if (useColor) {
            g.setColor(color);
        }
        g.setFont(font);
        // Anchor 20 is TOP | LEFT, so x and y are the top-left corner.
        g.drawString(string, x, y, 20);
    }
}
