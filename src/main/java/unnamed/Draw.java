package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The program's drawing helpers. An instance is the viewport of a scrolling panel: bounds is the
 * visible part of the content and contentBounds the whole content, both in content coordinates.
 * It is also a page's XmlPull parser, and a page's style engine.
 */
public final class Draw {
    public final Rect bounds = new Rect();
    public final Rect contentBounds = new Rect();
    private final int up;
    private final int down;
    private final int left;
    private final int right;

    /**
     * The key codes that scroll up, down, left and right.
     */
    public Draw(int up, int down, int left, int right) {
        this.up = up;
        this.down = down;
        this.left = left;
        this.right = right;
    }

    /**
     * Sets the size of the view; false when it is unchanged.
     */
    public final boolean setContentSize(int width, int height) {
        if (bounds.width == width && bounds.height == height) {
            return false;
        }
        bounds.width = width;
        bounds.height = height;
        moveTo(bounds.x, bounds.y);
        return true;
    }

    /**
     * Sets the extent of the content and keeps the view inside it.
     */
    public final void setBounds(int x, int y, int width, int height) {
        contentBounds.set(x, y, width, height);
        moveTo(bounds.x, bounds.y);
    }

    private void moveTo(int x, int y) {
        bounds.x = Math.max(contentBounds.x, Math.min(x, contentBounds.x + contentBounds.width - bounds.width));
        bounds.y = Math.max(contentBounds.y, Math.min(y, contentBounds.y + contentBounds.height - bounds.height));
    }

    public final boolean fits(Rect r) {
        return r.x >= bounds.x && r.y >= bounds.y && r.x + r.width <= bounds.x + bounds.width
                && r.y + r.height <= bounds.y + bounds.height;
    }

    /**
     * Moves the view the least that shows r, or its top left corner when r is larger.
     */
    public final void scrollTo(Rect r) {
        int x = bounds.x;
        int y = bounds.y;
        if (r.x + r.width > x + bounds.width) {
            x = r.x + r.width - bounds.width;
        }
        if (r.x < x) {
            x = r.x;
        }
        if (r.y + r.height > y + bounds.height) {
            y = r.y + r.height - bounds.height;
        }
        if (r.y < y) {
            y = r.y;
        }
        moveTo(x, y);
    }

    /**
     * True when the view is at the content's edge in the direction.
     */
    public final boolean isAtEdge(int direction) {
        if (direction == up) {
            return bounds.y <= contentBounds.y;
        } else if (direction == down) {
            return bounds.y + bounds.height >= contentBounds.y + contentBounds.height;
        } else if (direction == left) {
            return bounds.x <= contentBounds.x;
        } else if (direction == right) {
            return bounds.x + bounds.width >= contentBounds.x + contentBounds.width;
        }
        return true;
    }

    /**
     * True when part of r lies beyond the view in the direction.
     */
    public final boolean canScroll(Rect r, int direction) {
        if (direction == up) {
            return r.y < bounds.y;
        } else if (direction == down) {
            return r.y + r.height > bounds.y + bounds.height;
        } else if (direction == left) {
            return r.x < bounds.x;
        } else if (direction == right) {
            return r.x + r.width > bounds.x + bounds.width;
        }
        return false;
    }

    /**
     * Scrolls in the direction toward r, at most a view's size at a time.
     */
    public final void scrollToward(int direction, Rect r) {
        if (direction == up) {
            moveTo(bounds.x, Math.max(r.y, bounds.y - bounds.height));
        } else if (direction == down) {
            moveTo(bounds.x, Math.min(r.y + r.height - bounds.height, bounds.y + bounds.height));
        } else if (direction == left) {
            moveTo(Math.max(r.x, bounds.x - bounds.width), bounds.y);
        } else if (direction == right) {
            moveTo(Math.min(r.x + r.width - bounds.width, bounds.x + bounds.width), bounds.y);
        }
    }

    /**
     * Scrolls a third of the view in the direction.
     */
    public final void scrollByThird(int direction) {
        int dx = direction == left ? -1 : direction == right ? 1 : 0;
        int dy = direction == up ? -1 : direction == down ? 1 : 0;
        moveTo(bounds.x + dx * bounds.width / 3, bounds.y + dy * bounds.height / 3);
    }

    /**
     * Copies to kept the elements of items from index from on (those a reply did not reach).
     */
    public static void copyFrom(java.util.Vector items, int from, java.util.Vector kept) {
        for (int i = from; i < items.size(); i++) {
            kept.addElement(items.elementAt(i));
        }
    }

    private static String cacheKey;

    public static String getCacheKey() {
        return cacheKey;
    }

    public static void setCacheKey(String key) {
        cacheKey = key;
    }

    public static int toFixed(int value) {
        return value << 8;
    }

    public static int fromFixed(int value) {
        return value >> 8;
    }

    /**
     * Moves a 24.8 fixed-point value toward the target: the whole way in 200 ms or more, and at
     * least one pixel a step.
     */
    public static int moveToward(int value, int target, int elapsed) {
        int distance = target - value;
        int step = (int) ((long) distance * Math.min(Math.max(elapsed, 0), 200) / 200);
        if (Math.abs(step) < 256) {
            step = distance > 0 ? Math.min(256, distance) : Math.max(-256, distance);
        }
        return value + step;
    }

    /**
     * Wraps text to width in at most maxLines lines; the first line is firstIndent narrower. With
     * newlines, a newline in the text also ends a line.
     */
    public static String[] wrapText(int width, int maxLines, TextRenderer font, String text, int firstIndent, boolean newlines) {
        String[] lines = TextWrapper.splitText(font, text, width - firstIndent, maxLines, null, newlines);
        if (firstIndent <= 0 || lines.length < 2) {
            return lines;
        }
        String rest = text.substring(lines[0].length());
        while (rest.length() > 0 && (rest.charAt(0) == ' ' || rest.charAt(0) == '\n')) {
            rest = rest.substring(1);
        }
        String[] others = TextWrapper.splitText(font, rest, width, maxLines - 1, null, newlines);
        String[] result = new String[others.length + 1];
        result[0] = lines[0];
        System.arraycopy(others, 0, result, 1, others.length);
        return result;
    }

    private static int blend(int from, int to, int step, int steps) {
        int color = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (from >> shift) & 255;
            int b = (to >> shift) & 255;
            color |= (a + (b - a) * step / steps) << shift;
        }
        return color;
    }

    /**
     * Fills the box with colour top at its top, shading to bottom at its bottom.
     */
    public static void fillGradient(Canvas2 g, int top, int bottom, int x, int y, int width, int height) {
        for (int i = 0; i < height; i++) {
            g.setColor(blend(top, bottom, i, Math.max(1, height - 1)));
            g.fillRect(x, y + i, width, 1);
        }
    }

    /**
     * Fills the box with colour first at its left, shading to last at its right.
     */
    public static void fillHorizontalGradient(Canvas2 g, int first, int last, int x, int y, int width, int height) {
        for (int i = 0; i < width; i++) {
            g.setColor(blend(first, last, i, Math.max(1, width - 1)));
            g.fillRect(x + i, y, 1, height);
        }
    }

    /**
     * The plain frame of an unfocused box.
     */
    public static void drawFrame(Canvas2 g, int x, int y, int width, int height) {
        g.setColor(0xFFC8C8C8);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
    }

    /**
     * A frame three pixels wide: the corners from the 3x3 colour masks (rows from the outside, a
     * value of 0xFFFFFF is left unpainted), mirrored to the right; the top and bottom rows in
     * the colours of top and bottom; the sides in sides[ring][0] on the left and [1] on the right.
     */
    public static void drawGradientBox(Canvas2 g, int x, int y, int width, int height, int[][] topCorner, int[] top,
            int[][] sides, int[][] bottomCorner, int[] bottom) {
        for (int ring = 0; ring < 3; ring++) {
            g.setColor(top[ring]);
            g.fillRect(x + 3, y + ring, width - 6, 1);
            g.setColor(bottom[ring]);
            g.fillRect(x + 3, y + height - 3 + ring, width - 6, 1);
            g.setColor(sides[ring][0]);
            g.fillRect(x + ring, y + 3, 1, height - 6);
            g.setColor(sides[ring][1]);
            g.fillRect(x + width - 1 - ring, y + 3, 1, height - 6);
            for (int col = 0; col < 3; col++) {
                if (topCorner[ring][col] != 0xFFFFFF) {
                    g.setColor(topCorner[ring][col]);
                    g.fillRect(x + col, y + ring, 1, 1);
                    g.fillRect(x + width - 1 - col, y + ring, 1, 1);
                }
                if (bottomCorner[ring][col] != 0xFFFFFF) {
                    g.setColor(bottomCorner[ring][col]);
                    g.fillRect(x + col, y + height - 3 + ring, 1, 1);
                    g.fillRect(x + width - 1 - col, y + height - 3 + ring, 1, 1);
                }
            }
        }
    }

    /**
     * The focus frame around a widget drawn at x, y.
     */
    public static void drawFocus(Canvas2 g, int x, int y, Widget widget) {
        drawBevelBox(g, x + 1, y + 1, widget.width - 2, widget.height - 2, 1, 0xFF5691F0, 0xFF81ACF0, 0xFFD5E4FD);
    }

    /**
     * Three rings of the given thickness, outer, middle and inner colour, inside the box.
     */
    public static void drawBevelBox(Canvas2 g, int x, int y, int width, int height, int thickness, int outer, int middle,
            int inner) {
        int[] colors = { outer, middle, inner };
        for (int i = 0; i < 3 * thickness; i++) {
            g.setColor(colors[i / thickness]);
            g.drawRect(x + i, y + i, width - 1 - i * 2, height - 1 - i * 2);
        }
    }

    /**
     * The highlight of a selected row: a rounded box shaded from light to dark blue.
     */
    public static void fillRoundBox(Canvas2 g, int x, int y, int width, int height) {
        g.setColor(0xFF025EC6);
        g.fillRoundRect(x, y, width, height, 6, 6);
        fillGradient(g, 0xFF5691F0, 0xFF025EC6, x + 1, y + 1, width - 2, height - 2);
    }

    // ---- the page parser: an XmlPull parser, kxml2's, read through fields ----
    private KXmlParser parser;
    /** The current event: 0 document start, 1 its end, 2 start tag, 3 end tag, 4 text, 5 CDATA, 6 entity. */
    public int eventType;
    /** The current tag's name. */
    public String tag;
    public int attrCount;

    /**
     * A parser; the flag only tells this constructor from the others.
     */
    public Draw(boolean unused) {
        this(0, 0, 0, 0);
        parser = new KXmlParser();
    }

    /**
     * Starts reading the stream, in the encoding it declares when encoding is null.
     */
    public final void parse(InputStream in, String encoding) throws NestedException {
        try {
            parser.setInput(in, encoding);
        } catch (XmlPullParserException e) {
            throw new NestedException(null, parser, e);
        }
    }

    public final void setFeature(String name, boolean value) throws NestedException {
        try {
            parser.setFeature(name, value);
        } catch (XmlPullParserException e) {
            throw new NestedException(null, parser, e);
        }
    }

    /**
     * Makes &name; read as text; only after parse.
     */
    public final void defineEntity(String name, String text) throws NestedException {
        try {
            parser.defineEntityReplacementText(name, text);
        } catch (XmlPullParserException e) {
            throw new NestedException(null, parser, e);
        }
    }

    /**
     * Moves to the next event, comments and entities included.
     */
    public final void next() throws IOException, NestedException {
        try {
            eventType = parser.nextToken();
        } catch (XmlPullParserException e) {
            throw new NestedException(null, parser, e);
        }
        tag = parser.getName();
        attrCount = parser.getAttributeCount();
    }

    /**
     * The text of a text event, or an entity's text; null for an entity it does not know.
     */
    public final String getText() {
        return parser.getText();
    }

    public final String attrName(int index) {
        return parser.getAttributeName(index);
    }

    public final String attrValue(int index) {
        return parser.getAttributeValue(index);
    }

    // ---- the style engine: a page's style rules, given to its elements ----
    /**
     * The program's own rules for the tags a page builds.
     */
    private static final String DEFAULT_STYLE = "body,div,p,center,h1,h2,h3,h4,h5,h6,ul,ol,dl,dt,dd,pre,xmp,"
            + "blockquote,form,hr,address,marquee,menu,dir{display:block}li{display:list-item}table{display:table}"
            + "tr{display:table-row}td,th{display:table-cell;padding:2px}img{display:inline-block}"
            + "b,strong,th,h1,h2,h3,h4,h5,h6{font-weight:bold}i,em,cite,var,address{font-style:italic}"
            + "h1{font-size:x-large}h2,h3,big{font-size:large}center,th{text-align:center}"
            + "p,h1,h2,h3,h4,h5,h6,ul,ol,dl,pre,blockquote,hr{margin:4px 0}ul,ol,menu,dir{padding-left:20px}"
            + "dd,blockquote{margin-left:20px}ul,menu,dir{list-style-type:disc}ol{list-style-type:decimal}"
            + "a{color:#0000cc}hr{border-top:1px gray}";

    /** The attributes that set a property, each before its CSS name. */
    private static final String[] STYLE_ATTRIBUTES = {"width", "width", "height", "height", "bgcolor",
            "background-color", "color", "color", "align", "text-align", "valign", "vertical-align"};

    /** The rules' selectors and declarations, the tag ones first, then .class, then #id ones. */
    private Vector selectors;
    private Vector declarations;

    /**
     * A style engine holding the program's own rules.
     */
    public Draw() {
        this(0, 0, 0, 0);
        selectors = new Vector();
        declarations = new Vector();
        parseStyle(DEFAULT_STYLE);
    }

    /**
     * Adds the rules of a style sheet. A selector is a tag, a .class or an #id; others never
     * match, and the rules inside an at-rule are lost.
     */
    public final void parseStyle(String css) {
        for (int start = css.indexOf("/*"); start >= 0; start = css.indexOf("/*")) {
            int end = css.indexOf("*/", start + 2);
            css = css.substring(0, start) + (end < 0 ? "" : css.substring(end + 2));
        }
        int pos = 0;
        int open;
        int close;
        while ((open = css.indexOf('{', pos)) >= 0 && (close = css.indexOf('}', open)) >= 0) {
            Style block = new Style(null);
            block.declareAll(css.substring(open + 1, close));
            String[] list = TextUtil.split(css.substring(pos, open), ',');
            for (int i = 0; i < list.length; i++) {
                String selector = list[i].substring(list[i].lastIndexOf('}') + 1).trim();
                int rank = rank(selector);
                int at = selectors.size();
                while (at > 0 && rank((String) selectors.elementAt(at - 1)) > rank) {
                    at--;
                }
                selectors.insertElementAt(selector, at);
                declarations.insertElementAt(block, at);
            }
            pos = close + 1;
        }
    }

    private static int rank(String selector) {
        return selector.startsWith("#") ? 2 : selector.startsWith(".") ? 1 : 0;
    }

    /**
     * Gives the element and everything under it its style: what it inherits, then what
     * its width, height, bgcolor, color, align and valign attributes set, the matching rules from
     * the least specific on, and last its style attribute.
     */
    public final void applyStyles(XmlNode node) {
        Style style = new Style(node.parent == null ? null : node.parent.style);
        for (int i = 0; i < STYLE_ATTRIBUTES.length; i += 2) {
            String value = node.getAttribute(STYLE_ATTRIBUTES[i]);
            if (value != null) {
                style.declare(STYLE_ATTRIBUTES[i + 1], value.trim().toLowerCase());
            }
        }
        for (int i = 0; i < selectors.size(); i++) {
            String selector = (String) selectors.elementAt(i);
            int rank = rank(selector);
            String names = rank == 2 ? node.getAttribute("id")
                    : rank == 1 ? node.getAttribute("class") : node.tagName;
            if (names != null
                    && (" " + names + " ").indexOf(" " + selector.substring(rank == 0 ? 0 : 1) + " ") >= 0) {
                style.apply((Style) declarations.elementAt(i));
            }
        }
        if (node.getAttribute("style") != null) {
            style.declareAll(node.getAttribute("style"));
        }
        node.style = style;
        for (int i = 0; i < node.childCount(); i++) {
            if (node.childType(i) == 1) {
                applyStyles(node.childAt(i));
            }
        }
    }

    /**
     * The place of tag in tags, or -1.
     */
    public static int indexOfTag(String[] tags, String tag) {
        for (int i = 0; i < tags.length; i++) {
            if (tags[i].equals(tag)) {
                return i;
            }
        }
        return -1;
    }
}
