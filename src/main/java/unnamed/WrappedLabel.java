/*
 * A framed text box that wraps its caption and shrinks to fit its widest line plus 14 pixels. It
 * is placed within a span of maxWidth starting at left, by the align rule. onResize does the
 * wrapping and sizing when the width changes. The needsLayout flag makes the resize that follows
 * its own setHeight, setWidth and setX calls skip that work. paint draws a plain frame when
 * unfocused and a shaded one when focused, then each line centred.
 */
package unnamed;

public final class WrappedLabel extends BoxElement
{
    private final int wrapWidth;
    /**
     * The three colour tables below are built from these two shade arrays and passed together to
     * drawGradientBox for the focused frame.
     */
    private static int[] SHADE_LIGHT = new int[] {0xFFB5D5F9, 0x425693, 0x025EC6};
    private static int[] SHADE_DARK = new int[] {0x025EC6, 0x425693, 0xFFB5D5F9};
    private static int[][] FRAME_TOP_COLORS = new int[][]
        {
            {0xFFFFFF, SHADE_LIGHT[0], SHADE_LIGHT[0]},
            {SHADE_LIGHT[0], SHADE_LIGHT[0], SHADE_LIGHT[1]},
            {SHADE_LIGHT[0], SHADE_LIGHT[1], SHADE_LIGHT[2]}
        };
    private static int[][] FRAME_MID_COLORS = new int[][]
        {
            {SHADE_LIGHT[0], SHADE_LIGHT[0]},
            {SHADE_LIGHT[1], SHADE_LIGHT[1]},
            {SHADE_LIGHT[2], SHADE_LIGHT[2]}
        };
    private static int[][] FRAME_BOTTOM_COLORS = new int[][]
        {
            {SHADE_DARK[2], SHADE_DARK[1], SHADE_DARK[0]},
            {SHADE_DARK[2], SHADE_DARK[2], SHADE_DARK[1]},
            {0xFFFFFF, SHADE_DARK[2], SHADE_DARK[2]}
        };
    private int left;
    private int align;
    private int maxWidth;
    private int textColor = 0xFF2A4568;
    private String[] lines;
    private boolean needsLayout;

    private void applyAlignment()
    {
        // The flag is raised before setX, so the next onResize call only clears it instead of
        // wrapping again.
        this.needsLayout = true;

        switch (align) {
            case 0:
                setX(left);
                break;
            case 1:
                // Align 1 centres within the span: left 10, maxWidth 150 and width 100 give x 35.
                // Other align values leave x alone.
                setX(left + (maxWidth - width) / 2);
                break;
            case 2:
                setX(left + maxWidth - width);
                break;
        }
    }

    public WrappedLabel(int minX, int minY, String text, TextRenderer font, int align, int maxWidth)
    {
        super(minX, minY, 0, 0, 0, font);
        this.caption = text;
        this.align = align;
        this.maxWidth = maxWidth;
        this.left = minX;
        // Wrapping may use at most maxWidth less 8.
        this.wrapWidth = maxWidth - 8;

        // The starting width is the text width plus 14, capped at the wrap width. Text 200 wide
        // with maxWidth 150 gives 142.
        int desiredWidth = this.font.stringWidth(this.caption) + 14;
        desiredWidth = Math.min(this.wrapWidth, desiredWidth);

        setWidth(desiredWidth);
    }

    /**
     * While needsLayout is set, one call only clears it. Otherwise a width change rewraps the text
     * to getTextWidth() and shrinks the label to its widest line.
     */
    public final void onResize(int oldX, int oldWidth)
    {
        if (!needsLayout)
        {
            // A position change from outside reapplies the alignment.
            if (oldX != this.posX)
                applyAlignment();
            if (oldWidth != width)
            {
                if (this.font.stringWidth(this.caption) > getTextWidth())
                    lines = Draw.wrapText(getTextWidth(), 6, font, caption, 0, false);
                else
                    lines = new String[] {caption};

                int maxWidth = 0;
                this.needsLayout = true;
                // Height is the lines times the font height plus 14, so three lines of 12 give 50.
                setHeight(this.font.getHeight2() * lines.length + 8 + 6);

                for (int i = 0; i < lines.length; ++i)
                {
                    int lineWidth = this.font.stringWidth(lines[i]);
                    if (maxWidth < lineWidth)
                        maxWidth = lineWidth;
                }

                this.needsLayout = true;
                // The width becomes the widest line plus 14, so getTextWidth then equals that
                // line's width.
                setWidth(maxWidth + 14);
                applyAlignment();
            }
        }
        else
            this.needsLayout = false;
    }

    public final void paint(Canvas2 canvas, int bx, int by)
    {
        int frameInset = 3;
        int textInset = 4;

        int borderColor;
        if (!this.focused)
            borderColor = 0xFCFCFC;
        else
            borderColor = 0x7BABE1;

        if (!this.focused)
            Draw.drawFrame(canvas, bx, by, width, height);
        else
            Draw.drawGradientBox(canvas, bx, by, width, height, FRAME_TOP_COLORS,
                SHADE_LIGHT, FRAME_MID_COLORS,
                FRAME_BOTTOM_COLORS, SHADE_DARK);

        int fillColor;
        if (this.focused)
            fillColor = 0x025EC6;
        else
            fillColor = 0xEEEEEE;

        // The fill sits 3 pixels inside the frame on every side.
        Draw.fillGradient(canvas, borderColor, fillColor, bx + frameInset, by + frameInset, width - frameInset * 2, height - frameInset * 2);

        int textStartY = by + textInset + frameInset;
        int textStartX = bx + textInset + frameInset;

        this.font.setStyle(this.focused ? 0xFFFFFFFF : this.textColor);

        for (int i = 0; i < lines.length; ++i)
        {
            int textCenterX = textStartX + (this.getTextWidth() - this.font.stringWidth(lines[i])) / 2;
            this.font.drawString(canvas, lines[i], textCenterX, textStartY + i * this.font.getHeight2());
        }

        if (this.focused)
        {
            canvas.setColor(0xC0D7F1);
            // When focused, a one-pixel highlight row is drawn just above the fill.
            canvas.fillRect(bx + frameInset, by + frameInset - 1, width - frameInset * 2, 1);
        }
    }

    public final int getKeyRepeat(KeyEvent event)
    {
        // Only a focused label responds, and only code 7, returning -3.
        if (!this.focused)
            return -1;

        switch (event.keyCode) {
            case 7:
                return -3;
            default:
                return -1;
        }
    }

    public final int getTextWidth()
    {
        // The 14 matches the padding added when sizing: 3 for the frame and 4 for the text on each
        // side.
        return width - 14;
    }
}
