/*
 * Interface for an inner and an outer Route, indexed dimensions, a ZoomLevel resolved per display,
 * and LatLng layout items.
 */
package unnamed;

public interface BoxSource {
    Route getInnerBox();

    Route getOuterBox();

    int getDimension(int index);

    void setInnerBox(Route box);

    void setOuterBox(Route box);

    ZoomLevel resolve(Display2 display);

    LatLng[] getLayoutItems();
}
