/*
 * Widget that paints a filled box with a stepped outline, an optional pointer toward a point below
 * it, and then its children clipped to the inner area. The outline has one step fewer than there
 * are colors, and the last color fills the body. A nonzero maxSize lets paint resize the box to
 * fit its first child, which is also the panel that callers fetch with getFirstChild.
 */
package unnamed;

public class OutlinedBox extends Widget {
    public static final int[] DEFAULT_OUTLINE_COLORS = {
        0xff2a4568, 0xffb5d5f9, 0xc5f5ff, 0xffffffff
    };
    /**
     * With four colors there are three outline steps; children start 5 pixels in from the left,
     * and the inner width gives up 3 more on the right.
     */
    public static final int OUTLINE_STEPS = DEFAULT_OUTLINE_COLORS.length - 1;
    public static final int OUTLINE_MARGIN = OUTLINE_STEPS + 2;
    public static final int OUTLINE_INSET = OUTLINE_STEPS;
    private int maxSize;
    private int indicatorX;
    private int indicatorY;
    public int[] outlineColors;

    public boolean isSelectable() {
        return true;
    }

    public Widget getFirstChild() {
        if (getChildCount() > 0)
            return getChild(0);
        return null;
    }

    @Override
    public void paint(Canvas2 c, int offsetX, int offsetY) {
        // Height follows the first child plus both borders, capped at maxSize: a 100-pixel child
        // with maxSize 80 gives min(106, 80) = 80.
        if (maxSize != 0 && getChildCount() != 0) {
            int childHeight = getChild(0).height;
            if (childHeight != getInnerHeight()) {
                int wantHeight = Math.min(childHeight + OUTLINE_STEPS * 2, maxSize);
                setHeight(wantHeight);
            }
        }

        c.setColor(outlineColors[OUTLINE_STEPS]);
        c.fillRect(offsetX, offsetY, width, height);

        // Step i is inset by i on each side, so color 0 is the outermost ring.
        for (int i = 0; i < OUTLINE_STEPS; i++) {
            c.setColor(outlineColors[i]);
            c.drawRect(offsetX + i, offsetY + i, width - i * 2, height - i * 2);
        }

        // The pointer is drawn only when both indicator coordinates are set and the y coordinate
        // exceeds getBottom(). Its base is one eighth of the inner width.
        if (indicatorX != -1 && indicatorY != -1 && indicatorY > getBottom()) {
            final int segment = getInnerWidth() / 8;
            // With width 168 the inner width is 160, so segment is 20 and the base runs from cx -
            // 20 to cx, where cx = 140 + offsetX.
            final int cx = getInnerWidth() - segment + offsetX;
            c.setColor(0xffffffff);
            c.fillRect(cx - segment + OUTLINE_STEPS, getBottom() - OUTLINE_STEPS,
                segment - OUTLINE_STEPS * 2, OUTLINE_STEPS);
            c.setColor(0xffffffff);
            c.drawEdges(indicatorX, indicatorY, cx, getBottom(), cx - segment, getBottom());

            // Drawn from the inner step outward, so the outer colors end up on top along the
            // pointer's two sides.
            for (int i = OUTLINE_STEPS - 1; i >= 0; i--) {
                c.setColor(outlineColors[i]);
                c.drawLine(indicatorX + i, indicatorY - i, cx - i, getBottom() - i);
                c.drawLine(indicatorX + i, indicatorY - i, cx - segment + i, getBottom() - i);
            }
        }
        paintWithClip(c, offsetX, offsetY);
    }

    public void paintWithClip(Canvas2 c, int offsetX, int offsetY) {
        final int clipX = c.getClipX();
        final int clipY = c.getClipY();
        final int clipWidth = c.getClipWidth();
        final int clipHeight = c.getClipHeight();

        // The clip is narrowed to the inner area and the origin shifted so children paint in inner
        // coordinates; the shift is undone before restoring, so the saved clip values apply in the
        // caller's coordinates again.
        c.clipRect(offsetX + OUTLINE_MARGIN, offsetY + getBorderWidth(), getInnerWidth(), getInnerHeight());
        c.translate(OUTLINE_MARGIN, getBorderWidth());
        super.paint(c, offsetX, offsetY);
        c.translate(-OUTLINE_MARGIN, -getBorderWidth());
        c.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void setOutlineColors(int[] outlineColors) {
        // A wrong length throws before any change; an accepted array is stored as given and not
        // copied.
        if(outlineColors.length != DEFAULT_OUTLINE_COLORS.length)
            throw new IllegalArgumentException("Number of outline colors should be equal to " + DEFAULT_OUTLINE_COLORS.length);

        this.outlineColors = outlineColors;
    }

    public OutlinedBox(int x, int y, int width, int maxSize, boolean isCreateFromPrototype) {
        // The fourth argument becomes the initial height; the prototype flag then turns off
        // fitting by setting maxSize to 0.
        this(x, y, width, maxSize);
        indicatorX = -1;
        indicatorY = -1;
        if(isCreateFromPrototype) maxSize = 0;
        this.maxSize = maxSize;
    }

    public OutlinedBox(int x, int y, int width, int height) {
        super(x, y, width, height);
        setOutlineColors(DEFAULT_OUTLINE_COLORS);
    }

    public final void addRect(int x, int y, int width, int height) {
        // Subtracts the same offsets that paintWithClip translates by, turning outer coordinates
        // into inner ones.
        storeRect(x - OUTLINE_MARGIN, y - getBorderWidth(), width, height);
    }

    public void setFocusedChild(Widget k) {
        // Every existing child is removed, so k becomes the only child.
        removeAllChildren();
        addChild(k);
        k.setFocused(true);
    }

    public void setIndicator(int x, int y) {
        indicatorX = x;
        indicatorY = y;
    }

    public final int getInnerWidth() {
        return width - OUTLINE_INSET - OUTLINE_MARGIN;
    }

    public int getInnerHeight() {
        return innerSizeOf(height);
    }

    public static int innerSizeOf(int aWidth) {
        return aWidth - OUTLINE_STEPS * 2;
    }

    public int getBorderWidth() {
        return OUTLINE_STEPS;
    }
}
