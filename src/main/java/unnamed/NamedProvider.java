package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Finds the position with a GPS receiver at the address it is given, a Connector URL (the
 * LocationProviderAddress setting: btspp://... for a Bluetooth receiver, or socket://host:port).
 * The receiver sends NMEA 0183 lines: $GPRMC gives the speed and course, $GPGGA the fix, its
 * position and its horizontal dilution of precision; the accuracy is that dilution times 5 metres.
 */
public final class NamedProvider extends CellCache {
    private final String address;
    private StreamConnection connection;
    private InputStream input;
    // Speed in metres a second and course in degrees from the last $GPRMC, -1 before one
    private int speed = -1;
    private int heading = -1;

    public NamedProvider(String address) {
        super(true, true);
        this.address = address;
    }

    /**
     * Reads lines until reset; a connection that fails or ends is opened again after 5 seconds,
     * or at once when woken by activate.
     */
    public void doWork() {
        while (!idle) {
            try {
                connection = (StreamConnection) Connector.open(address);
                input = connection.openInputStream();
                StringBuffer line = new StringBuffer();
                for (int c = input.read(); c != -1 && !idle; c = input.read()) {
                    if (c == '\n') {
                        parse(line.toString().trim());
                        line.setLength(0);
                    } else {
                        line.append((char) c);
                    }
                }
            } catch (IOException e) {
                // The receiver is off or out of reach: try again below
            }
            onStopped();
            synchronized (lock) {
                try {
                    if (!idle) {
                        lock.wait(5000);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * Closes the connection, which also ends a read that is waiting.
     */
    public synchronized void onStopped() {
        try {
            if (input != null) {
                input.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
        }
        input = null;
        connection = null;
    }

    // Widget2's isVisible: whether the position is approximate
    public boolean isVisible() {
        return false;
    }

    /**
     * $GPRMC,time,status,lat,N/S,lng,E/W,knots,course,... and
     * $GPGGA,time,lat,N/S,lng,E/W,quality,satellites,dilution,...; a damaged line is skipped.
     */
    private void parse(String sentence) {
        String[] f = TextUtil.split(sentence, ',');
        try {
            if (f[0].equals("$GPRMC") && f[2].equals("A")) {
                speed = TextUtil.parseFixedPoint(f[7], 3) * 1852 / 3600000;
                heading = TextUtil.isEmpty(f[8]) ? -1 : TextUtil.parseFixedPoint(f[8], 0);
            } else if (f[0].equals("$GPGGA") && !f[6].equals("0")) {
                LatLng position = new LatLng(degrees(f[2], f[3]), degrees(f[4], f[5]));
                setLocation(position, speed, heading, TextUtil.parseFixedPoint(f[8], 1) / 2);
            }
        } catch (RuntimeException e) {
        }
    }

    // ddmm.mmmm (or dddmm.mmmm) and a hemisphere to millionths of a degree
    private static int degrees(String value, String hemisphere) {
        int v = TextUtil.parseFixedPoint(value, 4);
        int d = v / 1000000 * 1000000 + v % 1000000 * 100 / 60;
        return hemisphere.equals("S") || hemisphere.equals("W") ? -d : d;
    }
}
