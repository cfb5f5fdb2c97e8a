package unnamed;

import java.io.DataInput;
import java.io.IOException;

/**
 * One point of a traffic record: its place on the map at the level of the tile it came with, and
 * the speed of the traffic there.
 */
public class TrafficPoint {
    public final int x;
    public final int y;
    public final int speed;

    private TrafficPoint(int x, int y, int speed) {
        this.x = x;
        this.y = y;
        this.speed = speed;
    }

    /**
     * Reads a count, then for each point its x and y within the tile and its speed.
     */
    public static TrafficPoint[] read(TileKey tile, DataInput in) throws IOException {
        TrafficPoint[] points = new TrafficPoint[in.readUnsignedShort()];
        for (int i = 0; i < points.length; i++) {
            points[i] = new TrafficPoint(tile.getX() + in.readShort(), tile.getY() + in.readShort(), in.readUnsignedByte());
        }
        return points;
    }
}
