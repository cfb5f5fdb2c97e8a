package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.midlet.MIDlet;

// File-system backed storage:
// 1) Allow application to derive separate storage files from the given root path
// 2) Check for the security manager and determine the writable directory
public final class FileStore implements Storage {

  // Storage that some of the calls are delegated to
  private final Storage delegate;
  private final String rootUrl;

  public FileStore(String rootUrl, Storage decoratedStore) {
    this.delegate = decoratedStore;
    this.rootUrl = rootUrl;
  }

  public static boolean isFileApiAvailable(MIDlet applet) {
    if (null != System.getProperty("microedition.io.file.FileConnection.version")) {
      // A result of -1, meaning undecided, still counts as available.
      return getFilePermission(applet) != 0x0;
    }
    return false;
  }

  public final void close() {
    delegate.close();
  }

  // Returns 1 if reading and writing are allowed, 0 if either is denied,
  // otherwise -1.
  public static int getFilePermission(MIDlet midlet) {
    // MIDlet.checkPermission returns 1 when allowed, 0 when denied and -1 when undecided.
    int a = midlet.checkPermission("javax.microedition.io.Connector.file.read");
    int b = midlet.checkPermission("javax.microedition.io.Connector.file.write");
    if (a == 1 && b == 1) {
      return 1;
    } else if (a == 0 || b == 0) {
      return 0;
    } else {
      return -1;
    }
  }

  public final boolean deleteQuietly(String key) {
    try {
      // Deletes any existing file under this key. The result is false only if
      // the file cannot be opened.
      this.deleteKey(key);
    } catch (StorageException e) {
      return false;
    }
    return true;
  }

  public final int saveBytes(byte[] data, String keyname) {
    try {
      return storeBytes(data, keyname);
    } catch (StorageException e) {
      // Failure is reported as a negative code, -1 or -2, in place of the byte count.
      return ((int) e.code);
    }
  }

  private static String toFileName(String key) {
    // Slashes are replaced with underscores; names get the "ds" prefix
    if (key.indexOf('/') != -1) {
      key = TextUtil.join(TextUtil.split(key, '/'), '_');
    }
    return "ds" + key;
  }

  public final void clear() {
    delegate.clear();
  }

  public final void delete(String resource) {
    FileConnection dir = null;
    try {
      dir = (FileConnection) Connector.open(rootUrl, Connector.READ_WRITE);
      // Prefix match: deleting "ab" also removes "abc". Slashes in the name are not converted
      // here, and errors are silently ignored.
      Enumeration contents = dir.list("ds" + resource + "*", false);
      while (contents.hasMoreElements()) {
        FileConnection file = (FileConnection) Connector.open(rootUrl + contents.nextElement(), Connector.READ_WRITE);
        try {
          file.delete();
        } finally {
          Point.closeQuietly(file);
        }
      }
    } catch (IOException e) {
    } finally {
      Point.closeQuietly(dir);
    }
  }

  public final int getSize(String resource) {
    String normalizedPath = toFileName(resource);
    FileConnection fw = null;
    try {
      fw = (FileConnection) Connector.open(rootUrl + normalizedPath, Connector.READ);
      long value = fw.fileSize();
      int size = (int) value;
      // Sizes beyond the int range are reported as Integer.MAX_VALUE. A missing or unreadable file
      // gives -1.
      return value > size ? Integer.MAX_VALUE : size;
    } catch (IOException ioe) {
      return -1;
    } finally {
      Point.closeQuietly(fw);
    }
  }

  public final boolean writeBytes(String key, byte[] data) {
    return delegate.writeBytes(key, data);
  }

  public final byte[] readBytes(String key) {
    return delegate.readBytes(key);
  }

  // Stores the bytes from the data with the given key. Overwrites
  // previous data if present.
  public final int storeBytes(byte[] data, String key) throws StorageException {
    String normalizedPath = toFileName(key);
    if (data == null) {
      // null is stored as an empty file.
      data = new byte[0];
    }
    FileConnection file = null;
    try {
      file = (FileConnection) Connector.open(rootUrl + normalizedPath, Connector.READ_WRITE);
      // Delete and create give a fresh file, so no bytes from a longer old file remain.
      if (file.exists()) {
        file.delete();
      }
      file.create();
      OutputStream outs = file.openOutputStream();
      try {
        outs.write(data);
      } finally {
        outs.close();
      }
    } catch (IOException e) {
      // Convert low-level file-specific exception to the generic
      // high-level representation: -2 when the data is larger than the space left on the
      // file's volume, else -1 (also when the file could not be opened)
      throw new StorageException(e.getMessage(), file != null && data.length > file.availableSize() ? -2 : -1);
    } catch (IllegalArgumentException illegalFilename) {
      // Connector.open rejects a malformed file URL with IllegalArgumentException.
      throw new StorageException(illegalFilename.getMessage(), -1);
    } finally {
      Point.closeQuietly(file);
    }
    return data.length;
  }

  // When file already exists, it will be deleted.
  public final void deleteKey(String key) throws StorageException {
    String normalizedPath = toFileName(key);
    FileConnection file = null;
    try {
      file = (FileConnection) Connector.open(rootUrl + normalizedPath, Connector.READ_WRITE);
      if (file.exists()) {
        file.delete();
      }
    } catch (IOException ioe) {
      throw new StorageException(ioe.getMessage(), -1);
    } finally {
      Point.closeQuietly(file);
    }
  }

  public final byte[] loadBytes(String key) {
    FileConnection file = null;
    String normalizedPath = toFileName(key);
    byte[] data = null;
    try {
      file = (FileConnection) Connector.open(rootUrl + normalizedPath, Connector.READ);
      // A missing file or any error gives null; an empty file gives an empty array.
      if (file.exists()) {
        DataInputStream input = file.openDataInputStream();
        try {
          data = new byte[(int) file.fileSize()];
          input.readFully(data);
        } finally {
          input.close();
        }
      }
    } catch (IOException e) {
      // a read that failed part way gives null too
      data = null;
    } catch (IllegalArgumentException e) {
      // ignore
    } finally {
      Point.closeQuietly(file);
    }
    return data;
  }

  public final String[] list(String dirName) {
    FileConnection dir = null;
    try {
      dir = (FileConnection) Connector.open(rootUrl, Connector.READ);
      Enumeration contents = dir.list("ds" + dirName + "*", false);
      Vector filtered = new Vector();
      while (contents != null && contents.hasMoreElements()) {
        // Strips the "ds" prefix. Underscores are not turned back into slashes.
        filtered.addElement(((String) contents.nextElement()).substring("ds".length()));
      }
      String[] result = new String[filtered.size()];
      filtered.copyInto(result);
      return result;
    } catch (IOException e) {
      // Errors give an empty array, never null.
      return new String[0];
    } finally {
      Point.closeQuietly(dir);
    }
  }

  // Tries to find a writable directory. If one exists, returns
  // a "file://" URL to it. Otherwise, returns null.
  public static String findWritableRoot(MIDlet applet, String title) {
    java.util.Enumeration roots;
    try {
      roots = FileSystemRegistry.listRoots();
      if (applet.checkPermission("javax.microedition.io.Connector.file.read") == 1) {
        Vector disks = new Vector();

        while (roots.hasMoreElements()) {
          String rt = (String) roots.nextElement();
          FileConnection c = null;
          try {
            c = (FileConnection) Connector.open("file:///" + rt, Connector.READ);
            // Only disks with more than 1 MB available are considered
            if (c.availableSize() > 1024*1024) {
              disks.addElement(rt);
            }
          } finally {
            Point.closeQuietly(c);
          }
        }
        // Breadth-first: all roots are tried before any subdirectory queued from them.
        while (disks.size() > 0) {
          String disk = (String) disks.elementAt(0);
          disks.removeElementAt(0);
          String diskUrl = "file:///" + disk;
          FileConnection dir = null;
          FileConnection control = null;
          try {
            dir = (FileConnection) Connector.open(diskUrl, Connector.READ_WRITE);
            if (dir.isDirectory() && dir.canWrite()) {
              // The first writable directory wins. The application folder named by title is
              // created or reused inside it.
              control = (FileConnection) Connector.open(dir.getURL() + title + "/", Connector.READ_WRITE);
              // If the name is taken by something unusable, try
              // numbered suffixes
              for (int g = 1; control.exists(); g++) {
                if (control.canWrite() && control.isDirectory()) {
                  break;
                }
                control.close();
                control = (FileConnection) Connector.open(dir.getURL() + title + g + "/");
              }
              if (!control.exists()) {
                control.mkdir();
              }
              String rootPath = control.getURL();
              control.close();
              return rootPath;
            }
            // Descend only into directories less than 3 levels deep
            int depth = 0;
            // Depth is the number of '/' in the path. For example, a root such as "root1/" counts
            // 1.
            int slash = disk.indexOf('/');
            while (slash != -1) {
              slash = disk.indexOf('/', slash + 1);
              depth++;
            }
            if (depth < 3) {
              Enumeration dirs = dir.list();
              while (dirs != null && dirs.hasMoreElements()) {
                String name = (String) dirs.nextElement();
                FileConnection c = null;
                try {
                  c = (FileConnection) Connector.open(dir.getURL() + name, Connector.READ);
                  if (c.isDirectory()) {
                    disks.addElement(disk + name);
                  }
                } finally {
                  Point.closeQuietly(c);
                }
              }
            }
          } finally {
            Point.closeQuietly(control);
            Point.closeQuietly(dir);
          }
        }
        return null;
      } else {
        // No permission to read anything
        return null;
      }
    } catch (java.lang.SecurityException s) {
      // Thrown when file access is denied
      EventLog.logError("JSR211", s);
      return null;
    } catch (Exception e) {
      EventLog.logError("FLASH", e);
      return null;
    }
  }
}
