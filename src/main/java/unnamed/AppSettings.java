/*
 * Stores on/off settings as one-byte records in the program's storage and, after each write, calls
 * every registered listener, which must reread whatever setting it needs.
 */
package unnamed;

import java.util.Vector;

/**
 * The user's settings, kept in storage one record each; a change calls the listeners.
 */
public final class AppSettings {
    private static final Vector listeners = new Vector();

    public static void addListener(Callback listener) {
        listeners.addElement(listener);
    }

    public static void removeListener(Callback listener) {
        listeners.removeElement(listener);
    }

    public static boolean getBoolean(String name, boolean defaultValue) {
        byte[] value = App.getInstance().getStorage().readBytes(name);
        // A missing or empty record yields the default; any nonzero first byte reads as true.
        return value == null || value.length == 0 ? defaultValue : value[0] != 0;
    }

    public static void setBoolean(String name, boolean value) {
        App.getInstance().getStorage().writeBytes(name, new byte[] {(byte) (value ? 1 : 0)});
        for (int i = 0; i < listeners.size(); i++) {
            ((Callback) listeners.elementAt(i)).invoke();
        }
    }
}
