package unnamed;

/**
 * One item of a result list shown on the map: its marker kind and its position.
 */
public interface ByteProvider {
    /**
     * The marker kind, 0 for an item that is not drawn.
     */
    byte getMarkerKind();

    LatLng getPosition();
}
