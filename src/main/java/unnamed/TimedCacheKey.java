/*
 * Cache key for a grid cell (x, y) that also carries a count, a position and a creation time.
 * Equality and hashing use only x and y, so a stored key and a fresh one for the same cell match.
 * write and read use one field order and must stay in step. create makes a placeholder with count
 * -1 and a (0, 0) position.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TimedCacheKey {
    public final int x;
    public final int y;
    public final int count;
    private final long timestamp;
    public final LatLng position;

    public TimedCacheKey(int x, int y, int count, LatLng position, long timestamp) {
        this.x = x;
        this.y = y;
        this.count = count;
        this.timestamp = timestamp;
        this.position = position;
    }

    /**
     * Example: (2, 3) hashes to 65, the same as (0, 65); equals still tells them apart.
     */
    public final int hashCode() {
        return 31 * x + y;
    }

    /**
     * A key expires 14400000 ms (four hours) after its timestamp.
     */
    public final boolean isExpired() {
        return timestamp + 14400000L < System.currentTimeMillis();
    }

    /**
     * False for placeholders from create, which use -1.
     */
    public final boolean hasCount() {
        return count > 0;
    }

    public final boolean equals(Object other) {
        if(this == other)
            return true;
        if(other == null || getClass() != other.getClass())
            return false;
        TimedCacheKey other2 = (TimedCacheKey)other;
        return x == other2.x && y == other2.y;
    }

    /**
     * Stream order is x, y, count, position, timestamp; read expects exactly this order.
     */
    public final void write(DataOutput out) throws IOException {
        out.writeInt(x);
        out.writeInt(y);
        out.writeInt(count);
        LatLng.write(position, out);
        out.writeLong(timestamp);
    }

    public static TimedCacheKey read(DataInput in) throws IOException {
        int x = in.readInt();
        int y = in.readInt();
        int count = in.readInt();
        LatLng position = LatLng.read(in);
        long timestamp = in.readLong();
        return new TimedCacheKey(x, y, count, position, timestamp);
    }

    public static TimedCacheKey create(int x, int y) {
        return new TimedCacheKey(x, y, -1, new LatLng(0, 0), System.currentTimeMillis());
    }
}
