package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The map tiles kept in storage across runs: the index of their FlashRecords, oldest first, under
 * one key, and each tile's data under its own key. Past 256 KB the oldest tiles go.
 */
public final class Flash {
    private static final String INDEX = "TILE_INDEX";
    private static final int LIMIT = 256 * 1024;
    private final Storage storage;
    private final Vector records = new Vector();
    private final Hashtable byKey = new Hashtable();
    private int total;

    public Flash(Storage storage) {
        this.storage = storage;
        byte[] index = storage.loadBytes(INDEX);
        if (index != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(index));
                for (int count = in.readUnsignedShort(); count > 0; count--) {
                    add(FlashRecord.read(in));
                }
            } catch (IOException e) {
                records.removeAllElements();
                byKey.clear();
                total = 0;
            }
        }
    }

    private void add(FlashRecord record) {
        record.setFlash(this);
        records.addElement(record);
        byKey.put(record.header, record);
        total += record.getLength();
    }

    private static String name(TileKey key) {
        return "TILE_" + key.level.level + "_" + key.tileX + "_" + key.tileY;
    }

    /**
     * The bytes that the stored tiles take, their records included.
     */
    public int getSize() {
        return total;
    }

    /**
     * The stored data of the tile, or null.
     */
    public byte[] load(TileKey key) {
        return byKey.get(key) == null ? null : storage.loadBytes(name(key));
    }

    /**
     * Stores the tile's data, and drops the oldest tiles while the total is past the limit.
     */
    public void save(TileData tile) {
        FlashRecord old = (FlashRecord) byKey.get(tile.key);
        if (old != null) {
            remove(old);
        }
        add(new FlashRecord(tile));
        storage.saveBytes(tile.getData(), name(tile.key));
        while (total > LIMIT && records.size() > 1) {
            FlashRecord oldest = (FlashRecord) records.elementAt(0);
            remove(oldest);
            storage.delete(name(oldest.header));
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(records.size());
            for (int i = 0; i < records.size(); i++) {
                ((FlashRecord) records.elementAt(i)).write(out);
            }
            storage.saveBytes(bytes.toByteArray(), INDEX);
        } catch (IOException e) {
            EventLog.logError("MAP", e);
        }
    }

    private void remove(FlashRecord record) {
        records.removeElement(record);
        byKey.remove(record.header);
        total -= record.getLength();
    }
}
