package unnamed;

/**
 * The items of a list shown on the map, with the selected one, the view mode (readByte) and the
 * order to paint them in.
 */
public interface ByteBuffer {
    void writeByte(byte value);

    byte readByte();

    ByteProvider getSelectedItem();

    void setSelectedIndex(int index);

    int getPaintOrderIndex(int rank);

    ByteProvider getBlock(int index);

    int readShort();

    int getRemaining();
}
