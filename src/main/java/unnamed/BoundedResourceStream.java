/*
 * Wraps another stream so that reads stop after a fixed number of bytes, having skipped a starting
 * offset when the object is built. The two static resolvers rewrite a resource name, then scan a
 * lookup table for a matching entry. Entry type 1 is opened directly. Any other type selects a
 * five-char record that gives a container path, an offset and a length. loadImage reads that slice
 * into a byte array and decodes an Image, while openResource returns a BoundedResourceStream over
 * the slice, or null where a lookup step fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Stream over a limited slice of another stream; also resolves resources
 * that are packed into shared files through a lookup table.
 */
public class BoundedResourceStream extends InputStream {
  /**
   * Counts bytes handed out since construction, not an absolute position in source, so it is
   * compared directly with limit.
   */
  private int readPos;
  /**
   * Slice length measured from the position reached after the constructor's skip.
   */
  private int limit;
  private InputStream source;

  public void close() throws IOException {
    source.close();
  }

  /**
   * Reports only the bytes left in the slice, whatever source itself may still hold.
   */
  public int available() {
    return limit - readPos;
  }

  public int read() throws IOException {
    // Once readPos reaches limit, -1 is returned without touching source; the count advances
    // before the source read, even if source then ends early.
    int p = readPos;
    if (p >= limit)
      return -1;
    readPos = p + 1;
    return source.read();
  }

  public static Image loadImage(String resourceName) {
    try {
      if (resourceName.length() != 0) {
        if (resourceName.charAt(0) != '/')
          resourceName = "" + resourceName;
        resourceName = resourceName.replace('\\', '/');
        int i;
        while ((i = resourceName.indexOf("")) != -1)
          resourceName = resourceName.substring(0, i) + resourceName.substring(i
              + 2);
        while ((i = resourceName.indexOf("")) != -1) {
          if (i == 0)
            throw new IOException();
          String s = resourceName.substring(0, i);
          resourceName = s.substring(0, s.lastIndexOf('/'))
              + resourceName.substring(i + 3);
        }
      }
      String f = "";
      String t = "";
      int k = 0;
      int len = resourceName.length();
      while (true) {
        k = f.indexOf(resourceName, k + 1);
        if (k == -1) {
          throw new IOException();
        }
        // A match is taken only when the table char just before it is 0; otherwise the search
        // resumes one position further on.
        if (t.charAt(k - 1) == 0) {
          k += len;
          // After the name, one char holds the entry type and the next must be 0, or the match is
          // skipped.
          if (t.charAt(k + 1) == 0) {
            // entry type 1: plain resource, otherwise index into packed entries
            int j = t.charAt(k);
            if (j == 0x01) {
              return Image.createImage(resourceName);
            }
            // Types from 2 upward index five-char records, so type 3 gives j = 5 and uses chars 5
            // to 9.
            j -= 0x02;
            j *= 5;
            // The record's fifth char, times the table's first char plus one, is where the
            // container path starts; the path runs to the next 0 char.
            int o = (t.charAt(j + 4) * t.charAt(0)) + 1;
            String path = t.substring(o, t.indexOf(0, o));
            DataInputStream dis = new DataInputStream(resourceName.getClass()
                .getResourceAsStream(path));
            // entry holds offset and length, each as two chars
            dis.skipBytes((t.charAt(j) << 11) + t.charAt(j + 1));
            // Length is built the same way from the record's third and fourth chars.
            byte imageData[] = new byte[(t.charAt(j + 2) << 11) + t.charAt(j + 2 + 1)];
            dis.readFully(imageData);
            dis.close();
            return Image.createImage(imageData, 0, imageData.length);
          }
        }
      }
    } catch (IOException e) {
      // Lets the IOException leave a method that declares no checked exceptions.
      throw BoundedResourceStream.<RuntimeException>sneakyThrow(e);
    }
  }

  public static InputStream openResource(Class clz, String resourceName) {
    // clz must be non-null, because it supplies both the package prefix and the resource loader.
    if (clz == null)
      throw new NullPointerException();
    if (resourceName.length() != 0) {
      if (resourceName.charAt(0) != '/') {
        String className = clz.getName();
        // For class a.b.C, the package path a/b/ is placed before a relative name.
        resourceName = "" + className.substring(0, className.lastIndexOf('.') + 1)
            .replace('.', '/')
            + resourceName;
      }
      resourceName = resourceName.replace('\\', '/');
      int i;
      while ((i = resourceName.indexOf("")) != -1)
        resourceName = resourceName.substring(0, i) + resourceName.substring(i
            + 2);
      while ((i = resourceName.indexOf("")) != -1) {
        if (i == 0)
          return null;
        String s = resourceName.substring(0, i);
        resourceName = s.substring(0, s.lastIndexOf('/'))
            + resourceName.substring(i + 3);
      }
    }
    String f = "";
    String t = "";
    int k = 0;
    int len = resourceName.length();
    while (true) {
      k = f.indexOf(resourceName, k + 1);
      if (k == -1)
        return null;
      if (t.charAt(k - 1) == 0) {
        k += len;
        if (t.charAt(k + 1) == 0) {
          // entry type 1: plain resource, otherwise index into packed entries
          int j = t.charAt(k);
          if (j == 0x01) {
            return clz.getResourceAsStream(resourceName);
          }
          j -= 0x02;
          j *= 5;
          int o = (t.charAt(j + 4) * t.charAt(0)) + 1;
          String path = t.substring(o, t.indexOf(0, o));
          try {
            return new BoundedResourceStream(clz.getResourceAsStream(path),
                (t.charAt(j) << 11) + t.charAt(j + 1), (t.charAt(j + 2) << 11)
                    + t.charAt(j + 2 + 1));
          } catch (IOException e1) {
            // An IOException while skipping to the slice offset yields null rather than an
            // exception.
            return null;
          }
        }
      }
    }
  }

  public BoundedResourceStream(InputStream is, int offset, int limit)
      throws IOException {
    this.limit = limit;
    this.source = is;
    int toSkip = offset;
    // skip may skip fewer bytes than asked, so the loop repeats until the whole offset is
    // consumed.
    while (toSkip > 0) {
      toSkip -= is.skip(toSkip);
    }
  }

  // rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast is erased, so the original throwable is thrown unchanged.
    throw (T) thrown;
  }
}
