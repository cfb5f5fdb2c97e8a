/*
 * Controls how a model's items are shown and navigated on a projected map view. The model carries
 * a mode byte (1, 2 or 3 as written by enterMapMode, enterDetailsMode and enterListMode, 0 after
 * resetModel) and a current index read with readShort. In mode 1 a cursor widget follows the
 * current item. In modes 2 and 3 a selection widget inside activeContainer can be open, and
 * painting, key handling and animation then go to it. Saved fields remember that selection per
 * mode so updateCursor can reopen it, while subclasses supply the cursor, item sizes, key handling
 * and model binding.
 */
package unnamed;

public abstract class ScreenController
implements Callback, View {
    /**
     * Zero means there was no previous tick, so the next tickAnimation call only records the time.
     */
    private long lastTickTime;
    /**
     * Scratch point overwritten by every projection in this class; read its coordinates right
     * after the project call that fills them.
     */
    public final Point cursorPoint = new Point();
    public final TextRenderer normalFont;
    public final TextRenderer highlightFont;
    public final TextRenderer dimFont;
    public final int fontStyle;
    public final Canvas2 messageBar;
    public final Controller host;
    public final Display2 layoutCalc;
    public final EventSink context;
    public ByteBuffer model;
    public OutlinedBox cursor;
    public boolean pendingUpdate;
    public OutlinedBox savedSelection;
    public ScrollPanel savedParent;
    public int savedIndex;
    public ScrollPanel savedContainer;
    public OutlinedBox savedNode;
    public OutlinedBox selection;
    public ScrollPanel activeContainer;
    public final CharWidget nextArrow;
    public final CharWidget prevArrow;
    public final int nextKeyCode;
    public final int prevKeyCode;
    public final NavScreen renderer;
    /**
     * Outline colours given to the cursor when the current item is a kind-three placemark.
     */
    public static final int[] COLORS = new int[]{-14006936, -4860423, 12973567, -1571};

    public abstract String getLinkUrl();

    public abstract OutlinedBox createSelectionCursor();

    public abstract boolean handleKeyEvent(KeyEvent event);

    public abstract void onCommit();

    public abstract void onSelect();

    public abstract void onDeselect();

    public void onInit() {
    }

    public abstract int getCursorOffsetX(ByteProvider item);

    public abstract int getCursorOffsetY(ByteProvider item);

    public abstract int getItemWidth(ByteProvider item);

    public abstract int getItemHeight(ByteProvider item);

    /**
     * Null when there is no model or its mode byte is 0; in every other mode the model's selected
     * item is returned.
     */
    public final ByteProvider getCurrentItem() {
        return this.model != null && this.model.readByte() != 0 ? this.model.getSelectedItem() : null;
    }

    /**
     * Draws only in mode 1, at the current item's projected position, passing the current index
     * from readShort. The cursor box is added when the placemark's mode is non-zero or it is a
     * special kind.
     */
    public void paintSelected(Canvas2 g) {
        Placemark selected = (Placemark)this.model.getSelectedItem();
        if (selected != null && this.model.readByte() == 1) {
            this.layoutCalc.project(selected.getPosition(), this.cursorPoint);
            this.paintItem(g, selected, this.cursorPoint.x, this.cursorPoint.y, this.model.readShort());
            if (selected.mode != 0 || selected.isSpecialKind()) {
                this.paintCursor(g, selected);
            }
        }
    }

    /**
     * Makes two passes over the model in paint order. Unless the host is hidden, the first pass
     * draws shadows for placemarks without icons or with mode 12. The second pass draws every item
     * whose marker kind is non-zero. getPaintOrderIndex turns the drawing position into a model
     * index, and that index is what paintItem receives.
     */
    public void paintItems(Canvas2 g) {
        Placemark selected;
        int i2;
        int i;
        if (!this.host.hidden) {
            for (i = 0; i < this.model.getRemaining(); ++i) {
                i2 = this.model.getPaintOrderIndex(i);
                selected = (Placemark)this.model.getBlock(i2);
                if (selected == null || selected.hasIcon() && selected.mode != 12) continue;
                this.layoutCalc.project(selected.getPosition(), this.cursorPoint);
                NavScreen.drawMarkerShadow(g, selected.mode, this.cursorPoint.x, this.cursorPoint.y);
            }
        }
        for (i = 0; i < this.model.getRemaining(); ++i) {
            i2 = this.model.getPaintOrderIndex(i);
            ByteProvider cur = this.model.getBlock(i2);
            // Items whose marker kind is 0 are never drawn.
            if (cur == null || cur.getMarkerKind() == 0) continue;
            this.layoutCalc.project(cur.getPosition(), this.cursorPoint);
            this.paintItem(g, cur, this.cursorPoint.x, this.cursorPoint.y, i2);
        }
    }

    public void paintItem(Canvas2 g, ByteProvider cur, int x, int y, int index) {
        // Icon items use one of two anchors. A kind-three placemark draws its marker above and
        // left of the point and puts the icon 6 pixels right and 2 down from the marker's top-left
        // corner. A kind-five icon is centred horizontally with its bottom edge on the point, and
        // other icon items draw nothing here.
        if (((Placemark)cur).hasIcon()) {
            Placemark placemark = (Placemark)cur;
            if (placemark.hasIcon()) {
                IconImage icon = placemark.icon;
                if (placemark.isKindThree()) {
                    this.renderer.drawMarker(g, placemark.mode, x, y, 0);
                    g.drawImage(icon, x - NavScreen.markerWidth(placemark.mode) + 6, y - NavScreen.markerHeight(placemark.mode) + 2);
                } else if (placemark.isKindFive()) {
                    g.drawImage(icon, x - icon.getWidth() / 2, y - icon.getHeight());
                }
            }
        } else {
            // Items without an icon get the renderer's marker for their kind, with the model index
            // passed along.
            this.renderer.drawMarker(g, cur.getMarkerKind(), x, y, index);
        }
    }

    public void paintScrollArrows(Canvas2 g) {
        if (App.isLargeScreen() && !this.messageBar.isShowingMessage()) {
            // The next arrow is active when the current index is above 0 or the mode byte is 0;
            // the previous arrow is active while the index is below the last item.
            this.nextArrow.active = this.model.readShort() > 0 || this.model.readByte() == 0;
            this.prevArrow.active = this.model.readShort() < this.model.getRemaining() - 1;
            this.prevArrow.drawIfVisible(g, 0, 0);
            this.nextArrow.drawIfVisible(g, 0, 0);
        }
    }

    /**
     * Compares the point with the item's position in pixels at the current zoom, with dx and dy
     * being point minus item and yOffset taken off dy. A kind-three placemark is hit inside its
     * marker box above and left of the anchor. Other items are hit inside a box centred
     * horizontally and extending up by the item's height. Example: width 20 and height 30 accept
     * dx from -10 to 10 and dy from -30 to 0.
     */
    private boolean isHit(ByteProvider item, LatLng point, int yOffset) {
        if (item != null) {
            LatLng cachedCenter = item.getPosition();
            ZoomLevel currentZoom = this.layoutCalc.getZoom();
            int currentDx = point.toPixelX(currentZoom) - cachedCenter.toPixelX(currentZoom);
            int currentDy = point.toPixelY(currentZoom) - cachedCenter.toPixelY(currentZoom) - yOffset;
            if (item instanceof Placemark && ((Placemark)item).isKindThree()) {
                return currentDx >= -NavScreen.markerWidth(item.getMarkerKind()) && currentDx <= 0 && currentDy >= -NavScreen.markerHeight(item.getMarkerKind()) && currentDy <= 0;
            }
            if (Math.abs(currentDx) <= this.getItemWidth(item) / 2 && currentDy >= -this.getItemHeight(item) && currentDy <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the current item first, so it wins over overlapping items. Next it tries every item by
     * its marker box, then placemarks whose geometry has depth 2 or 3 by hit-testing the cached
     * curve at the current zoom. Returns the first matching model index, or -1.
     */
    public final int findItemAt(LatLng targetCenter) {
        int yOffset = 0;
        // For direction models the accepted box moves down by half a kind-three marker height;
        // with a height of 24, yOffset is 12 and a point up to 12 pixels below the anchor still
        // counts.
        if (this.model instanceof Directions || this.model instanceof TransitDirections) {
            yOffset = NavScreen.markerHeight((byte) 3) / 2;
        }
        int current = this.model.readShort();
        if (current >= 0 && this.isHit(this.model.getBlock(current), targetCenter, yOffset)) {
            return current;
        }
        int i = 0;
        while (i < this.model.getRemaining()) {
            if (this.isHit(this.model.getBlock(i), targetCenter, yOffset)) {
                return i;
            }
            ++i;
        }
        for (int i2 = 0; i2 < this.model.getRemaining(); ++i2) {
            ByteProvider item = this.model.getBlock(i2);
            boolean hit = false;
            if (item != null && item instanceof Placemark) {
                Placemark placemark = (Placemark)item;
                ZoomLevel zoom = this.layoutCalc.getZoom();
                ItemSource path = placemark.geometry;
                if (path.getDepth() == 2) {
                    hit = ShapePath.hitTest(this.context.getPathCache().getLayerCurve((ShapePath)path, zoom), targetCenter, zoom);
                } else if (path.getDepth() == 3) {
                    hit = ZonePolygon.hitTest(this.context.getPathCache().getLayerCurve((ZonePolygon)path, zoom), targetCenter, zoom);
                }
            }
            if (!hit) continue;
            return i2;
        }
        return -1;
    }

    /**
     * Animates the open selection if there is one, otherwise the cursor in mode 1, by the
     * milliseconds since the last tick. Returns true when the animated widget then reports a
     * cached rectangle. When there is nothing to animate, the stored time stays unchanged.
     */
    public final boolean tickAnimation() {
        Widget node;
        boolean changed;
        changed = false;
        if (!this.hasActiveSelection()) {
            if (this.model == null || this.model.readByte() != 1 || this.cursor == null) return false;
            node = this.cursor;
        } else {
            node = this.selection;
        }
        if (node == null) return false;
        long now = System.currentTimeMillis();
        // The first tick after a reset has no earlier time, so it only stores now; the elapsed
        // time is cast to int.
        if (this.lastTickTime != 0L) {
            node.animateAll((int)(now - this.lastTickTime));
            if (node.takeCachedRect() != null) {
                changed = true;
            }
        }
        this.lastTickTime = now;
        return changed;
    }

    /**
     * With an open selection, the dispatch result decides. -2 consumes the key, and for a TabBar
     * with key code 3 or 4 it also logs the tab index and the current item index. -3 follows the
     * link, and key code 8 closes the menu. In mode 1 the cursor consumes any key it does not
     * answer with -1; everything else goes to the subclass's handleKeyEvent.
     */
    public final boolean handleKey(KeyEvent event) {
        if (this.hasActiveSelection()) {
            int result = this.selection.dispatchEvent(event);
            if (result == -2) {
                if (this.selection instanceof TabBar && (event.keyCode == 4 || event.keyCode == 3)) {
                    int idx = ((TabBar)this.selection).selectedIndex;
                    EventLog.logEventWithData((short) 5, new StringBuffer().append("t").append(idx).toString(), String.valueOf(this.model.readShort()));
                }
                return true;
            }
            if (result == -3) {
                this.navigateForward();
                return true;
            }
            if (event.keyCode == 8) {
                this.closeMenu();
                return true;
            }
        } else if (this.model != null && this.model.readByte() == 1 && this.cursor != null && this.cursor.dispatchEvent(event) != -1) {
            return true;
        }
        return this.handleKeyEvent(event);
    }

    /**
     * Remembers the current selection for the mode in effect. Mode 2 also keeps the current index
     * so restoreState can check it, mode 3 keeps only the container and node, and other modes
     * store nothing.
     */
    public final void saveState() {
        switch (this.model.readByte()) {
            case 2: {
                this.savedIndex = this.model.readShort();
                this.savedParent = this.activeContainer;
                this.savedSelection = this.selection;
                break;
            }
            case 3: {
                this.savedContainer = this.activeContainer;
                this.savedNode = this.selection;
                break;
            }
        }
    }

    /**
     * Scrollable subclasses lose their saved state first, so nothing is restored. In mode 3 the
     * saved node comes back, and in mode 2 it does only if the current index still equals the
     * saved one. When restoring fails, the matching hook runs and saveState records whatever
     * selection it set. Other modes drop the selection.
     */
    private void restoreState() {
        if (this.model != null) {
            if (this.isScrollable()) {
                this.clearSelection();
            }
            if (this.model.readByte() == 3) {
                if (!this.setSelection(this.savedNode, this.savedContainer)) {
                    this.onSelect();
                    this.saveState();
                    return;
                }
            } else if (this.model.readByte() == 2) {
                if (this.model.readShort() != this.savedIndex || !this.setSelection(this.savedSelection, this.savedParent)) {
                    this.onDeselect();
                    this.saveState();
                    return;
                }
            } else {
                this.activeContainer = null;
                this.selection = null;
            }
        }
    }

    public boolean isScrollable() {
        return false;
    }

    /**
     * Builds a fresh cursor from the subclass whenever there is a current item. With no item, the
     * cursor, selection and tick time are cleared so the next animation starts from scratch.
     * restoreState then reopens any saved selection.
     */
    public void updateCursor() {
        if (this.model != null) {
            boolean hasCursor = false;
            ByteProvider item = this.getCurrentItem();
            if (item != null) {
                this.cursor = this.createSelectionCursor();
                if (item instanceof Placemark && ((Placemark)item).isKindThree()) {
                    this.cursor.setOutlineColors(COLORS);
                }
                hasCursor = true;
            }
            if (!hasCursor) {
                this.cursor = null;
                this.selection = null;
                this.activeContainer = null;
                this.lastTickTime = 0L;
            }
            this.restoreState();
        }
    }

    /**
     * Discards saved state that belongs to a mode other than the current one.
     */
    public void invoke() {
        if (this.model != null) {
            if (this.model.readByte() != 2) {
                this.savedParent = null;
                this.savedSelection = null;
            }
            if (this.model.readByte() != 3) {
                this.savedContainer = null;
                this.savedNode = null;
            }
        }
    }

    public final boolean hasActiveSelection() {
        // An open selection needs a model in mode 2 or 3, with both selection and container set.
        return this.model != null && this.activeContainer != null && this.selection != null && (this.model.readByte() == 2 || this.model.readByte() == 3);
    }

    public final boolean isInteractive() {
        return this.model != null && (this.model.readByte() == 1 || this.model.readByte() == 2);
    }

    public boolean hasModel() {
        return this.model != null;
    }

    public final boolean isSelectionInactive() {
        return !this.hasActiveSelection();
    }

    public static int widthOf(ScrollPanel panel) {
        return panel != null ? panel.getViewWidth() : 0;
    }

    /**
     * Both arguments must be non-null; only then are they stored and the onInit hook run.
     */
    public final boolean setSelection(OutlinedBox node, ScrollPanel panel) {
        if (node != null && panel != null) {
            this.selection = node;
            this.activeContainer = panel;
            this.onInit();
            return true;
        }
        return false;
    }

    public final TruncatedLabel addLabel(String text, String align, ScrollPanel container) {
        // Null or empty text adds nothing and returns null, so callers must allow for null.
        if (text == null || text.length() == 0) {
            return null;
        }
        TruncatedLabel label = new TruncatedLabel(4, 0, ScreenController.widthOf(container), this.normalFont, text, align, 4);
        label.added = true;
        container.appendChild(label);
        return label;
    }

    public final String getSelectedText() {
        if (this.selection != null) {
            Widget child = this.selection.getFocusedLeaf();
            // A focused TextLabel yields the same empty string as having no focus.
            if (child == null || child instanceof TextLabel) {
                return "";
            }
            if (child instanceof TruncatedLabel) {
                return ((TruncatedLabel)child).text;
            }
            if (child instanceof BoxElement) {
                return ((BoxElement)child).getCaption();
            }
        }
        return "";
    }

    public abstract String getSelectedId();

    /**
     * Gives the position of the focused leaf among the open container's descendants, or -1 when
     * nothing is focused.
     */
    public final int getSelectedIndex() {
        if (this.selection != null && this.selection.getFocusedLeaf() != null) {
            Widget label = this.selection.getFocusedLeaf();
            return this.activeContainer.indexOfDescendant(label);
        }
        return -1;
    }

    public final void refresh() {
        this.updateCursor();
        this.updateScrollArrows();
    }

    /**
     * Clears the live selection before restoreState so that only saved state can bring it back.
     */
    private void resetSelection() {
        this.selection = null;
        this.activeContainer = null;
        this.restoreState();
    }

    public final void enterListMode() {
        this.model.writeByte((byte) 3);
        this.resetSelection();
    }

    public void enterDetailsMode() {
        this.model.writeByte((byte) 2);
        this.resetSelection();
        this.pendingUpdate = false;
    }

    public final void enterMapMode() {
        this.model.writeByte((byte) 1);
        this.resetSelection();
        this.pendingUpdate = false;
    }

    /**
     * Mode values other than 1, 2 and 3 are ignored.
     */
    public final void enterMode(byte mode) {
        switch (mode) {
            case 1: {
                this.enterMapMode();
                break;
            }
            case 2: {
                this.enterDetailsMode();
                break;
            }
            case 3: {
                this.enterListMode();
            }
        }
    }

    public final void updateScrollArrows() {
        // Arrows exist only on large screens, so this checks the same condition as the constructor
        // before touching them.
        if (App.isLargeScreen()) {
            this.prevArrow.setY(ScreenController.getArrowY());
            this.nextArrow.setY(ScreenController.getArrowY());
            this.prevArrow.setX(ScreenController.getRightX());
            this.nextArrow.setX(ScreenController.getLeftX());
        }
    }

    /**
     * Dropping the selection before updateCursor lets restoreState decide again whether the saved
     * one still applies.
     */
    public final void jumpTo(int index) {
        this.model.setSelectedIndex(index);
        this.activeContainer = null;
        this.selection = null;
        this.updateCursor();
    }

    public void closeMenu() {
        this.enterMapMode();
        this.updateCursor();
    }

    public final void resetModel() {
        if (this.model != null) {
            this.model.writeByte((byte) 0);
        }
    }

    public void navigateForward() {
        String url = this.getLinkUrl();
        if (url != null) {
            this.host.pendingUrl = url;
            // The URL is handed to the host whenever there is one. In mode 2, a link other than
            // http: or tel: also returns to mode 1 with a new cursor.
            if (this.model.readByte() == 2 && !(url.startsWith("http:") || url.startsWith("tel:"))) {
                this.enterMapMode();
                this.updateCursor();
            }
        }
    }

    public void resetAll() {
        this.setModel(null);
        this.cursor = null;
        this.activeContainer = null;
        this.selection = null;
        this.lastTickTime = 0L;
    }

    /**
     * Saved state is cleared only when the model really changes, but setModelInternal runs in both
     * cases.
     */
    public final void setModel(ByteBuffer buffer) {
        if (buffer != this.model) {
            this.clearSelection();
        }
        this.setModelInternal(buffer);
    }

    public abstract void setModelInternal(ByteBuffer buffer);

    public CommandType getLeftCommand() {
        if (this.hasActiveSelection()) {
            return SlotTable.backCommand29;
        }
        return null;
    }

    public CommandType getRightCommand() {
        if (this.hasActiveSelection()) {
            return SlotTable.itemCommand230;
        }
        return null;
    }

    public final void commit() {
        this.onCommit();
    }

    /**
     * Arrows sit near the bottom, 8 pixels either side of the centre. Example: screen width 240
     * and zoom button width 20 give left x 92 and right x 128.
     */
    private static int getArrowY() {
        return NavScreen.screenHeight - 4 - NavScreen.zoomButtonWidth();
    }

    private static int getLeftX() {
        return NavScreen.screenWidth / 2 - 8 - NavScreen.zoomButtonWidth();
    }

    private static int getRightX() {
        return NavScreen.screenWidth / 2 + 8;
    }

    /**
     * Order matters here. The selected item is drawn first in modes 1 and 2, then the arrows only
     * when no selection is open, and the open selection last so it covers the map.
     */
    public final void paint(Canvas2 g) {
        if (this.host.isShown()) {
            if (this.isInteractive()) {
                this.paintSelected(g);
            }
            if (this.isSelectionInactive()) {
                this.paintScrollArrows(g);
            }
            if (this.hasActiveSelection()) {
                this.selection.drawIfVisible(g, 0, 0);
            }
        }
    }

    /**
     * Path geometries of depth 2 or 3 aim the cursor at the view's centre instead of the item's
     * position. The cursor is then drawn centred across the content width; content 240 and cursor
     * width 200 give an offset of 20.
     */
    public final void paintCursor(Canvas2 g, ByteProvider cur) {
        LatLng calcPoint;
        if (cur instanceof Placemark) {
            ItemSource path = ((Placemark)cur).geometry;
            if (path.getDepth() == 2 || path.getDepth() == 3) {
                calcPoint = this.layoutCalc.getCenter();
            } else {
                calcPoint = cur.getPosition();
            }
        } else {
            calcPoint = cur.getPosition();
        }
        this.layoutCalc.project(calcPoint, this.cursorPoint);
        this.cursor.setIndicator(this.cursorPoint.x + this.getCursorOffsetX(cur), this.cursorPoint.y + this.getCursorOffsetY(cur));
        int targetY = (NavScreen.contentWidth() - this.cursor.width) / 2;
        this.cursor.drawIfVisible(g, targetY, 0);
    }

    public final TextLabel createPlainLabel(String text, ScrollPanel container) {
        return this.createLabelWithFont(this.normalFont, text, container);
    }

    public final TextLabel createLabelWithFont(TextRenderer font, String text, ScrollPanel container) {
        return ScreenController.createLabel(font, text, container, ScreenController.widthOf(container));
    }

    public final DropdownBox createCommand(String text, ScrollPanel container) {
        DropdownBox comp = new DropdownBox(4, 0, ScreenController.widthOf(container), TruncatedLabel.measureSampleWidth(this.normalFont), this.normalFont, text, false, NavScreen.getInlineIcons());
        comp.added = true;
        container.appendChild(comp);
        return comp;
    }

    public final DropdownBox createCommandAt(String text, ScrollPanel container, int index) {
        DropdownBox tf = this.createCommand(text, container);
        tf.setOffsetAndRefresh(index);
        return tf;
    }

    public final FixedItem createTitle(String text, ScrollPanel container) {
        // Title labels are 12 pixels narrower than the container and are wrapped in a frame of
        // full width.
        TextLabel label = new TextLabel(0, 0, ScreenController.widthOf(container) - 12, this.normalFont, text);
        label.color = -16621882;
        return ScreenController.createFrame(label, container);
    }

    /**
     * Null or empty text adds nothing and returns null; the last argument goes where LabelRow
     * passes a label's width.
     */
    public static TextLabel createLabel(TextRenderer font, String msg, Widget parent, int contentHeight) {
        if (msg == null || msg.length() == 0) {
            return null;
        }
        TextLabel comp = new TextLabel(0, 0, contentHeight, font, msg);
        comp.added = true;
        comp.color = font.getBaseline();
        parent.appendChild(comp);
        return comp;
    }

    public static FixedItem createFrame(Widget elem, ScrollPanel container) {
        FixedItem f = new FixedItem(0, 0, ScreenController.widthOf(container), elem);
        f.added = true;
        container.appendChild(f);
        return f;
    }

    public static DividerWidget createDivider(ScrollPanel container) {
        DividerWidget div = new DividerWidget(0, 0, ScreenController.widthOf(container), true, -1184275, 2);
        div.added = true;
        container.appendChild(div);
        return div;
    }

    public final DividerWidget getDivider() {
        return ScreenController.createDivider(this.activeContainer);
    }

    /**
     * Clears only saved state; the live selection and the cursor stay.
     */
    public final void clearSelection() {
        this.savedContainer = null;
        this.savedNode = null;
        this.savedParent = null;
        this.savedSelection = null;
    }

    /**
     * A tel: link is logged with the current index and the number after the prefix, and still
     * returns false. A goto: link parses label as a model index, jumps there and returns true.
     * Integer.parseInt throws NumberFormatException if label is not a number.
     */
    public final boolean handleLink(String url, String label) {
        if (this.model != null) {
            if (url.startsWith("tel:")) {
                EventLog.logEventWithData((short) 1, String.valueOf(this.model.readShort()), url.substring("tel:".length()));
            } else if (url.startsWith("goto:")) {
                this.jumpTo(Integer.parseInt(label));
                return true;
            }
        }
        return false;
    }

    public ScreenController(Controller host, Display2 layoutCalc, Canvas2 messageBar, NavScreen renderer, EventSink context) {
        this.host = host;
        this.layoutCalc = layoutCalc;
        this.messageBar = messageBar;
        this.renderer = renderer;
        this.context = context;
        App app = App.getInstance();
        // Key codes come from the app settings, with 54 and 52 as defaults.
        this.nextKeyCode = app.getIntSetting("NextKey", 54);
        this.prevKeyCode = app.getIntSetting("PrevKey", 52);
        // Font style is 2 on large screens and 1 otherwise; the three fonts differ in boldness and
        // colour.
        this.fontStyle = App.isLargeScreen() ? 2 : 1;
        this.normalFont = app.getFontFactory().createFont(this.fontStyle, false, false, 0, true);
        this.highlightFont = app.getFontFactory().createFont(this.fontStyle, true, false, -16777216, true);
        this.dimFont = app.getFontFactory().createFont(this.fontStyle, false, false, -11842741, true);
        // Scroll arrows are made only on large screens; elsewhere both stay null, so every use
        // first checks isLargeScreen.
        if (App.isLargeScreen()) {
            this.nextArrow = new CharWidget(ScreenController.getLeftX(), ScreenController.getArrowY(), NavScreen.getButtonIcons(), 'p', 'P', NavScreen.buttonPadding());
            this.prevArrow = new CharWidget(ScreenController.getRightX(), ScreenController.getArrowY(), NavScreen.getButtonIcons(), 'n', 'N', NavScreen.buttonPadding());
        } else {
            this.prevArrow = null;
            this.nextArrow = null;
        }
    }
}
