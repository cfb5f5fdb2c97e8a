package unnamed;

/**
 * A line, or a filled shape with holes, drawn over the map tiles, and markers on it.
 */
public interface ShapeLayer extends MapLayer {
    int getFillColor();

    int getLineStyle();

    LatLng[][] getHoles();

    int getMarkerColor(int marker);

    LatLng[] getMarkers();

    LatLng[] getVertices();

    /**
     * The line colour, the line width at the level, and the marker border colour.
     */
    int getLineColor();

    int getLineWidth(ZoomLevel zoom);

    int getMarkerBorderColor();
}
