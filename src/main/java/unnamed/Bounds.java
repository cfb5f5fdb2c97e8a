package unnamed;

/**
 * The box around some positions, and the map level it is seen at.
 */
public final class Bounds {
    public final int minLat;
    public final int minLng;
    public final int maxLat;
    public final int maxLng;
    public int zoom;

    public Bounds(LatLng[] points) {
        int south = Integer.MAX_VALUE;
        int west = Integer.MAX_VALUE;
        int north = Integer.MIN_VALUE;
        int east = Integer.MIN_VALUE;
        for (int i = 0; i < points.length; i++) {
            south = Math.min(south, points[i].lat);
            west = Math.min(west, points[i].lng);
            north = Math.max(north, points[i].lat);
            east = Math.max(east, points[i].lng);
        }
        minLat = south;
        minLng = west;
        maxLat = north;
        maxLng = east;
    }

    /**
     * Whether part of this box lies outside the other.
     */
    public final boolean exceeds(Bounds other) {
        return minLat < other.minLat || minLng < other.minLng || maxLat > other.maxLat || maxLng > other.maxLng;
    }
}
