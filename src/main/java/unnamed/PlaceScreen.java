/*
 * Builds a scrolling popup each time the screen activates, from whichever of the place's name,
 * address summary and phone are non-empty. The popup is dropped on deactivation. Keys are routed
 * so that 7 hands the place to the controller and returns 1, 8 returns 2, and any other key goes
 * to the popup.
 */
package unnamed;

/**
 * A place's card: its name, address and phone. Fire shows the place on the map, back closes the
 * card.
 */
public final class PlaceScreen extends Screen {
    private final Controller controller;
    private final TextRenderer font;
    private Placemark place;
    private OutlinedBox root;

    public PlaceScreen(NavScreen manager, NavScreen locator, Controller controller) {
        super(manager, null, locator);
        this.controller = controller;
        font = App.getInstance().getFontFactory().createFont(1, false, false, 0, true);
    }

    /**
     * The place is stored before show() because onActivate reads it to build the card.
     */
    public void show(Placemark newPlace) {
        place = newPlace;
        show();
    }

    public void onActivate() {
        root = NavScreen.createFramedPopup(false, true);
        root.setFocused(true);
        ScrollPanel panel = (ScrollPanel) root.getFirstChild();
        // An empty entry is skipped, so a place without a phone gets two labels; each label wraps
        // to the panel's view width.
        String[] lines = {place.getDisplayName(), place.getAddressSummary(), place.getPhone()};
        for (int i = 0; i < lines.length; i++) {
            if (!TextUtil.isEmpty(lines[i])) {
                WrappedLabel label = new WrappedLabel(0, 0, lines[i], font, 1, panel.getViewWidth());
                label.added = true;
                panel.appendChild(label);
            }
        }
    }

    /**
     * paint, handleKey and onTick all dereference root, so they depend on onActivate having built
     * a popup since this ran.
     */
    public void onDeactivate() {
        root = null;
    }

    public void paint(Canvas2 canvas) {
        root.drawIfVisible(canvas, 0, 0);
    }

    public int handleKey(KeyEvent event) {
        if (event.keyCode == 7) {
            controller.showItem(place, false);
            return 1;
        }
        if (event.keyCode == 8) {
            return 2;
        }
        root.dispatchEvent(event);
        return 3;
    }

    public boolean onTick(boolean blink) {
        return advanceTime(root);
    }

    public CommandType getLeftCommand() {
        return SlotTable.okCommand61;
    }

    public CommandType getRightCommand() {
        return SlotTable.backCommand15;
    }
}
