package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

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
        return (int) Math.max(0, Math.min(level.pixelCount - 1, mercatorY(lat) * level.pixelCount));
    }

    /**
     * The Mercator y of the latitude, 0 at the top of the map and 1 at its bottom.
     */
    private static double mercatorY(int lat) {
        double s = Math.sin(Math.toRadians(lat / 1e6));
        s = Math.min(0.9999, Math.max(-0.9999, s));
        return 0.5 - log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /**
     * The position dx, dy pixels from this one on the map at the level.
     */
    public final LatLng offset(int dx, int dy, ZoomLevel level) {
        return fromPixels(toPixelX(level) + dx, toPixelY(level) + dy, level);
    }

    /**
     * The position at x, y on the whole map at the level, the inverse of toPixelX and toPixelY.
     * The latitude is found by halving the range, since CLDC has no inverse functions. Both are
     * rounded into the pixel, not onto its edge, so that toPixelX and toPixelY give x and y back.
     */
    public static LatLng fromPixels(int x, int y, ZoomLevel level) {
        double target = (double) y / level.pixelCount;
        int north = 89000000;
        int south = -89000000;
        while (north - south > 1) {
            int middle = (north + south) / 2;
            if (mercatorY(middle) > target) {
                south = middle;
            } else {
                north = middle;
            }
        }
        long wrapped = ((long) x % level.pixelCount + level.pixelCount) % level.pixelCount;
        long lng = (wrapped * 360000000L + level.pixelCount - 1) / level.pixelCount - 180000000L;
        return new LatLng(south, (int) lng);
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

    /**
     * The distance in metres, measured on a flat map around the two positions, which is close
     * enough for the distances of a few hundred kilometres that callers compare.
     */
    public final int distanceTo(LatLng other) {
        double dy = (other.lat - lat) / 1e6;
        double dx = (other.lng - lng) / 1e6 * Math.cos(Math.toRadians((lat + other.lat) / 2e6));
        return (int) (Math.sqrt(dx * dx + dy * dy) * 111195);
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

    /**
     * The position that toString wrote.
     */
    public static LatLng parse(String text) {
        int comma = text.indexOf(',');
        return new LatLng(Integer.parseInt(text.substring(0, comma)), Integer.parseInt(text.substring(comma + 1)));
    }

    /**
     * Reads a position as write writes it: lat and lng as ints.
     */
    public static LatLng read(DataInput in) throws IOException {
        return new LatLng(in.readInt(), in.readInt());
    }

    public static void write(LatLng position, DataOutput out) throws IOException {
        out.writeInt(position.lat);
        out.writeInt(position.lng);
    }
}
