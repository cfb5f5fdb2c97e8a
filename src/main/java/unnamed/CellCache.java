/*
 * Serves several roles chosen by constructor: a nine-slot hotkey list saved under "HOTKEYS", a
 * most-recently-used list of at most 100 cell tower keys under "CellTowerDB", a shared statistics
 * instance under "Stats", a holder of traffic records, and a location provider. In each role
 * entries holds that role's type (hotkey elements, tower keys or listeners), and that role's
 * methods cast to it. As a provider, deactivate starts a thread that runs doWork, reset stops it
 * and saves the last position, and setLocation pushes each new reading to the attached listeners.
 * Readings older than 12 minutes count as absent, and getIndex then reports 99999.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * Implements both the listener side (notifyCommand) and the provider side (getBounds, getIndex and
 * related getters), so one instance can listen to another instance's readings.
 */
public class CellCache implements CellIdSource, WidgetListener, Widget2, Runnable{

  // Data source (if applicable)
  public TileKey      source;
  // Hotkeys, cell tower keys or listeners, depending on how the instance is used
  public Vector       entries;
  // Statistics
  public int          sessionCount;
  public int          dropCount;
  public int          signal;
  // Geographic quality
  public int          quality;
  /**
   * Milliseconds since the epoch when location was last set; 0 until a reading arrives or a saved
   * one is restored, and getIndex treats readings older than 720000 ms (12 minutes) as absent.
   */
  public long         locationTime;
  // Last known location
  public LatLng       location;
  public String       cacheName;
  /**
   * While false, getIndex reports 99999 whatever quality holds; set true by setLocation and the
   * TileKey constructor, and overwritten by readTraffic.
   */
  public boolean      valid;
  /**
   * Only returned by isFocused.
   */
  private boolean     restricted;
  /**
   * True while no worker thread runs; volatile, so the change made by deactivate or reset is seen
   * by the worker thread.
   */
  public volatile boolean    idle;
  // Time of the last update
  private long        lastUpdate;
  /**
   * Position from the previous accepted notifyCommand sample, sent as the first reading of the
   * next report.
   */
  private LatLng lastPosition;

  /**
   * Null until setRecords; an empty array is what isVisible tests for.
   */
  public TrafficPoint[][]     trafficRecords;
  /**
   * Monitor the worker thread waits on; only the (valid, restricted) constructor creates it.
   */
  public Object       lock;
  /**
   * Four bytes readTraffic requires at the start of a traffic stream.
   */
  public static final byte[] TRAFFIC_MAGIC  = new byte[]{(byte) 0x54,(byte) 0x52,(byte) 0x41,(byte) 0x46};

  /**
   * Built lazily by getStats and written by saveStats; both synchronize on the class.
   */
  private static CellCache statsInstance;

  /**
   * Named instance at location (0,0) with zero counters and no entries list.
   */
  public CellCache(String cacheName) {
    this(cacheName, 0, 0, 0);
  }

  /**
   * The quality and sessionCount parameters become the two coordinates of location, not the fields
   * of the same names; only dropCount and cacheName are stored as fields.
   */
  private CellCache(String cacheName, int quality, int sessionCount,
      int dropCount) {
    this.cacheName = cacheName;
    this.location = new LatLng(quality, sessionCount);
    this.dropCount = dropCount;
  }

  /**
   * Location (x, y), dropCount 1 and no name.
   */
  public CellCache(int x, int y) {
    this(null, x, y, 1);
  }

  /**
   * Traffic holder: readTraffic later reads points against source, and valid starts true.
   */
  public CellCache(TileKey source) {
    this.valid = true;
    this.source = source;
  }

  /**
   * Empty entries list; the hotkey constructor starts from this one.
   */
  public CellCache() {
    entries = new Vector();
  }

  /**
   * Same state as the no-argument constructor; loadCellTowers builds its store with it.
   */
  private CellCache(boolean first) {
    entries = new Vector();
  }

  /**
   * Leaves every field at its default, so entries and lock stay null.
   */
  public CellCache(boolean first, boolean second, boolean third) {
  }

  /**
   * All-default instance; getStats builds the statistics instance with it.
   */
  private CellCache(boolean first, boolean second, boolean third, boolean fourth) {
  }

  /**
   * All-default instance that createCache hands to the download record.
   */
  private CellCache(boolean first, boolean second, boolean third, boolean fourth,
      boolean fifth) {
  }

  public CellCache(boolean first, boolean second, boolean third, boolean fourth,
      boolean fifth, boolean sixth) {
  }

  public CellCache(boolean first, boolean second, boolean third, boolean fourth,
      boolean fifth, boolean sixth, boolean seventh) {
  }

  /**
   * Location provider: starts idle with no worker thread, quality 99999 so no reading is reported,
   * and room for two listeners; this is the only constructor that creates lock.
   */
  public CellCache(boolean valid, boolean restricted) {
    entries = new Vector(2);
    idle = true;
    lock = new Object();
    this.valid = valid;
    this.restricted = restricted;
    resetQuality();
    location = new LatLng(0, 0);
    locationTime = 0L;
    // Restores the position reset saved under this class's key; fields are read in the order reset
    // writes them (time, quality, location).
    DataInput in = RouteRegistry.read(getLastLocationKey());
    if (in != null) {
      try {
        long time = in.readLong();
        // Only restore a location saved less than 12 minutes ago
        if (System.currentTimeMillis() - time < 720000L) {
          int savedQuality = in.readInt();
          location = LatLng.read(in);
          locationTime = time;
          quality = savedQuality;
        }
      } catch (IOException e) {
      }
      // The record is deleted even when too old or damaged, so a saved position is restored at
      // most once.
      App.getInstance().getStorage().writeBytes(getLastLocationKey(), null);
    }
  }

  // Loads the nine hotkey slots, converting older record formats
  public CellCache(App app) {
    // Nine nulls are added first so setElementAt below has a slot for each index, even when the
    // record is missing or damaged.
    this();
    DataInput in = RouteRegistry.read(App.getInstance().getStorage(), "HOTKEYS");
    for (int i = 0; i < 9; i++) {
      entries.addElement(null);
    }
    if (in != null) {
      try {
        short version = in.readShort();
        short mask;
        // Versions 1024 to 1027 carry a presence mask after the version; any other version gets
        // mask 0, so no slot is read. saveHotkeys writes 0x0403, which is 1027.
        switch (version) {
          case 1024:
          case 1025:
          case 1026:
          case 1027:
            mask = in.readShort();
            break;
          default:
            mask = 0;
            break;
        }
        for (int slot = 0; slot < 9; slot++) {
          // Bit n of the mask marks a stored hotkey in slot n; e.g. mask 0x05 means slots 0 and 2,
          // read in slot order from one continuous stream.
          if ((mask & 1 << slot) > 0) {
            TextElement element;
            // Type byte: 1 is the old directions format, 2 a placemark, 3 a placemark with text, 4
            // a route; other values leave the slot empty.
            switch (in.readByte()) {
              case 1:
                // Old directions hotkey, rebuilt as a message
                try {
                  // Rebuilds the old record as a directions request: two waypoints from stored
                  // query strings, then one route whose steps and path come from the stream.
                  ProtoMessage request = new ProtoMessage(ProtoField.DIRECTIONS_RESPONSE);
                  in.readByte();
                  request.setInt(1, 0);
                  request.setInt(2, 0);
                  ProtoMessage fromQuery = new ProtoMessage(ProtoField.WAYPOINT);
                  fromQuery.setString(1, in.readUTF());
                  ProtoMessage fromWaypoint = request.createGroup(5);
                  fromWaypoint.setInt(6, 0);
                  fromWaypoint.addMessage(7, fromQuery);
                  request.addMessage(5, fromWaypoint);
                  ProtoMessage toQuery = new ProtoMessage(ProtoField.WAYPOINT);
                  toQuery.setString(1, in.readUTF());
                  ProtoMessage toWaypoint = request.createGroup(5);
                  toWaypoint.setInt(6, 0);
                  toWaypoint.addMessage(7, toQuery);
                  request.addMessage(5, toWaypoint);
                  ProtoMessage routes = request.createGroup(8);
                  int step = 0;
                  ProtoMessage route = new ProtoMessage(ProtoField.ROUTE);
                  // Three strings of the old format are read only to advance the stream.
                  in.readUTF();
                  in.readUTF();
                  in.readUTF();
                  route.setInt(3, -1);
                  // Unsigned byte, so 0 to 255 steps.
                  int stepCount = in.readUnsignedByte();
                  // Reads the steps one by one; reaching stepCount is the only exit that builds a
                  // hotkey.
                  while (true) {
                    if (step >= stepCount) {
                      // After the steps come a start location, then pointCount pairs of short
                      // offsets copied unchanged into the path bytes.
                      ProtoMessage start = Route2.encodeLocation(LatLng.read(in), 1);
                      ByteArrayOutputStream pathBytes = new ByteArrayOutputStream();
                      DataOutput pathOut = new DataOutputStream(pathBytes);
                      short pointCount = in.readShort();
                      for (int k = 0; k < pointCount; k++) {
                        short dx = in.readShort();
                        short dy = in.readShort();
                        pathOut.writeShort(dx);
                        pathOut.writeShort(dy);
                      }
                      route.addMessage(7, Route2.wrapWithBytes(start, pathBytes.toByteArray()));
                      routes.addMessage(9, route);
                      request.addMessage(8, routes);
                      String name;
                      // A stream ending before the name gives an empty name rather than losing the
                      // hotkey.
                      try {
                        name = in.readUTF();
                      } catch (EOFException e) {
                        name = "";
                      }
                      ProtoMessage hotkey = new ProtoMessage(ProtoField.DIRECTIONS_ENVELOPE);
                      hotkey.setString(1, name);
                      hotkey.setMessage(2, request);
                      // The envelope pairs the name (field 1) with the request (field 2) before
                      // Directions.readFrom turns it into the element.
                      element = Directions.readFrom(hotkey, app);
                      break;
                    }
                    try {
                      String text = in.readUTF();
                      // The step's location is read only to advance the stream.
                      LatLng.read(in);
                      short distance = in.readShort();
                      ProtoMessage routeStep = new ProtoMessage(ProtoField.ROUTE_STOP);
                      routeStep.setString(2, text);
                      routeStep.setInt(5, distance);
                      route.addMessage(10, routeStep);
                      step++;
                    } catch (EOFException e) {
                      // A stream ending inside the steps drops this hotkey only.
                      element = null;
                      break;
                    }
                  }
                  break;
                } catch (IOException e) {
                  // Read errors and running out of memory are logged and leave this slot empty;
                  // later slots are still attempted.
                  EventLog.logError("Migrate Directions", e);
                  element = null;
                  break;
                } catch (OutOfMemoryError e) {
                  EventLog.logError("Migrate Directions", e);
                  element = null;
                  break;
                }
              case 2: {
                Placemark placemark = Placemark.readFrom(in);
                // Placemark hotkeys loaded here get mode 6, as in case 3.
                placemark.mode = 6;
                element = placemark;
                break;
              }
              case 3: {
                String text = in.readUTF();
                // The record version is passed so the placemark reader can follow that format.
                Placemark placemark = Placemark.readFromWithType(in, version);
                placemark.setText(text);
                placemark.mode = 6;
                element = placemark;
                break;
              }
              case 4:
                element = Route2.readRoute(in, app);
                break;
              default:
                element = null;
                break;
            }
            // A hotkey that could not be read leaves its slot empty
            if (element != null) {
              // owner and slot tie the element back to this list and its index.
              element.owner = this;
              element.slot = slot;
              entries.setElementAt(element, slot);
            }
          }
        }
      } catch (IOException e) {
        // An IOException ends loading; slots read before it keep their hotkeys.
        EventLog.logError("FAVORITE", e);
      }
    }
  }

  /**
   * Storage key for a cached file, e.g. "logo" gives "I_logo".
   */
  private static String cacheKey(String filename) {
    return "I_" + filename;
  }

  /**
   * Reads a system property under a fixed prefix in the given radix; get treats a cell id of -1 as
   * not reported.
   */
  private static int readProperty(String key, int radix) {
    return RouteRegistry.lookup("com.lge.net." + key, radix);
  }
  
  /**
   * The type goes into dropCount and location is (0,0); the check can only run after this(...),
   * which must come first.
   */
  public CellCache(int sourceType) {
    this(null, 0, 0, sourceType);
    // Only source types 2, 3 and 4 are accepted.
    if (sourceType != 2 && sourceType != 4 && sourceType != 3) {
      throw new IllegalArgumentException("Invalid source: " + sourceType);
    }
  }
  
  /**
   * Index must be below entries.size(); an empty slot returns null.
   */
  public TextElement getHotkey(int index) {
    return (TextElement) entries.elementAt(index);
  }

  /**
   * The id is not used; only dropCount is set, to 5.
   */
  public CellCache(CellId id) {
    this.dropCount = 5;
  }

  /**
   * Disabled, or a base URL of "foo", gives new ShapePath(false, false). Otherwise collects a
   * NamedProvider for the address (unless restricted or no address) and a CellIdProvider (unless
   * the UseCellid setting, default true, is off); none gives a ShapePath, one is returned as is,
   * several are wrapped in a Widget.
   */
  public static Widget2 createProvider(boolean enabled, String address) {
    if ((!enabled) || "foo".equals(Display2.getInstance().getBaseUrl()))
      return new ShapePath(false, false);
    Vector v = new Vector();

    if (!App.isRestricted() && address != null) {
      v.addElement(new NamedProvider(address));
    }
    
    if (App.getInstance().getBoolean("UseCellid", true)) {
      v.addElement(new CellIdProvider());
    }
    if (v.size() == 0)
      return new ShapePath(false, false);
    else if (v.size() == 1)
      return (Widget2) v.elementAt(0);
    else {
      Widget2[] n = new Widget2[v.size()];
      v.copyInto(n);
      return new Widget(n);
    }
  }

  /**
   * A leading zero means a full record follows (location, dropCount, signal, name); any other
   * value is kept as sessionCount with everything else empty, and isEmpty reports the first case.
   */
  public static CellCache readFrom(DataInput in) throws IOException {
    int sessionCount = in.readInt();
    if (sessionCount == 0) {
      LatLng l = LatLng.read(in);
      int dropCount = in.readInt();
      int signal = in.readInt();
      String cacheName = in.readUTF();

      return new CellCache(sessionCount, l, dropCount, signal, cacheName);
    } else {
      return new CellCache(sessionCount, null, 0, 0, null);
    }
  }

  private CellCache(int sessionCount, LatLng location, int dropCount,
      int signal, String cacheName) {
    this.sessionCount = sessionCount;
    this.location = location;
    this.dropCount = dropCount;
    this.signal = signal;
    this.cacheName = cacheName;
  }

  /**
   * After the TRAFFIC_MAGIC bytes comes an unsigned short count, then per record two skipped
   * strings, a flag written into valid (the last record's flag remains) and points from
   * TrafficPoint.read. trafficRecords and lastUpdate change only if every record reads; any
   * failure, checked IOExceptions included, escapes unchanged through rethrow.
   */
  public void readTraffic(DataInput in) {
    try {
      byte[] header = new byte[4];
      in.readFully(header);
      for (int i = 0; i < header.length; i++) {
        if (header[i] != TRAFFIC_MAGIC[i]) {
          // Reports the first differing position and its byte.
          throw new IOException("Bad traffic header @ " + i + " = " + header[i]);
        }
      }
      int count = in.readUnsignedShort();
      TrafficPoint[][] records = new TrafficPoint[count][];
      for (int i = 0; i < count; i++) {
        in.readUTF();
        in.readUTF();
        valid = in.readBoolean();
        records[i] = TrafficPoint.read(source, in);
      }
      setRecords(System.currentTimeMillis(), records);
    } catch (Throwable t) {
      // rethrow always throws, so this throw is never reached; it only ends the path.
      throw CellCache.<RuntimeException>rethrow(t);
    }
  }

  // Throws any throwable, checked ones included, unchanged
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased at run time, so the original throwable propagates
    // unwrapped and callers need no throws clause.
    throw (T) thrown;
  }

  /**
   * Logs event 9 with fields a (the given name), i (the slot index) and t (the hotkey's type code,
   * empty for an empty slot).
   */
  public void logEvent(String cacheName, int i) {
    String type = "";
    if (this.getHotkey(i) != null) {
      type = this.getHotkey(i).getTypeCode();
    }
    EventLog.logEventWithData((short) 9, "f", EventLog.joinFields(new String[]{"a=" + cacheName, "i=" + String.valueOf(i),"t=" + type}));
  }

  /**
   * Index of the first null slot, or entries.size() when all are taken; for the nine-slot list
   * that is 9, which isHotkeysFull tests.
   */
  public int firstFreeSlot() {
    for (int j = 0; j < entries.size(); j++) {
      if (getHotkey(j) == null)
        return j;
    }
    return entries.size();
  }

  public boolean isHotkeysFull() {
    return firstFreeSlot() == 9;
  }

  /**
   * Moves the element and empties the old slot, overwriting whatever newIndex held; with equal
   * indexes it only saves again. The element's slot field changes only after a successful save.
   */
  public boolean moveHotkey(int oldIndex, int newIndex) {
    if (oldIndex != newIndex) {
      TextElement e = getHotkey(oldIndex);
      entries.setElementAt(e, newIndex);
      entries.setElementAt(null, oldIndex);
    }
    boolean result = saveHotkeys();
    if (result) {
      TextElement e = (TextElement) entries.elementAt(newIndex);
      // Keep the element's slot in step with its position
      e.slot = newIndex;
    }
    return result;
  }

  public boolean isEmpty() {
    return sessionCount == 0;
  }

  /**
   * True only for an empty array, not for null; getLastUpdate then reports the current time.
   */
  public boolean isVisible() {
    return trafficRecords != null && trafficRecords.length == 0;
  }

  public boolean hasRecords() {
    return trafficRecords != null;
  }

  public long getLastUpdate() {
    return isVisible() ? System.currentTimeMillis() : lastUpdate;
  }

  public void setRecords(long time, TrafficPoint[][] records) {
    lastUpdate = time;
    trafficRecords = records;
  }

  public boolean commitHotkeys() {
    return saveHotkeys();
  }
  

  /**
   * Stores data under "I_" plus the name; null data writes nothing.
   */
  public void saveCache(String filename, byte[] data) {
    if (data != null) {
      App.getInstance().getStorage().saveBytes(data, cacheKey(filename));
    }
  }



  /**
   * Null when nothing is stored under the key; otherwise an image built from the whole byte array.
   */
  public static IconImage loadCache(String filename) {
    byte[] data = App.getInstance().getStorage().loadBytes(cacheKey(filename));
    if (data != null) {
      return App.getInstance().getImageFactory()
          .createImage(data, 0, data.length);
    } else {
      return null;
    }
  }

  public static void createCache(String filename) {
    // With the "I_" prefix, a name of at most 30 characters gives a key of at most 32.
    if (filename.length() > 30) {
      throw new IllegalArgumentException("Filename can only be 30 characters");
    }
    // getSize returns -1 when no record exists; only then is a download request queued.
    boolean exists = App.getInstance().getStorage()
        .getSize(cacheKey(filename)) != -1;
    if (!exists) {
      KeyedBlobRecord record = new KeyedBlobRecord(filename,
          new CellCache(false, false, false, false, false));
      Display2.getInstance().addRequest(record);
    }
  }

  /**
   * Writes version 0x0403, a nine-bit presence mask, then for each filled slot in order type 3
   * with the text and placemark data, or type 4 with the route data, matching what the loading
   * constructor reads. Returns false on an IOException.
   */
  private boolean saveHotkeys() {
    try {
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      DataOutput out = new DataOutputStream(bout);
      short key = (short) 0x0403;
      // Version flag
      out.writeShort(key);
      // e.g. hotkeys in slots 0 and 3 give mask 1 | 8 = 9.
      int mask = 0;
      // Create a presence mask of filled hotkeys
      for (int i = 0, mod = 1; i < 9; i++, mod <<= 1) {
        if (getHotkey(i) != null) {
          mask |= mod;
        }
      }
      // Write the mask, then each filled hotkey
      out.writeShort(mask);
      for (int i = 0; i < 9; i++) {
        if (getHotkey(i) != null) {
          TextElement element = getHotkey(i);
          if (element instanceof Placemark) {
            out.writeByte(3);
            out.writeUTF(element.getTextOrEmpty());
            ((Placemark) element).writeTo(out);
          } else if (element instanceof Route2) {
            out.writeByte(4);
            ((Route2) element).write(out);
          }
        }
      }
      App.getInstance().getStorage().saveBytes(bout.toByteArray(),
          new String("HOTKEYS"));
      return true;
    } catch (IOException ex) {
      return false;
    }
  }

  /**
   * Empties the slot and saves; only after a successful save is the removed element told to reset
   * its slot.
   */
  public boolean clearHotkey(int index) {
    TextElement e = (TextElement) entries.elementAt(index);

    // Slot becomes null
    entries.setElementAt(null, index);

    boolean result = saveHotkeys();
    if (result) {
      e.resetSlot();
    }

    return result;
  }

  /**
   * An element without text is named from a per-type string (placemark, directions, other) filled
   * with the one-based slot number, e.g. index 2 gives "3". The element then replaces whatever the
   * slot held and is bound to it only if the save succeeds.
   */
  public boolean setHotkey(TextElement element, int index) {
    String text = element.getTextOrEmpty();
    String i = String.valueOf(1 + index);
    if ("".equals(text)) {     
      String translation;
      if (element instanceof Placemark) {
        translation = App.getString(113);
      } else if (element instanceof Directions) {
        translation = App.getString(114);
      } else {
        translation = App.getString(115);
      }
      text = TextUtil.formatWith1(translation, i);
    }
    element.setText(text);

    entries.setElementAt(element, index);

    boolean result = saveHotkeys();
    if (result) {
      element.setSlot(index, this);
    }

    return result;
  }

  /**
   * Writes version 1, the count and each key; an IOException skips the save. Synchronized like
   * findEntry and addEntry, so the list does not change through them mid-write.
   */
  public synchronized void saveCellTowers() {
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    DataOutput out = new DataOutputStream(data);
    try {
      // Version flag
      out.writeShort(1);
      out.writeShort(entries.size());
      for (int i = 0, n = entries.size(); i < n; i++) {
        TimedCacheKey id = (TimedCacheKey) entries.elementAt(i);
        id.write(out);
      }
      App.getInstance().getStorage().saveBytes(data.toByteArray(),
          "CellTowerDB");
    } catch (IOException e1) {
      // Eat it.
    }
  }

  // Returns the matching key, moved to the end (most recently used), or null
  public synchronized TimedCacheKey findEntry(int x, int y) {
    // Matches on x and y only; moving the hit to the end keeps the oldest use at index 0, which
    // addEntry drops first.
    for (int i = 0, n = entries.size(); i < n; ++i) {
      TimedCacheKey id = (TimedCacheKey) entries.elementAt(i);
      if (x == id.x && y == id.y) {
        entries.removeElementAt(i);
        entries.addElement(id);
        return id;
      }
    }
    return null;
  }

  /**
   * A missing record, a version other than 1 or a count over 100 all give an empty store; a read
   * error gives a fresh empty store, dropping keys read so far.
   */
  public static CellCache loadCellTowers() {
    DataInput in = RouteRegistry
        .read(App.getInstance().getStorage(), "CellTowerDB");
    CellCache store = new CellCache(false);
    if (in == null) {
      return store;
    }
    try {
      // Version flag
      int ver = in.readUnsignedShort();
      if (ver == 1) {
        int size = in.readUnsignedShort();
        if (size <= 100) {
          store.entries.ensureCapacity(size);
          for (int i = 0; i < size; ++i) {
            TimedCacheKey id = TimedCacheKey.read(in);
            store.entries.addElement(id);
          }
        }
      }
      return store;
    } catch (IOException e1) {
      return new CellCache(false);
    }
  }
  
  /**
   * An equal key is removed first, so re-adding moves it to the end; when 100 remain the oldest at
   * index 0 is dropped, so the list never grows past 100.
   */
  public synchronized void addEntry(TimedCacheKey key) {
    entries.removeElement(key);
    // Truncate first element to max
    if (entries.size() >= 100) {
      entries.removeElementAt(0);
    }
    // Add the element to the END
    entries.addElement(key);
  }
  
  /**
   * Registers a listener for setLocation and notifyListeners; entries must exist, as the (valid,
   * restricted) constructor makes sure.
   */
  public final void attach(WidgetListener n) {
    entries.addElement(n);
  }

  public void addSignal(int inc) {
    signal += inc;
  }

  public void addQuality(int inc) {
    this.quality += inc;
  }

  /**
   * Counters change only in memory; saveStats persists them for the shared instance.
   */
  public void incrementSessions() {
    sessionCount++;
  }

  public void incrementDrops() {
    dropCount++;
  }

  /**
   * Loads four ints (sessionCount, dropCount, signal, quality) from "Stats" on the first call; a
   * missing or damaged record gives a zeroed instance. Later calls return the same instance.
   */
  public static synchronized CellCache getStats() {
    if (statsInstance == null) {
      DataInput in = RouteRegistry.read("Stats");
      CellCache newStore = null;
      if (in != null) {
        try {
          newStore = new CellCache(false, false, false, false);
          newStore.sessionCount = in.readInt();
          newStore.dropCount = in.readInt();
          newStore.signal = in.readInt();
          newStore.quality = in.readInt();
        } catch (IOException ex) {
          // A damaged record is logged and deleted
          newStore = null;
          EventLog.logError(
              "STATS", ex);
          App.getInstance().getStorage().writeBytes(
              "Stats", null);
        }
      }
      statsInstance = newStore;
      if (statsInstance == null) {
        statsInstance = new CellCache(false, false, false, false);
      }
    }
    return statsInstance;
  }

  /**
   * Does nothing before getStats has run; otherwise writes the four ints in the order getStats
   * reads them.
   */
  public static synchronized void saveStats() {
    if (statsInstance != null) {
      CellCache store = statsInstance;

      try {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bout);
        out.writeInt(store.sessionCount);
        out.writeInt(store.dropCount);
        out.writeInt(store.signal);
        out.writeInt(store.quality);
        byte[] statsBuffer = bout.toByteArray();
        App.getInstance().getStorage().writeBytes(
            "Stats", statsBuffer);
      } catch (IOException e) {
        // Should never happen
        EventLog.logError(
            "STATS", e);
      }
    }
  }

/**
 * Samples the source's reading, moves location only when the new reading lies more than 0x15f90
 * (90000) distanceTo units away, and reports the previous and current samples. The sample fields
 * then hold the source's values for the next call.
 */
public void notifyCommand(LatLng oldLocation, Widget2 source) {
  // Only fixes with an index up to 30, at most every 30 seconds
  if (source.getIndex() > 30) {
    return;
  }
    // lastUpdate is the time of the last accepted sample, so samples less than 30 s apart are
    // ignored.
    long d = System.currentTimeMillis();
    if (d - lastUpdate < 30000) {
      return;
    }
    LatLng currentLocation = source.getBounds();
    // Smaller moves keep the older location and its time, so locationTime can pass 12 minutes and
    // stop the reports below.
    if (location == null ||  currentLocation.distanceTo(location) > 0x15f90) {
      location = currentLocation;
      locationTime = d;
    }
    // Report the previous and the current reading while the location is less than 12 minutes old
    if (lastPosition != null
        && d - locationTime < 720000) {
      // Previous values go out as quality, dropCount, signal, which after the copy below hold the
      // previous padding, depth and index, matching the order of the current ones.
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutput dout = new DataOutputStream(buffer);
      try {
        LatLng.write(lastPosition, dout);
        dout.writeShort(this.quality);
        dout.writeShort(dropCount);
        dout.writeShort(signal);
        dout.writeLong(lastUpdate);
        LatLng.write(currentLocation, dout);
        dout.writeShort(source.getPadding());
        dout.writeShort(source.getDepth2());
        dout.writeShort(source.getIndex());
        dout.writeLong(d);
        // Message type 20; the flag is true when more than 240000 ms (4 minutes) have passed since
        // Display2's last send.
        Display2.getInstance().send(20, buffer.toByteArray(), 
            d - Display2.getInstance().lastSendTime > 240000);
      } catch (IOException e) {
        // Eat it.
      }
    }

// Updated whether or not a report went out, so the 30-second gate counts from this sample.
lastUpdate = d;
lastPosition = currentLocation;

// For a CellCache source, getDepth2, getIndex and getPadding return its signal, quality and
// dropCount.
dropCount = source.getDepth2();
signal = source.getIndex();
quality = source.getPadding();
}

/**
 * Integer events are ignored by this listener.
 */
public void notifyIntEvent(int event, Widget2 source) {
}

/**
 * Stores the new reading, stamps locationTime, marks valid, then calls notifyCommand on every
 * listener with the old location and this instance, whose getters return the new values.
 */
public final void setLocation(LatLng newGeo, int dropCount,
    int signal, int quality) {
  LatLng oldGeo = this.location;
  this.location = newGeo;
  // These are assigned after location
  this.dropCount = dropCount;
  this.signal = signal;
  this.quality = quality;
  this.locationTime = System.currentTimeMillis();
  this.valid = true;
  // Vector methods lock the Vector itself, so holding its monitor keeps attach from adding a
  // listener mid-loop.
  synchronized (entries) {
    // Tell all of the listeners about the new location
    for (int i = 0; i < entries.size(); i++) {
      WidgetListener w = (WidgetListener) entries
          .elementAt(i);
      w.notifyCommand(oldGeo, this);
    }
  }
}

/**
 * 99999 means no reading: isHovered is false for it, and getIndex returns it for invalid instances
 * too.
 */
public final void resetQuality() {
    quality = 99999;
}

public int getEntryCount() {
    return entries.size();
}

/**
 * Reports the restricted flag given to the constructor.
 */
public final boolean isFocused() {
    return restricted;
}

/**
 * Same lock as setLocation; run sends code 3 when the worker meets a SecurityException.
 */
public final void notifyListeners(int code) {
  synchronized (entries) {
  for (int i = 0; i < entries.size(); i++) {
    WidgetListener w = (WidgetListener) entries.elementAt(i);
    w.notifyIntEvent(code, this);
  }
  }
}

/**
 * Prefers device properties: a cell id other than -1 builds a CellId from hex cell id and lac,
 * decimal serving and home network codes, and the radio type from the rat property. Otherwise
 * falls back to CellId.refresh and CellId.current.
 */
public CellId get() {
  int cellId = readProperty("cellid", 16);
  if (cellId != -1) {
    // Radio access technology: 3 for GSM, 5 for others, -1 if not reported
    int radio = -1;
    String value = System.getProperty("com.lge.net.rat");
    if (value != null) {
      if (!"GSM".equals(value)) {
        radio = 5;
      } else {
        radio = 3;
      }
    }
    
    int lac = readProperty("lac", 16);
    int homeMnc = readProperty("hmnc", 10);
    int mnc = readProperty("cmnc", 10);
    int homeMcc = readProperty("hmcc", 10);
    int mcc = readProperty("cmcc", 10);
    return CellId.create(null, radio, cellId, lac, -1, mcc, mnc, homeMcc, homeMnc, -1);
  }
  CellId.refresh();
  return (CellId.current());
}

/**
 * Body of the thread deactivate starts; it ends when doWork returns.
 */
public void run() {
  try {
    doWork();
  } catch (SecurityException _ex) {
    notifyListeners(3);
  } 
}

/**
 * Called by reset after the worker is told to stop; empty here.
 */
public void onStopped() {
 
}

/**
 * Worker body run on the thread deactivate starts; empty here.
 */
public void doWork() {
  
}
/**
 * Keyed by runtime class, so each subclass keeps its own saved location; the class name goes
 * without its package, as a record store's name has at most 32 characters.
 */
private String getLastLocationKey() {
  // e.g. unnamed.CellCache gives "LastLocation_CellCache".
  String name = this.getClass().getName();
  return "LastLocation_" + name.substring(name.lastIndexOf('.') + 1);
}

public boolean isEnabled() {
  return true;
}

/**
 * Starts a worker only when none runs; synchronized with reset, so a start and a stop never
 * overlap.
 */
public final synchronized void deactivate() {
  if (idle == false) return;
  idle = false;
  new Thread(this).start();
}

/**
 * Wakes the worker thread, so it looks for a position now.
 */
public final void activate() {
  // Only wakes threads waiting on lock; it starts no thread.
  synchronized (lock) {
    lock.notifyAll();
  }
}

/**
 * Whether the worker thread runs.
 */
public final boolean isPressed() {
  return !idle;
}

/**
 * Stops a running worker: marks idle, wakes waiters on lock so they see it, calls onStopped, then
 * saves locationTime, quality and location for the (valid, restricted) constructor to restore.
 */
public final synchronized void reset() {
  if (idle) return;
  idle = true;
  // Wake up threads waiting on the lock
  synchronized (lock) {
    lock.notifyAll();
  }
  this.onStopped();
  
  // isHovered goes through getIndex, so a reading older than 12 minutes is dropped here and not
  // saved.
  if (this.isHovered()) {
    // save the last location for next run-time
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutput out = new DataOutputStream(bo);
    try {
      out.writeLong(locationTime);
      out.writeInt(quality);
      LatLng.write(location, out);
      App.getInstance().getStorage().writeBytes(getLastLocationKey(), bo.toByteArray());
    } catch (IOException e) {
      ;// never happen
    }
  }
}

/**
 * Provider getters that listeners read in notifyCommand: bounds is location, depth is signal,
 * padding is dropCount, index is quality.
 */
public final LatLng getBounds() {
  return this.location;
}

public final int getDepth2() {
  return this.signal;
}

public final int getPadding() {
  return this.dropCount;
}

/**
 * Returns valid.
 */
public final boolean isEnabled2() {
  return this.valid;
}

public final boolean isHovered() {
  return this.getIndex() < 99999;
}

/**
 * Expires readings lazily: when valid and more than 720000 ms old, quality is reset to 99999 here;
 * e.g. locationTime 0 read at 720001 gives 99999.
 */
public final int getIndex() {
    if (valid && System.currentTimeMillis() - locationTime > 720000) {
      resetQuality();
    }
    return valid ? this.quality : 99999;
  }

}
