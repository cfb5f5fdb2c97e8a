package unnamed;

import java.io.DataOutput;
import java.io.IOException;

/**
 * A radio cell: the network's country and network codes, the location area and the cell id, each
 * -1 when the phone does not tell it. The cell read last is the current one.
 */
public final class CellId {
    private static CellId current = new CellId(-1, -1, -1, -1);

    public final int mcc;
    public final int mnc;
    public final int lac;
    public final int cid;

    private CellId(int mcc, int mnc, int lac, int cid) {
        this.mcc = mcc;
        this.mnc = mnc;
        this.lac = lac;
        this.cid = cid;
    }

    /**
     * Makes the cell read from the phone the current one. Of the readings the callers pass, only
     * the serving cell and its network are kept; the radio type, the home network and the two
     * unused slots are not.
     */
    public static CellId create(Object name, int radio, int cid, int lac, int unused, int mcc, int mnc,
            int homeMcc, int homeMnc, int unused2) {
        current = new CellId(mcc, mnc, lac, cid);
        return current;
    }

    /**
     * CellId's own lookup, for a phone whose properties name no cell: MIDP offers no other way to
     * read one, so the current cell becomes unknown.
     */
    public static void refresh() {
        current = new CellId(-1, -1, -1, -1);
    }

    public static CellId current() {
        return current;
    }

    public boolean isKnown() {
        return cid != -1 && lac != -1;
    }

    /**
     * Country code, network code, area and cell id, each an int.
     */
    public static void write(CellId cell, DataOutput out) throws IOException {
        out.writeInt(cell.mcc);
        out.writeInt(cell.mnc);
        out.writeInt(cell.lac);
        out.writeInt(cell.cid);
    }
}
