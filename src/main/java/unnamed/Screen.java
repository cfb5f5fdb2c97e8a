package unnamed;

/**
 * A screen drawn over the map. NavScreen shows the first visible one: show() and hide() make a
 * screen visible and let NavScreen choose the active screen again. A shown screen is active and
 * builds its widgets in onActivate; hide drops them in onDeactivate.
 */
public abstract class Screen {
    private final NavScreen manager;
    private long lastTick;
    public boolean visible;
    public boolean active;

    /**
     * The manager is the NavScreen that picks the active screen; the canvas and the locator are
     * the subclasses' own.
     */
    public Screen(NavScreen manager, GameCanvas canvas, NavScreen locator) {
        this.manager = manager;
    }

    public abstract void paint(Canvas2 canvas);

    /**
     * 1 closes the screen with its result (NavScreen.closeActiveScreen), 2 closes it without one,
     * 3 and 4 keep it, 5 hands the key to the map.
     */
    public abstract int handleKey(KeyEvent event);

    /**
     * The timer's tick; blink is true every other half second. Returns whether to repaint.
     */
    public abstract boolean onTick(boolean blink);

    public abstract CommandType getLeftCommand();

    public abstract CommandType getRightCommand();

    public void onActivate() {
    }

    public void onDeactivate() {
    }

    /**
     * Rebuilds the widgets of an active screen, keeping its focus.
     */
    public void rebuildIfActive() {
    }

    public void refresh() {
        rebuildIfActive();
    }

    /**
     * Whether keys that the screen does not take move the map, as while a point is picked on it.
     */
    public boolean isScrollable() {
        return false;
    }

    public void show() {
        if (!visible) {
            visible = true;
            active = true;
            lastTick = 0L;
            onActivate();
        }
        manager.updateActiveScreen();
    }

    public void hide() {
        if (visible) {
            visible = false;
            active = false;
            onDeactivate();
        }
        manager.updateActiveScreen();
    }

    /**
     * Moves the widgets' animations on by the time since the last tick; true when one changed.
     */
    public final boolean advanceTime(Widget root) {
        long now = System.currentTimeMillis();
        int elapsed = lastTick == 0L ? 0 : (int) (now - lastTick);
        lastTick = now;
        if (root == null) {
            return false;
        }
        root.animateAll(elapsed);
        return root.takeCachedRect() != null;
    }
}
