package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A request to the server, sent by Display2: its state is written to and read from data streams.
 */
public interface Savable {
  void writeState(DataOutput os) throws IOException;

  boolean readState(DataInput is) throws IOException;

  int getRequestType();

  boolean isUrgent();
}
