package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in's answer to a cell-position request (type 21): the country code, network code,
 * area code and cell id, each an int. The reply is the accuracy in metres, then the latitude and
 * longitude in millionths of a degree, each an int, from the tower table stubs/towers.txt; a cell
 * that is not there gets accuracy 0 and position 0, 0.
 */
final class CellAnswer {
    private CellAnswer() {
    }

    /** The cell asked for: its country code, network code, area code and cell id. */
    static int[] cell(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        return new int[] {in.readInt(), in.readInt(), in.readInt(), in.readInt()};
    }

    static byte[] answer(byte[] body) throws IOException {
        int[] cell = cell(body);
        int[] found = {0, 0, 0};
        for (String line : Files.readAllLines(Paths.get("stubs", "towers.txt"))) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 7 && Integer.parseInt(f[0]) == cell[0] && Integer.parseInt(f[1]) == cell[1]
                    && Integer.parseInt(f[2], 16) == cell[2] && Integer.parseInt(f[3], 16) == cell[3]) {
                found = new int[] {Integer.parseInt(f[6]), Integer.parseInt(f[4]), Integer.parseInt(f[5])};
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        for (int value : found) {
            out.writeInt(value);
        }
        return reply.toByteArray();
    }
}
