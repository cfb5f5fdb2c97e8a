/*
 * Lays out several text runs, each with its own font, as one flowing paragraph. Each run after the
 * first starts on the last line of the run before it, 4 pixels past that line's width. The row's
 * height becomes the bottom of the last run.
 */
package unnamed;

public final class LabelRow
        extends Widget {
    private final TextRenderer[] fonts;
    private final String[] texts;

    public
    LabelRow(int x, int y, int width, TextRenderer[] fonts, String[] text) {
        super(x, y, width, 0);
        this.fonts = fonts;
        this.texts = text;

        this.layoutColumns();
    }

    @Override
    public final void onResize(int oldX, int oldWidth) {
        if (oldWidth != this.width) {
            this.layoutColumns();
        }
    }

    private void layoutColumns() {
        int w = this.width;
        TextRenderer font = this.fonts[0];
        String txt = this.texts[0];

        this.removeAllChildren();
        TextLabel first = new TextLabel(0, 0, w, font, txt);
        this.addChild(first);
        int column = first.getLastLineWidth();
        int y = first.posY + font.getHeight2() * first.getLineCount();

        for (int i = 1; i < this.fonts.length; ++i) {
            font = this.fonts[i];
            txt = this.texts[i];
            int left = column + 4;
            TextLabel label = new TextLabel(0, y - font.getHeight2(), w, Integer.MAX_VALUE, font, txt, left);
            this.addChild(label);
            column = label.getLastLineWidth();
            y = label.posY + font.getHeight2() * label.getLineCount();
        }

        this.setHeight(y);
    }
}
