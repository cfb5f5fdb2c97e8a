package unnamed;

/**
 * A strip of glyphs drawn inline with text after character 1. getCharWidth gives a glyph's
 * height and getCharAdvance its width.
 */
public interface Describable {
    boolean hasGlyph(char c);

    int getCharWidth(char c);

    int getCharAdvance(char c);

    /**
     * Returns false when this strip did not draw the glyph.
     */
    boolean drawGlyph(char c, Canvas2 canvas, int x, int y);
}
