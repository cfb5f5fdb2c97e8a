/*
 * A check widget: a round box drawn to the left of a TextLabel child. onResize lays the label out
 * in the space after the box. The constructor registers the box with the Canvas2 host. Checking
 * happens only through toggle, which sets checked and calls select(this) on that host. Only
 * uncheck clears the flag.
 */
package unnamed;

public class CheckBox extends Widget
{
    private final TextLabel label;
    private final Canvas2 menuHost;
    private boolean checked;
    public boolean enabled;
    public int boxColor;

    public final void uncheck()
    {
        this.checked = false;
    }

    private int getBoxSize()
    {
        // The box is four pixels shorter than the label font's line height; a height of 14 gives a
        // 10-pixel box.
        return this.label.font.getHeight2() - 4;
    }

    public final boolean isEditable()
    {
        return this.enabled;
    }

    public final boolean isSelectable()
    {
        return this.enabled;
    }

    public int getKeyAction(KeyEvent event)
    {
        // Only code 7 on an enabled box acts, returning -2. Every other key returns -1.
        if (this.enabled && event.keyCode == 7)
        {
            toggle();
            return -2;
        }
        else
            return -1;
    }

    public final void toggle()
    {
        // A box that is already checked stays checked and is only repainted.
        if (!this.checked)
        {
            this.checked = true;
            this.menuHost.select(this);
        }

        invalidate();
    }

    public CheckBox(int minX, int minY, int minWidth, TextRenderer font, String text, Canvas2 menuHost)
    {
        super(minX, minY, 0, 0);
        this.enabled = true;
        this.label = new TextLabel(0, 0, minWidth, font, text);
        addChild(this.label);
        setWidth(minWidth);
        this.boxColor = 0xFF000000;
        this.menuHost = menuHost;
        this.menuHost.register(this);
    }

    public final void onResize(int oldX, int oldWidth)
    {
        int border = 4;
        int remainingWidth = width - border;
        int boxSize = getBoxSize();
        // The label starts after a 4-pixel border, the box and another 4-pixel gap. With width 100
        // and box 10, the label gets x 18 and width 78.
        this.label.setBounds(border + boxSize + border, border, remainingWidth - (border + boxSize + border), this.label.height);
        setHeight(Math.max(boxSize, this.label.height));
    }

    public final void paintContent(Canvas2 canvas, int bx, int by)
    {
        int border = 4;
        by = by + border + 1;

        int boxSize = getBoxSize();
        boolean isChecked = this.checked;
        boolean isEnabled = this.enabled;
        boolean isFocused = this.focused;

        canvas.setColor(0xFFFFFFFF);
        canvas.fillRoundRect(bx + border, by, boxSize, boxSize, boxSize, boxSize);

        canvas.setColor(0xFFB3B3B3);
        canvas.fillArc(bx + border, by, boxSize, boxSize, 45, 180);
        canvas.fillArc(bx + border - 1, by, boxSize + 2, boxSize, 45, 180);
        canvas.fillArc(bx + border, by - 1, boxSize, boxSize + 2, 45, 180);

        if (isFocused)
        {
            Draw.drawBevelBox(canvas, bx + border, by, boxSize, boxSize, 1, 0xFF5691F0, 0xFF81ACF0, 0xFFD5E4FD);
        }

        if (isChecked)
        {
            int checkColor = !isEnabled ? 0xFF8C8C8C : 0xFF000000;
            canvas.setColor(checkColor);
            // The check dot is half the box minus one, inset by a quarter plus one. A 10-pixel box
            // gives a 4-pixel dot at offset 3.
            int dotSize = boxSize / 2 - 1;
            int dotOffset = boxSize / 4 + 1;
            canvas.fillRoundRect(dotOffset + (bx + border), dotOffset + by, dotSize, dotSize, dotSize, dotSize);
        }

        this.label.color = !this.focused ? this.boxColor : 0xFF5691F0;
    }
}
