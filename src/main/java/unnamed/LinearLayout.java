/*
 * Stacks its children in a row or a column with a fixed gap, and sizes itself to fit them.
 * Appending a child, or any outside change to a child's bounds, triggers a relayout. When
 * autoLayout is set, resizing or appending also stretches children across the other axis first.
 * The relaying flag separates changes this layout makes itself from the ones it must react to.
 */
package unnamed;

public final class LinearLayout
extends Widget {
    private final boolean horizontal;
    private final int gap;
    public boolean autoLayout;
    /**
     * Set while this layout moves or resizes its own children, so that onChildBoundsChanged does
     * not start a nested relayout partway through.
     */
    private boolean relaying;

    public LinearLayout(boolean horizontal, int gap) {
        this.horizontal = horizontal;
        this.gap = gap;
    }

    public LinearLayout(boolean horizontal) {
        this(horizontal, 0);
    }

    /**
     * Fills the cross-axis space left from the child's own offset: a column widens the child to
     * this.width minus its x, and a row heightens it to this.height minus its y. The flag hides
     * the resulting bounds change from onChildBoundsChanged.
     */
    private void stretchChild(Widget child) {
        this.relaying = true;
        if (!this.horizontal) {
            child.setWidth(this.width - child.posX);
        } else {
            child.setHeight(this.height - child.posY);
        }
        this.relaying = false;
    }

    /**
     * Places the children in order along the main axis with gap pixels between neighbours. It then
     * sets its own size to the main-axis total by the largest child extent on the other axis.
     * Example: a column with gap 2 and child heights 10 and 20 puts them at y 0 and 12 and becomes
     * 32 high.
     */
    private void relayout() {
        int maxCross = 0;
        int offset = 0;
        this.relaying = true;
        if (this.horizontal) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                if (i != 0) {
                    offset+=this.gap;
                }
                Widget child = this.getChild(i);
                child.setX(offset);
                offset = offset + child.width;
                maxCross = Math.max(maxCross, child.getBottom());
            }
        } else {
            for (int i = 0; i < this.getChildCount(); ++i) {
                if (i != 0) {
                    maxCross+=this.gap;
                }
                Widget child = this.getChild(i);
                child.setY(maxCross);
                maxCross = maxCross + child.height;
                offset = Math.max(offset, child.getRight());
            }
        }
        this.relaying = false;
        this.setBounds(this.posX, this.posY, offset, maxCross);
    }

    @Override
    public final void onResize(int oldX, int oldWidth) {
        if (this.autoLayout) {
            for (int i = 0; i < this.getChildCount(); ++i) {
                this.stretchChild(this.getChild(i));
            }
            this.relayout();
        }
    }

    @Override
    public final int nextIndex(int dir, int current) {
        if (0 == 0) {
            return super.nextIndex(dir, current);
        }
        int count = this.getChildCount();
        switch (dir) {
            case 1: {
                return (current + count - 1) % count;
            }
            case 2: {
                return (current + 1) % count;
            }
        }
        return -1;
    }

    @Override
    public final boolean appendChild(Widget child) {
        if (this.addChild(child)) {
            // The first relayout positions the new child so stretchChild can use its offset; the
            // second restacks after the stretch has changed the child's size.
            this.relayout();
            if (this.autoLayout) {
                this.stretchChild(child);
                this.relayout();
            }
            return true;
        }
        return false;
    }

    @Override
    public final void onChildBoundsChanged(Widget child) {
        // Changes that this layout causes itself are ignored. Any other change of a child's
        // bounds restacks the children.
        if (!this.relaying) {
            this.relayout();
        }
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }
}
