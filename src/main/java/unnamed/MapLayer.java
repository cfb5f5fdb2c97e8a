package unnamed;

/**
 * A layer drawn over the map tiles: ShapePath(MapLayer[]) draws each one that is ready;
 * getRevision changes whenever what the layer draws changes.
 */
public interface MapLayer {
    boolean isReady();

    int getRevision();

    boolean isFilled();
}
