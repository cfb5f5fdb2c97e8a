package unnamed;

/**
 * A row that holds one widget and takes focus: fire on it gives -3.
 */
public final class FixedItem extends Widget {
    public FixedItem(int x, int y, int width, Widget content) {
        super(x, y, width, 0);
        setContent(content);
    }

    /**
     * Puts the widget in place of the row's content.
     */
    public final void setContent(Widget content) {
        removeAllChildren();
        addChild(content);
        setHeight(content.height);
        invalidate();
    }

    public final boolean isSelectable() {
        return true;
    }

    public final boolean isEditable() {
        return true;
    }

    public final int getKeyRepeat(KeyEvent event) {
        return focused && event.keyCode == 7 ? -3 : -1;
    }

    public final void paintContent(Canvas2 canvas, int x, int y) {
        if (focused) {
            Draw.drawFocus(canvas, x, y, this);
        }
    }
}
