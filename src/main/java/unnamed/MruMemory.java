/*
 * Keeps a most-recently-used list of strings for each name, capped at a maximum size and stored as
 * one record. getInstance returns the shared instance for a name, and the constructor registers it
 * in that map. Reads go through load, which fills items lazily from storage. add and remove change
 * items and then write the whole list back with save. invoke drops the cached list so the next
 * access reloads it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class MruMemory implements Callback {
    /**
     * Maps the name passed to getInstance to its instance; the constructor adds entries here, so
     * each name gets at most one instance through getInstance.
     */
    private static final Hashtable instances = new Hashtable();
    private final String storeName;
    private final int maxSize;
    /**
     * Oldest entry first and newest last; entries are trimmed, lowercased and not repeated.
     */
    private final Vector items = new Vector();
    private boolean loaded;

    public final void invoke() {
        loaded = false;
        items.removeAllElements();
    }

    public final int size() {
        load();
        return items.size();
    }

    /**
     * items is oldest first, so the array is filled from the end to put the newest entry at index
     * 0.
     */
    public final String[] getItems() {
        load();
        int count = size();
        String[] values = new String[count];
        for(int i = 0; i < count; i++)
            values[i] = (String)items.elementAt(count - i - 1);
        return values;
    }

    /**
     * A name seen for the first time gets a new instance holding up to 20 entries.
     */
    public static MruMemory getInstance(String name) {
        MruMemory memory = (MruMemory)instances.get(name);
        if(memory == null)
            return new MruMemory(name, 20);
        return memory;
    }

    private MruMemory(String name, int capacity) {
        if (capacity < 1)
            throw new IllegalArgumentException("maximumSize < 1: " + capacity); //$NON-NLS-1$
        this.storeName = "MRUMemory_" + name;
        this.maxSize = capacity;
        RouteRegistry.register(this);
        instances.put(name, this);
    }

    public final void remove(String key) {
        if(key != null) {
            load();
            // Normalized the same way as add, so removal matches however the caller cased or
            // padded the text.
            String normalized = key.trim().toLowerCase();
            if(items.removeElement(normalized))
                save();
        }
    }

    public final boolean add(String input) {
        if(input != null) {
            load();
            String key = input.trim().toLowerCase();
            if(key.length() != 0) {
                // Re-adding the current newest entry changes nothing and skips the write, but
                // still returns true.
                if(items.size() <= 0
                    || !items.lastElement().equals(key)) {
                    // An existing copy is removed first, so the entry moves to the end; this also
                    // makes room, so no eviction happens when the key was already in the list.
                    items.removeElement(key);
                    if(items.size() >= maxSize) {
                        items.removeElementAt(0);
                    }
                    items.addElement(key);
                    save();
                }
                return true;
            }
        }
        return false;
    }

    private void load() {
        if(loaded)
            return;
        loaded = true;
        try {
            DataInput stream = RouteRegistry.read(storeName);
            if(stream != null) {
                int count = stream.readUnsignedShort();
                // Entries before skipLimit are the oldest and are dropped. Example: 25 stored with
                // a cap of 20 gives skipLimit 5, so entries 0 to 4 are skipped. When count is at
                // most the cap, skipLimit is 0 or less and every entry is kept.
                int skipLimit = count - maxSize;
                for(int i = 0; i < count; i++) {
                    String entry = stream.readUTF();
                    if(i >= skipLimit && !items.contains(entry))
                        items.addElement(entry);
                }
            }
        } catch (IOException ex) {
            // On a read failure the stored record is overwritten with null and the list starts
            // empty. loaded stays true, so the failure is not retried until invoke resets it.
            EventLog.logError("MEMORY", ex);
            loaded = true;
            App.getInstance().getStorage().writeBytes(storeName, null);
            items.removeAllElements();
        }
    }

    /**
     * Record format, read back by load: an unsigned short count, then each entry as UTF, oldest
     * first. The lock on items keeps the count and entries consistent while they are written.
     */
    private void save() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(buffer);
            synchronized(items) {
                int count = items.size();
                stream.writeShort(count);
                for(int i = 0; i < count; i++) {
                    String entry = (String)items.elementAt(i);
                    stream.writeUTF(entry);
                }
            }
            byte[] data = buffer.toByteArray();
            App.getInstance().getStorage().writeBytes(storeName, data);
        } catch (IOException ex) {
            EventLog.logError("MEMORY", ex);
        }
    }
}
