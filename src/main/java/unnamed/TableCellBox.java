/*
 * Lays out and paints a styled box for an XmlNode, either as a grid of child cells or as a flow of
 * wrapped text and inline children. layout runs first. It lays out child TableCellBoxes
 * recursively, drives WrapTextBox line breaking, and then aligns each row. paintContent calls
 * layout while laidOut is clear, then draws the background, borders and an optional list marker.
 * flush clears laidOut up the chain of TableCellBox parents, so each of them is laid out again on
 * its next paint. Focus reaches the element's focused flag only when outlined is set.
 */
package unnamed;

public class TableCellBox extends Widget
{
    /**
     * Source node whose style drives layout and painting; in a table, the node's parent decides
     * which row the cell belongs to.
     */
    public XmlNode element;
    /**
     * Cleared by flush; while it is false, paintContent lays the box out again before drawing.
     */
    public boolean laidOut;
    /**
     * Enables the focus frame, focus propagation to element and editability; every layout also
     * starts selectable from it.
     */
    public boolean outlined;
    /**
     * True when this box, or any child box laid out under it, is outlined or selected; every
     * layout recomputes it.
     */
    public boolean selectable;

    /**
     * Width passed to the last layout before any clamping; margins, borders and padding in layout
     * and paintContent are resolved against it.
     */
    public int availableWidth;
    public boolean isEditable() {
        return this.outlined;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public TableCellBox(XmlNode element) {
        this.element = element;
    }

    // rowspan and colspan limits as defined for HTML tables
    private static final int MAX_COLSPAN = 1000;
    private static final int MAX_ROWSPAN = 65534;

    /**
     * Clamps a span attribute into 1..limit, so a zero or negative value counts as 1 and a colspan
     * of 2000 becomes 1000; both table passes use the same limits, so their grids agree.
     */
    private static int spanAttribute(XmlNode node, String name, int limit)
    {
        return Math.min(Math.max(node.getIntAttribute(name), 1), limit);
    }

    /**
     * Display values 102 and 105 are not aligned with the line: flow layout gives them a centred
     * row of their own and alignRow leaves them alone.
     */
    public static boolean isFloated(Widget widget)
    {
        // Only TableCellBoxes can float; any other widget flows with the line.
        if (widget instanceof TableCellBox)
        {
            TableCellBox cell = (TableCellBox)widget;
            int display = cell.element.style.getProperty(2);

            if (display == 102 || display == 105)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Draws a two-pixel focus frame as two nested rectangles, the inner one inset by one pixel, in
     * the same colour WrapTextBox uses to highlight focused text.
     */
    public void paintOverlay(Canvas2 canvas, int x, int y) {
        if (this.focused && this.outlined) {
            canvas.setColor(-4860423);
            canvas.drawRect(x, y, this.width - 1, this.height - 1);
            canvas.drawRect(x + 1, y + 1, this.width - 3, this.height - 3);
        }
    }

    /**
     * Only outlined cells copy focus into the element's focused flag; other cells leave that flag
     * unchanged.
     */
    public final void onFocusChanged(boolean focused)
    {
        if (this.outlined)
        {
            this.element.focused = focused;
        }
    }

    /**
     * Key code 7 calls element.follow() and returns -2 without reaching Widget's handler; any
     * other key goes to Widget.
     */
    public final int getKeyRepeat(KeyEvent event) {
        if (event.keyCode == 7) {
            this.element.follow();
            return -2;
        } else {
            return super.getKeyRepeat(event);
        }
    }

    /**
     * Recurses upward first, so every enclosing TableCellBox is marked before this one; each of
     * them lays itself out again on its next paintContent.
     */
    public final void flush()
    {
        if (this.parent instanceof TableCellBox)
        {
            ((TableCellBox)this.parent).flush();
        }

        this.laidOut = false;
        this.invalidate();
    }

    /**
     * Moves all children down to use extraHeight, the space a fixed or row height adds beyond the
     * content. Property 33 picks a factor of 0 for 501, 2 for 503 and 1 otherwise, so 10 extra
     * pixels shift the children by 0, 10 or 5.
     */
    public final void alignChildren(int extraHeight) {
        int shift;
        switch (this.element.style.getProperty(33)) {
            case 501:
                shift = 0;
                break;
            case 503:
                shift = 2;
                break;
            default:
                shift = 1;
        }

        shift = shift * extraHeight / 2;
        // A negative extra, meaning content taller than the box, leaves the children where they
        // are.
        if (shift > 0) {
            for (int index = 0; index < this.getChildCount(); ++index) {
                Widget child = this.getChild(index);
                child.setY(child.posY + shift);
            }
        }
    }

    /**
     * Aligns children from..to-1 that share one line. An alignFactor of 0, 1 or 2 shifts them by
     * none, half or all of freeWidth: 40 free pixels at factor 1 move them 20. verticalFactor
     * places each child within rowHeight in the same way: a row of 20, a child of 12 and factor 1
     * move the child down 4.
     */
    private void alignRow(int from, int to, int freeWidth, int alignFactor, int rowHeight, int verticalFactor)
    {
        int shift = freeWidth * alignFactor >> 1;

        for (int index = from; index < to; ++index)
        {
            Widget child = this.getChild(index);

            // A multi-line text box that opens the row has only its last line in this row, so only
            // that line is moved, through alignLastLine.
            if (index == from && child instanceof WrapTextBox && ((WrapTextBox)child).getLineCount() > 1)
            {
                WrapTextBox textBox = ((WrapTextBox)child);
                textBox.alignLastLine(shift, rowHeight, verticalFactor);
            }
            else if (!isFloated(child))
            {
                child.setX(child.posX + shift);
                child.setY(child.posY + ((rowHeight - child.height) * verticalFactor >> 1));
            }
        }
    }

    // Gives all cells ending in this row the same height and returns that row height.
    private static int syncRowHeights(TableCellBox[] pendingCells, StringBuffer rowSpans, int[] spannedHeights)
    {
        // pendingCells holds the cell that started in each column. rowSpans holds how many rows
        // each column is still occupied, this one included. spannedHeights holds the height of the
        // rows a pending cell has already covered. Example: cell A, with rowspan 2 and height 50,
        // sits beside a cell of height 20. The first row gets height 20 and A's spanned height
        // becomes 20. In the next row A needs 50 - 20 = 30, so a 15-high neighbour grows to 30 and
        // A is set to 50.
        int rowHeight = 0;

        for (int column = 0; column < pendingCells.length; ++column)
        {
            char span = rowSpans.charAt(column);
            TableCellBox cell = pendingCells[column];

            // Cells that still span further rows don't count yet; if every column holds such a
            // cell, the row height is 0.
            if (span == 1 && cell != null)
            {
                rowHeight = Math.max(rowHeight, cell.height - spannedHeights[column]);
            }
        }

        for (int column = 0; column < pendingCells.length; ++column)
        {
            char span = rowSpans.charAt(column);
            TableCellBox cell = pendingCells[column];

            if (span == 1 && cell != null)
            {
                int oldHeight = cell.height;
                // The added height goes to alignChildren, so the cell's content keeps its vertical
                // alignment.
                cell.setHeight(rowHeight + spannedHeights[column]);
                cell.alignChildren(cell.height - oldHeight);
                pendingCells[column] = null;
            }

            // Every occupied column, including the extra columns of a colspan, counts down by one
            // row and adds this row to its spanned height; a column that reaches 0 is free for the
            // next row.
            if (span > 0)
            {
                rowSpans.setCharAt(column, (char)(span - 1));
                spannedHeights[column] += rowHeight;
            }
        }

        return rowHeight;
    }

    /**
     * Lays the box out first when needed, since every size below comes from the last layout. Each
     * border side is drawn as one line per pixel, from the content edge outward, and each further
     * line grows by one pixel at both ends, so the sides overlap at the corners. With top at 10
     * and a 2-pixel top border, lines go at y 11 and 10 and the background starts at 12.
     */
    public void paintContent(Canvas2 canvas, int x, int y)
    {
        if (!this.laidOut)
        {
            this.layout(this.width);
        }

        Style style = this.element.style;
        int top = y + style.getStyleInt(25, this.availableWidth);
        int marginRight = style.getStyleInt(26, this.availableWidth);
        int marginBottom = style.getStyleInt(27, this.availableWidth);
        int left = x + style.getStyleInt(28, this.availableWidth);
        int borderTop = style.getStyleInt(16, this.availableWidth);
        int borderRight = style.getStyleInt(17, this.availableWidth);
        int borderBottom = style.getStyleInt(18, this.availableWidth);
        int borderLeft = style.getStyleInt(19, this.availableWidth);
        // right and bottom are the first pixels of the right and bottom borders, found by stepping
        // back from the box's far edge past margin and border.
        int right = x + this.width - marginRight - borderRight;
        int bottom = y + this.height - marginBottom - borderBottom;
        // innerTop and innerLeft are the last pixels of the top and left borders, one less than
        // the content edge.
        int innerTop = top + borderTop - 1;
        int innerLeft = left + borderLeft - 1;
        int background = style.getProperty(0);

        // only paint a background that is not fully transparent
        if ((background & -16777216) != 0)
        {
            canvas.setColor(background);
            canvas.fillRect(innerLeft + 1, innerTop + 1, right - innerLeft - 1, bottom - innerTop - 1);
        }

        canvas.setColor(style.getProperty(12));
        int line;

        for (line = 0; line < borderTop; ++line)
        {
            canvas.drawLine(innerLeft - line, innerTop - line, right + line, innerTop - line);
        }

        canvas.setColor(style.getProperty(13));

        for (line = 0; line < borderRight; ++line)
        {
            canvas.drawLine(right + line, innerTop - line, right + line, bottom + line);
        }

        canvas.setColor(style.getProperty(14));

        for (line = 0; line < borderBottom; ++line)
        {
            canvas.drawLine(innerLeft - line, bottom + line, right + line, bottom + line);
        }

        canvas.setColor(style.getProperty(15));

        for (line = 0; line < borderLeft; ++line)
        {
            canvas.drawLine(innerLeft - line, innerTop - line, innerLeft - line, bottom + line);
        }

        // Display 104 gets a marker drawn left of x, outside the box; property 24 of the parent
        // node chooses its shape.
        if (style.getProperty(2) == 104)
        {
            // list item marker
            canvas.setColor(style.getProperty(1));
            XmlNode parentNode = this.element.parent;

            if (parentNode != null)
            {
                TextRenderer font = style.getTextRenderer();
                // The marker is a third of the font height in size and sits half a font height
                // left of x: an 18-pixel font gives a 6-pixel marker at x - 15, y + 6.
                int gap = font.getHeight2() / 2;
                int markerSize = font.getHeight2() / 3;

                int listStyle = parentNode.style.getProperty(24);
                switch (listStyle)
                {
                    case 201:
                        canvas.fillRect(x - markerSize - gap, y + markerSize, markerSize, markerSize);
                        return;

                    case 203:
                        canvas.fillRoundRect(x - markerSize - gap, y + markerSize, markerSize, markerSize, markerSize / 2, markerSize / 2);
                        return;

                    case 204:
                        // The number is this widget's 1-based position among its parent widget's
                        // children, drawn so that the text ends at x.
                        String label = new StringBuffer().append(this.parent.indexOfChild(this) + 1).append(". ").toString();
                        font.drawString(canvas, label, x - font.stringWidth(label), y);
                        return;

                    default:
                        return;

                    case 202:
                        canvas.drawRoundRect(x - markerSize - gap, y + markerSize, markerSize, markerSize, markerSize / 2, markerSize / 2);
                        return;
                }
            }
        }
    }

    /**
     * Sets this box's width and height and positions every child, laying out nested TableCellBoxes
     * at the width they are given. Display 105 takes the grid path; any other display takes the
     * flow path.
     */
    public void layout(int maxWidth)
    {
        // laidOut is set first so painting does not trigger a second layout. selectable starts from
        // outlined and collects the flags of every child.
        this.laidOut = true;
        this.selectable = this.outlined;
        Style style = this.element.style;
        // Saved before maxWidth may be narrowed, so the insets below are resolved against the
        // width the caller offered.
        this.availableWidth = maxWidth;
        int display = style.getProperty(2);

        // When flag 11 is false and display isn't 113, the style's own width, property 11, caps
        // maxWidth.
        if (!style.getStyleFlag(11, true) && display != 113)
        {
            maxWidth = Math.min(maxWidth, style.getStyleInt(11, maxWidth));
        }

        // contentLeft, contentTop and contentBottom each sum margin, border and padding on their
        // side. contentWidth is what remains of maxWidth after both sides: 200 minus 10 left and
        // 10 right gives 180.
        int contentLeft = style.getStyleInt(28, this.availableWidth) + style.getStyleInt(19, this.availableWidth) + style.getStyleInt(32, this.availableWidth);
        int contentTop = style.getStyleInt(25, this.availableWidth) + style.getStyleInt(16, this.availableWidth) + style.getStyleInt(29, this.availableWidth);
        int contentBottom = style.getStyleInt(27, this.availableWidth) + style.getStyleInt(18, this.availableWidth) + style.getStyleInt(31, this.availableWidth);
        int contentWidth = maxWidth - contentLeft - style.getStyleInt(30, this.availableWidth) - style.getStyleInt(17, this.availableWidth) - style.getStyleInt(26, this.availableWidth);
        int scratch;

        if (display == 105)
        {
            // table: children are cells, placed in a grid honouring rowspan and colspan
            this.setWidth(maxWidth);
            // columnWidths and rowSpans are used as char arrays indexed by column; rowSpans counts
            // the rows a column is still occupied, the current one included.
            StringBuffer columnWidths = new StringBuffer();
            XmlNode currentRow = null;
            StringBuffer rowSpans = new StringBuffer();
            int column = 0;

            int n;

            // The first pass only sizes the grid. Consecutive cells with the same parent node form
            // one row, and the pass records how many columns exist and which have a fixed width.
            // Every child must be a TableCellBox, or the cast fails.
            for (scratch = 0; scratch < this.getChildCount(); ++scratch)
            {
                TableCellBox cell = (TableCellBox)this.getChild(scratch);
                XmlNode node = cell.element;

                if (currentRow == null)
                {
                    currentRow = node.parent;
                }
                else if (currentRow != node.parent)
                {
                    currentRow = node.parent;
                    column = 0;

                    for (n = 0; n < rowSpans.length(); ++n)
                    {
                        char span = rowSpans.charAt(n);

                        if (span > 0)
                        {
                            rowSpans.setCharAt(n, (char)(span - 1));
                        }
                    }
                }

                // Columns still held by a rowspan from an earlier row are skipped, so the cell
                // lands in the first free column.
                while (rowSpans.length() > column && rowSpans.charAt(column) > 0)
                {
                    ++column;
                }

                int target = column;
                int rowSpan = spanAttribute(node, "rowspan", MAX_ROWSPAN);
                int colSpan = spanAttribute(node, "colspan", MAX_COLSPAN);

                // 0xFFFF marks a column without a fixed width
                while (columnWidths.length() < column + colSpan)
                {
                    columnWidths.append('\uffff');
                    rowSpans.append(1);
                }

                Style cellStyle = node.style;
                // Only a single-column cell with its own width fixes its column's width; a later
                // fixed cell in the same column replaces the earlier width.
                boolean autoWidth = cellStyle.getStyleFlag(11, true) || colSpan > 1;

                for (int s = 0; s < colSpan; ++s)
                {
                    if (!autoWidth)
                    {
                        columnWidths.setCharAt(target, (char)(cellStyle.getStyleInt(11, contentWidth) / colSpan));
                    }

                    ++target;
                    rowSpans.setCharAt(column++, (char)rowSpan);
                }
            }

            // From here on, scratch counts the free columns and n sums the fixed widths.
            scratch = 0;
            n = 0;

            for (int index = 0; index < columnWidths.length(); ++index)
            {
                char columnWidth = columnWidths.charAt(index);

                if (columnWidth != 65535)
                {
                    n += columnWidth;
                }
                else
                {
                    ++scratch;
                }
            }

            // share the remaining width among the columns without a fixed width
            int remaining = Math.max(contentWidth - n, 0);

            if (scratch > 0)
            {
                // Each free column takes the rest divided by the free columns still left, so
                // rounding goes to the later ones: 100 over three columns gives 33, 33, 34. When
                // the fixed widths fill the content width, the free columns get 0.
                for (int index = 0; index < columnWidths.length(); ++index)
                {
                    if (columnWidths.charAt(index) == 65535)
                    {
                        int share = remaining / scratch;
                        columnWidths.setCharAt(index, (char)share);
                        remaining -= share;
                        --scratch;
                    }
                }
            }

            // The second pass places the cells. rowSpans is cleared and refilled. syncRowHeights
            // settles each row's height as the row ends and also counts the spans down, so this
            // pass needs no separate decrement.
            currentRow = null;
            TableCellBox[] pendingCells = new TableCellBox[columnWidths.length()];
            int[] spannedHeights = new int[columnWidths.length()];
            int cellX = 0;
            int cellY = 0;
            column = 0;

            int j;

            for (j = 0; j < rowSpans.length(); ++j)
            {
                rowSpans.setCharAt(j, (char)0);
            }

            for (j = 0; j < this.getChildCount(); ++j)
            {
                TableCellBox cellBox = (TableCellBox)this.getChild(j);
                XmlNode cellNode = cellBox.element;

                if (currentRow == null)
                {
                    currentRow = cellNode.parent;
                }
                else if (currentRow != cellNode.parent)
                {
                    cellY += syncRowHeights(pendingCells, rowSpans, spannedHeights);
                    currentRow = cellNode.parent;
                    cellX = 0;
                    column = 0;
                }

                // Occupied columns are skipped and their widths added to cellX, so the cell sits
                // right of any cell that spans down into this row.
                while (rowSpans.length() > column && rowSpans.charAt(column) > 0)
                {
                    cellX += columnWidths.charAt(column++);
                }

                int colSpan = spanAttribute(cellNode, "colspan", MAX_COLSPAN);
                int rowSpan = spanAttribute(cellNode, "rowspan", MAX_ROWSPAN);
                int cellWidth = 0;
                // Only a cell's first column holds it in pendingCells, and spannedHeights restarts
                // at 0 for the new cell.
                pendingCells[column] = cellBox;
                spannedHeights[column] = 0;
                cellBox.setX(contentLeft + cellX);
                cellBox.setY(contentTop + cellY);

                // The cell's width is the sum of the columns it spans: columns of 60 and 40 with
                // colspan 2 give 100. The cell is laid out at that width before column and cellX
                // move past it.
                for (int s = 0; s < colSpan; ++s)
                {
                    cellWidth += columnWidths.charAt(column + s);
                    rowSpans.setCharAt(column + s, (char)rowSpan);
                }

                cellBox.layout(cellWidth);
                this.selectable |= cellBox.selectable;
                column += colSpan;
                cellX += cellWidth;
            }

            // The last row is settled after the loop; the table's height is the content insets
            // plus all row heights.
            j = syncRowHeights(pendingCells, rowSpans, spannedHeights);
            this.setHeight(contentTop + cellY + j + contentBottom);
        }
        else
        {
            // flow layout: children are placed on lines, wrapping text boxes as needed
            int lineX = 0;
            // inText is true while consecutive WrapTextBoxes are being placed. scratch carries the
            // break position from one text box into the next, relative to that box's text.
            boolean inText = false;
            int lineY = 0;
            int lineHeight = 0;
            scratch = 0;

            for (int index = 0; index < this.getChildCount(); ++index)
            {
                Widget child = this.getChild(index);

                if (child instanceof WrapTextBox)
                {
                    WrapTextBox textBox = (WrapTextBox)child;

                    if (!inText)
                    {
                        // The first text box of a run looks for a break within the rest of the
                        // current line, without overflow. Integer.MIN_VALUE means nothing fits
                        // there, so the search restarts on a fresh line with overflow allowed.
                        scratch = textBox.findBreakAt(index, 0, contentWidth - lineX, false);

                        if (scratch == Integer.MIN_VALUE)
                        {
                            scratch = textBox.findBreakAt(index, 0, contentWidth, true);
                            lineY += lineHeight;
                            lineX = 0;
                            lineHeight = 0;
                        }

                        inText = true;
                    }

                    int fontHeight = textBox.getFont().getHeight2();
                    lineHeight = Math.max(lineHeight, fontHeight);
                    // The box starts at the content's left edge with the full content width, which
                    // wrapLines uses to break later lines. wrapLines then shifts a single-line box
                    // by lineX, or indents only the first line of a wrapped box.
                    textBox.setX(contentLeft);
                    textBox.setY(contentTop + lineY);
                    textBox.setWidth(contentWidth);
                    scratch = textBox.wrapLines(index, lineX, scratch, lineHeight);
                    int lineCount = textBox.getLineCount();
                    // lineX ends after the box's last line. A single 50-pixel line placed at lineX
                    // 30 gives 80, while a wrapped box gives just the width of its last line.
                    lineX = textBox.posX - contentLeft + textBox.getLineWidth(lineCount - 1);

                    // When the box wraps, lineY moves to the top of its last line: lineHeight 20,
                    // font 12 and 3 lines give height 44 and a step of 32. The new line's height
                    // then starts from the font height alone.
                    if (lineCount > 1)
                    {
                        lineHeight = fontHeight;
                        lineY += textBox.height - fontHeight;
                    }

                    this.selectable |= textBox.selected;
                }
                else
                {
                    // Any other child ends the text run, so the next text box searches for a break
                    // afresh.
                    inText = false;

                    if (child instanceof TableCellBox)
                    {
                        TableCellBox childBox = (TableCellBox)child;
                        childBox.layout(contentWidth);
                        this.selectable |= childBox.selectable;
                    }

                    if (!isFloated(child))
                    {
                        // A child wraps only when the line already has content, so a child wider
                        // than contentWidth is still placed, alone on its line.
                        if (lineX > 0 && lineX + child.width > contentWidth)
                        {
                            lineX = 0;
                            lineY += lineHeight;
                            lineHeight = 0;
                        }

                        child.setX(contentLeft + lineX);
                        child.setY(contentTop + lineY);
                        lineHeight = Math.max(lineHeight, child.height);
                        lineX += child.width;
                    }
                    else
                    {
                        // The float starts at lineY + lineHeight, below the line in progress, and
                        // lineY then moves past it.
                        child.setX(contentLeft + (contentWidth - child.width) / 2);
                        int floatY = lineY + lineHeight;
                        child.setY(floatY + contentTop);
                        lineY = floatY + child.height;
                        lineHeight = 0;
                        lineX = 0;
                    }
                }
            }

            // The last line adds its height only if lineX shows content on it; after a float,
            // lineX is 0 and nothing is added.
            if (lineX != 0)
            {
                lineY += lineHeight;
            }

            // With flag 11 true and display not 102, 104 or 113, the box shrinks to the last
            // line's extent plus the insets: maxWidth 200, contentWidth 180 and lineX 50 give a
            // width of 70.
            if (lineX != 0 && style.getStyleFlag(11, true) && display != 102 && display != 104 && display != 113)
            {
                this.setWidth(lineX + maxWidth - contentWidth);
            }
            else
            {
                this.setWidth(maxWidth);
            }

            // innerWidth is the content width after that choice, the space in which rows are
            // aligned.
            int innerWidth = this.width - (maxWidth - contentWidth);

            // Property 6 gives alignRow's horizontal factor: 2 for 602, 1 for 603 and 0 otherwise;
            // scratch is reused to hold it.
            switch (style.getProperty(6))
            {
                case 602:
                    scratch = 2;
                    break;

                case 603:
                    scratch = 1;
                    break;

                default:
                    scratch = 0;
            }

            int rowHeight;
            int verticalAlign;

            // Property 33 maps to a factor the same way as in alignChildren.
            switch (style.getProperty(33))
            {
                case 501:
                    verticalAlign = 0;
                    break;

                case 503:
                    verticalAlign = 2;
                    break;

                default:
                    verticalAlign = 1;
            }

            // A row is a run of children sharing one posY; each time posY changes, the finished
            // row is aligned within the width it leaves free.
            int rowStart = 0;
            int rowY = 0;
            int rowWidth = 0;
            rowHeight = 0;

            // align every line horizontally and vertically
            for (int index = 0; index < this.getChildCount(); ++index)
            {
                Widget child = this.getChild(index);

                if (child.posY != rowY)
                {
                    this.alignRow(rowStart, index, innerWidth - rowWidth, scratch, rowHeight, verticalAlign);
                    rowHeight = 0;
                    rowWidth = 0;
                    rowY = child.posY;
                    rowStart = index;
                }

                // A wrapped text box splits rows. Children before it share its first line, so they
                // are aligned in the width that its first line leaves. justifyLines then aligns
                // the box's first and middle lines, and a new row begins at its last line, using
                // that line's width and the font height.
                if (child instanceof WrapTextBox && ((WrapTextBox)child).getLineCount() > 1)
                {
                    WrapTextBox textBox = (WrapTextBox)child;
                    rowHeight = Math.max(rowHeight, textBox.getFont().getHeight2());
                    this.alignRow(rowStart, index, innerWidth - rowWidth - textBox.getLineWidth(0), scratch, rowHeight, verticalAlign);
                    textBox.justifyLines(innerWidth, rowWidth, rowHeight, scratch, verticalAlign);
                    rowHeight = textBox.getFont().getHeight2();
                    rowWidth = textBox.getLineWidth(textBox.getLineCount() - 1);
                    rowStart = index;
                    rowY = textBox.posY + textBox.height - rowHeight;
                }
                else
                {
                    rowWidth += child.width;
                    rowHeight = Math.max(rowHeight, child.height);
                }
            }

            // No posY change ends the last row, so it is aligned after the loop.
            int totalHeight = contentTop + lineY + contentBottom;
            this.alignRow(rowStart, this.getChildCount(), innerWidth - rowWidth, scratch, rowHeight, verticalAlign);

            // When flag 5 is false, the style's length 5 sets the height and the children move
            // into the difference; a smaller length leaves them where they are, because
            // alignChildren ignores a negative extra.
            if (!style.getStyleFlag(5, false))
            {
                this.setHeight(style.getStyleLength(5));
                this.alignChildren(this.height - totalHeight);
            }
            else
            {
                this.setHeight(totalHeight);
            }
        }
    }
}
