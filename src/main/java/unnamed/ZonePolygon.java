package unnamed;

import java.io.DataInput;
import java.io.IOException;

public final class ZonePolygon extends ShapePath {
    private final int zoneId;
    private final LatLng[][] vertices;
    private final LatLng centroid;

    public final LatLng[][] getHoles() {
        return vertices;
    }

    public final LatLng getRoot() {
        return centroid;
    }

    public final int getMarkerBorderColor() {
        return zoneId;
    }

    public final int getDepth() {
        return 3;
    }

    public final boolean isFilled() {
        // A zoneId of -1 marks the zone as disabled.
        if(zoneId == -1) {
            return false;
        }
        return true;
    }

    private ZonePolygon(final LatLng[] gridVertices, final int size, final int stride,
        final int capacity, final LatLng[][] cells) {
        super(gridVertices, size, stride);
        this.zoneId = capacity;
        this.vertices = cells;
        // The last point is left out of the average, so a closed ring's repeated start is not
        // counted twice. The sums are long to avoid int overflow. For example,
        // (0,0),(10,0),(10,10),(0,10),(0,0) gives end 4 and a centroid of (5,5).
        LatLng[] gridVertices2 = points;
        int end = gridVertices2.length - 1;
        long latSum = 0L;
        long lngSum = 0L;
        for(int i = 0; i < end; i++) {
            latSum += gridVertices2[i].lat;
            lngSum += gridVertices2[i].lng;
        }
        int centroidLat2 = (int)(latSum / end);
        int centroidLng = (int)(lngSum / end);
        this.centroid = new LatLng(centroidLat2, centroidLng);
    }

    public final ProtoMessage toTag() throws IOException {
        ProtoMessage tag = new ProtoMessage(null);
        tag.setInt(9, pointCount);
        tag.setInt(8, segmentCount);
        tag.setInt(11, zoneId);
        tag.setBytes(10, encodePoints(points));
        if(vertices != null) {
            for(int i = 0; i < vertices.length; i++) {
                LatLng[] row = vertices[i];
                tag.addBytes(12, encodePoints(row));
            }
        }
        return tag;
    }

    public static ZonePolygon fromRecord(final ProtoMessage source) {
        int totalEntries = source.getInt(9);
        int cellCount = source.getInt(8);
        int count = source.getInt(11);
        // A stored value of -1 falls back to count.
        if(totalEntries == -1)
            totalEntries = count;
        LatLng[][] cells = null;
        LatLng[] gridVertices = ShapePath.decodePoints(source.getBytes(10));
        int cellGroupCount = source.getCount(12);
        if(cellGroupCount > 0) {
            cells = new LatLng[cellGroupCount][];
            for(int i = 0; i < cellGroupCount; i++)
                cells[i] = ShapePath.decodePoints(source.getBytesAt(12, i));
        }
        return new ZonePolygon(gridVertices, totalEntries, cellCount, count, cells);
    }

    public static ZonePolygon readPath(final DataInput source) throws IOException {
        int totalEntries = source.readInt();
        // readByte is signed, so stored values above 127 read back as negative.
        int cellCount = source.readByte();
        int count = source.readInt();
        if(totalEntries == -1) totalEntries = count;
        LatLng[] vertices = ShapePath.readPoints(source);
        short cellGroupCount = source.readShort();
        LatLng[][] cells = null;
        if(cellGroupCount > 0) {
            cells = new LatLng[cellGroupCount][];
            for(int i = 0; i < cellGroupCount; i++)
                cells[i] = ShapePath.readPoints(source);
        }
        return new ZonePolygon(vertices, totalEntries, cellCount, count, cells);
    }

    /**
     * Even-odd ray test: every edge that crosses the target's row to the right of the target flips
     * inside. The half-open y range counts a shared vertex once and skips horizontal edges, so
     * endY - startY is never 0 in the division. previousIndex is always i + 1, so the last edge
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
        int previousIndex = 1;
        for(int i = 0; i < packedPoints.length - 1; i++) {
            int startX = unpackX(packedPoints[i]);
            int startY = unpackY(packedPoints[i]);
            int endX = unpackX(packedPoints[previousIndex]);
            int endY = unpackY(packedPoints[previousIndex]);
            if((startY <= targetY && targetY < endY
                || endY <= targetY && targetY < startY)
                && targetX < (int) ((long) (endX - startX) * (targetY - startY) / (endY - startY)) + startX)
                inside = !inside;
            previousIndex++;
        }
        return inside;
    }
}
