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
	 * Record format version used by the Savable machinery.
	 */
	public final int getVersion() {
		return 9;
	}

	public final boolean isDirty() {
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
