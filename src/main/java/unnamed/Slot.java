package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * One point of a traffic record: its place on the map at the level of the tile it came with, and
 * the speed of the traffic there.
 */
public class Slot {
    public final int x;
    public final int y;
    public final int speed;

    private Slot(int x, int y, int speed) {
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    /**
     * Reads a count, then for each point its x and y within the tile and its speed.
     */
    public static Slot[] read(TileKey tile, DataInput in) throws IOException {
        Slot[] slots = new Slot[in.readUnsignedShort()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(tile.getX() + in.readShort(), tile.getY() + in.readShort(), in.readUnsignedByte());
        }
        return slots;
    }
}
