/*
 * Base node of a widget tree that also relays listener events. Each node keeps a child Vector, a
 * parent link and focusIndex, the child on the focus path or -1. setFocused, setFocusedChild,
 * clearFocusChain and getFocusedLeaf keep that path consistent from root to leaf. Painting, key
 * dispatch and animation walk the children in order. Geometry changes call invalidate, which
 * passes a dirty rectangle up the parent chain, shifting it by each node's position, to the root's
 * pendingRect. A node built from Widget2 sources attaches itself to each and forwards listener
 * calls only from the focused source with the lowest index; its Widget2 queries are answered
 * through that source.
 */
package unnamed;

import java.util.Vector;

public class Widget implements Channel, Widget2, WidgetListener {
    /**
     * Dirty area held only by a node with no parent; each new rectangle replaces the previous one
     * until takeCachedRect hands it out and clears it.
     */
    private Rect pendingRect;
    /**
     * Child widgets. In a node built from sources it also holds the listeners added by attach,
     * which notifyIntEvent and notifyCommand cast to WidgetListener. The other constructors leave
     * it null until the first addChild.
     */
    private Vector children;
    public Widget2[] sources;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean visible;
    public boolean added;
    public boolean focused;
    /**
     * Index of the child on the focus path, or -1 for none; removeChildAt shifts it when an
     * earlier child goes.
     */
    public int focusIndex;
    public Widget parent;

    public void onFocusChanged(boolean flag) {
        invalidate();
    }

    public final void setVisible(boolean visible) {
        if (visible != this.visible) {
            this.visible = visible;
            invalidate();
        }
    }

    public final int indexOfChild(Widget child) {
        int index;
        if (children != null) {
            index = children.indexOf(child);
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Returns the index of the direct child that is, or contains, child, searching depth-first; a
     * grandchild under child 2 yields 2, and absence yields -1.
     */
    public final int indexOfDescendant(Widget child) {
        int index;
        if (children == null) {
            index = -1;
        } else {
            index = children.indexOf(child);
        
            if (index < 0) {
                int i = 0;
                int count = children.size();

                while (i < count) {
                    if (getChild(i).indexOfDescendant(child) >= 0) {
                        return i;
                    }
                    i++;
                }

                index = -1;
            }
        }
        return index;
    }

    /**
     * Counts only selectable siblings before child, giving the position that getFocusableAt maps
     * back; an unselectable or absent child gives -1.
     */
    public final int indexOfSelectable(Widget child) {
        if (children == null || !child.isSelectable()) {
            return -1;
        }

        int selectableIndex = 0;
        int i = 0;

        while (i < children.size()) {
            Widget other = (Widget) children.elementAt(i);
            if (child == other) {
                return selectableIndex;
            }
            if (other.isSelectable()) {
                selectableIndex++;
            }
            i++;
        }
        return -1;
    }

    /**
     * An unfocused node handles keys only if isCyclic. The order is its own getKeyAction, then
     * each child until one returns something other than -1, then getKeyRepeat. -1 always means
     * unhandled and lets the next handler try.
     */
    public final int dispatchEvent(KeyEvent event) {
        if (!focused && !isCyclic()) {
            return -1;
        }

        int code = getKeyAction(event);
        if (code != -1) {
            return code;
        }

        int i = 0;

        if (children != null) {
            int count = children.size();
            while (i < count) {
                int result = ((Widget) children.elementAt(i)).dispatchEvent(event);
                if (result != -1) {
                    return result;
                }
                i++;
            }
        }

        int keyIndex = getKeyRepeat(event);
        if (keyIndex == -1) {
            return -1;
        }
        return keyIndex;
    }

    /**
     * An unfocused editable node returns itself. Otherwise the search starts at the focused child,
     * or at the last child for direction 1 and the first for any other. It steps with nextIndex
     * until one end is reached. Non-selectable subtrees are skipped whole.
     */
    public final Widget findFocusable(int direction) {
        if (!isSelectable()) {
            return null;
        }

        if (!focused && isEditable()) {
            return this;
        }

        if (children == null) {
            return null;
        }

        int idx = focusIndex;
        if (idx == -1) {
            int count = getChildCount();
            if (count > 0) {
                idx = direction == 1 ? count - 1 : 0;
            } else {
                idx = -1;
            }
        }

        while (idx != -1) {
            Widget found = ((Widget) children.elementAt(idx)).findFocusable(direction);
            if (found != null) {
                return found;
            }
            idx = nextIndex(direction, idx);
        }

        return null;
    }

    /**
     * Focuses this node, records child's index and propagates upward so every ancestor points
     * along the new path; if the index changed, the previously focused child's chain is cleared. A
     * null child keeps focusIndex but counts as changed, so this node becomes the end of the path
     * and focused descendants lose focus.
     */
    private void setFocusedChild(Widget child) {
        setFocused(true);

        int oldIndex = focusIndex;
        boolean changed = true;

        if (child != null) {
            focusIndex = children.indexOf(child);
            changed = oldIndex != focusIndex;
        }

        // The parent is told only if setFocused took effect, which needs this node to be
        // selectable.
        if (parent != null && focused) {
            parent.setFocusedChild(this);
        }

        if (changed && oldIndex != -1) {
            getChild(oldIndex).clearFocusChain();
        }
    }

    /**
     * Reparents the child: it is first removed from its old parent, which adjusts that parent's
     * focusIndex. A null child, or one already under this node, returns false.
     */
    public final boolean addChild(Widget child) {
        if (child == null || child.parent == this) {
            return false;
        }

        if (child.parent != null) {
            Widget oldParent = child.parent;
            int focusIdx = oldParent.focusIndex;
            if (child.parent == oldParent) {
                int index = oldParent.indexOfChild(child);
                if (index != -1) {
                    oldParent.removeChildAt(index);
                }
            }
        }

        child.parent = this;

        if (children == null) {
            children = new Vector();
        }

        children.addElement(child);
        invalidate();
        return true;
    }

    /**
     * Keeps focusIndex on the same child: removing the focused child sets -1, and removing an
     * earlier one shifts it down, so focus 3 becomes 2 after removing index 1. An out-of-range
     * index throws from Vector.elementAt.
     */
    public final boolean removeChildAt(int index) {
        Widget child = getChild(index);
        if (child == null || child.parent != this) {
            return false;
        }

        if (focusIndex != -1) {
            if (index >= focusIndex) {
                if (index == focusIndex) {
                    focusIndex = -1;
                }
            } else {
                focusIndex--;
            }
        }

        // The child is detached before invalidating, so its dirty rectangle stays in its own
        // pendingRect; this node then marks itself dirty instead.
        child.parent = null;
        child.invalidate();
        children.removeElementAt(index);
        invalidate();
        return true;
    }

    /**
     * Returns false when there is nothing to remove; each child is detached and invalidated as in
     * removeChildAt.
     */
    public final boolean removeAllChildren() {
        if (children == null || children.size() == 0) {
            return false;
        }

        focusIndex = -1;

        int i = 0;
        int count = children.size();
        while (i < count) {
            Widget child = (Widget) children.elementAt(i);
            child.parent = null;
            child.invalidate();
            i++;
        }

        children.removeAllElements();
        invalidate();
        return true;
    }

    /**
     * Forwards to every listener in children, with this node as the new source, when no source is
     * focused or the sender is the primary source.
     */
    public void notifyIntEvent(int arg1, Widget2 source) {
        Widget2 primary = findPrimarySource();
        if (primary != null && primary != source) {
            return;
        }

        synchronized (children) {
            for (int i = 0; i < children.size(); i++) {
                ((WidgetListener) children.elementAt(i)).notifyIntEvent(arg1, this);
            }
        }
    }

    /**
     * Unlike notifyIntEvent, this forwards only when the sender is the primary source, so nothing
     * passes while no source is focused unless the sender is also null.
     */
    public void notifyCommand(LatLng gpsPos, Widget2 source) {
        if (findPrimarySource() == source) {
            synchronized (children) {
                for (int i = 0; i < children.size(); i++) {
                    ((WidgetListener) children.elementAt(i)).notifyCommand(gpsPos, this);
                }
            }
        }
    }

    /**
     * Content comes first, then children in insertion order so later ones cover earlier ones, then
     * the overlay on top; children receive offsets that already include this node's position.
     */
    public void paint(Canvas2 g, int offsetX, int offsetY) {
        paintContent(g, offsetX, offsetY);

        int i = 0;

        if (children != null) {
            int count = children.size();
            while (i < count) {
                getChild(i).drawIfVisible(g, offsetX, offsetY);
                i++;
            }
        }

        paintOverlay(g, offsetX, offsetY);
    }

    /**
     * Passes the same elapsed value to every node in the subtree depth-first, and invalidates each
     * one whose animate returns true.
     */
    public final void animateAll(int elapsed) {
        if (animate(elapsed)) {
            invalidate();
        }

        int i = 0;
        if (children != null) {
            int count = children.size();
            while (i < count) {
                getChild(i).animateAll(elapsed);
                i++;
            }
        }

        if ((0 != 0)) {
            invalidate();
        }
    }

    /**
     * Maps a selectable position back to a child; it calls size() directly, so children must be
     * non-null.
     */
    public final Widget getFocusableAt(int targetIndex) {
        int index = 0;
        int i = 0;

        while (i < children.size()) {
            if (getChild(i).isSelectable()) {
                if (index == targetIndex) {
                    return getChild(i);
                }
                index++;
            }
            i++;
        }

        return null;
    }

    /**
     * Among focused sources, picks the one with the smallest getIndex; ties keep the earlier array
     * entry, and null means no source is focused.
     */
    private Widget2 findPrimarySource() {
        Widget2 best = null;
        for (int i = 0; i < sources.length; i++) {
            Widget2 source = sources[i];
            if (source.isFocused()) {
                if (best != null) {
                    if (source.getIndex() < best.getIndex()) {
                        best = source;
                    }
                } else {
                    best = source;
                }
            }
        }
        return best;
    }

    /**
     * A hovered primary source decides alone; otherwise any pressed source is enough. isVisible
     * below follows the same rule.
     */
    public boolean isPressed() {
        Widget2 primary = findPrimarySource();
        if (primary == null) {
            return false;
        }

        if (primary.isHovered()) {
            return primary.isPressed();
        }

        for (int i = 0; i < sources.length; i++) {
            if (sources[i].isPressed()) {
                return true;
            }
        }

        return false;
    }

    public boolean isVisible() {
        Widget2 primary = findPrimarySource();
        if (primary == null) {
            return false;
        }

        if (primary.isHovered()) {
            return primary.isVisible();
        }

        for (int i = 0; i < sources.length; i++) {
            if (sources[i].isVisible()) {
                return true;
            }
        }

        return false;
    }

    public void activate() {
        for (int i = 0; i < sources.length; i++) {
            sources[i].activate();
        }
    }

    public void reset() {
        for (int i = 0; i < sources.length; i++) {
            sources[i].reset();
        }
    }

    public void deactivate() {
        for (int i = 0; i < sources.length; i++) {
            sources[i].deactivate();
        }
    }

    /**
     * Focus can be turned on only for selectable nodes but can always be turned off; an unchanged
     * value fires no callback.
     */
    public final void setFocused(boolean focused) {
        if (this.focused != focused) {
            if (!focused || isSelectable()) {
                this.focused = focused;
                onFocusChanged(focused);
            }
        }
    }

    /**
     * Only a real change reaches onBoundsChanged, which receives the old values.
     */
    public final void setBounds(int x, int y, int width, int height) {
        if (posX != x || posY != y || this.width != width || this.height != height) {
            int oldX = posX;
            int oldY = posY;
            int oldW = this.width;
            int oldH = this.height;

            posX = x;
            posY = y;
            this.width = width;
            this.height = height;

            onBoundsChanged(oldX, oldY, oldW, oldH);
        }
    }

    /**
     * Example: a child at (10,5) under a node at (0,30) under a root, invalidating (0,0,20,8),
     * leaves (10,35,20,8) in the root; the root's own position is not added.
     */
    public final void storeRect(int x, int y, int width, int height) {
        if (parent != null) {
            parent.addRect(posX + x, posY + y, width, height);
            return;
        }

        if (pendingRect != null) {
            pendingRect.set(x, y, width, height);
            return;
        }

        pendingRect = new Rect(x, y, width, height);
    }

    /**
     * Walks up from this node to target, summing positions below target, which gives this node's
     * offset in target's coordinates; returns false if target is neither this node nor an
     * ancestor.
     */
    public final boolean locateChild(Widget target, Point result) {
        if (this == target) {
            result.set(0, 0);
            return true;
        }

        if (parent == null || !parent.locateChild(target, result)) {
            return false;
        }

        result.x += posX;
        result.y += posY;
        return true;
    }

    /**
     * Direction 1 steps back, 2 forward, and anything else ends the walk; stepping off either end
     * gives -1, which stops findFocusable's loop.
     */
    public int nextIndex(int direction, int current) {
        int index = -1;
        switch (direction) {
            case 1:
                index = current - 1;
                break;
            case 2:
                index = current + 1;
                break;
        }
        return index < 0 || index >= getChildCount() ? -1 : index;
    }

    /**
     * Always stores index, but reports true only for a new index other than -1.
     */
    public boolean accepts(int index) {
        boolean changed = index != -1 && index != focusIndex;
        focusIndex = index;
        return changed;
    }

    /**
     * Skips hidden nodes and any whose rectangle misses the clip; a rectangle that only touches
     * the clip edge counts as outside.
     */
    public final void drawIfVisible(Canvas2 g, int offsetX, int offsetY) {
        int x = offsetX + posX;
        int y = offsetY + posY;
        if (visible) {
            boolean clipVisible = g.getClipY() < y + height && y < g.getClipY() + g.getClipHeight() && g.getClipX() < x + width && x < g.getClipX() + g.getClipWidth();

            if (clipVisible) {
                paint(g, x, y);
            }
        }
    }

    /**
     * Registers this node with every source through attach, so the listener calls arrive here.
     */
    public Widget(Widget2[] sources) {
        children = new Vector(2);
        this.sources = sources;
        for (int i = 0; i < sources.length; i++) {
            sources[i].attach(this);
        }
    }

    public Widget(int x, int y, int width, int height) {
        visible = true;
        focusIndex = -1;
        posX = x;
        posY = y;
        this.width = width;
        this.height = height;
    }

    public Widget() {
        visible = true;
        focusIndex = -1;
    }

    /**
     * Unlike the no-argument form, this leaves visible false.
     */
    public Widget(boolean dummy) {
        focusIndex = -1;
    }

    public void addRect(int x, int y, int width, int height) {
        storeRect(x, y, width, height);
    }

    /**
     * Marks the whole node dirty in its own coordinates.
     */
    public final void invalidate() {
        storeRect(0, 0, width, height);
    }

    public final void setWidth(int width) {
        if (this.width != width) {
            int oldW = this.width;
            this.width = width;
            onBoundsChanged(posX, posY, oldW, height);
        }
    }

    public final void setHeight(int height) {
        if (this.height != height) {
            int oldH = this.height;
            this.height = height;
            onBoundsChanged(posX, posY, width, oldH);
        }
    }

    public final void setX(int x) {
        if (posX != x) {
            int oldX = posX;
            posX = x;
            onBoundsChanged(oldX, posY, width, height);
        }
    }

    public final void setY(int y) {
        if (posY != y) {
            int oldY = posY;
            posY = y;
            onBoundsChanged(posX, oldY, width, height);
        }
    }

    /**
     * Unlike setFocusedChild, this changes neither this node's focus nor its ancestors'; it only
     * clears the old child's focus chain.
     */
    public final void setSelectedIndex(int index) {
        if (focusIndex != index) {
            int oldIndex = focusIndex;
            focusIndex = index;
            if (oldIndex != -1) {
                ((Widget) children.elementAt(oldIndex)).clearFocusChain();
            }
        }
    }

    /**
     * Follows focusIndex down while nodes are focused; an unfocused child ends the walk at its
     * parent.
     */
    public final Widget getFocusedLeaf() {
        if (!focused) {
            return null;
        }

        if (focusIndex != -1) {
            Widget child = ((Widget) children.elementAt(focusIndex)).getFocusedLeaf();
            return child != null ? child : this;
        }

        return this;
    }

    /**
     * Reports -1 unless both this node and the indexed child are focused, so an index left behind
     * by clearFocusChain is hidden.
     */
    public final int getFocusIndex() {
        return focused && focusIndex != -1 && getChild(focusIndex).focused ? focusIndex : -1;
    }

    public int getDepth2() {
        Widget2 source = findPrimarySource();
        int depth = -1;
        if (source != null) {
            depth = source.getDepth2();
        }
        return depth;
    }

    public int getPadding() {
        Widget2 source = findPrimarySource();
        int padding = -1;
        if (source != null) {
            padding = source.getPadding();
        }
        return padding;
    }

    public LatLng getBounds() {
        Widget2 part = findPrimarySource();
        if (part == null) {
            return null;
        }
        return part.getBounds();
    }

    /**
     * 99999 when no source is focused.
     */
    public int getIndex() {
        Widget2 part = findPrimarySource();
        int index = 99999;
        if (part != null) {
            index = part.getIndex();
        }
        return index;
    }

    public boolean isEnabled2() {
        Widget2 part = findPrimarySource();
        if (part == null) {
            return false;
        }
        return part.isEnabled2();
    }

    public boolean isHovered() {
        Widget2 part = findPrimarySource();
        if (part == null) {
            return false;
        }
        return part.isHovered();
    }

    public boolean isFocused() {
        return findPrimarySource() != null;
    }

    public final boolean hasChildren() {
        return children != null && children.size() != 0;
    }

    public final int getChildCount() {
        return children != null ? children.size() : 0;
    }

    /**
     * Only selectable, editable nodes accept; the null argument makes this node the end of the
     * focus path.
     */
    public final boolean requestFocus() {
        if (isSelectable() && isEditable()) {
            setFocusedChild(null);
            return true;
        }
        return false;
    }

    public final boolean isParentOf(Widget child) {
        return child.parent == this;
    }

    /**
     * Unfocuses this node and each node on its path down to the leaf, leaving every focusIndex as
     * it was; returns false if already unfocused.
     */
    public final boolean clearFocusChain() {
        if (!focused) {
            return false;
        }

        Widget current = this;
        while (current != null) {
            current.setFocused(false);
            if (current.focusIndex == -1) {
                current = null;
            } else {
                current = current.getChild(current.focusIndex);
            }
        }
        return true;
    }

    public final Widget getLastChild() {
        return (Widget) children.lastElement();
    }

    /**
     * After invalidating, the onResize hook gets the old x and width, and the parent is told
     * through onChildBoundsChanged.
     */
    private void onBoundsChanged(int oldX, int oldY, int oldW, int oldH) {
        invalidate();
        onResize(oldX, oldW);
        if (parent != null) {
            parent.onChildBoundsChanged(this);
        }
    }

    public void onChildBoundsChanged(Widget child) {
    }

    public void flush() {
    }

    public void onResize(int oldX, int oldWidth) {
    }

    public boolean appendChild(Widget w) {
        return addChild(w);
    }

    public void setActive(boolean flag) {
    }

    /**
     * Needs children to be non-null, which the sources constructor provides.
     */
    public void attach(WidgetListener listener) {
        children.addElement(listener);
    }

    public void paintContent(Canvas2 g, int offsetX, int offsetY) {
    }

    public void paintOverlay(Canvas2 g, int offsetX, int offsetY) {
    }

    public final Widget getChild(int index) {
        return (Widget) children.elementAt(index);
    }

    public final Rect takeCachedRect() {
        Rect tmp = pendingRect;
        pendingRect = null;
        return tmp;
    }

    public int getStatus() {
        return 0;
    }

    public boolean isCyclic() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Returning true makes animateAll invalidate this node.
     */
    public boolean animate(int elapsed) {
        return false;
    }

    public int getKeyAction(KeyEvent event) {
        return -1;
    }

    public int getKeyRepeat(KeyEvent event) {
        return -1;
    }

    public TileData openStream(TileKey key) {
        return null;
    }

    public void reset2() {
    }

    public final int getBottom() {
        return posY + height;
    }

    public final int getRight() {
        return posX + width;
    }
}
