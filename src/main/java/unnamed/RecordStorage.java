package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Storage in MIDP record stores: each key is a record store of its own name (at most 32
 * characters) holding the data as its record 1. Every call opens and closes its store, one call
 * at a time: the UI, start and dispatcher threads all use the stores, and a store read while it
 * is being written may be found half-written.
 */
public final class RecordStorage implements Storage {
    private static final Object lock = new Object();

    /**
     * The keys that start with the prefix.
     */
    public String[] list(String prefix) {
        synchronized (lock) {
            String[] names = RecordStore.listRecordStores();
            Vector found = new Vector();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].startsWith(prefix)) {
                    found.addElement(names[i]);
                }
            }
            String[] result = new String[found.size()];
            found.copyInto(result);
            return result;
        }
    }

    /**
     * The key's data, or null when there is none or it cannot be read.
     */
    public byte[] readBytes(String key) {
        synchronized (lock) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(key, false);
                byte[] data = store.getRecord(1);
                return data != null ? data : new byte[0];
            } catch (RecordStoreException e) {
                return null;
            } finally {
                close(store);
            }
        }
    }

    /**
     * Deletes every key that starts with the given one, as FileStore does.
     */
    public void delete(String prefix) {
        String[] keys = list(prefix);
        for (int i = 0; i < keys.length; i++) {
            deleteKey(keys[i]);
        }
    }

    /**
     * Deletes the key's data, as FileStore does.
     */
    public void deleteKey(String key) {
        synchronized (lock) {
            try {
                RecordStore.deleteRecordStore(key);
            } catch (RecordStoreException e) {
                // nothing stored under the key
            }
        }
    }

    /**
     * Deletes the key's data, as FileStore does.
     */
    public boolean deleteQuietly(String key) {
        deleteKey(key);
        return true;
    }

    /**
     * Nothing stays open between calls.
     */
    public void close() {
    }

    /**
     * Deletes every key, then tells the listeners kept by RouteRegistry.register.
     */
    public void clear() {
        delete("");
        for (int i = 0; i < RouteRegistry.listeners.size(); i++) {
            ((Callback) RouteRegistry.listeners.elementAt(i)).invoke();
        }
    }

    /**
     * The size of the key's data, or -1 when there is none.
     */
    public int getSize(String key) {
        synchronized (lock) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(key, false);
                return store.getRecordSize(1);
            } catch (RecordStoreException e) {
                return -1;
            } finally {
                close(store);
            }
        }
    }

    /**
     * Stores the data (null as empty) under the key and returns its length; a failure throws a
     * StorageException of code -2 when the phone is out of space, else -1.
     */
    public int storeBytes(byte[] data, String key) {
        if (data == null) {
            data = new byte[0];
        }
        synchronized (lock) {
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(key, true);
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
                return data.length;
            } catch (RecordStoreException e) {
                throw new StorageException(e.toString(), e instanceof RecordStoreFullException ? -2 : -1);
            } finally {
                close(store);
            }
        }
    }

    /**
     * As storeBytes, with a failure returned as its negative code.
     */
    public int saveBytes(byte[] data, String key) {
        try {
            return storeBytes(data, key);
        } catch (StorageException e) {
            return (int) e.code;
        }
    }

    /**
     * Stores the value under the key, or deletes the key's data when the value is null.
     */
    public boolean writeBytes(String key, byte[] value) {
        if (value == null) {
            return deleteQuietly(key);
        }
        return saveBytes(value, key) >= 0;
    }

    public byte[] loadBytes(String key) {
        return readBytes(key);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                // already closed
            }
        }
    }
}
