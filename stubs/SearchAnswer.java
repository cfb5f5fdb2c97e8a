package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's answer to a search (request type 30), from the places file
 * (stubs/places.txt, or the file the system property stubs.places names). The request is an int
 * length and a SEARCH_REQUEST message (2 query, 3 viewport: 1 point with 1 lat and 2 lng, 4 the
 * first result asked); the answer is an int length and a SEARCH_RESULT message with the places
 * whose names hold the query, nearest the viewport's centre first, ten from the asked start, and a
 * viewport on the first of them that shows them all (1 its point, 2 and 3 its spans of longitude
 * and latitude), as the program looks for the place at the viewport's point; the request's with none.
 */
public final class SearchAnswer {
    private SearchAnswer() {
    }

    public static byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        String query = "";
        byte[] viewport = new byte[0];
        long start = 0;
        Reader reader = new Reader(message);
        while (reader.more()) {
            int key = (int) reader.varint();
            if (key >>> 3 == 2) {
                query = new String(reader.bytes(), StandardCharsets.UTF_8);
            } else if (key >>> 3 == 3) {
                viewport = reader.bytes();
            } else if (key >>> 3 == 4) {
                start = reader.varint() / 10 * 10;
            } else {
                reader.skip(key & 7);
            }
        }
        long[] centre = point(viewport);
        int near = query.indexOf(" loc: ");
        String words = (near == -1 ? query : query.substring(0, near)).trim().toLowerCase();

        List<String[]> found = new ArrayList<>();
        String file = System.getProperty("stubs.places", "stubs/places.txt");
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] place = line.split("\\|", -1);
            if (!line.startsWith("#") && place.length == 7 && !words.isEmpty()
                    && place[0].toLowerCase().contains(words)) {
                found.add(place);
            }
        }
        found.sort((a, b) -> Double.compare(distance(a, centre), distance(b, centre)));

        int first = (int) Math.min(start, found.size());
        List<String[]> page = found.subList(first, Math.min(first + 10, found.size()));
        Writer result = new Writer().varint(1, 0).string(3, query).string(6, query);
        long[] reach = null; // the first place's lat and lng, and how far the others lie from it
        for (String[] place : page) {
            long lat = Long.parseLong(place[1]);
            long lng = Long.parseLong(place[2]);
            reach = reach == null ? new long[] {lat, lng, 0, 0} : new long[] {reach[0], reach[1],
                    Math.max(reach[2], Math.abs(lat - reach[0])), Math.max(reach[3], Math.abs(lng - reach[1]))};
        }
        if (reach == null) {
            result.bytes(7, viewport);
        } else {
            Writer nearest = new Writer().varint(1, reach[0]).varint(2, reach[1]);
            result.message(7, new Writer().message(1, nearest).varint(2, reach[3] * 12 / 5 + 2000)
                    .varint(3, reach[2] * 12 / 5 + 2000));
        }
        for (String[] place : page) {
            result.message(8, placemark(place));
        }
        result.varint(11, start);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new DataOutputStream(out).writeInt(result.out.size());
        result.out.writeTo(out);
        return out.toByteArray();
    }

    /**
     * A PLACEMARK: 1 type 0, 2 title, 3 point geometry, 4 address lines, 11 phone, 22 has a marker,
     * and 12 an entry of the details, if any (3 each "key: value" as 1 key, 2 value); details that
     * start with "<" are the place's page instead: type 5, the page as 90's 93, and each file of stubs/
     * that the page names (src="..." or href="...") as 100 (1 the name, 2 state 1, as state 0 would
     * be the place's map icon, 3 the file). Details "kml:NAME;DURATION;NOTE" make a place of type 2
     * with a location to load: 18's 19 the name, 90's 94 the route info (2 note, 9 duration).
     */
    private static Writer placemark(String[] place) throws IOException {
        Writer point = new Writer().varint(1, Long.parseLong(place[1])).varint(2, Long.parseLong(place[2]));
        Writer entry = new Writer().string(1, "").string(2, "");
        for (String pair : place[6].split(";")) {
            int colon = pair.indexOf(':');
            if (colon != -1) {
                entry.message(3, new Writer().string(1, pair.substring(0, colon).trim())
                        .string(2, pair.substring(colon + 1).trim()));
            }
        }
        Writer geometry = new Writer().varint(1, 1).message(2, point);
        boolean page = place[6].startsWith("<");
        String[] kml = place[6].startsWith("kml:") ? place[6].substring(4).split(";", -1) : null;
        Writer placemark = new Writer().varint(1, page ? 5 : kml != null ? 2 : 0).string(2, place[0]).message(3, geometry)
                .string(4, place[3]).string(4, place[4]).string(11, place[5]).varint(22, 1);
        if (kml != null) {
            return placemark.message(18, new Writer().string(19, kml[0])).message(90, new Writer()
                    .message(94, new Writer().string(2, kml[2]).varint(9, Long.parseLong(kml[1]))));
        }
        Matcher named = Pattern.compile("(?:src|href)=\"([^\"]+)\"").matcher(page ? place[6] : "");
        while (named.find()) {
            Path file = Paths.get("stubs", named.group(1));
            if (Files.isRegularFile(file)) {
                placemark.message(100, new Writer().string(1, named.group(1)).varint(2, 1).bytes(3, Files.readAllBytes(file)));
            }
        }
        return page ? placemark.message(90, new Writer().string(93, place[6]))
                : place[6].isEmpty() ? placemark : placemark.message(12, entry);
    }

    /** The lat and lng of the viewport's point, or 0, 0. */
    private static long[] point(byte[] viewport) throws IOException {
        long[] centre = new long[2];
        Reader reader = new Reader(viewport);
        while (reader.more()) {
            int key = (int) reader.varint();
            if (key >>> 3 == 1) {
                Reader point = new Reader(reader.bytes());
                while (point.more()) {
                    int tag = (int) point.varint() >>> 3;
                    long value = point.varint();
                    if (tag == 1 || tag == 2) {
                        centre[tag - 1] = (int) value;
                    }
                }
            } else {
                reader.skip(key & 7);
            }
        }
        return centre;
    }

    private static double distance(String[] place, long[] centre) {
        double dLat = Long.parseLong(place[1]) - centre[0];
        double dLng = (Long.parseLong(place[2]) - centre[1]) * Math.cos(Math.toRadians(centre[0] / 1e6));
        return dLat * dLat + dLng * dLng;
    }

    /** Reads the protocol buffer wire format. */
    static final class Reader {
        private final byte[] data;
        private int at;

        Reader(byte[] data) {
            this.data = data;
        }

        boolean more() {
            return at < data.length;
        }

        long varint() {
            long value = 0;
            for (int shift = 0;; shift += 7) {
                byte b = data[at++];
                value |= (long) (b & 0x7F) << shift;
                if (b >= 0) {
                    return value;
                }
            }
        }

        byte[] bytes() {
            int length = (int) varint();
            byte[] value = Arrays.copyOfRange(data, at, at + length);
            at += length;
            return value;
        }

        void skip(int wireType) throws IOException {
            if (wireType == 0) {
                varint();
            } else if (wireType == 2) {
                bytes();
            } else {
                throw new IOException("wire type " + wireType);
            }
        }
    }

    /** Writes the protocol buffer wire format. */
    static final class Writer {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private void raw(long value) {
            while ((value & ~0x7FL) != 0) {
                out.write((int) (value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out.write((int) value);
        }

        Writer varint(int tag, long value) {
            raw(tag << 3);
            raw(value);
            return this;
        }

        Writer bytes(int tag, byte[] value) {
            raw(tag << 3 | 2);
            raw(value.length);
            out.write(value, 0, value.length);
            return this;
        }

        Writer string(int tag, String value) {
            return bytes(tag, value.getBytes(StandardCharsets.UTF_8));
        }

        Writer message(int tag, Writer value) {
            return bytes(tag, value.out.toByteArray());
        }
    }
}
