package unnamed;

/**
 * A screen that lists choices, such as the saved places.
 */
public abstract class MenuScreen extends Screen {
    public MenuScreen(NavScreen manager, GameCanvas canvas, NavScreen locator) {
        super(manager, canvas, locator);
    }

    /**
     * Whether the map under the menu is to scroll.
     */
    public boolean wantsScroll() {
        return isScrollable();
    }
}
