/*
 * A widget that paints one straight line in colorValue, inset at both ends by inset pixels and
 * centred across the widget's thinner side.
 */
package unnamed;

public final class DividerWidget extends Widget {
    private final boolean vertical;
    private final int colorValue;
    private final int inset;

    public DividerWidget(int x, int y, int length, boolean vertical, int colorValue, int inset) {
        this.vertical = vertical;
        this.colorValue = colorValue;
        this.inset = inset;

        // The length lies along the axis the line is drawn on, and the cross size is twice the
        // inset, so the line falls on its centre.
        if (vertical) {
            setBounds(x, y, length, inset * 2);
        } else {
            setBounds(x, y, inset * 2, length);
        }
    }

    public final void paintContent(Canvas2 g, int offsetX, int offsetY) {
        g.setColor(colorValue);

        int endX;
        int startX;
        int endY;
        int startY;

        // Example: not vertical, width 4, height 20, inset 2 draws from (2,2) to (2,18).
        if (!vertical) {
            endX = width / 2;
            startX = endX;
            startY = inset;
            endY = height - inset;
        } else {
            startX = inset;
            endY = height / 2;
            endX = width - inset;
            startY = endY;
        }

        g.drawLine(offsetX + startX, offsetY + startY, offsetX + endX, offsetY + endY);
    }
}
