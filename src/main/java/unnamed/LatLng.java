package unnamed;

/**
 * A position in millionths of a degree. As an ItemSource it is a point geometry, depth 1.
 */
public final class LatLng implements ItemSource {
    private static final double LN2 = 0.6931471805599453;

    public final int lat;
    public final int lng;

    public LatLng(int lat, int lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public final LatLng getRoot() {
        return this;
    }

    public final int getDepth() {
        return 1;
    }

    /**
     * The x of this position on the whole map at the level, 0 at 180 degrees west.
     */
    public final int toPixelX(ZoomLevel level) {
        long x = (lng + 180000000L) * level.pixelCount / 360000000L;
        return (int) (((x % level.pixelCount) + level.pixelCount) % level.pixelCount);
    }

    /**
     * The y of this position on the whole map at the level in the Mercator projection, 0 at the
     * top.
     */
    public final int toPixelY(ZoomLevel level) {
        double s = Math.sin(Math.toRadians(lat / 1e6));
        s = Math.min(0.9999, Math.max(-0.9999, s));
        double y = 0.5 - log((1 + s) / (1 - s)) / (4 * Math.PI);
        return (int) Math.max(0, Math.min(level.pixelCount - 1, y * level.pixelCount));
    }

    /**
     * The natural logarithm, which CLDC's Math lacks: v = m·2^k with m in [1, 2), then the
     * series of atanh((m - 1) / (m + 1)).
     */
    static double log(double v) {
        int k = 0;
        while (v >= 2) {
            v /= 2;
            k++;
        }
        while (v < 1) {
            v *= 2;
            k--;
        }
        double t = (v - 1) / (v + 1);
        double t2 = t * t;
        double term = t;
        double sum = 0;
        for (int n = 1; n < 40; n += 2) {
            sum += term / n;
            term *= t2;
        }
        return 2 * sum + k * LN2;
    }

    public final boolean equals(Object other) {
        return other instanceof LatLng && ((LatLng) other).lat == lat && ((LatLng) other).lng == lng;
    }

    public final int hashCode() {
        return lat * 31 + lng;
    }

    public final String toString() {
        return lat + "," + lng;
    }
}
