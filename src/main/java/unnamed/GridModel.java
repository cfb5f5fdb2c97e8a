package unnamed;

/**
 * Supplies grid dimensions, the cell grid, per-column widths and row and column headers.
 */
public interface GridModel extends Metrics {
    int getRowCount();

    int getColumnCount();

    LatLng[][] getCellGrid();

    int getColumnWidth(int gridAlpha);

    LatLng[] getRowHeaders();

    LatLng[] getColumnHeaders();
}
