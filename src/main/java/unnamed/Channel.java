/*
 * Declares a source that opens tile data by key, with activity, reset, flush and status calls.
 */
package unnamed;

import java.io.IOException;

public interface Channel {
    boolean accepts(int gridAlpha);

    TileData openStream(TileKey key);

    void setActive(boolean active);

    void reset2();

    void flush() throws IOException;

    int getStatus();
}
