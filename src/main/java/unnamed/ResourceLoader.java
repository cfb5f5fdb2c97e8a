package unnamed;

import java.util.Vector;

/**
 * Runs the queued loads, such as icon strips' images, one after another on a background thread.
 */
public final class ResourceLoader implements Runnable {
    private static final Vector queue = new Vector();
    private static Thread thread;

    public static synchronized void enqueue(Callback load) {
        queue.addElement(load);
        if (thread == null) {
            thread = new Thread(new ResourceLoader());
            thread.start();
        }
    }

    /**
     * Drops the loads not yet run, for a program that ran out of memory.
     */
    public static synchronized void freeMemory() {
        queue.removeAllElements();
        System.gc();
    }

    public void run() {
        while (true) {
            Callback load;
            synchronized (ResourceLoader.class) {
                if (queue.isEmpty()) {
                    thread = null;
                    return;
                }
                load = (Callback) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            load.invoke();
        }
    }
}
