package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the program's server (the ServerAddress setting, http://127.0.0.1:8765/ in app.jad):
 * a small HTTP server on 127.0.0.1. Each POST body holds the program's requests, each as an int
 * type, an int length and that many bytes; the reply holds, in the same order, an int length and
 * the bytes that the request's readState reads. Types 8 (error report), 10 (usage log), 16
 * (int message), 20 (fix pairs) and 22 (moves) are recorded and answered with no bytes; type 21
 * (cell position) is answered from stubs/towers.txt (CellAnswer); type 9 is recorded and answers
 * with the image file of the asked name in stubs/ (an int length and its bytes) or -1 when there
 * is none. Run on its own, it prints a line for each request: its type and what it decoded from it.
 * Run, with stubs/ compiled on the class path: java stubs.StandInServer [PORT]
 */
public final class StandInServer {
    private final HttpServer server;
    private final List<Integer> types = new ArrayList<>();
    private final List<byte[]> bodies = new ArrayList<>();
    private final boolean printing;

    private StandInServer(int port, boolean printing) throws IOException {
        this.printing = printing;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, false);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new StandInServer(port, true);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    /**
     * The bytes of each recorded request of the type, oldest first.
     */
    public synchronized List<byte[]> recorded(int type) {
        List<byte[]> found = new ArrayList<>();
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == type) {
                found.add(bodies.get(i));
            }
        }
        return found;
    }

    private synchronized void record(int type, byte[] body) {
        types.add(type);
        bodies.add(body);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        int status = 200;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            DataOutputStream out = new DataOutputStream(reply);
            while (in.available() > 0) {
                int type = in.readInt();
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                if (printing) {
                    System.out.println(describe(type, body));
                }
                byte[] answer = answer(type, body);
                out.writeInt(answer.length);
                out.write(answer);
            }
        } catch (IOException | RuntimeException e) {
            status = 500;
            reply.reset();
            reply.write(e.toString().getBytes());
        }
        exchange.sendResponseHeaders(status, reply.size());
        try (OutputStream body = exchange.getResponseBody()) {
            reply.writeTo(body);
        }
    }

    /**
     * The reply to one request; the map, search, directions and location parts add their types.
     */
    private byte[] answer(int type, byte[] body) throws IOException {
        switch (type) {
            case 8:
            case 10:
            case 16:
            case 20:
            case 22:
                record(type, body);
                return new byte[0];
            case 9:
                record(type, body);
                return image(new DataInputStream(new ByteArrayInputStream(body)).readUTF());
            case 21:
                return CellAnswer.answer(body);
            case 26:
                return TileAnswer.answer(body);
            case 28:
                return DirectionsAnswer.answer(body);
            case 30:
                return SearchAnswer.answer(body);
            default:
                throw new IOException("No answer for request type " + type);
        }
    }

    /**
     * A request's type and what it holds: a usage log's start and entries (code:value:data), an
     * error report's code and text, the image asked for, an int message, the positions of a fix
     * pair, the cell asked for, a move's kind and position, the tile keys, the mode and ends of
     * directions, a search's query.
     */
    private static String describe(int type, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        switch (type) {
            case 8:
                String code = in.readUTF();
                in.readUTF();
                return "8 error report: " + code + " " + in.readUTF();
            case 9:
                return "9 image: " + in.readUTF();
            case 10:
                in.readShort();
                StringBuilder log = new StringBuilder("10 usage log since " + Instant.ofEpochMilli(in.readLong()) + ":");
                while (in.available() > 0) {
                    short event = in.readShort();
                    in.readShort();
                    log.append(' ').append(event).append(':').append(in.readUTF()).append(':').append(in.readUTF());
                }
                return log.toString();
            case 16:
                return "16 int message: " + in.readInt();
            case 20:
                String from = at(in.readInt(), in.readInt());
                in.skipBytes(14);
                return "20 fix pair: " + from + " then " + at(in.readInt(), in.readInt());
            case 21:
                int[] cell = CellAnswer.cell(body);
                return "21 cell: " + cell[0] + " " + cell[1] + " " + Integer.toHexString(cell[2]) + " "
                        + Integer.toHexString(cell[3]);
            case 22:
                int kind = in.readInt();
                String text = kind == 2 ? " " + in.readInt() + " " + in.readUTF() : "";
                return "22 move " + kind + text + ": " + at(in.readInt(), in.readInt())
                        + (in.readBoolean() ? " automatic" : "");
            case 26:
                StringBuilder tiles = new StringBuilder("26 tiles (kind:column,row:level):");
                for (int[] key : TileAnswer.keys(body)) {
                    tiles.append(' ').append(key[0]).append(':').append(key[1]).append(',').append(key[2])
                            .append(':').append(key[3]);
                }
                return tiles.toString();
            case 28:
                byte[] request = message(in);
                List<String> ends = new ArrayList<>();
                for (Object end : fields(request, 2)) {
                    List<Object> location = fields((byte[]) end, 2);
                    long[] point = location.isEmpty() ? null : DirectionsAnswer.location((byte[]) location.get(0));
                    ends.add((text(fields((byte[]) end, 1)) + (point == null ? "" : " " + at(point[0], point[1]))).trim());
                }
                return "28 directions by " + (fields(request, 1).contains(1L) ? "transit" : "car") + ": "
                        + String.join(" to ", ends);
            case 30:
                return "30 search: " + text(fields(message(in), 2));
            default:
                return type + ": " + body.length + " bytes";
        }
    }

    private static String at(long lat, long lng) {
        return lat / 1e6 + "," + lng / 1e6;
    }

    /** The protocol buffer message that follows its int length. */
    private static byte[] message(DataInputStream in) throws IOException {
        byte[] message = new byte[in.readInt()];
        in.readFully(message);
        return message;
    }

    /** The values of the message's fields of the tag: a Long for a varint, else the bytes. */
    private static List<Object> fields(byte[] message, int tag) throws IOException {
        List<Object> found = new ArrayList<>();
        SearchAnswer.Reader reader = new SearchAnswer.Reader(message);
        while (reader.more()) {
            int key = (int) reader.varint();
            if (key >>> 3 != tag) {
                reader.skip(key & 7);
            } else {
                found.add((key & 7) == 0 ? (Object) reader.varint() : reader.bytes());
            }
        }
        return found;
    }

    /** The first of the values as UTF-8 text, or "". */
    private static String text(List<Object> values) {
        return values.isEmpty() ? "" : new String((byte[]) values.get(0), StandardCharsets.UTF_8);
    }

    private static byte[] image(String name) throws IOException {
        File file = new File("stubs", name);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        if (file.isFile()) {
            byte[] bytes = Files.readAllBytes(file.toPath());
            out.writeInt(bytes.length);
            out.write(bytes);
        } else {
            out.writeInt(-1);
        }
        return reply.toByteArray();
    }
}
