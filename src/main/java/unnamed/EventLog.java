/*
 * Keeps a binary event log in app storage under EVENT_LOG, and a short text buffer of recent
 * errors. writeLogHeader starts the record with a two-byte entry count and an eight-byte time.
 * logEventWithData appends entries of code, elapsed tenths of a second and two UTF strings. Once
 * the record passes 600 bytes it goes to sendLog, which queues it as a FontRenderer request on
 * Display2 and writes a fresh header. logError adds each error to pendingMessage, which
 * takePendingMessage reads and clears, and passes it to reportError, which sends at most ten
 * through Display2.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class EventLog {
    static {
        System.currentTimeMillis();
        new Vector(150);
        new Hashtable();
        new Vector();
    }
    static private final Object lock = new Object();
    /**
     * Newline-separated error summaries built by logError, capped at 300 characters and guarded by
     * lock.
     */
    static private String pendingMessage = null;
    /**
     * Counts reportError calls that pass the display and REQUEST checks; nothing here resets it.
     */
    static private int errorCount = 0x0;
    /**
     * Time of the last entry or header, which each new entry measures its delta from.
     */
    static private long lastLogTime = 0;

    static {
        new StringBuffer(256);
    }

    static private Storage getRecordStore() {
        return App.getInstance().getStorage();
    }

    static public boolean logEvent(short event, String value) {
        return logEventWithData(event, value, "");
    }

    static public boolean logEventCode(short eventCode) {
        return logEventWithData(eventCode, "", "");
    }

    static public String takePendingMessage() {
        String out;
        synchronized (lock) {
            out = pendingMessage;
            pendingMessage = null;
        }
        return out;
    }

    /**
     * Puts a pipe before the first field and after every field, so two fields give |a|b|; each
     * field first passes through TextUtil.replaceAll with the pipe as its pattern. An empty array
     * gives the empty string rather than a lone pipe.
     */
    static public String joinFields(String[] fields) {
        StringBuffer joined;
        if (fields.length == 0) {
            return "";
        }
        StringBuffer result = new StringBuffer();
        result.append("|");
        for (int index = 0; index < fields.length; index++) {
            joined = new StringBuffer(fields[index]);
            TextUtil.replaceAll("|", "", joined);
            result.append(joined);
            result.append("|");
        }
        return result.toString();
    }

    /**
     * The new detail is appended after older ones and then cut to the first 300 characters, so
     * once the buffer is full, later errors are lost from it; reportError is called either way.
     */
    static public void logError(String code, Throwable t) {
        String detail = new StringBuffer().append(code).append(": ").append(t.toString()).toString();
        if (detail != null) {
            synchronized (lock) {
                if (pendingMessage != null) {
                    pendingMessage = new StringBuffer().append(pendingMessage).append("\n").append(detail).toString();
                } else {
                    pendingMessage = detail;
                }
                if (pendingMessage.length() > 300) {
                    pendingMessage = pendingMessage.substring(0, 300);
                }
            }
        }
        reportError(code, t);
    }

    static public void reportError(String code, Throwable t) {
        Display2 display = Display2.getInstance();
        if (display == null) {
            return;
        }
        // REQUEST errors are neither sent nor counted toward the limit.
        if ("REQUEST".equals(code)) {
            return;
        }
        // The counter goes up before the check, so the eleventh and later calls return without
        // sending.
        int count = errorCount + 1;
        errorCount = count;
        if (count > 10) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The payload is three UTF strings: code joined to a fixed suffix by #, the throwable's
        // class and its toString.
        try {
            out.writeUTF(new StringBuffer().append(code).append("#").append("2212").toString());
            out.writeUTF(t.getClass().toString());
            out.writeUTF(t.toString());
        } catch (IOException ex) {
            throw new RuntimeException(ex.toString());
        }
        display.send(8, bytes.toByteArray(), true);
    }

    /**
     * Queues the stored log only when it holds more than the two-byte counter, then writes a fresh
     * header either way, so stored entries are dropped even when nothing was queued. Returns the
     * request, or null.
     */
    static public FontRenderer sendLog(boolean urgent, Object context) {
        FontRenderer renderer = null;
        long now = System.currentTimeMillis();
        byte[] data = EventLog.getRecordStore().readBytes("EVENT_LOG");
        if (data != null && data.length > 0x2) {
            renderer = new FontRenderer(10, data, urgent, context);
            Display2.getInstance().addRequest(renderer);
        }
        EventLog.writeLogHeader(now);
        return renderer;
    }

    static public boolean logEventWithData(short eventCode, String inst, String pt) {
        long now = System.currentTimeMillis();
        Storage store = EventLog.getRecordStore();
        byte[] data = store.readBytes("EVENT_LOG");
        // A missing record gets a header, and one over 600 bytes is flushed through sendLog, which
        // also rewrites it; in both cases the record is then read again.
        if (data == null || data.length > 0x258) {
            if (data == null) {
                EventLog.writeLogHeader(System.currentTimeMillis());
            } else {
                EventLog.sendLog(false, null);
            }
            data = store.readBytes("EVENT_LOG");
        }
        // the record starts with a big-endian entry counter
        short count = 0;
        // Example: first bytes 0x01 0x02 give count 258; a record of two bytes or fewer counts as
        // 0.
        if (data.length > 2) {
            count = (short) ((data[0] & 0xff) << 8 | data[1] & 0xff);
        }
        short nextCount = (short) (count + 1);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // The new record is the incremented counter, then the old body after its first two
            // bytes (header time and earlier entries), then the new entry.
            out.writeShort(nextCount);
            out.write(data, 2, data.length - 2);
            out.writeShort(eventCode);
            // Stored in 100 ms units and capped at 65535; 2.5 s since the last entry stores 25.
            out.writeShort((int) Math.min((now - EventLog.lastLogTime) / 100, 65535L));
            out.writeUTF(inst);
            out.writeUTF(pt);
            EventLog.getRecordStore().writeBytes("EVENT_LOG", bytes.toByteArray());
            // lastLogTime moves only after the write succeeds, so a failed append leaves the next
            // delta measured from the older time.
            EventLog.lastLogTime = now;
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Writes the ten-byte header, a zero count and the given time; the finally block stores
     * whatever was buffered even if writing stopped early.
     */
    static private void writeLogHeader(long time) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(0);
            out.writeLong(time);
            EventLog.lastLogTime = time;
        } catch (IOException ex) {
            return;
        } finally {
            EventLog.getRecordStore().writeBytes("EVENT_LOG", bytes.toByteArray());
        }
    }
}
