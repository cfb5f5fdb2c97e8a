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
import java.nio.file.Files;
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
 * is none.
 * Run, with stubs/ compiled on the class path: java stubs.StandInServer [PORT]
 */
public final class StandInServer {
    private final HttpServer server;
    private final List<Integer> types = new ArrayList<>();
    private final List<byte[]> bodies = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        start(port);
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
