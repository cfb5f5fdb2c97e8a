/*
 * Stacks child widgets vertically inside a scrollable view. Each child sits at x = margin, one gap
 * of spacing below the previous one. Their total extent is tracked in the viewport's
 * contentBounds, and updateContentBounds and refreshBounds keep that extent and the visible size
 * in step. paintContent draws the scrollbars, saves the canvas clip, then clips and translates so
 * children paint in content coordinates; paintOverlay must follow to undo both. animate eases
 * scrollX and scrollY toward the viewport position. The focus and key methods move focus while
 * keeping the focused child in view.
 */
package unnamed;

public final class ScrollPanel extends Widget
{
    /**
     * These are reused scratch objects: savedRect serves fitsIn, parentRect serves scrollToChild,
     * and workRect and tempRect serve getKeyRepeat.
     */
    private final Point scratchPoint;
    private final Rect savedRect;
    private final Rect workRect;
    private final Rect tempRect;
    private final Rect parentRect;
    /**
     * bounds is the visible window, whose x and y are the scroll target and whose size is the
     * view. contentBounds is the extent of all children.
     */
    public final Draw viewport;
    /**
     * Extra pixels added on every side of a widget before scrolling toward it in getKeyRepeat: 40
     * with hasInset, otherwise 0.
     */
    private int inset;
    /**
     * The clip saved by paintContent and restored by paintOverlay.
     */
    private int clipY;
    private int clipX;
    private int margin;
    private int spacing;
    /**
     * Set while this class moves children itself, so onChildBoundsChanged ignores the callbacks
     * those moves cause.
     */
    private boolean reordering;
    private int clipWidth;
    private int clipHeight;
    private int scrollbarSize = 5;
    // scroll offsets are kept in 24.8 fixed point
    public int scrollX;
    public int scrollY;
    public int trackColor = 0xFFEDEDED;
    public int thumbColor = 0xFFC8C8C8;
    public int borderColor = 0xFFC8C8C8;
    public int fillColor = 0xFF000000;

    /**
     * Thumb offset is position × (view − thumb) ÷ (content − view). For example, position 50,
     * view 100, content 200 and thumb 50 give 25. Callers only call this when content exceeds
     * view, which avoids dividing by zero.
     */
    private static int getThumbOffset(int position, int viewSize, int contentSize, int thumbSize)
    {
        return position * (viewSize - thumbSize) / (contentSize - viewSize);
    }

    public final void addRect(int x, int y, int width, int height)
    {
        // Shifting by 8 gives whole pixels. With scrollY 5120, a rect at content y 30 is stored at
        // y 10.
        storeRect(x - (this.scrollX >> 8), y - (this.scrollY >> 8), width, height);
    }

    public final void paintOverlay(Canvas2 canvas, int x, int y)
    {
        // Undoes the translate made at the end of paintContent and restores the clip saved there,
        // so it has to run after paintContent in the same pass.
        canvas.translate(this.scrollX >> 8, this.scrollY >> 8);
        canvas.setClip(this.clipX, this.clipY, this.clipWidth, this.clipHeight);
    }

    public final boolean fitsIn(Widget child)
    {
        Rect childBounds = this.savedRect;
        copyBounds(child, childBounds);
        // True only when the whole child rect lies inside the visible window, as the viewport's
        // fits reports.
        return this.viewport.fits(childBounds);
    }

    public final void scrollToChild(Widget child)
    {
        Rect childBounds = this.parentRect;
        copyBounds(child, childBounds);
        this.viewport.scrollTo(childBounds);
    }

    private void fillRect(Canvas2 canvas, int x, int y, int width, int height)
    {
        canvas.setColor(this.fillColor);
        canvas.fillRect(x, y, width, height);
    }

    /**
     * Same as the six-argument form, but with a one-pixel margin and gap; the other form leaves
     * both at zero.
     */
    public ScrollPanel(int x, int y, int width, int height, boolean hasInset)
    {
        this(x, y, width, height, hasInset, false);
        this.margin = 1;
        this.spacing = 1;
    }

    public final int getViewWidth()
    {
        // The width children may take: the view width minus the scrollbar and one margin on each
        // side, e.g. 200 − 5 − 2 = 193.
        return this.viewport.bounds.getWidth() - this.scrollbarSize - this.margin * 2;
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public String toString()
    {
        return super.toString();
    }

    public final void onResize(int oldX, int oldWidth)
    {
        refreshBounds();
    }

    public final boolean scrollToItem(int focusTarget)
    {
        // Focuses the next focusable widget in that direction only if it is fully visible.
        // Otherwise it returns false and leaves focus alone.
        Widget widget = findFocusable(focusTarget);
        if (widget == null || !fitsIn(widget))
            return false;
        else
        {
            widget.requestFocus();
            return true;
        }
    }

    /**
     * Only shrinks.
     */
    public final void updateMinSize()
    {
        // Shrinks the height to end one gap below the last child; a panel that is already shorter
        // keeps its height.
        if (this.getLastChild().getBottom() + this.spacing < height)
            setHeight(this.getLastChild().getBottom() + this.spacing);
    }

    public final void removeAllItems()
    {
        if (removeAllChildren())
            updateContentBounds();
    }

    public final void addChildAt(Widget widget, boolean keepX)
    {
        // appendChild forces x to margin, so the old x is saved first and restored when keepX is
        // set.
        int id = widget.posX;
        appendChild(widget);
        if (keepX)
            widget.setX(id);
    }

    private void copyBounds(Widget widget, Rect rect)
    {
        Point pos = this.scratchPoint;
        // The rect gets the widget's position relative to this panel. If locateChild returns
        // false, the rect keeps its previous contents.
        if (widget.locateChild(this, pos))
        {
            rect.x = pos.x;
            rect.y = pos.y;
            rect.width = widget.width;
            rect.height = widget.height;
        }
    }

    public final boolean animate(int elapsed)
    {
        Rect bounds = this.viewport.bounds;
        // The targets use the same 24.8 format as scrollX and scrollY; a view x of 12 becomes
        // 3072.
        int x = bounds.getX() << 8;
        int y = bounds.getY() << 8;

        // Returns true while either offset still differs from its target, so the caller keeps
        // calling until it gets false.
        if (this.scrollX == x && this.scrollY == y)
            return false;
        else
        {
            this.scrollX = Draw.moveToward(this.scrollX, x, elapsed);
            this.scrollY = Draw.moveToward(this.scrollY, y, elapsed);
            return true;
        }
    }

    public final void selectFirst()
    {
        // Focuses the first child, in child order, whose isSelectable is true, and does nothing if
        // there is none.
        for (int i = 0; i < getChildCount(); ++i)
        {
            Widget child = getChild(i);
            if (child.isSelectable())
            {
                setFocusedChild(child);
                return;
            }
        }
    }

    public final void onFocusChanged(boolean focused)
    {
        if (focused)
        {
            // On gaining focus, it restores the child at the remembered focus index, or the first
            // child when the index is negative.
            int focusId = getFocusIndex();
            if (focusId < 0)
            {
                if (hasChildren())
                    setFocusedChild(getChild(0));
            }
            else
                setFocusedChild(getChild(focusId));
        }

        super.onFocusChanged(focused);
    }

    public final boolean setFocusedChild(Widget child)
    {
        boolean tookFocus = true;

        setFocused(true);

        // The index is taken before requestFocus runs.
        int index = indexOfDescendant(child);

        // A child that refuses focus still becomes the selected index and is scrolled into view.
        // The panel then tries to focus a visible widget in direction 2, then in direction 1.
        if (!child.requestFocus())
        {
            tookFocus = false;
            setSelectedIndex(index);
            scrollToChild(child);
        }
        else
        {
            scrollToChild(child);
        }

        // Returns false when the child took focus or when direction 2 found a visible widget;
        // otherwise it returns the result of the direction-1 attempt.
        if (tookFocus || scrollToItem(2))
            return false;
        else
            return scrollToItem(1);
    }

    public final boolean appendChild(Widget child)
    {
        if (isParentOf(child))
            return false;
        else
        {
            // A new child goes one gap below the current last child, or at y 0 in an empty panel.
            if (hasChildren())
                child.setY(getLastChild().getBottom() + this.spacing);
            else
                child.setY(0);

            child.setX(this.margin);

            if (addChild(child))
                updateContentBounds();

            // A fully visible newcomer is focused only when the panel is focused but has no
            // focused leaf.
            if (this.focused && getFocusedLeaf() == null && fitsIn(child))
                setFocusedChild(child);

            return true;
        }
    }

    /**
     * Keys 9 and 10 pick a direction by whether the view is at an edge; keys 1–4 are used as
     * directions directly; other keys return -1.
     */
    public final int getKeyRepeat(KeyEvent event)
    {
        int dir;
        Widget focusedWidget;

        switch (event.keyCode) {
            // Key 9 uses direction 3 until the view is at that edge, then direction 1. Key 10 uses
            // 4 until its edge, then 2.
            case 9:
                if (!this.viewport.isAtEdge(3))
                    dir = 3;
                else
                    dir = 1;

                break;
            case 10:
                if (this.viewport.isAtEdge(4))
                    dir = 2;
                else
                    dir = 4;

                break;
            case 1:
            case 2:
            case 3:
            case 4:
                dir = event.keyCode;
                break;
            default:
                return -1;
        }

        Widget currentFocus = this.getFocusedLeaf();
        boolean startFromEdge;

        // With no focused leaf, or only the panel itself, the walk starts from findFocusable(dir)
        // rather than the current focus.
        if (currentFocus == null || currentFocus == this)
            startFromEdge = true;
        else
            startFromEdge = false;

        if (startFromEdge)
            focusedWidget = this.findFocusable(dir);
        else
            focusedWidget = currentFocus;

        boolean result = false;

        // Each widget that needs no scroll in dir, and is either the starting focus or not fully
        // visible, is focused and the next one is looked up. The walk stops at a widget that needs
        // scrolling, at a fully visible new widget, or when none is found. workRect keeps the
        // bounds of the last widget checked, for the steps below.
        while (true)
        {
            if (focusedWidget == null)
                break;

            this.copyBounds(focusedWidget, this.workRect);

            boolean isFullyVisible = this.viewport.fits(this.workRect);

            if (this.viewport.canScroll(this.workRect, dir) || isFullyVisible && focusedWidget != currentFocus)
                break;

            focusedWidget.requestFocus();
            focusedWidget = this.findFocusable(dir);
        }

        if (focusedWidget != null)
        {
            // The scroll target is the widget rect grown by inset on every side. With inset 40, a
            // 100×20 widget at (0, 300) becomes 180×100 at (−40, 260).
            Rect focusRect = this.tempRect;
            focusRect.x = this.workRect.getX() - this.inset;
            focusRect.y = this.workRect.getY() - this.inset;
            focusRect.width = this.workRect.getWidth() + this.inset * 2;
            focusRect.height = this.workRect.getHeight() + this.inset * 2;

            this.viewport.scrollToward(dir, focusRect);
            result = true;

            // Focus moves to the widget only once the view needs no further scroll in dir for it.
            if (!this.viewport.canScroll(this.workRect, dir))
                focusedWidget.requestFocus();
        }
        else if (!this.viewport.isAtEdge(dir))
        {
            // With no target left, the view still scrolls by a third unless it is already at the
            // edge in dir.
            result = true;
            this.viewport.scrollByThird(dir);
        }

        Widget lastFocused = this.getFocusedLeaf();
        // A focused leaf that is not fully inside the view loses its focus chain.
        if (lastFocused != null && lastFocused != this && !this.fitsIn(lastFocused))
            lastFocused.clearFocusChain();

        // Returns -2 when a target was scrolled to or the view moved, and -1 otherwise.
        return !result ? -1 : -2;
    }

    public ScrollPanel(int x, int y, int width, int height, boolean hasInset, boolean unused)
    {
        super(x, y, width, height);
        this.scratchPoint = new Point();
        new Point();
        this.savedRect = new Rect();
        new Rect();
        this.workRect = new Rect();
        this.tempRect = new Rect();
        this.parentRect = new Rect();
        new Rect();
        new Rect();
        new Rect();
        this.viewport = new Draw(1, 2, 3, 4);
        this.viewport.setContentSize(width, height);

        byte innerSize;
        if (hasInset)
            innerSize = 40;
        else
            innerSize = 0;

        this.inset = innerSize;
    }

    private void drawBar(Canvas2 canvas, int barWidth, int bx, int by, int var, boolean vertical)
    {
        if (vertical)
        {
            int trackHeight = Math.max(1, var - 2);
            int thumbWidth;
            int offset;

            if (by <= 2)
            {
                offset = 1;
                thumbWidth = barWidth;
            }
            else
            {
                thumbWidth = barWidth + 1;
                offset = by - 2;
            }

            Draw.fillGradient(canvas, this.trackColor, this.thumbColor, thumbWidth, bx + 1, offset, trackHeight);
        }
        else
        {
            int trackLength = Math.max(1, by - 2);
            int offset;
            int length;

            if (var <= 2)
            {
                length = 1;
                offset = bx;
            }
            else
            {
                offset = bx + 1;
                length = var - 2;
            }

            Draw.fillHorizontalGradient(canvas, this.trackColor, this.thumbColor, barWidth + 1, offset, trackLength, length);
        }

        // The border takes barWidth, bx, by and var as x, y, width and height, one pixel smaller
        // so it sits inside that rect.
        canvas.setColor(this.borderColor);
        canvas.drawRect(barWidth, bx, by - 1, var - 1);
    }

    public final void paintContent(Canvas2 canvas, int bx, int by)
    {
        Rect bodyRect = this.viewport.bounds;
        Rect scrollRect = this.viewport.contentBounds;

        int x = bodyRect.getX();
        int y = bodyRect.getY();
        int w = bodyRect.getWidth();
        int h = bodyRect.getHeight();
        int cw = scrollRect.getWidth();
        int ch = scrollRect.getHeight();

        // Bars are drawn only when scrollbarSize is non-zero and there are children, and only on
        // an axis whose content exceeds the view.
        if (this.scrollbarSize != 0 && this.hasChildren())
        {
            int barWidth;
            int thumbSize;
            int thumbOffset;

            if (ch > h)
            {
                // The vertical bar fills a strip scrollbarSize wide along the right edge. Its
                // thumb length is h²/ch, so h 100 and ch 400 give 25.
                barWidth = bx + width - this.scrollbarSize;
                this.fillRect(canvas, barWidth, by, this.scrollbarSize, height);
                thumbSize = h * h / ch;
                thumbOffset = getThumbOffset(y, h, ch, thumbSize);
                this.drawBar(canvas, barWidth, by + thumbOffset, this.scrollbarSize, thumbSize, false);
            }

            if (cw > w)
            {
                // The horizontal bar runs along the bottom edge and uses the same formula with
                // widths.
                barWidth = by + height - this.scrollbarSize;
                this.fillRect(canvas, bx, barWidth, width, this.scrollbarSize);
                thumbSize = w * w / cw;
                thumbOffset = getThumbOffset(x, w, cw, thumbSize);
                this.drawBar(canvas, bx + thumbOffset, barWidth, thumbSize, this.scrollbarSize, true);
            }
        }

        // The current clip is saved before it is narrowed to the view, so paintOverlay can restore
        // it.
        this.clipX = canvas.getClipX();
        this.clipY = canvas.getClipY();
        this.clipWidth = canvas.getClipWidth();
        this.clipHeight = canvas.getClipHeight();

        canvas.clipRect(bx, by, w, h);
        // After this, children paint at content coordinates shifted by the whole-pixel scroll
        // offset.
        canvas.translate(-(this.scrollX >> 8), -(this.scrollY >> 8));
    }

    private void refreshBounds()
    {
        Rect contentBounds = this.viewport.contentBounds;
        int contentWidth = contentBounds.getWidth();
        int contentHeight = contentBounds.getHeight();

        // Content is compared with the full panel size, and overflow on one axis takes the
        // scrollbar out of the other. A 100×80 panel with 90×200 content gets a 95×80 view.
        boolean exceedsWidth = contentWidth > width;
        boolean exceedsHeight = contentHeight > height;
        int viewWidth;
        int viewHeight;

        if (exceedsHeight && this.scrollbarSize != 0)
            viewWidth = width - this.scrollbarSize;
        else
            viewWidth = width;

        if (exceedsWidth && this.scrollbarSize != 0)
            viewHeight = height - this.scrollbarSize;
        else
            viewHeight = height;

        // Children are narrowed only when the viewport reports that the view size changed. Only
        // children marked added and wider than getViewWidth are narrowed; none are widened.
        if (this.viewport.setContentSize(viewWidth, viewHeight))
        {
            int vw = this.viewport.bounds.getWidth();

            for (int i = 0; i < getChildCount(); ++i)
            {
                Widget child = getChild(i);
                if (0 == 0)
                {
                    if (child.added && child.width > getViewWidth())
                        child.setWidth(getViewWidth());
                }
                else
                    child.setWidth(vw - child.posX);
            }
        }
    }

    private void updateContentBounds()
    {
        // The extent starts at the origin, so the content rect always includes (0, 0), even when
        // every child sits further right or down.
        int maxX = 0;
        int maxY = 0;
        int minX = 0;
        int minY = 0;

        for (int i = 0; i < getChildCount(); ++i)
        {
            Widget child = getChild(i);
            minX = Math.min(minX, child.posX);
            minY = Math.min(minY, child.posY);
            maxX = Math.max(maxX, child.getRight());
            maxY = Math.max(maxY, child.getBottom());
        }

        Rect contentBounds = this.viewport.contentBounds;
        int w = maxX - minX;
        int h = maxY - minY;
        // The viewport and view size are refreshed only when the extent actually changed.
        if (contentBounds.getX() != minX || contentBounds.getY() != minY || contentBounds.getWidth() != w || contentBounds.getHeight() != h)
        {
            this.viewport.setBounds(minX, minY, w, h);
            refreshBounds();
        }
    }

    public final void onChildBoundsChanged(Widget child)
    {
        if (!this.reordering)
        {
            int index = indexOfChild(child);

            if (index < getChildCount() - 1)
            {
                Widget nextChild = getChild(index + 1);

                // When the child's bottom plus the gap no longer meets the next child's top, every
                // later child is moved to follow it. For example, a child that grows by 10 pushes
                // all later children down by 10.
                if (child.getBottom() + this.spacing - nextChild.posY != 0)
                {
                    int next = index + 1;

                    int count = getChildCount();
                    // Set so the setBounds calls below do not re-enter this method's restacking.
                    this.reordering = true;
                    Widget current = this.getChild(index);
                    current.setX(this.margin);

                    Widget previous;
                    for (previous = current; next < count; ++next)
                    {
                        current = this.getChild(next);
                        current.setBounds(this.margin, previous.getBottom() + this.spacing, current.width, current.height);
                        previous = current;
                    }

                    this.reordering = false;
                }
            }

            // Keeps the focused widget in view after the shift, then recomputes the content
            // extent.
            Widget focusedLeaf = this.getFocusedLeaf();

            if (focusedLeaf != null && focusedLeaf != this)
                this.scrollToChild(focusedLeaf);

            this.updateContentBounds();
        }
    }

    public final boolean removeChild(int index)
    {
        Widget removedWidget = this.getChild(index);

        if (index < 0)
            return false;

        int count = getChildCount();

        // The removed child and every child after it move up by its height plus one gap. A 20-high
        // child with gap 1 moves the later children up 21.
        this.reordering = true;

        for (int i = index; i < count; ++i)
        {
            Widget child = getChild(i);
            child.setY(child.posY - (removedWidget.height + this.spacing));
        }

        this.reordering = false;
        Widget focusedLeaf = this.getFocusedLeaf();

        if (this.removeChildAt(index))
            updateContentBounds();

        // If the removed child held focus, focus goes to the child now at the same index, or to
        // the new last child when the last one was removed.
        if (focusedLeaf == removedWidget)
        {
            if (this.hasChildren())
                this.setFocusedChild(this.getChild(Math.min(index, getChildCount() - 1)));
        }
        else if (focusedLeaf != null && focusedLeaf != this)
        {
            // Otherwise the focused widget is scrolled back into view after the rows moved.
            this.scrollToChild(focusedLeaf);
            return true;
        }

        return true;
    }
}
