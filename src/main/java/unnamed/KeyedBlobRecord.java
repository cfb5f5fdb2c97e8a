package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class KeyedBlobRecord implements Savable {
	private final String key;
	private final CellCache store;

	public KeyedBlobRecord(String key, CellCache store) {
		this.key = key;
		this.store = store;
	}

	/**
	 * The request type that Display2 sends ahead of the request.
	 */
	public final int getRequestType() {
		return 9;
	}

	public final boolean isUrgent() {
		return true;
	}

	public final void writeState(DataOutput output) throws IOException {
		output.writeUTF(key);
	}

	public final boolean readState(DataInput input) throws IOException {
		// read length-prefixed blob, a length of -1 means no data
		int length = input.readInt();
		byte[] data;
		if (length != -1) {
			data = new byte[length];
			input.readFully(data);
		}
		else {
			data = null;
		}

		this.store.saveCache(this.key, data);
		return true;
	}

	public final String toString() {
		return super.toString();
	}
}
