/*
 * Checks the message codec by writing messages to bytes and reading them back with the same field
 * table, then checks the record storage wrapper's write, read, size, list and delete by key
 * prefix.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class WireTest {
    static ProtoMessage roundTrip(ProtoMessage message, ProtoField type) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        // readFrom is given this byte count, so the precomputed size must equal what writeTo
        // wrote.
        assertEquals(out.size(), message.getSerializedSize());
        ProtoMessage read = new ProtoMessage(type);
        read.readFrom(new ByteArrayInputStream(out.toByteArray()), out.size());
        return read;
    }

    @Test
    public void aSearchRequestSurvivesTheWireFormat() throws Exception {
        ProtoMessage request = new ProtoMessage(ProtoField.SEARCH_REQUEST);
        // A non-ASCII character checks the string encoding both ways.
        request.setString(2, "pizza near \u00e9toile");
        ProtoMessage viewport = new ProtoMessage(ProtoField.VIEWPORT);
        ProtoMessage point = new ProtoMessage(ProtoField.POINT);
        // A negative int here and a long of 2^40, past the int range, check both number widths.
        point.setInt(1, -33868820);
        point.setInt(2, 151209296);
        viewport.setMessage(1, point);
        request.setMessage(3, viewport);
        request.setLong(5, 1L << 40);
        // Field 16 is repeated: two adds give count 2, and getIntAt reads each by index.
        request.addInt(16, 0);
        request.addInt(16, 2);
        request.setBool(13, true);

        ProtoMessage read = roundTrip(request, ProtoField.SEARCH_REQUEST);
        assertEquals("pizza near \u00e9toile", read.getString(2));
        assertEquals(-33868820, read.getMessage(3).getMessage(1).getInt(1));
        assertEquals(151209296, read.getMessage(3).getMessage(1).getInt(2));
        assertEquals(1L << 40, read.getLong(5));
        assertEquals(2, read.getCount(16));
        assertEquals(2, read.getIntAt(16, 1));
        assertTrue(read.getBool(13));
        // Field 7 was never set, so has reports false after the round trip.
        assertFalse(read.has(7));
    }

    @Test(expected = RuntimeException.class)
    public void aGetterOnAFieldOfTheWrongKindThrows() throws Exception {
        ProtoMessage place = new ProtoMessage(ProtoField.PLACEMARK);
        place.setString(2, "title");
        // Field 2 holds a string, so reading it back as an int throws.
        roundTrip(place, ProtoField.PLACEMARK).getInt(2);
    }

    @Test
    public void storageKeepsDeletesAndListsRecords() {
        // RecordStorage needs the emulated phone running first.
        Phone.start();
        RecordStorage storage = new RecordStorage();
        assertTrue(storage.writeBytes("WT_a", new byte[] {1, 2, 3}));
        storage.writeBytes("WT_b", new byte[] {4});
        assertArrayEquals(new byte[] {1, 2, 3}, storage.readBytes("WT_a"));
        assertEquals(3, storage.getSize("WT_a"));
        // list takes a key prefix; both WT_ keys match.
        assertEquals(2, storage.list("WT_").length);

        storage.deleteQuietly("WT_a");
        assertNull("deleteQuietly clears the key, as its callers expect", storage.readBytes("WT_a"));
        // A missing key has size -1 and reads as null.
        assertEquals(-1, storage.getSize("WT_a"));
        // delete takes a prefix and removes every key under it, here WT_b.
        storage.delete("WT_");
        assertEquals(0, storage.list("WT_").length);
    }
}
