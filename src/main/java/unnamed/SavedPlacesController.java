/*
 * Map screen controller for saved places, built on SearchResultScreen with a SelectionMenu as its
 * model. It paints each place as a marker at its projected position and draws the selected one
 * again on top with its cursor. Its key handling moves between list and details modes, based on a
 * mode byte read from the model. createSelectionCursor builds the popup text for the current
 * selection from the model's entry and its position.
 */
package unnamed;

public final class SavedPlacesController extends SearchResultScreen {
    private static final String TITLE = App.getString(62);

    public final String getHotKeyCaption() {
        return TITLE;
    }

    public final String getSelectedId() {
        return null;
    }

    /**
     * The cursor is drawn 1 pixel right and (2 - item height) pixels down, so it sits above the
     * marker for any item taller than 2.
     */
    public final int getCursorOffsetX(ByteProvider candidate) {
        return 1;
    }

    public final int getCursorOffsetY(ByteProvider candidate) {
        return 2 - getItemHeight(candidate);
    }

    public SavedPlacesController(Controller eventSink, Display2 owner,
        Canvas2 screen, NavScreen parent, SelectionMenu source) {
        super(eventSink, owner, screen, parent, null);
        this.model = source;
    }

    public final void paintItem(Canvas2 canvas, ByteProvider item, int index, int result, int column) {
        renderer.drawMarker(canvas, item.getMarkerKind(), index, result, column);
    }

    public final void paintScrollArrows(Canvas2 canvas) {
    }

    public final void resetAll() {
        model.writeByte((byte)0);
    }

    /**
     * Only a null source does anything: it clears the selection by setting index -1. Any other
     * source is ignored.
     */
    public final void setModelInternal(ByteBuffer source) {
        if(source == null)
            model.setSelectedIndex(-1);
    }

    /**
     * The selection is kept only if the item under the map centre is the current one
     * (model.readShort()); otherwise jumpTo(-1) clears it.
     */
    public final void onCommit() {
        int index = findItemAt(layoutCalc.getCenter());
        if(index == model.readShort())
            jumpTo(index);
        else
            jumpTo(-1);
    }

    public final boolean handleKeyEvent(KeyEvent event) {
        // In mode 2, key code 8 or '#' goes back to list mode.
        if((event.keyCode == 8 || event.keyChar == '#') && model.readByte() == 2) {
            enterListMode();
            updateCursor();
            return true;
        }
        // In mode 0 no key is handled here, so the caller gets every key.
        if(model.readByte() == 0) {
            return false;
        }
        // In mode 1, key code 7 opens details mode; any other key in modes 1 or 2 is not handled.
        if(event.keyCode == 7 
            && model.readByte() == 1) {
            enterDetailsMode();
            updateCursor();
            return true;
        }
        return false;
    }

    public final OutlinedBox createSelectionCursor() {
        String[] labels;
        TextRenderer[] fonts;
        int selectedIndex;
        int offset = model.readShort();
        ByteProvider block = model.getBlock(offset);
        // The position label is string 112 with '?' replaced by the character '1' + offset, so
        // offset 2 gives '3'.
        String indexText = App.getString(112)
            .replace('?', (char)('1' + offset));
        String placemarkText = ((SelectionMenu)model).getItem(offset).getTextOrEmpty();
        // Kind-three placemarks get a fixed first line from string 245, and the place text is
        // highlighted in the middle. Special kinds put the text first, then the dimmed "more"
        // label, and drop the text line when it is empty. Every other kind shows just the text and
        // the position.
        if(block instanceof Placemark && ((Placemark)block).isKindThree()) {
            labels = new String[] { App.getString(245), placemarkText, indexText };
            fonts = new TextRenderer[] { normalFont, highlightFont, normalFont };
            selectedIndex = 1;
        } else if(block instanceof Placemark && ((Placemark)block).isSpecialKind()) {
            if(!TextUtil.isEmpty(placemarkText)) {
                labels = new String[] { placemarkText, moreLabel, indexText };
                fonts = new TextRenderer[] { highlightFont, dimFont, normalFont };
                selectedIndex = 0;
            } else {
                labels = new String[] { moreLabel, indexText };
                fonts = new TextRenderer[] { dimFont, normalFont };
                selectedIndex = 0;
            }
        } else {
            labels = new String[] { placemarkText, indexText };
            fonts = new TextRenderer[] { highlightFont, normalFont };
            selectedIndex = 0;
        }
        return NavScreen.createTextPopup(labels, fonts, selectedIndex);
    }

    /**
     * Only in mode 1 is the selected placemark drawn again, after the other markers, so it ends up
     * on top; paintCursor runs only when the placemark's mode is not 0.
     */
    public final void paintSelected(Canvas2 canvas) {
        Placemark header = (Placemark)model.getSelectedItem();
        if(header != null && model.readByte() == 1) {
            layoutCalc.project(header.getPosition(), cursorPoint);
            paintItem(canvas, header, cursorPoint.x, cursorPoint.y, model.readShort());
            if(header.mode != 0)
                paintCursor(canvas, header);
        }
    }

    /**
     * Markers are drawn in the model's paint order, not in index order; the projected x and y go
     * into paintItem's index and result parameters, and the model offset goes into column. Null
     * blocks are skipped.
     */
    public final void paintItems(Canvas2 canvas) {
        for(int i = 0; i < model.getRemaining(); i++) {
            int offset = model.getPaintOrderIndex(i);
            Placemark placemark = (Placemark)model.getBlock(offset);
            if(placemark != null) {
                layoutCalc.project(placemark.getPosition(), cursorPoint);
                paintItem(canvas, placemark, cursorPoint.x, cursorPoint.y, offset);
            }
        }
    }
}
