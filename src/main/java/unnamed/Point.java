package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * A point on the screen.
 */
public final class Point {
    public int x;
    public int y;

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    // closing a connection for FileStore
    /**
     * Closes the connection, if any, ignoring a failure.
     */
    public static void closeQuietly(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                // nothing more to do
            }
        }
    }
}
