/*
 * Holds one stored tile record: its TileKey, a byte size, a timestamp, and an optional Flash that
 * can be attached once. The timestamp is kept as an int count of seconds past a fixed offset, so
 * getTime returns whole seconds only. write and read use the same layout: int time, then size as a
 * short, then the key. equals and hashCode compare only the key and the size.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class FlashRecord {
  private final int size;
  public final TileKey header;
  private int time;

  public Flash flash;

  public final void setTime(long time) {
    // Milliseconds become seconds, then the offset is subtracted so the value fits an int. For
    // example, 1112219497000 ms is stored as 1.
    this.time = (int)((time / 1000) - 1112219496L);
  }

  public final long getTime() {
    // Reverses setTime, so a stored 1 gives back 1112219497000. Any milliseconds within the second
    // are lost.
    return ((long)this.time + 1112219496L) * 1000;
  }


  public final void write(DataOutput o) throws IOException {
    o.writeInt(this.time);
    // read takes this back with readUnsignedShort, so size survives the round trip only within
    // 0..65535.
    o.writeShort(this.size);
    this.header.writeTo(o);
  }

  public final String toString() {
      StringBuffer stringBuffer = new StringBuffer();
      return stringBuffer.append(this.header.toString()).append('B').append(this.getLength()).toString();
  }

  private FlashRecord(TileKey header, long time, int size) {
    this.header = header;
    this.setTime(time);
    this.size = size;
  }

  public FlashRecord(TileData item) {
    this(item.key, item.time, item.getSize());
  }

  public final void setFlash(Flash flash) {
    // A Flash can be attached only once. A second non-null attach throws, even if it passes the
    // same object.
    if (this.flash != null) {
        throw new IllegalStateException("FlashRecord already set");
    }
    this.flash = flash;
  }

  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (o instanceof FlashRecord) {
      FlashRecord rhs = (FlashRecord)o;
      if (this.size == rhs.size) {
        if (this.header != null) {
          return this.header.equals(rhs.header);
        } else {
            return rhs.header == null;
        }
      }
    }

    return false;
  }

  public final int hashCode() {
      int hashCode = 0;
      if (this.header != null) {
          hashCode = this.header.hash;
      }
      // Mixes the key's hash field with size, which matches equals ignoring time and flash.
      return  29 * hashCode + this.size;
  }

  public final int getLength() {
    // Always 12 more than size. For example, size 100 gives 112, which toString prints after 'B'.
    return 12 + this.size;
  }


  public static FlashRecord read(DataInput is) throws IOException {
    // The fields must be read in the order write puts them: time, size, header. The stored
    // seconds past the offset are turned back into the milliseconds the constructor takes.
    long time = ((long)is.readInt() + 1112219496L) * 1000;
    int size;
    TileKey key;
    size = is.readUnsignedShort();
    key = TileKey.readFrom(is);
    return new FlashRecord(key, time, size);
  }
}
