package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Identifies a 128-pixel tile by column, row, level and zoom byte. The column wraps around the
 * level's width, but the row is kept as given.
 */
public final class TileKey {
    public final int hash;
    public final ZoomLevel layer;
    private final byte zoom;
    public final int tileY;
    public final int tileX;

    public TileKey(byte aZoom, LatLng coordinate, ZoomLevel level) {
        this(aZoom, tileXFor(coordinate, level), tileYFor(coordinate, level), level);
    }

    public TileKey(byte aZoom, TileKey tile) {
        this(aZoom, tile.tileX, tile.tileY, tile.layer);
    }

    public static int tileYFor(LatLng coordinate, ZoomLevel level) {
        return (coordinate.toPixelY(level)) / 128;
    }

    public static int tileXFor(LatLng coordinate, ZoomLevel level) {
        return (coordinate.toPixelX(level)) / 128;
    }

    /**
     * Byte layout: zoom, x, y, level. readFrom must read the fields in this same order.
     */
    public final void writeTo(DataOutput dataOutput) throws IOException {
        dataOutput.writeByte(zoom);
        dataOutput.writeInt(tileX);
        dataOutput.writeInt(tileY);
        dataOutput.writeByte(layer.level);
    }

    public final int hashCode() {
        return hash;
    }

    public final int getY() {
        return tileY * 128;
    }

    public final int getX() {
        return tileX * 128;
    }

    public final String toString() {
        return new StringBuffer().append("(").append(tileX).append(", ").append(tileY)
                .append(", ").append(layer).append(")").toString();
    }

    public static TileKey readFrom(DataInput dataInput) throws IOException {
        try {
            byte aZoom = dataInput.readByte();
            // Java evaluates arguments left to right, so x is read before y, matching writeTo.
            return new TileKey(aZoom, dataInput.readInt(), dataInput.readInt(),
                               ZoomLevel.fromLevel(dataInput.readUnsignedByte()));
        } catch(IllegalArgumentException argExc) {
            throw new IOException(argExc.getMessage());
        }
    }

    public static byte defaultZoom() {
        return App.isDebug() ? (byte) 3 : (byte) 6;
    }

    /**
     * Only the row can be out of range, because the column is always wrapped.
     */
    public final boolean isOutside() {
        return (tileY < 0 || tileY >= layer.pixelCount / 128);
    }

    public final boolean equals(Object obj) {
        return this == obj
               || obj instanceof TileKey
               && (tileX == ((TileKey) obj).tileX)
               && (tileY == ((TileKey) obj).tileY)
               && layer == ((TileKey) obj).layer
               && zoom == ((TileKey) obj).zoom;
    }

    /**
     * Divides the coordinates by the scale of the next level out (2, or 4 where a zoom-out step is
     * two levels), and returns null when there is none. Negative values are lowered first so the
     * division rounds down: halving, -1 becomes -1, and -3 becomes -2.
     */
    public final TileKey getParent() {
        ZoomLevel parentLevel = layer.zoomOut();
        if(parentLevel != null) {
            int ratio = parentLevel.pixelRatioTo(layer);
            int aX = tileX;
            int aY = tileY;
            if(aX < 0) aX -= ratio - 1;
            if(aY < 0) aY -= ratio - 1;
            return new TileKey(zoom, aX / ratio, aY / ratio, parentLevel);
        } else {
            return null;
        }
    }

    public TileKey(byte aZoom, int tileX, int tileY, ZoomLevel layer) {
        if(layer == null) throw new IllegalArgumentException("Zoom cannot be null");

        // Wraps into [0, columns). With 4 columns, -1 becomes 3 and 5 becomes 1.
        int wrappedX = tileX % (layer.pixelCount / 128);
        if(wrappedX < 0) wrappedX += layer.pixelCount / 128;

        this.zoom = aZoom;
        this.tileX = wrappedX;
        this.tileY = tileY;
        this.layer = layer;
        // Built from the same four fields that equals compares, so equal keys share a hash.
        this.hash = ((this.tileX * 29 + this.tileY) * 29 + this.layer.level) * 4 + this.zoom;
    }
}
