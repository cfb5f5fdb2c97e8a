package stubs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Locale;

/**
 * Stand-in for the phone's GPS receiver, the device that the LocationProviderAddress setting names
 * (socket://127.0.0.1:8766 in app.jad). A Bluetooth receiver streams NMEA 0183 lines; this one
 * listens on 127.0.0.1 and sends each connection a $GPRMC and a $GPGGA line every second for its
 * position. Each line typed on its standard input moves it:
 *   LAT LNG [ACCURACY_M [SPEED_KNOTS COURSE_DEG]]   e.g. 52.5186 13.3762 10
 *   off                                             no fix (GGA quality 0, RMC status V)
 * Run: java stubs/GpsDevice.java [PORT [LAT LNG [ACCURACY_M]]]
 */
public class GpsDevice {
    static volatile double lat = 52.5186, lng = 13.3762, accuracy = 10, knots, course;
    static volatile boolean fix = true;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8766;
        if (args.length > 2) {
            move(String.join(" ", java.util.Arrays.copyOfRange(args, 1, args.length)));
        }
        ServerSocket server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        System.out.println("GPS device stand-in on 127.0.0.1:" + port);
        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    move(line.trim());
                }
            } catch (Exception e) {
                System.out.println("input: " + e);
            }
        });
        input.setDaemon(true);
        input.start();
        while (true) {
            Socket client = server.accept();
            new Thread(() -> stream(client)).start();
        }
    }

    static void move(String line) {
        if (line.equals("off")) {
            fix = false;
        } else if (!line.isEmpty()) {
            String[] f = line.split("\\s+");
            lat = Double.parseDouble(f[0]);
            lng = Double.parseDouble(f[1]);
            accuracy = f.length > 2 ? Double.parseDouble(f[2]) : accuracy;
            knots = f.length > 4 ? Double.parseDouble(f[3]) : 0;
            course = f.length > 4 ? Double.parseDouble(f[4]) : 0;
            fix = true;
        }
        System.out.println(fix ? "at " + lat + " " + lng + " within " + accuracy + " m" : "no fix");
    }

    static void stream(Socket client) {
        System.out.println("connected: " + client.getRemoteSocketAddress());
        try (Socket c = client; OutputStream out = c.getOutputStream()) {
            while (true) {
                String time = String.format(Locale.ROOT, "%tH%<tM%<tS.00", ZonedDateTime.now(ZoneOffset.UTC));
                String where = coordinate(lat, 2, "N", "S") + "," + coordinate(lng, 3, "E", "W");
                // Unlike a real receiver, this sends a satellite count that is always 08, an
                // altitude that is always 10.0 m and a fixed RMC date. Its HDOP comes from the
                // typed accuracy divided by five, so 10 m gives 2.0, rather than from where the
                // satellites lie.
                out.write((sentence(String.format(Locale.ROOT, "GPRMC,%s,%s,%s,%.1f,%.1f,010125,,",
                        time, fix ? "A" : "V", where, knots, course))
                    + sentence(String.format(Locale.ROOT, "GPGGA,%s,%s,%d,08,%.1f,10.0,M,,M,,",
                        time, where, fix ? 1 : 0, accuracy / 5))).getBytes("US-ASCII"));
                out.flush();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            System.out.println("disconnected: " + e);
        }
    }

    // degrees to (d)ddmm.mmmm,H
    static String coordinate(double degrees, int width, String positive, String negative) {
        double a = Math.abs(degrees);
        int d = (int) a;
        return String.format(Locale.ROOT, "%0" + width + "d%07.4f,%s", d, (a - d) * 60, degrees < 0 ? negative : positive);
    }

    static String sentence(String body) {
        int sum = 0;
        for (char ch : body.toCharArray()) {
            sum ^= ch;
        }
        return String.format("$%s*%02X\r\n", body, sum);
    }
}
