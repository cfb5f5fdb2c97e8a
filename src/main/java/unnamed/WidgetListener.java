/*
 * Contract through which Widget forwards integer events and location commands, naming itself as
 * source.
 */
package unnamed;

public interface WidgetListener {
    void notifyIntEvent(int event, Widget2 source);

    void notifyCommand(LatLng location, Widget2 source);
}
