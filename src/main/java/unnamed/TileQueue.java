/*
 * Request that collects tile entries in priority order and, on writeState, closes itself and
 * writes their keys. Replies are matched back by index through storeRecord, setStatus drops the
 * entries before a given index, and readState reports whether none remain.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Vector;

public final class TileQueue extends DateScreen {
    public final boolean isUrgent() {
        return true;
    }

    private final Display2 owner;
    private Vector tiles;
    private Vector priorities;
    private boolean closed;

    public TileQueue(Display2 aOwner) {
        super(Display2.getTileRequestType(aOwner));
        owner = aOwner;
        tiles = new Vector();
        priorities = new Vector();
        closed = false;
    }

    /**
     * Keeps only the tiles from index count on, which the reply did not reach, and clears the
     * owner's cache.
     */
    public final void setStatus(int count) {
        // Copies from index count on into a new Vector, so entries before count are dropped.
        Vector kept = new Vector();
        Draw.copyFrom(tiles, count, kept);
        tiles = kept;
        Display2.getTileImages(owner).clear();
    }

    public final void onError(int errorCode) {
        owner.setErrorCode(errorCode);
    }

    public final boolean readState(DataInput dataInput) {
        super.readState(dataInput);
        // True once no tiles remain.
        return tiles.size() == 0;
    }

    public final boolean storeRecord(int index, TileKey key, byte[] data) {
        // Throws for an index out of range. A null entry returns false, a key mismatch returns
        // true, and a match stores the data, notifies the owner's listener if one is set and
        // returns false.
        TileData tile = (TileData) tiles.elementAt(index);
        if (tile != null) {
            if (tile.key.equals(key)) {
                tile.setData(data);
                if (Display2.getListener(owner) != null) {
                    Display2.getListener(owner).invoke();
                }
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    public final synchronized void enqueue(TileData tile, int priority) {
        if (!closed) {
            // Tiles already present by equals are ignored. Scanning from the end keeps priorities
            // ascending and places a new tile after equal ones: priorities 1,3,3,5 plus 3 stops at
            // i = 3 and gives 1,3,3,3,5. A priority below all of them reaches i = 0 and goes
            // first.
            if (tiles.indexOf(tile) == -1) {
                int i;
                for (i = tiles.size(); i > 0; i--) {
                    if (priority >= ((Integer) priorities.elementAt(i - 1)).intValue()) {
                        tiles.insertElementAt(tile, i);
                        priorities.insertElementAt(new Integer(priority), i);
                        break;
                    }
                }

                if (i == 0) {
                    tiles.insertElementAt(tile, 0);
                    priorities.insertElementAt(new Integer(priority), 0);
                }
            }
        } else throw new RuntimeException("Adding tiles to closed request!");
    }

    public final void writeState(DataOutput dataOutput) {
        synchronized(this) {
            // Closing under the lock makes any later enqueue throw; priorities is then dropped,
            // since only the tile order is written.
            closed = true;
        }
        priorities = null;
        TileKey[] preload = new TileKey[tiles.size()];
        for (int i = 0; i < tiles.size(); i++)
            preload[i] = ((TileData) tiles.elementAt(i)).key;

        writeRecords(preload, dataOutput);
    }
}
