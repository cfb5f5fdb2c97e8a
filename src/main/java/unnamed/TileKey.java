package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Identifies a 128-pixel tile by column, row, level and kind byte. The column wraps around the
 * level's width, but the row is kept as given.
 */
public final class TileKey {
    public final int hash;
    public final ZoomLevel level;
    private final byte kind;
    public final int tileY;
    public final int tileX;

    public TileKey(byte kind, LatLng coordinate, ZoomLevel level) {
        this(kind, tileXFor(coordinate, level), tileYFor(coordinate, level), level);
    }

    public TileKey(byte kind, TileKey tile) {
        this(kind, tile.tileX, tile.tileY, tile.level);
    }

    public static int tileYFor(LatLng coordinate, ZoomLevel level) {
        return (coordinate.toPixelY(level)) / 128;
    }

    public static int tileXFor(LatLng coordinate, ZoomLevel level) {
        return (coordinate.toPixelX(level)) / 128;
    }

    /**
     * Byte layout: kind, x, y, level. readFrom must read the fields in this same order.
     */
    public final void writeTo(DataOutput dataOutput) throws IOException {
        dataOutput.writeByte(kind);
        dataOutput.writeInt(tileX);
        dataOutput.writeInt(tileY);
        dataOutput.writeByte(level.level);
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
                .append(", ").append(level).append(")").toString();
    }

    public static TileKey readFrom(DataInput dataInput) throws IOException {
        try {
            byte kind = dataInput.readByte();
            // Java evaluates arguments left to right, so x is read before y, matching writeTo.
            return new TileKey(kind, dataInput.readInt(), dataInput.readInt(),
                               ZoomLevel.fromLevel(dataInput.readUnsignedByte()));
        } catch(IllegalArgumentException argExc) {
            throw new IOException(argExc.getMessage());
        }
    }

    public static byte defaultKind() {
        return App.isDebug() ? (byte) 3 : (byte) 6;
    }

    /**
     * Only the row can be out of range, because the column is always wrapped.
     */
    public final boolean isOutside() {
        return (tileY < 0 || tileY >= level.pixelCount / 128);
    }

    public final boolean equals(Object obj) {
        return this == obj
               || obj instanceof TileKey
               && (tileX == ((TileKey) obj).tileX)
               && (tileY == ((TileKey) obj).tileY)
               && level == ((TileKey) obj).level
               && kind == ((TileKey) obj).kind;
    }

    /**
     * Divides the coordinates by the scale of the next level out (2, or 4 where a zoom-out step is
     * two levels), and returns null when there is none. Negative values are lowered first so the
     * division rounds down: halving, -1 becomes -1, and -3 becomes -2.
     */
    public final TileKey getParent() {
        ZoomLevel parentLevel = level.zoomOut();
        if(parentLevel != null) {
            int ratio = parentLevel.pixelRatioTo(level);
            int x = tileX;
            int y = tileY;
            if(x < 0) x -= ratio - 1;
            if(y < 0) y -= ratio - 1;
            return new TileKey(kind, x / ratio, y / ratio, parentLevel);
        } else {
            return null;
        }
    }

    public TileKey(byte kind, int tileX, int tileY, ZoomLevel level) {
        if(level == null) throw new IllegalArgumentException("Zoom cannot be null");

        // Wraps into [0, columns). With 4 columns, -1 becomes 3 and 5 becomes 1.
        int wrappedX = tileX % (level.pixelCount / 128);
        if(wrappedX < 0) wrappedX += level.pixelCount / 128;

        this.kind = kind;
        this.tileX = wrappedX;
        this.tileY = tileY;
        this.level = level;
        // Built from the same four fields that equals compares, so equal keys share a hash.
        this.hash = ((this.tileX * 29 + this.tileY) * 29 + this.level.level) * 4 + this.kind;
    }
}
