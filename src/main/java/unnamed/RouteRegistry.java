package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Reads stored data as streams, reads the phone's number settings, and keeps the callbacks that
 * RecordStorage.clear invokes once the stored data is gone.
 */
public final class RouteRegistry {
    static final Vector listeners = new Vector();

    /**
     * Data written with Storage.writeBytes (the records), or null.
     */
    public static DataInput read(String key) {
        return toInput(App.getInstance().getStorage().readBytes(key));
    }

    /**
     * Data written with Storage.saveBytes (the files, when the storage has them), or null.
     */
    public static DataInput read(Storage storage, String key) {
        return toInput(storage.loadBytes(key));
    }

    private static DataInput toInput(byte[] data) {
        return data != null ? new DataInputStream(new ByteArrayInputStream(data)) : null;
    }

    /**
     * The phone's setting of the name as a number in the radix, or -1 when it is absent or not a
     * number.
     */
    public static int lookup(String name, int radix) {
        try {
            return Integer.parseInt(System.getProperty(name), radix);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    public static void register(Callback listener) {
        listeners.addElement(listener);
    }
}
