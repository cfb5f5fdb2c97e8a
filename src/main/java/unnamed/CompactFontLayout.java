/*
 * Font factory for the layout: when the screen is taller than 18 lines of the small system font,
 * requested sizes 1 and 2 are raised one step before the inherited createFont runs.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class CompactFontLayout extends FontRenderer {
    private final boolean compact;

    public CompactFontLayout(int screenHeight) {
        compact = screenHeight > Font.getFont(0, 0, Font.SIZE_SMALL).getHeight() * 18;
    }

    public final TextRenderer createFont(int size, boolean bold, boolean italic, int color, boolean useColor) {
        if (compact) {
            if (size == 1)
                size = 2;
            else if (size == 2)
                size = 3;
        }
        return super.createFont(size, bold, italic, color, useColor);
    }
}
