package unnamed;

/**
 * A layer drawn over the map tiles: ShapePath(Metrics[]) draws each one that is ready; size
 * changes whenever what the layer draws changes.
 */
public interface Metrics {
    boolean isReady();

    int size();

    boolean isEnabled();
}
