package unnamed;

/**
 * The computed style of a page element, or the declarations of one style rule. Properties by id:
 * 0 background colour, 1 colour, 2 display, 3 font size (1 small to 3 large), 4 bold, 5 height,
 * 6 text-align, 7 italic, 11 width, 12-15 border colours and 16-19 border widths (top, right,
 * bottom, left), 24 list style, 25-28 margins and 29-32 padding (top, right, bottom, left),
 * 33 vertical-align. Colours are ARGB, with alpha 0 for transparent.
 */
public final class Style {
    /** The CSS names of the properties, by id. */
    private static final String[] NAMES = {"background-color", "color", "display", "font-size", "font-weight",
            "height", "text-align", "font-style", null, null, null, "width", "border-top-color", "border-right-color",
            "border-bottom-color", "border-left-color", "border-top-width", "border-right-width",
            "border-bottom-width", "border-left-width", null, null, null, null, "list-style-type", "margin-top",
            "margin-right", "margin-bottom", "margin-left", "padding-top", "padding-right", "padding-bottom",
            "padding-left", "vertical-align"};

    /**
     * The keywords of the properties that take one, by id; the code of a keyword is the id's base
     * plus its place in the list: display inline 101 to table-cell 113, list style none 200, square
     * 201, circle 202, disc 203, decimal 204, vertical-align top 501, middle 502, bottom 503,
     * text-align left 601, right 602, center 603.
     */
    private static final String[] KEYWORDS = new String[34];
    private static final int[] BASES = new int[34];

    private static final String COLOR_NAMES =
            "black silver gray white maroon red purple fuchsia green lime olive yellow navy blue teal aqua";
    private static final int[] COLORS = {0x000000, 0xC0C0C0, 0x808080, 0xFFFFFF, 0x800000, 0xFF0000, 0x800080,
            0xFF00FF, 0x008000, 0x00FF00, 0x808000, 0xFFFF00, 0x000080, 0x0000FF, 0x008080, 0x00FFFF};

    /** The properties an element takes from its parent: colour, font, text-align and list style. */
    private static final long INHERITED = 1L << 1 | 1L << 3 | 1L << 4 | 1L << 6 | 1L << 7 | 1L << 24;

    /** Units of a length: pixels, percent of the width offered, font heights, or auto. */
    private static final byte PX = 0;
    private static final byte PERCENT = 1;
    private static final byte EM = 2;
    private static final byte AUTO = 3;

    /** Values by id; lengths in hundredths of their unit. */
    private final int[] values = new int[34];
    private final byte[] units = new byte[34];
    /** The ids that were declared, one bit each. */
    private long declared;
    private TextRenderer font;
    private int[] charWidths;

    static {
        keywords(2, 101, "inline block inline-block list-item table inline-table table-row-group table-header-group"
                + " table-footer-group table-row table-column-group table-column table-cell");
        keywords(3, 0, "xx-small x-small small medium large x-large xx-large");
        keywords(4, 0, "normal bold");
        keywords(6, 601, "left right center");
        keywords(7, 0, "normal italic oblique");
        keywords(24, 200, "none square circle disc decimal");
        keywords(33, 501, "top middle bottom");
    }

    private static void keywords(int id, int base, String words) {
        KEYWORDS[id] = words;
        BASES[id] = base;
    }

    /**
     * The initial style of an element under parent, which gives the inherited properties; a null
     * parent gives the initial values: black small text, display inline, width and height auto.
     */
    public Style(Style parent) {
        values[1] = 0xFF000000;
        values[2] = 101;
        values[3] = 1;
        units[5] = AUTO;
        units[11] = AUTO;
        for (int id = 12; id < 16; id++) {
            values[id] = 0xFF000000;
        }
        for (int id = 0; parent != null && id < 34; id++) {
            if ((INHERITED >> id & 1) != 0) {
                values[id] = parent.values[id];
                units[id] = parent.units[id];
            }
        }
    }

    /**
     * Takes every property that declarations declares.
     */
    public final void apply(Style declarations) {
        for (int id = 0; id < 34; id++) {
            if ((declarations.declared >> id & 1) != 0) {
                values[id] = declarations.values[id];
                units[id] = declarations.units[id];
            }
        }
    }

    /**
     * Declares the properties of a CSS declaration block, "name: value; ...".
     */
    public final void declareAll(String block) {
        int start = 0;
        while (start < block.length()) {
            int end = block.indexOf(';', start);
            if (end < 0) {
                end = block.length();
            }
            String declaration = block.substring(start, end);
            int colon = declaration.indexOf(':');
            if (colon > 0) {
                String value = declaration.substring(colon + 1);
                int important = value.indexOf('!');
                declare(declaration.substring(0, colon).trim().toLowerCase(),
                        (important < 0 ? value : value.substring(0, important)).trim().toLowerCase());
            }
            start = end + 1;
        }
    }

    /**
     * Declares one property, or the sides of a margin, padding or border shorthand, from its CSS
     * name and value. Unknown names and values are ignored.
     */
    public final void declare(String name, String value) {
        String[] words = TextUtil.split(value, ' ');
        int count = words.length;
        int id = wordIndex(name, NAMES);
        int base = name.equals("margin") ? 25 : name.equals("padding") ? 29 : name.equals("border-width") ? 16
                : name.equals("border-color") ? 12 : -1;
        int side = name.startsWith("border-") ? wordIndex(name.substring(7), "top right bottom left") : -1;
        if (id >= 0) {
            setValue(id, value);
        } else if (base >= 0) {
            // One to four values: top, right, bottom, left, the missing ones copied as in CSS.
            for (int s = 0; s < 4; s++) {
                setValue(base + s, words[s < count ? s : count == 1 ? 0 : s - 2]);
            }
        } else if (name.equals("border") || side >= 0) {
            // border, or border-top and so on: a width and a colour in any order; none is no border
            for (int s = 0; s < 4; s++) {
                for (int i = 0; i < count && (side < 0 || side == s); i++) {
                    if (!setValue(16 + s, words[i].equals("none") ? "0" : words[i])) {
                        setValue(12 + s, words[i]);
                    }
                }
            }
        } else if (name.equals("background") || name.equals("list-style")) {
            for (int i = 0; i < count; i++) {
                setValue(name.equals("background") ? 0 : 24, words[i]);
            }
        }
    }

    /**
     * Sets one property from a CSS value; false when the value does not suit it.
     */
    private boolean setValue(int id, String v) {
        int value;
        byte unit = PX;
        try {
            if (id < 2 || id >= 12 && id < 16) {
                if (v.equals("transparent")) {
                    value = 0;
                } else if (v.startsWith("#")) {
                    value = Integer.parseInt(v.substring(1), 16);
                    if (v.length() == 4) {
                        value = (value & 0xF00) * 0x1100 | (value & 0xF0) * 0x110 | (value & 0xF) * 0x11;
                    }
                    value |= 0xFF000000;
                } else {
                    value = wordIndex(v, COLOR_NAMES);
                    if (value < 0) {
                        return false;
                    }
                    value = 0xFF000000 | COLORS[value];
                }
            } else if (KEYWORDS[id] != null) {
                value = wordIndex(v, KEYWORDS[id]);
                if (id == 3 && value < 0) {
                    // A size in pixels, or in font heights or percent of 16 pixels
                    int end = numberEnd(v);
                    int n = TextUtil.parseFixedPoint(v.substring(0, end), 2);
                    int pixels = v.endsWith("%") ? n * 16 / 10000 : v.endsWith("em") ? n * 16 / 100 : n / 100;
                    value = pixels <= 16 ? 3 : pixels <= 20 ? 4 : 5;
                }
                if (id == 4 && v.length() == 3) {
                    value = v.charAt(0) >= '6' ? 1 : 0;
                }
                if (value < 0) {
                    return false;
                }
                // The CSS sizes up to medium are the program's small font, large its medium one.
                value = id == 3 ? Math.min(3, Math.max(1, value - 2)) : BASES[id] + value;
            } else if (v.equals("auto")) {
                value = 0;
                unit = AUTO;
            } else {
                int end = numberEnd(v);
                String suffix = v.substring(end);
                value = TextUtil.parseFixedPoint(v.substring(0, end), 2);
                if (suffix.equals("%")) {
                    unit = PERCENT;
                } else if (suffix.equals("em")) {
                    unit = EM;
                } else if (!suffix.equals("") && !suffix.equals("px") && !suffix.equals("pt")) {
                    return false;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        values[id] = value;
        units[id] = unit;
        declared |= 1L << id;
        return true;
    }

    /**
     * The end of the number that v starts with.
     */
    private static int numberEnd(String v) {
        int end = 0;
        while (end < v.length() && "0123456789.-".indexOf(v.charAt(end)) >= 0) {
            end++;
        }
        return end;
    }

    /**
     * The place of word in a space-separated list, or -1.
     */
    private static int wordIndex(String word, String list) {
        int at = (" " + list + " ").indexOf(" " + word + " ");
        int index = 0;
        for (int i = 0; i < at; i++) {
            if (list.charAt(i) == ' ') {
                index++;
            }
        }
        return at < 0 ? -1 : index;
    }

    private static int wordIndex(String word, String[] list) {
        for (int i = 0; i < list.length; i++) {
            if (word.equals(list[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The value of the property: a colour or a keyword's code.
     */
    public final int getProperty(int id) {
        return values[id];
    }

    /**
     * The length in pixels, a percentage taken of available.
     */
    public final int getStyleInt(int id, int available) {
        return units[id] == PERCENT ? values[id] * available / 10000 : getStyleLength(id);
    }

    /**
     * The length in pixels, without a percentage; auto is 0.
     */
    public final int getStyleLength(int id) {
        return units[id] == AUTO || units[id] == PERCENT ? 0
                : units[id] == EM ? values[id] * getTextRenderer().getHeight2() / 100 : values[id] / 100;
    }

    /**
     * Whether the length is auto, or a percentage where percentOk tells that none can be taken.
     */
    public final boolean getStyleFlag(int id, boolean percentOk) {
        return units[id] == AUTO || !percentOk && units[id] == PERCENT;
    }

    /**
     * The font of the element's text, in its colour.
     */
    public final TextRenderer getTextRenderer() {
        if (font == null) {
            font = App.getInstance().getFontFactory().createFont(values[3], values[4] != 0, values[7] != 0,
                    values[1], true);
        }
        return font;
    }

    /**
     * The widths of the characters below 128 in the element's font.
     */
    public final int[] getCharWidths() {
        if (charWidths == null) {
            charWidths = new int[128];
            for (char c = 0; c < 128; c++) {
                charWidths[c] = getTextRenderer().charWidth(c);
            }
        }
        return charWidths;
    }
}
