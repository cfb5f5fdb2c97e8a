package stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * The stand-in server's answer to a directions request (type 28). The request is an int length and
 * a DIRECTIONS_REQUEST (1 travel mode: 0 car, 1 transit; 2 start and end waypoints: 1 query,
 * 2 location with 14 lat and lng, or 2 or 13; 3 time: 1 seconds, 2 zone minutes; 4 time type:
 * 0 now, 1 depart, 2 arrive; 5 most routes; 6 resources held: 2 version, 3 ids; 8 earlier -1 or
 * later 1). Each waypoint with a location stays as given; a query is looked up in the places file
 * (as SearchAnswer does): one place (or one of that very name) resolves it, status 0; several give
 * status 2 with them as candidates, none status 3; either makes result 3 without routes. The
 * answer is an int length and a DIRECTIONS_RESPONSE: 1 result, 2 mode, 3 and 4 the time, 5 each
 * end (6 status, 7 waypoints), 8 routes (9 a ROUTE: 1 metres, 2 seconds, 4 and 5 departure and
 * arrival, 6 summary, 7 the line as a run of short deltas, 10 the steps: 1 kind, 2 instruction,
 * 4 way (2 walking), 5 metres, 7 title, 8 and 9 times, 10 seconds, 11 line, 12 icon, 16 first
 * point, 19 minutes between rides, 20 line index), 10 the icons the phone lacks, 13 metric units.
 * A car gets one route, transit three, every ten minutes.
 */
public final class DirectionsAnswer {
    private static final int WALK_ICON = 3;

    private DirectionsAnswer() {
    }

    public static byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        int mode = 0;
        int limit = 1;
        int timeType = 0;
        int extra = 0;
        long seconds = System.currentTimeMillis() / 1000;
        int zone = 0;
        List<byte[]> ends = new ArrayList<>();
        List<Long> held = new ArrayList<>();
        long version = -1;
        SearchAnswer.Reader reader = new SearchAnswer.Reader(message);
        while (reader.more()) {
            int key = (int) reader.varint();
            int tag = key >>> 3;
            if (tag == 2 || tag == 3 || tag == 6) {
                byte[] value = reader.bytes();
                SearchAnswer.Reader field = new SearchAnswer.Reader(value);
                while (field.more()) {
                    int inner = (int) field.varint();
                    if (tag == 3 && inner >>> 3 <= 2) {
                        long number = field.varint();
                        if (inner >>> 3 == 1) {
                            seconds = number;
                        } else {
                            zone = (int) number;
                        }
                    } else if (tag == 6 && inner >>> 3 == 2) {
                        version = field.varint();
                    } else if (tag == 6 && inner >>> 3 == 3) {
                        held.add(field.varint());
                    } else {
                        field.skip(inner & 7);
                    }
                }
                if (tag == 2) {
                    ends.add(value);
                }
            } else if ((key & 7) == 0) {
                long value = reader.varint();
                if (tag == 1) {
                    mode = (int) value;
                } else if (tag == 4) {
                    timeType = (int) value;
                } else if (tag == 5) {
                    limit = (int) value;
                } else if (tag == 8) {
                    extra = (int) value;
                }
            } else {
                reader.skip(key & 7);
            }
        }

        SearchAnswer.Writer reply = new SearchAnswer.Writer();
        List<Place> resolved = new ArrayList<>();
        SearchAnswer.Writer[] endReplies = new SearchAnswer.Writer[ends.size()];
        for (int i = 0; i < ends.size(); i++) {
            List<Place> found = resolve(ends.get(i));
            int status = found.size() == 1 ? 0 : found.isEmpty() ? 3 : 2;
            endReplies[i] = new SearchAnswer.Writer().varint(6, status);
            for (Place place : found) {
                endReplies[i].message(7, place.waypoint());
            }
            if (status == 0) {
                resolved.add(found.get(0));
            }
        }
        boolean routed = resolved.size() == 2 && ends.size() == 2;
        reply.varint(1, routed ? 0 : 3);
        reply.varint(2, mode);
        reply.message(3, time(seconds, zone));
        reply.varint(4, timeType);
        for (SearchAnswer.Writer end : endReplies) {
            reply.message(5, end);
        }
        if (routed) {
            Place from = resolved.get(0);
            Place to = resolved.get(1);
            if (mode == 0) {
                reply.message(8, new SearchAnswer.Writer().message(9, drive(from, to)));
            } else {
                // Routes leave every ten minutes: after the asked time, or so as to arrive by it.
                long base = seconds + extra * 1800L;
                for (int k = 0; k < Math.min(3, limit); k++) {
                    reply.message(8, new SearchAnswer.Writer().message(9, ride(from, to, base, timeType == 2, k, zone)));
                }
                SearchAnswer.Writer icons = new SearchAnswer.Writer().varint(17, 1);
                for (int id = 1; id <= 3; id++) {
                    if (version != 1 || !held.contains((long) id)) {
                        icons.message(1, new SearchAnswer.Writer().varint(2, id).bytes(3, icon(id)));
                    }
                }
                reply.message(10, icons);
            }
        }
        reply.varint(13, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(reply.out.size());
        reply.out.writeTo(out);
        return out.toByteArray();
    }

    /** A waypoint's place: its location as given, else the places whose names hold its query. */
    private static List<Place> resolve(byte[] waypoint) throws IOException {
        String query = "";
        long[] point = null;
        SearchAnswer.Reader reader = new SearchAnswer.Reader(waypoint);
        while (reader.more()) {
            int key = (int) reader.varint();
            if (key >>> 3 == 1) {
                query = new String(reader.bytes(), StandardCharsets.UTF_8);
            } else if (key >>> 3 == 2) {
                point = location(reader.bytes());
            } else {
                reader.skip(key & 7);
            }
        }
        List<Place> found = new ArrayList<>();
        if (point != null) {
            found.add(new Place(query.isEmpty() ? point[0] / 1e6 + ", " + point[1] / 1e6 : query, point[0], point[1]));
            return found;
        }
        String words = query.trim().toLowerCase();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("stubs.places", "stubs/places.txt")),
                StandardCharsets.UTF_8)) {
            String[] place = line.split("\\|", -1);
            if (!line.startsWith("#") && place.length == 7 && !words.isEmpty() && place[0].toLowerCase().contains(words)) {
                Place match = new Place(place[0], Long.parseLong(place[1]), Long.parseLong(place[2]));
                if (place[0].equalsIgnoreCase(words)) {
                    found.clear();
                    found.add(match);
                    break;
                }
                found.add(match);
            }
        }
        return found;
    }

    /** The lat and lng of a LOCATION: its field 14 or 2 (1 lat, 2 lng), or 13 packed at a zoom. */
    static long[] location(byte[] location) throws IOException {
        long[] point = null;
        SearchAnswer.Reader reader = new SearchAnswer.Reader(location);
        while (reader.more()) {
            int key = (int) reader.varint();
            if (key >>> 3 == 2 || key >>> 3 == 14 || key >>> 3 == 13) {
                SearchAnswer.Reader inner = new SearchAnswer.Reader(reader.bytes());
                long[] values = new long[4];
                while (inner.more()) {
                    int tag = (int) inner.varint() >>> 3;
                    long value = inner.varint();
                    if (tag <= 3) {
                        values[tag] = (int) value;
                    }
                }
                point = new long[] {values[1], values[2]};
                if (key >>> 3 == 13) {
                    // Scaled at zoom values[3]: 256 << zoom pixels span the world's 360 degrees.
                    double size = 256.0 * (1L << values[3]);
                    point = new long[] {
                        Math.round(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * values[1] / size)))) * 1e6),
                        Math.round((values[2] / size * 360 - 180) * 1e6)};
                }
            } else {
                reader.skip(key & 7);
            }
        }
        return point;
    }

    /** By car: along the start's latitude to the end's longitude, then to the end. */
    private static SearchAnswer.Writer drive(Place from, Place to) {
        Place corner = new Place(to.name, from.lat, to.lng);
        Line line = new Line(from);
        line.to(corner);
        int turn = line.size() - 1;
        line.to(to);
        int first = from.metres(corner);
        int second = corner.metres(to);
        boolean east = to.lng > from.lng;
        boolean north = to.lat > from.lat;
        String turning = east == north ? "Turn left" : "Turn right";
        SearchAnswer.Writer route = new SearchAnswer.Writer()
                .varint(1, first + second).varint(2, (first + second) / 11).string(6, "Fastest route");
        route.message(7, line.run());
        route.message(10, step(0, 0, east ? "Head east" : "Head west", first, first / 11));
        route.message(10, step(0, turn, turning, second, second / 11));
        return route;
    }

    /**
     * By transit, route k: a walk to a stop a tenth of the way, a ride to a stop nine tenths of the
     * way, and a walk to the end; a bus for even k, a train for odd k.
     */
    private static SearchAnswer.Writer ride(Place from, Place to, long base, boolean arrive, int k, int zone) {
        Place board = from.toward(to, 0.1, "Stop " + from.name);
        Place alight = from.toward(to, 0.9, "Stop " + to.name);
        Line line = new Line(from);
        line.to(board);
        int boardAt = line.size() - 1;
        line.to(alight);
        int alightAt = line.size() - 1;
        line.to(to);
        int walkIn = from.metres(board);
        int rideFor = board.metres(alight);
        int walkOut = alight.metres(to);
        int walkInTime = walkIn * 18 / 25;
        int rideTime = rideFor * 9 / 60;
        int walkOutTime = walkOut * 18 / 25;
        int total = walkInTime + rideTime + walkOutTime;
        long leave = arrive ? base - total - 600L * k : base + 120 + 600L * k;
        int icon = k % 2 == 0 ? 1 : 2;
        String name = (icon == 1 ? "Bus " : "Train S") + (k + 1);
        SearchAnswer.Writer route = new SearchAnswer.Writer()
                .varint(1, walkIn + rideFor + walkOut).varint(2, total)
                .message(4, time(leave, zone)).message(5, time(leave + total, zone)).string(6, name);
        route.message(7, line.run());
        route.message(10, step(2, 0, "Walk to " + board.name, walkIn, walkInTime)
                .varint(4, 2).varint(12, WALK_ICON).message(8, time(leave, zone)));
        route.message(10, step(0, boardAt, "Take " + name, rideFor, rideTime)
                .varint(4, 1).string(7, alight.name).string(11, name).varint(12, icon).varint(19, 10).varint(20, k)
                .message(8, time(leave + walkInTime, zone)).message(9, time(leave + walkInTime + rideTime, zone)));
        route.message(10, step(2, alightAt, "Walk to " + to.name, walkOut, walkOutTime)
                .varint(4, 2).varint(12, WALK_ICON).message(8, time(leave + walkInTime + rideTime, zone)));
        return route;
    }

    private static SearchAnswer.Writer step(int kind, int point, String text, int metres, int seconds) {
        return new SearchAnswer.Writer().varint(1, kind).string(2, text).varint(5, metres).varint(10, seconds)
                .varint(16, point);
    }

    private static SearchAnswer.Writer time(long seconds, int zone) {
        return new SearchAnswer.Writer().varint(1, seconds).varint(2, zone);
    }

    /** A 12-pixel square PNG: blue for the bus (1), green for the train (2), grey for walking. */
    private static byte[] icon(int id) throws IOException {
        BufferedImage image = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
        Color color = id == 1 ? Color.BLUE : id == 2 ? new Color(0, 140, 0) : Color.GRAY;
        for (int x = 0; x < 12; x++) {
            for (int y = 0; y < 12; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static final class Place {
        final String name;
        final long lat;
        final long lng;

        Place(String name, long lat, long lng) {
            this.name = name;
            this.lat = lat;
            this.lng = lng;
        }

        /** A WAYPOINT: 1 name, 2 location of type 5 with 14 lat and lng. */
        SearchAnswer.Writer waypoint() {
            return new SearchAnswer.Writer().string(1, name).message(2, new SearchAnswer.Writer().varint(1, 5)
                    .message(14, new SearchAnswer.Writer().varint(1, lat).varint(2, lng)));
        }

        Place toward(Place other, double share, String name) {
            return new Place(name, lat + Math.round((other.lat - lat) * share), lng + Math.round((other.lng - lng) * share));
        }

        /** Metres to the other place; a millionth of a degree of latitude is 0.111 m. */
        int metres(Place other) {
            double north = (other.lat - lat) * 0.111;
            double east = (other.lng - lng) * 0.111 * Math.cos(Math.toRadians(lat / 1e6));
            return (int) Math.round(Math.sqrt(north * north + east * east));
        }
    }

    /** The points of a route as one run: its first point and short deltas in millionths of degrees. */
    private static final class Line {
        private final Place start;
        private final ByteArrayOutputStream deltas = new ByteArrayOutputStream();
        private Place last;
        private int size = 1;

        Line(Place start) {
            this.start = start;
            this.last = start;
        }

        int size() {
            return size;
        }

        /** Straight on to the place, in steps that fit a short. */
        void to(Place place) {
            long steps = Math.max(1, Math.max(Math.abs(place.lat - last.lat), Math.abs(place.lng - last.lng)) / 30000 + 1);
            DataOutputStream out = new DataOutputStream(deltas);
            long lat = last.lat;
            long lng = last.lng;
            try {
                for (long i = 1; i <= steps; i++) {
                    long nextLat = last.lat + (place.lat - last.lat) * i / steps;
                    long nextLng = last.lng + (place.lng - last.lng) * i / steps;
                    out.writeShort((int) (nextLat - lat));
                    out.writeShort((int) (nextLng - lng));
                    lat = nextLat;
                    lng = nextLng;
                    size++;
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            last = place;
        }

        SearchAnswer.Writer run() {
            return new SearchAnswer.Writer().message(8, new SearchAnswer.Writer().varint(1, 5)
                    .message(14, new SearchAnswer.Writer().varint(1, start.lat).varint(2, start.lng)))
                    .bytes(9, deltas.toByteArray());
        }
    }
}
