/*
 * Holds each tag's values in a Hashtable of Vectors, filled by the set and add methods or by
 * readFrom. readFrom asks the ProtoField type whether a length-delimited field becomes a nested
 * message, a UTF-8 String or raw bytes. writeTo picks the wire type from each value's Java class,
 * so Strings, byte arrays and messages are all written as type 2 and Longs as varints. Values of
 * one tag keep their order, but tags come out in the Hashtable's own order.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A protocol buffer message in the wire format: varint keys, numbers as varints, and strings,
 * bytes and messages length-delimited. Each tag keeps its values in order: Long for numbers and
 * bools, String, byte[] or ProtoMessage. A getter of the wrong kind throws ClassCastException; an
 * absent field gives 0, false, "" or null.
 */
public final class ProtoMessage {
    private final ProtoField type;
    /**
     * Maps an Integer tag to a Vector of values; a tag that has no values has no entry at all,
     * which has() relies on.
     */
    private final Hashtable fields = new Hashtable();

    public ProtoMessage(ProtoField type) {
        this.type = type;
    }

    /**
     * A new, unattached message of the type this one's field holds.
     */
    public ProtoMessage createGroup(int tag) {
        // The child's type comes from this message's type table, as readFrom does it; the child is
        // not stored here until it is passed to setMessage or addMessage.
        return new ProtoMessage(type.kindOf(tag));
    }

    public boolean has(int tag) {
        return fields.containsKey(new Integer(tag));
    }

    public int getCount(int tag) {
        Vector values = (Vector) fields.get(new Integer(tag));
        return values == null ? 0 : values.size();
    }

    /**
     * The absent value is returned for any index when the tag has no values; an index past the end
     * of a present tag's values throws ArrayIndexOutOfBoundsException from elementAt.
     */
    private Object get(int tag, int index, Object absent) {
        Vector values = (Vector) fields.get(new Integer(tag));
        return values == null ? absent : values.elementAt(index);
    }

    public long getLong(int tag) {
        return ((Long) get(tag, 0, new Long(0))).longValue();
    }

    public int getInt(int tag) {
        // Narrowing keeps the low 32 bits, so a larger varint wraps: 4294967297 gives 1.
        return (int) getLong(tag);
    }

    /**
     * There is no default here: an absent tag makes the unboxing throw NullPointerException, so
     * keep the index within getCount(tag).
     */
    public int getIntAt(int tag, int index) {
        return (int) ((Long) get(tag, index, null)).longValue();
    }

    public boolean getBool(int tag) {
        return getLong(tag) != 0;
    }

    public String getString(int tag) {
        return (String) get(tag, 0, "");
    }

    public String getStringAt(int tag, int index) {
        return (String) get(tag, index, null);
    }

    public byte[] getBytes(int tag) {
        return (byte[]) get(tag, 0, null);
    }

    public byte[] getBytesAt(int tag, int index) {
        return (byte[]) get(tag, index, null);
    }

    public ProtoMessage getMessage(int tag) {
        return (ProtoMessage) get(tag, 0, null);
    }

    public ProtoMessage getMessageAt(int tag, int index) {
        return (ProtoMessage) get(tag, index, null);
    }

    /**
     * Appends a value; null adds nothing.
     */
    private void add(int tag, Object value) {
        // Dropping null means every stored Vector has at least one element, which keeps has() and
        // getCount in agreement.
        if (value != null) {
            Vector values = (Vector) fields.get(new Integer(tag));
            if (values == null) {
                values = new Vector();
                fields.put(new Integer(tag), values);
            }
            values.addElement(value);
        }
    }

    /**
     * Replaces the field's values; null clears it.
     */
    private void set(int tag, Object value) {
        // Removing first makes set replace every repeated value, and with a null value it leaves
        // the tag absent.
        fields.remove(new Integer(tag));
        add(tag, value);
    }

    public void setInt(int tag, int value) {
        set(tag, new Long(value));
    }

    public void setLong(int tag, long value) {
        set(tag, new Long(value));
    }

    /**
     * A boolean is stored as the Long 0 or 1, so it is written as a varint, as ints are.
     */
    public void setBool(int tag, boolean value) {
        set(tag, new Long(value ? 1 : 0));
    }

    public void setString(int tag, String value) {
        set(tag, value);
    }

    public void setBytes(int tag, byte[] value) {
        set(tag, value);
    }

    public void setMessage(int tag, ProtoMessage value) {
        set(tag, value);
    }

    public void addInt(int tag, int value) {
        add(tag, new Long(value));
    }

    public void addLong(int tag, long value) {
        add(tag, new Long(value));
    }

    public void addString(int tag, String value) {
        add(tag, value);
    }

    public void addBytes(int tag, byte[] value) {
        add(tag, value);
    }

    public void addMessage(int tag, ProtoMessage value) {
        add(tag, value);
    }

    /**
     * Reads a message of exactly length bytes, adding its fields to this one's.
     */
    public void readFrom(InputStream in, int length) throws IOException {
        // The whole body is read first so that the loop can stop at its end with available(); a
        // shorter stream makes readFully throw EOFException.
        byte[] data = new byte[length];
        new DataInputStream(in).readFully(data);
        ByteArrayInputStream input = new ByteArrayInputStream(data);
        while (input.available() > 0) {
            long key = readVarint(input);
            // The low three bits of the key are the wire type and the rest are the tag: key 18 is
            // tag 2, type 2.
            int tag = (int) (key >>> 3);
            if ((key & 7) == 0) {
                add(tag, new Long(readVarint(input)));
            } else if ((key & 7) == 2) {
                int size = (int) readVarint(input);
                ProtoField kind = type.kindOf(tag);
                // Only a message type nests; STRING tags and unlisted tags (kind null) are read as
                // raw bytes.
                if (kind != null && kind != ProtoField.STRING) {
                    ProtoMessage child = new ProtoMessage(kind);
                    // The child reads exactly size bytes from the same buffer, which leaves input
                    // at the next key.
                    child.readFrom(input, size);
                    add(tag, child);
                } else {
                    byte[] bytes = new byte[size];
                    new DataInputStream(input).readFully(bytes);
                    add(tag, kind == null ? (Object) bytes : new String(bytes, "UTF-8"));
                }
            } else {
                // The fixed 32-bit and 64-bit types and the group types stop the parse here, with
                // the fields read so far already added.
                throw new IOException("Unsupported wire type " + (key & 7));
            }
        }
    }

    public void writeTo(OutputStream out) throws IOException {
        Enumeration tags = fields.keys();
        while (tags.hasMoreElements()) {
            Integer tag = (Integer) tags.nextElement();
            Vector values = (Vector) fields.get(tag);
            for (int i = 0; i < values.size(); i++) {
                Object value = values.elementAt(i);
                if (value instanceof Long) {
                    // Key is the tag shifted left by 3 with wire type 0: tag 3 writes 24.
                    writeVarint(out, tag.intValue() << 3);
                    writeVarint(out, ((Long) value).longValue());
                } else {
                    // A nested message is serialized in full first because its length must be
                    // written before its bytes.
                    byte[] bytes = value instanceof String ? ((String) value).getBytes("UTF-8")
                            : value instanceof ProtoMessage ? ((ProtoMessage) value).toByteArray() : (byte[]) value;
                    writeVarint(out, tag.intValue() << 3 | 2);
                    writeVarint(out, bytes.length);
                    out.write(bytes);
                }
            }
        }
    }

    /**
     * The number of bytes writeTo writes.
     */
    public int getSerializedSize() throws IOException {
        // Serializes the whole message, nested ones included, just to count the bytes, so each
        // call costs a full write.
        return toByteArray().length;
    }

    private byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(out);
        return out.toByteArray();
    }

    /**
     * Reads seven bits per byte, low group first, with the high bit set on every byte but the
     * last: 0xAC 0x02 gives 44 + (2 << 7) = 300.
     */
    private static long readVarint(InputStream in) throws IOException {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // The cast to long comes before the shift, so groups beyond bit 31 are not lost.
            value |= (long) (b & 0x7f) << shift;
            if (b < 0x80) {
                return value;
            }
        }
    }

    /**
     * Negative numbers take ten bytes, as their 64-bit form.
     */
    private static void writeVarint(OutputStream out, long value) throws IOException {
        // The unsigned shift is what ends the loop for negative values; for example, 300 writes
        // 0xAC and then 0x02.
        while ((value & ~0x7fL) != 0) {
            out.write((int) (value & 0x7f) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }
}
