package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Finds the position from the radio cell the phone is in: from the cell-tower cache, or, when the
 * cell is not there or its entry is older than 4 hours, by asking the server (request type 21).
 */
public final class CellIdProvider extends CellCache implements Savable {
    private final CellCache towers = CellCache.loadCellTowers();
    // The cell whose position was last asked for
    private CellId asked;

    public CellIdProvider() {
        super(true, true);
    }

    /**
     * Reads the cell every 30 seconds, or at once when woken by activate, until reset.
     */
    public void doWork() {
        while (!idle) {
            CellId cell = get();
            if (cell.isKnown()) {
                TimedCacheKey tower = towers.findEntry(cell.cid, cell.lac);
                if (tower == null || tower.isExpired()) {
                    asked = cell;
                    Display2.getInstance().addRequest(this);
                }
                if (tower != null && tower.hasCount()) {
                    setLocation(tower.position, -1, -1, tower.count);
                }
            }
            synchronized (lock) {
                try {
                    if (!idle) {
                        lock.wait(30000);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    // Widget2's isVisible: whether an approximate position is had or coming, as it is while the
    // phone names a cell
    public boolean isVisible() {
        return CellId.current().isKnown();
    }

    public int getRequestType() {
        return 21;
    }

    public boolean isUrgent() {
        return true;
    }

    public void writeState(DataOutput out) throws IOException {
        CellId.write(asked, out);
    }

    /**
     * The reply is the accuracy in metres, 0 when the server does not know the cell, then the
     * position. An unknown cell is cached too, so it is asked for again only after 4 hours.
     */
    public boolean readState(DataInput in) throws IOException {
        CellId cell = asked;
        int accuracy = in.readInt();
        LatLng position = LatLng.read(in);
        TimedCacheKey tower = accuracy > 0
            ? new TimedCacheKey(cell.cid, cell.lac, accuracy, position, System.currentTimeMillis())
            : TimedCacheKey.create(cell.cid, cell.lac);
        towers.addEntry(tower);
        towers.saveCellTowers();
        if (tower.hasCount()) {
            setLocation(position, -1, -1, accuracy);
        }
        return true;
    }
}
