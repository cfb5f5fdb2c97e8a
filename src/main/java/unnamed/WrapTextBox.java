/*
 * Holds a text fragment of an XmlNode, breaks it into lines that continue the current flow line,
 * and paints those lines with the owner's style. A run of adjacent WrapTextBox siblings is
 * measured as one text: findBreakAt and findBreak carry on into the next sibling, translating
 * positions by each box's text length. The parent's layout calls findBreakAt and then wrapLines,
 * and later calls justifyLines and alignLastLine while aligning rows. paintContent needs the lines
 * that wrapLines sets.
 */
package unnamed;

import java.util.Vector;

public final class WrapTextBox extends Widget
{
    private String text;
    public boolean selected;
    private XmlNode owner;

    /**
     * lines holds the wrapped lines and is null until wrapLines runs; lineOffsets holds each
     * line's x offset from the box's left edge.
     */
    private String[] lines;
    private int[] lineOffsets;

    /**
     * topOffset moves the first line down within a taller row; firstLineGap and lastLineGap add
     * space after the first line and before the last one. wrapLines resets all three.
     */
    private int topOffset;
    private int firstLineGap;
    private int lastLineGap;

    public WrapTextBox(XmlNode owner, String text, boolean selected)
    {
        this.owner = owner;
        this.text = text;
        this.selected = selected;
    }

    public final void paintOverlay(Canvas2 canvas, int x, int y)
    {
    }

    public final TextRenderer getFont()
    {
        return this.owner.style.getTextRenderer();
    }

    public final boolean isSelectable()
    {
        return this.selected;
    }

    public final boolean isEditable()
    {
        return this.selected;
    }

    /**
     * index is this box's position among the parent's children; only the child right after it
     * counts, and only if it is a WrapTextBox.
     */
    private WrapTextBox nextSibling(int index)
    {
        Widget container = this.parent;

        if (index + 1 < container.getChildCount())
        {
            Widget next = container.getChild(index + 1);

            if (next instanceof WrapTextBox)
            {
                return (WrapTextBox) next;
            }
        }

        return null;
    }

    public final int getLineCount()
    {
        // Reports 1 until the first wrapLines call.
        return (this.lines != null) ? this.lines.length : 1;
    }

    public final int getKeyRepeat(KeyEvent event)
    {
        if (event.keyCode == 7)
        {
            this.owner.follow();
            return -2;
        }

        return super.getKeyRepeat(event);
    }

    /**
     * Only selectable boxes copy focus into the owner's focused flag, which paintContent reads to
     * highlight the lines.
     */
    public final void onFocusChanged(boolean focused)
        {
            if (this.selected)
            {
                this.owner.focused = focused;
            }
        }

    /**
     * Measures with the owner's font, so it needs the lines from wrapLines.
     */
    public final int getLineWidth(int line)
    {
        return this.getFont().stringWidth(this.lines[line]);
    }

    /**
     * The first line shares its row with indent pixels of earlier content, the middle lines get
     * the full width, and the last line is left to alignLastLine. With width 200, a first line of
     * 120, indent 30 and factor 1, the first line moves 25. A row 20 high with a 12-pixel font
     * gives a topOffset of 8 at factor 0 and 0 at factor 2. firstLineGap shrinks by the same
     * amount, so the second line stays where wrapLines put it.
     */
    public final void justifyLines(int availableWidth, int indent, int rowHeight, int alignFactor, int verticalFactor)
    {
        this.lineOffsets[0] += (availableWidth - this.getLineWidth(0) - indent) * alignFactor >> 1;

        for (int line = 1; line < this.lines.length - 1; ++line)
        {
            this.lineOffsets[line] += (availableWidth - this.getLineWidth(line)) * alignFactor >> 1;
        }

        this.topOffset = (rowHeight - this.getFont().getHeight2()) * (2 - verticalFactor) >> 1;
        this.firstLineGap -= this.topOffset;
    }

    /**
     * When the owner is focused, each line gets a highlight fill behind it; lines are drawn at
     * their offsets, one font height apart, plus the gaps below.
     */
    public final void paintContent(Canvas2 canvas, int x, int y)
    {
        Style style = this.owner.style;
        TextRenderer font = style.getTextRenderer();
        int color = style.getProperty(1);
        boolean highlighted = this.owner.focused;
        int lineY = y + this.topOffset;
        int index = 0;

        while (index < this.lines.length)
        {
            String lineText = this.lines[index];

            if (highlighted)
            {
                canvas.setColor(-4860423);
                canvas.fillRect(x + this.lineOffsets[index], lineY, font.stringWidth(lineText), font.getHeight2());
            }

            canvas.setColor(color);
            font.drawString(canvas, lineText, x + this.lineOffsets[index], lineY);
            lineY += font.getHeight2();

            // The first line shares a row that may be taller than the font, so firstLineGap drops
            // the next line below that row; lastLineGap drops the last line within its own row,
            // also when the first line comes just before it.
            if (index == 0)
            {
                lineY += this.firstLineGap;
            }
            if (index == this.lines.length - 2)
            {
                lineY += this.lastLineGap;
            }

            ++index;
        }
    }

    /**
     * breakAt is where the current line must end, as a position in this box's text found by
     * findBreakAt. startX is where the box begins on the current line, and totalHeight is that
     * line's height. The width must already be set, because later breaks are sought within it. The
     * result is the next break position relative to the following sibling's text.
     */
    public final int wrapLines(int index, int startX, int breakAt, int totalHeight)
    {
        TextRenderer font = this.getFont();
        int fontHeight = font.getHeight2();
        this.topOffset = this.firstLineGap = this.lastLineGap = 0;
        int lineStart = 0;
        int textLength = this.text.length();

        // For example, breakAt 25 on a 10-character text keeps a single line and hands 15 to the
        // next box; Integer.MAX_VALUE stays beyond any text.
        if (breakAt > textLength)
        {
            // the whole text fits on the current line
            this.lines = new String[]{this.text.replace('\u00a0', ' ')};
            this.setX(this.posX + startX);
            this.lineOffsets = new int[]{lineStart};
            this.setWidth(font.stringWidth(this.lines[0]));
            this.setHeight(font.getHeight2());
            return breakAt - textLength;
        }
        else
        {
            Vector lineList = new Vector();
            // The first line sits in a row totalHeight high, so the gap after it is the row's
            // extra height.
            this.firstLineGap = totalHeight - fontHeight;
            int position;
            int newHeight;

            while (true)
            {
                position = breakAt;

                if (breakAt > lineStart)
                {
                    // drop the trailing whitespace at the break
                    if (this.text.charAt(breakAt - 1) <= 32)
                    {
                        position = breakAt - 1;
                    }
                }

                // Non-breaking spaces become plain spaces only once the line is cut and stored.
                String lineText = this.text.substring(lineStart, position).replace('\u00a0', ' ');
                lineList.addElement(lineText);
                // Each following break is sought from the start of the next line across the full
                // width, overflowing if no break point fits.
                position = this.findBreakAt(index, breakAt, this.width, true);
                newHeight = totalHeight + fontHeight;
                totalHeight = newHeight;

                // A break at or past the end of this text belongs to the next sibling, so the rest
                // becomes the last line.
                if (position >= textLength)
                {
                    break;
                }

                lineStart = breakAt;
                breakAt = position;
            }

            lineList.addElement(this.text.substring(breakAt, this.text.length()).replace('\u00a0', ' '));
            // The height is the first row plus one font height for each further line.
            this.setHeight(newHeight);
            this.lines = new String[lineList.size()];
            lineList.copyInto(this.lines);
            this.lineOffsets = new int[this.lines.length];
            // Only the first line is indented to continue the current line; the others start at
            // the left edge.
            this.lineOffsets[0] = startX;
            return position - textLength;
        }
    }

    // Integer.MAX_VALUE: no break needed; Integer.MIN_VALUE: overflow before any break point
    private final int findBreak(int index, char current, int pos, int width, int breakPos, int maxWidth)
    {
        // current is the character before pos, and width is the measured width up to and including
        // it. A newline ends the line right after it. A break point at pos is recorded only while
        // the text before it fits, so the last one found wins.
        int[] charWidths = this.owner.style.getCharWidths();
        TextRenderer font = this.getFont();
        int textLength = this.text.length();

        while (true)
        {
            if (current != 10)
            {
                // A breakPos of Integer.MAX_VALUE means overflow is allowed and no break has been
                // found yet, so measuring goes on past maxWidth until one appears.
                if (width <= maxWidth || breakPos == Integer.MAX_VALUE)
                {
                    if (pos < textLength)
                    {
                        char next = this.text.charAt(pos);

                        if (App.isBreakBetween(current, next))
                        {
                            breakPos = pos;
                        }

                        current = next;
                    }
                    else
                    {
                        // continue measuring in the following text box
                        WrapTextBox sibling = this.nextSibling(index);

                        if (sibling != null)
                        {
                            // Positions are moved into the sibling's text by subtracting this
                            // length and moved back on return; the sentinels pass through
                            // unchanged.
                            int siblingPos = pos - textLength;

                            if (breakPos != Integer.MIN_VALUE && breakPos != Integer.MAX_VALUE)
                            {
                                breakPos -= textLength;
                            }

                            int result = sibling.findBreak(index + 1, current, siblingPos, width, breakPos, maxWidth);

                            if (result > Integer.MIN_VALUE && result < Integer.MAX_VALUE)
                            {
                                result += textLength;
                            }

                            return result;
                        }

                        // At the end of the last text, text that fits needs no break; otherwise
                        // the last break point, or the sentinel, is returned.
                        if (width <= maxWidth)
                        {
                            breakPos = Integer.MAX_VALUE;
                        }

                        return breakPos;
                    }

                    ++pos;

                    // Character codes inside the style's width table use that table; any other
                    // code asks the font.
                    if (current < charWidths.length)
                    {
                        width += charWidths[current];
                    }
                    else
                    {
                        width += font.charWidth(current);
                    }

                    continue;
                }

                return breakPos;
            }

            return pos;
        }
    }

    /**
     * allowOverflow picks findBreak's starting sentinel. With it, a line too long for maxWidth
     * still breaks at its first break point; without it, Integer.MIN_VALUE reports that nothing
     * fits.
     */
    public final int findBreakAt(int index, int pos, int maxWidth, boolean allowOverflow)
    {
        int textLength = this.text.length();

        if (pos < textLength)
        {
            char first = this.text.charAt(pos++);
            int width = this.getFont().charWidth(first);
            int initialBreak = allowOverflow ? Integer.MAX_VALUE : Integer.MIN_VALUE;
            return this.findBreak(index, first, pos, width, initialBreak, maxWidth);
        }
        else
        {
            // A start past this text is passed on to the next sibling: with 10 characters here, a
            // break the sibling finds at 4 is returned as 14.
            WrapTextBox sibling = this.nextSibling(index);

            if (sibling != null)
            {
                int result = sibling.findBreakAt(index + 1, pos - textLength, maxWidth, allowOverflow);

                if (result > Integer.MIN_VALUE && result < Integer.MAX_VALUE)
                {
                    result += textLength;
                }

                return result;
            }
            else
            {
                return Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Moves the last line right by offset and down by its share of the row: row 20, font 12 and
     * factor 1 give a lastLineGap of 4, which also grows the box's height.
     */
    public final void alignLastLine(int offset, int rowHeight, int verticalFactor)
    {
        int lastIndex = this.lines.length - 1;
        this.lastLineGap = (rowHeight - this.getFont().getHeight2()) * verticalFactor >> 1;
        this.setHeight(this.height + this.lastLineGap);
        int[] offsets = this.lineOffsets;
        offsets[lastIndex] += offset;
    }
}
