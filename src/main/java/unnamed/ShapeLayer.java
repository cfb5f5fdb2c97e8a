package unnamed;

/**
 * Supplies grid dimensions, the cell grid, per-column widths and row and column headers.
 */
public interface ShapeLayer extends MapLayer {
    int getRowCount();

    int getColumnCount();

    LatLng[][] getCellGrid();

    int getColumnWidth(int gridAlpha);

    LatLng[] getRowHeaders();

    LatLng[] getColumnHeaders();

    /**
     * The line or fill colour, the line width at the level, and the marker border colour.
     */
    int count();

    int getLineWidth(ZoomLevel zoom);

    int capacity();
}
