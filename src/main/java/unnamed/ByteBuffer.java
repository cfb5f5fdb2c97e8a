package unnamed;

/**
 * Byte reader and writer with offset positioning and block access.
 */
public interface ByteBuffer {
    void writeByte(byte value);

    byte readByte();

    ByteProvider getSelectedItem();

    void setOffset(int offset2);

    int getLengthAt(int offset2);

    ByteProvider getBlock(int length);

    int readShort();

    int getRemaining();
}
