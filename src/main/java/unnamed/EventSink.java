package unnamed;

import java.util.Hashtable;

/**
 * The map's context: the layers of the shown search results and the overlays of the shown route,
 * kept in one ShapePath that caches their outlines for the zoom and that the map draws into its
 * tiles, and the map's tile records by key, pending and loaded.
 */
public class EventSink implements ShapeLayer {
    private final Hashtable pending = new Hashtable();
    private final Hashtable loaded = new Hashtable();
    private MapLayer[] layers;
    private ShapeLayer[] overlays;
    private ShapePath pathCache;
    private Display2 map;

    public EventSink(Display2 map) {
        this.map = map;
    }

    // the line of a driving route drawn over the map
    private Directions route;

    public EventSink(Directions route) {
        this.route = route;
    }

    public final LatLng[] getVertices() {
        return route.getLayoutItems();
    }

    public final boolean isReady() {
        return true;
    }

    public final int getRevision() {
        // never 0, which ShapePath takes for a layer not ready
        return route.getId();
    }

    public final boolean isFilled() {
        return false;
    }

    public final int getLineColor() {
        return 0xFF3366CC;
    }

    public final int getLineWidth(ZoomLevel zoom) {
        return 4;
    }

    public final int getFillColor() {
        return 0;
    }

    public final int getLineStyle() {
        return 0;
    }

    public final LatLng[][] getHoles() {
        return null;
    }

    public final LatLng[] getMarkers() {
        return null;
    }

    public final int getMarkerColor(int marker) {
        return 0;
    }

    public final int getMarkerBorderColor() {
        return 0;
    }

    public static Hashtable getPending(EventSink sink) {
        return sink.pending;
    }

    public static Hashtable getLoaded(EventSink sink) {
        return sink.loaded;
    }

    /**
     * The layers and overlays drawn over the tiles, or null when there are none.
     */
    public final ShapePath getPathCache() {
        return pathCache;
    }

    public final void setLayers(MapLayer[] layers) {
        this.layers = layers;
        updatePathCache();
    }

    public final void setOverlays(ShapeLayer[] overlays) {
        this.overlays = overlays;
        updatePathCache();
    }

    // the location overlay (NavScreen's accuracy circle), drawn into the tiles after the others
    private MapLayer location;

    public final void setLocationLayer(MapLayer location) {
        this.location = location;
        updatePathCache();
    }

    private void updatePathCache() {
        int layerCount = layers == null ? 0 : layers.length;
        int overlayCount = overlays == null ? 0 : overlays.length;
        MapLayer[] all = new MapLayer[layerCount + overlayCount + (location == null ? 0 : 1)];
        if (layerCount > 0) {
            System.arraycopy(layers, 0, all, 0, layerCount);
        }
        if (overlayCount > 0) {
            System.arraycopy(overlays, 0, all, layerCount, overlayCount);
        }
        if (location != null) {
            all[all.length - 1] = location;
        }
        pathCache = all.length == 0 ? null : new ShapePath(all);
        map.setOverlay(pathCache);
    }
}
