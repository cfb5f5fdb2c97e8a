/*
 * Declares a widget's state checks (visible, enabled, focused, hovered, pressed), its placement
 * values, listener attachment, reset and activation calls.
 */
package unnamed;

public interface Widget2 {
    void attach(WidgetListener listener);
    boolean isVisible();
    boolean isEnabled2();
    boolean isFocused();
    boolean isHovered();
    boolean isPressed();
    LatLng getBounds();
    int getPadding();
    int getIndex();
    int getDepth2();
    void reset();
    void activate();
    void deactivate();
}
