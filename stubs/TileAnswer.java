package stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The stand-in's answer to a tile request (type 26): a count, three header values and the keys
 * (kind byte, column, row, level byte). The reply is an error code 0, a status 0, the count, and
 * for each key in order the key and its data. Keys of kind 3 or 6 (map tiles) get a plain 128-pixel
 * PNG that shows the key; other kinds are traffic requests and get "TRAF" records: one road along
 * the tile's middle row, its speed taken from the key.
 */
final class TileAnswer {
    private TileAnswer() {
    }

    /** The keys asked for, each its kind, column, row and level. */
    static int[][] keys(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int[][] keys = new int[in.readUnsignedShort()][];
        in.readShort();
        in.readShort();
        in.readLong();
        for (int i = 0; i < keys.length; i++) {
            keys[i] = new int[] {in.readByte(), in.readInt(), in.readInt(), in.readUnsignedByte()};
        }
        return keys;
    }

    static byte[] answer(byte[] body) throws IOException {
        int[][] keys = keys(body);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        out.writeShort(0);
        out.writeByte(0);
        out.writeShort(keys.length);
        for (int[] key : keys) {
            byte[] data = key[0] == 3 || key[0] == 6 ? tile(key[1], key[2], key[3]) : traffic(key[1], key[2]);
            out.writeByte(key[0]);
            out.writeInt(key[1]);
            out.writeInt(key[2]);
            out.writeByte(key[3]);
            out.writeShort(data.length);
            out.write(data);
        }
        return reply.toByteArray();
    }

    private static byte[] tile(int x, int y, int level) throws IOException {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color((x + y) % 2 == 0 ? 0xF2EFE9 : 0xE8F0E0));
        g.fillRect(0, 0, 128, 128);
        g.setColor(Color.LIGHT_GRAY);
        g.drawRect(0, 0, 127, 127);
        g.setColor(Color.DARK_GRAY);
        g.drawString(x + "," + y, 8, 60);
        g.drawString("level " + level, 8, 76);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static byte[] traffic(int x, int y) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeBytes("TRAF");
        out.writeShort(1);
        out.writeUTF("road " + x + "," + y);
        out.writeUTF("");
        out.writeBoolean(true);
        out.writeShort(9);
        for (int i = 0; i <= 8; i++) {
            out.writeShort(i * 16);
            out.writeShort(64);
            out.writeByte((x + y + i) * 10 % 120);
        }
        return data.toByteArray();
    }
}
