package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * State is written to and read from data streams; see getVersion.
 */
public interface Savable {
  void writeState(DataOutput os) throws IOException;

  boolean readState(DataInput is) throws IOException;

  int getVersion();

  boolean isDirty();
}
