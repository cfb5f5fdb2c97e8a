/*
 * Filled map zone: an outer ring of points, optional hole rings, line and fill colours, and a
 * centre point worked out once at construction. fromRecord and toTag convert between the zone and
 * a ProtoMessage, and readPath reads a compact binary form; all three hand line colour -1 over to
 * the fill colour. hitTest runs an even-odd point-in-polygon test on packed pixel coordinates at a
 * given zoom.
 */
package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class ZonePolygon extends ShapePath {
    private final int fillColor;
    /**
     * One point ring per hole; null when there are none.
     */
    private final LatLng[][] holes;
    private final LatLng centroid;

    public final LatLng[][] getHoles() {
        return holes;
    }

    public final LatLng getRoot() {
        return centroid;
    }

    public final int getMarkerBorderColor() {
        return fillColor;
    }

    public final int getDepth() {
        return 3;
    }

    public final boolean isFilled() {
        // A fill colour of -1 marks the zone as not filled.
        if(fillColor == -1) {
            return false;
        }
        return true;
    }

    private ZonePolygon(final LatLng[] vertices, final int lineColor, final int lineWidth,
        final int fillColor, final LatLng[][] holes) {
        super(vertices, lineColor, lineWidth);
        this.fillColor = fillColor;
        this.holes = holes;
        // The last point is left out of the average. Example: (0,0), (0,10), (10,10), (0,0) gives
        // end 3, lat 10 / 3 = 3 and lng 20 / 3 = 6.
        int end = points.length - 1;
        long latSum = 0L;
        long lngSum = 0L;
        for(int i = 0; i < end; i++) {
            latSum += points[i].lat;
            lngSum += points[i].lng;
        }
        this.centroid = new LatLng((int)(latSum / end), (int)(lngSum / end));
    }

    /**
     * Field numbers match what fromRecord reads: 9, 8 and 11 are integers, 10 holds the encoded
     * outer ring, and 12 gets one entry per hole.
     */
    public final ProtoMessage toTag() throws IOException {
        ProtoMessage tag = new ProtoMessage(null);
        tag.setInt(9, pointCount);
        tag.setInt(8, segmentCount);
        tag.setInt(11, fillColor);
        tag.setBytes(10, encodePoints(points));
        if(holes != null) {
            for(int i = 0; i < holes.length; i++) {
                tag.addBytes(12, encodePoints(holes[i]));
            }
        }
        return tag;
    }

    public static ZonePolygon fromRecord(final ProtoMessage source) {
        int lineColor = source.getInt(9);
        int lineWidth = source.getInt(8);
        int fillColor = source.getInt(11);
        // A stored line colour of -1 falls back to the fill colour.
        if(lineColor == -1)
            lineColor = fillColor;
        LatLng[][] holes = null;
        LatLng[] vertices = ShapePath.decodePoints(source.getBytes(10));
        // With no 12 entries, holes stays null rather than an empty array.
        int holeCount = source.getCount(12);
        if(holeCount > 0) {
            holes = new LatLng[holeCount][];
            for(int i = 0; i < holeCount; i++)
                holes[i] = ShapePath.decodePoints(source.getBytesAt(12, i));
        }
        return new ZonePolygon(vertices, lineColor, lineWidth, fillColor, holes);
    }

    /**
     * Binary layout: int line colour, one signed byte line width, int fill colour, the outer ring,
     * a short hole count, then that many rings.
     */
    public static ZonePolygon readPath(final DataInput source) throws IOException {
        int lineColor = source.readInt();
        // readByte is signed, so a stored width above 127 comes back negative.
        int lineWidth = source.readByte();
        int fillColor = source.readInt();
        if(lineColor == -1) lineColor = fillColor;
        LatLng[] vertices = ShapePath.readPoints(source);
        // A count of 0 or less gives null holes.
        short holeCount = source.readShort();
        LatLng[][] holes = null;
        if(holeCount > 0) {
            holes = new LatLng[holeCount][];
            for(int i = 0; i < holeCount; i++)
                holes[i] = ShapePath.readPoints(source);
        }
        return new ZonePolygon(vertices, lineColor, lineWidth, fillColor, holes);
    }

    /**
     * Even-odd ray test: every edge that crosses the target's row to the right of the target flips
     * inside. The half-open y range counts a shared vertex once and skips horizontal edges, so
     * endY - startY is never 0 in the division. nextIndex is always i + 1, so the last edge
     * runs into the final point.
     */
    public static boolean hitTest(final long[] packedPoints, final LatLng target,
        final ZoomLevel zoom) {
        if(packedPoints == null) {
            return false;
        }
        boolean inside = false;
        int targetX = target.toPixelX(zoom);
        int targetY = target.toPixelY(zoom);
        int nextIndex = 1;
        for(int i = 0; i < packedPoints.length - 1; i++) {
            int startX = unpackX(packedPoints[i]);
            int startY = unpackY(packedPoints[i]);
            int endX = unpackX(packedPoints[nextIndex]);
            int endY = unpackY(packedPoints[nextIndex]);
            // The crossing x is worked out in long, so the product of two pixel differences cannot
            // overflow int. Example: edge (0,0) to (10,10) with target y 5 crosses at x 10 * 5 /
            // 10 + 0 = 5, so a target x of 3 flips inside.
            if((startY <= targetY && targetY < endY
                || endY <= targetY && targetY < startY)
                && targetX < (int) ((long) (endX - startX) * (targetY - startY) / (endY - startY)) + startX)
                inside = !inside;
            nextIndex++;
        }
        return inside;
    }
}
