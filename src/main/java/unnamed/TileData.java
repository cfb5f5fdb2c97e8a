package unnamed;

/**
 * The data of one tile and when it was fetched.
 */
public final class TileData {
    public final TileKey key;
    public long time;
    private byte[] data;

    public TileData(TileKey key, long time, byte[] data) {
        this.key = key;
        this.time = time;
        this.data = data;
    }

    public final void setData(byte[] data) {
        this.data = data;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getSize() {
        return data == null ? 0 : data.length;
    }
}
