/*
 * A selectable cell, focused from the start, that shows onChar while active is true and offChar
 * otherwise. It draws the glyph from a GlyphStrip over an image made by
 * NavScreen.createSolidImage. The constructor sizes the cell from onChar's glyph, adding a
 * one-pixel frame and the padding on each side. It then takes its image from a single static cache
 * under a class lock. paintContent fills the bounds, draws the image inset by one pixel and draws
 * the current glyph inside the padding.
 */
package unnamed;

public final class CharWidget extends Widget {
    private final int padding;
    private static IconImage glyphCache;
    private GlyphStrip font;
    private IconImage cachedImage;
    private char onChar;
    private char offChar;
    public boolean active;

    public final boolean isSelectable() {
        return true;
    }

    private char getCurrentChar() {
        return active ? onChar : offChar;
    }

    public final void paintContent(Canvas2 g, int offsetX, int offsetY) {
        g.setColor(-1);
        g.fillRect(offsetX, offsetY, width, height);
        g.drawImage(cachedImage, offsetX + 1, offsetY + 1);
        font.drawGlyph(getCurrentChar(), g, offsetX + 1 + padding, offsetY + 1 + padding);
    }

    public CharWidget(int x, int y, GlyphStrip font, char onChar, char offChar, int padding) {
        // Example: a 6x8 glyph with padding 2 gives a 12x14 cell; the extra 2 on each axis is the
        // one-pixel frame around the image, which is drawn at offset 1.
        super(x, y, font.getGlyphWidth(onChar) + 2 + padding * 2, font.getGlyphHeight(onChar) + 2 + padding * 2);
        this.font = font;
        this.padding = padding;
        active = true;
        this.onChar = onChar;
        this.offChar = offChar;
        char c = getCurrentChar();
        // the shaded background image is shared between instances of the same size
        synchronized (getClass()) {
            int sizeForFont = this.font.getGlyphWidth(c) + this.padding * 2;
            int sizeForPadding = this.font.getGlyphHeight(c) + this.padding * 2;
            // sizeForFont is compared with the image width and sizeForPadding with its height.
            // Only one image is cached, so building cells of two sizes in turn recreates it each
            // time, while earlier cells keep their own reference in cachedImage.
            if (glyphCache == null || glyphCache.getWidth() != sizeForFont || glyphCache.getHeight() != sizeForPadding) {
                glyphCache = NavScreen.createSolidImage(sizeForFont, -1879048192);
                cachedImage = glyphCache;
            } else {
                cachedImage = glyphCache;
            }
        }
        setFocused(true);
    }
}
