package unnamed;

/**
 * A strip of glyphs drawn inline with text after character 1.
 */
public interface GlyphStrip {
    boolean hasGlyph(char c);

    int getGlyphHeight(char c);

    int getGlyphWidth(char c);

    /**
     * Returns false when this strip did not draw the glyph.
     */
    boolean drawGlyph(char c, Canvas2 canvas, int x, int y);
}
