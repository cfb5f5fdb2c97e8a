/*
 * Builds the row from a label child placed 16 pixels right of the box, with the row's height taken
 * from the label's height. While focused, key code 7 toggles the state, repaints and returns -2;
 * any other key returns -1.
 */
package unnamed;

/**
 * A choice of the options page: a text after a box that fire checks and clears; it starts checked.
 */
public final class OptionItem extends Widget {
    private final TextLabel label;
    private boolean checked = true;
    public int textColor;

    public OptionItem(int x, int y, int width, TextRenderer font, String text) {
        super(x, y, width, 0);
        // The label is 16 pixels narrower than the row, which leaves room for the 8-pixel box
        // drawn from x+4 to x+12.
        label = new TextLabel(16, 0, width - 16, font, text);
        addChild(label);
        setHeight(label.height);
    }

    public final boolean isSelectable() {
        return true;
    }

    public final int getKeyAction(KeyEvent event) {
        if (focused && event.keyCode == 7) {
            checked = !checked;
            invalidate();
            return -2;
        }
        return -1;
    }

    public final void paintContent(Canvas2 canvas, int x, int y) {
        if (focused) {
            Draw.drawFocus(canvas, x, y, this);
        }
        // The label's colour is copied at every paint, so a later change to the public textColor
        // reaches the text and the box alike.
        label.color = textColor;
        canvas.setColor(textColor);
        canvas.drawRect(x + 4, y + 4, 8, 8);
        if (checked) {
            canvas.fillRect(x + 6, y + 6, 5, 5);
        }
    }
}
