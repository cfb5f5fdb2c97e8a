package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Draws on a MIDP Graphics with the program's fonts and images. The other constructors give its
 * other roles: a line of text that scrolls when it is wider than its box, the title of a tab with
 * its panel, the group that keeps one CheckBox of several checked, a message bar (a line of
 * scrolling text shown for a while) and a text entry screen.
 */
public final class Canvas2 implements ShapeLayer {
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
    private CheckBox checked;

    // a step of a transit route drawn over the map: its line and the marker at its stop
    private Route2 route;
    private int style;
    private int from;
    private int to;
    public LatLng[] markers;

    // a message bar: a line of scrolling text shown until messageEnd
    private long messageEnd;

    // a text entry screen
    private Display display;
    private TextBox textBox;
    private Displayable previous;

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

    /**
     * A text entry screen with the title and two commands. A command shows the screen that was
     * current before show() again and gives the listener its CommandType.
     */
    public Canvas2(Display display, final ValueCallback listener, String title, final CommandType ok,
            final CommandType back) {
        this.display = display;
        textBox = new TextBox(title, "", 256, TextField.ANY);
        final Command okCommand = new Command(ok.label, ok.commandType, ok.priority);
        textBox.addCommand(okCommand);
        textBox.addCommand(new Command(back.label, back.commandType, back.priority));
        textBox.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                Canvas2.this.display.setCurrent(previous);
                listener.onResult(command == okCommand ? ok : back, Canvas2.this);
            }
        });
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

    public final void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.drawArc(x, y, width, height, startAngle, arcAngle);
    }

    public final void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        graphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public final void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        drawEdges(x1, y1, x2, y2, x3, y3);
        graphics.drawLine(x2, y2, x3, y3);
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

    /**
     * Shows the text on the message bar until another replaces it; null clears the bar.
     */
    public final void setText(String text) {
        this.text = text;
        messageEnd = Long.MAX_VALUE;
        reset();
    }

    /**
     * Shows the text on the message bar for the given seconds.
     */
    public final void showMessage(String text, int seconds) {
        setText(text);
        messageEnd = System.currentTimeMillis() + seconds * 1000L;
    }

    /**
     * Whether the message bar has a text to paint now.
     */
    public final boolean isShowingMessage() {
        return text != null && System.currentTimeMillis() < messageEnd;
    }

    /**
     * Paints the message bar's text, while it has one, above the soft key bar.
     */
    public final void paint(Canvas2 canvas) {
        if (isShowingMessage()) {
            paint(canvas, 2, NavScreen.screenHeight - NavScreen.softkeyBarHeight - 2 * NavScreen.marginY - 12);
        }
    }

    public final void setInputText(String text) {
        textBox.setString(text);
    }

    public final String getText() {
        return textBox.getString();
    }

    /**
     * Sets how many characters the text entry takes.
     */
    public final void setMaxSize(int maxSize) {
        textBox.setMaxSize(maxSize);
    }

    /**
     * Shows the text entry in place of the current screen.
     */
    public final void show() {
        previous = display.getCurrent();
        display.setCurrent(textBox);
    }

    public final void register(CheckBox box) {
        group.addElement(box);
    }

    /**
     * Unchecks the group's other boxes.
     */
    public final void select(CheckBox box) {
        checked = box;
        for (int i = 0; i < group.size(); i++) {
            if (group.elementAt(i) != box) {
                ((CheckBox) group.elementAt(i)).uncheck();
            }
        }
    }

    public final void clear() {
        group.removeAllElements();
        checked = null;
    }

    public final CheckBox getItem(int index) {
        return (CheckBox) group.elementAt(index);
    }

    /**
     * The index of the checked box, or -1.
     */
    public final int getSelectedIndex() {
        return group.indexOf(checked);
    }

    /**
     * The line of the route from the start of step from to the start of step to, drawn in the
     * step's style (2 for walking).
     */
    public Canvas2(Route2 route, int style, int from, int to) {
        this.route = route;
        this.style = style;
        this.from = from;
        this.to = to;
    }

    /**
     * The way the step travels: 2 walking, other values riding.
     */
    public static int styleOf(ShapePath step) {
        return step.parent.getType();
    }

    /**
     * Where the step starts, marked on the map.
     */
    public static LatLng[] pointsOf(ShapePath step) {
        return new LatLng[] {step.anchor};
    }

    public final boolean isReady() {
        return true;
    }

    public final int getRevision() {
        return hashCode();
    }

    public final boolean isFilled() {
        return false;
    }

    public final LatLng[] getVertices() {
        return route.getPointRange(from, to);
    }

    public final LatLng[] getMarkers() {
        return markers;
    }

    public final LatLng[][] getHoles() {
        return null;
    }

    public final int getFillColor() {
        return 0;
    }

    public final int getLineStyle() {
        return 0;
    }

    /**
     * Walking is drawn grey, riding blue.
     */
    public final int getLineColor() {
        return style == 2 ? 0xFF808080 : 0xFF3366CC;
    }

    public final int getLineWidth(ZoomLevel zoom) {
        return 4;
    }

    public final int getMarkerColor(int marker) {
        return 0xFF000000;
    }

    public final int getMarkerBorderColor() {
        return 0xFFFFFFFF;
    }
}
