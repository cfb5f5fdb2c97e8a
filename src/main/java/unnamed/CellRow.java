/*
 * A dropdown row whose height depends on focus. When focused, it shows one line per entry of
 * lines, and each line uses its font from cells, or the base font past the end of cells. When
 * unfocused, it shows imageLine + 1 lines in the base font, and getLineFont returns null after
 * that. recomputeHeight and getLineFont follow the same rule.
 */
package unnamed;

public final class CellRow extends DropdownBox
{
    private final TextRenderer[] cells;

    public final void onFocusChanged(boolean focused)
    {
        // The height is recomputed from this.focused as it stands, before super.onFocusChanged
        // runs.
        recomputeHeight();
        super.onFocusChanged(focused);
    }

    /**
     * Height is 2 × getTextPadding() plus the line heights. Unfocused with imageLine 1 and font
     * height 10, that is 20 plus twice the padding.
     */
    public final void recomputeHeight()
    {
        int desiredHeight = getTextPadding() * 2;
        int i;
        if (this.focused)
        {
            for (i = 0; i < lines.length; ++i)
            {
                final TextRenderer lineFont = this.getLineFont(i);
                // A null entry in cells adds no height.
                desiredHeight += lineFont != null ? lineFont.getHeight2() : 0;
            }
        }
        else
        {
            desiredHeight += this.font.getHeight2() * (this.imageLine + 1);
        }

        setHeight(desiredHeight);
    }

    public CellRow(int x, int y, int width, int textOffset, TextRenderer font,
                   String text, GlyphStrip arrowIcon, int imageLine, TextRenderer[] elementFonts,
                   IconImage image)
    {
        // The superclass gets null element fonts. The per-cell fonts are kept here and used only
        // while the row is focused.
        super(x, y, width, textOffset, font, text, false, arrowIcon, imageLine, (TextRenderer[])null, image);
        this.cells = elementFonts;
    }

    public final TextRenderer getLineFont(int s)
    {
        if (this.focused)
        {
            if (s < this.cells.length)
                return this.cells[s];
            else
                return this.font;
        }
        else
        {
            if (s <= this.imageLine)
                return super.getLineFont(s);
            else
                return null;
        }
    }
}
