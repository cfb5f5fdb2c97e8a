/*
 * Holds either a search result with selectable places or a route whose polyline, stops and drawing
 * segments are decoded from protocol messages, and it also draws single characters cut from a
 * strip image. Results come in through readState, which reads a length-prefixed SEARCH_RESULT
 * message. They go out through writeLegacy, which writes that same message type, or through
 * writeState as a request. The constructor taking a Route2 decodes runs of 16-bit point deltas,
 * and writeSteps encodes them again; both read the point-encoding setting that owner holds through
 * Route2.getLastUpdate. Whenever places is replaced, sortPlaces must run again so that order stays
 * a latitude-sorted index over it. Static helpers read app properties, language and locale to give
 * defaults, and the static current slot shares one instance with all callers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * One object serves several roles: it is a list of selectable places (readShort and readByte
 * expose selected and state), a glyph strip drawn from one image, and a Callback that
 * ResourceLoader runs to load that image.
 */
public final class Route
  implements Named, Callback, ByteBuffer, GlyphStrip, Savable
{
  /**
   * Set only by the polyline constructor; the point codec there and in writeSteps reads and writes
   * the owner's encoding setting through Route2's static accessors, so both sides need the same
   * owner.
   */
  private Route2 owner;
  /**
   * Stays 0 unless the address constructor or withIndex set it; readState logs the milliseconds
   * since then when it is nonzero.
   */
  private long createTime;
  /**
   * One static slot with no locking; setCurrent replaces it and getCurrent returns whatever was
   * stored last, possibly null.
   */
  private static Route current = null;
  private int kind;
  private String title;
  /**
   * setSelectedIndex moves it between 0 and 1; inside this class it reaches any other value, such
   * as 2, only through writeByte.
   */
  public byte state;
  /**
   * Index into places; -1 means nothing is selected, which fromStream sets and recordAction
   * checks.
   */
  public int selected;
  public int index;
  /**
   * Must stay aligned with order: every assignment here is followed by sortPlaces, except when
   * readState falls back to null after running out of memory.
   */
  private Placemark[] places;
  /**
   * In the polyline constructor the last entry is always the synthesized end stop, and writeSteps
   * skips that entry when writing.
   */
  private ShapePath[] stops;
  private ShapePath[] segments;
  public boolean upgradeChecked;
  public ProtoMessage extraNode;
  public ProtoMessage extraNode2;
  /**
   * Decoded by the polyline constructor and encoded again by writeSteps, which needs at least
   * points[0].
   */
  public LatLng[] points;
  public int version;
  /**
   * False when reading a delta run failed with an IOException other than end of data.
   */
  public boolean complete;
  /**
   * Holds the factory type documented on the five-argument constructor, the wire value in the
   * polyline constructor, and an arbitrary value from withIndex; isPrimary, isMyLocation and
   * getTypeGroup all read it.
   */
  public int mode;
  public int flags;
  public String label;
  public int bearing;
  public boolean hasBearing;
  public String description;
  public IconImage tileData;
  public LatLng location;
  public String query;
  public String notes;
  public String cacheKey;
  public String altName;
  /**
   * order[p] is the index in places of the place painted at position p, built by sortPlaces.
   */
  private int[] order;
  public String[] extras;
  public String address;
  public ShapePath leg;
  public LatLng endPoint;
  /**
   * One point per stop: each stop's clamped point index looked up in points, with endPoint for the
   * last stop.
   */
  public LatLng[] stopPoints;

  public static Route getCurrent()
  {
    return current;
  }

  public static void setCurrent(Route paramRoute)
  {
    current = paramRoute;
  }

  /**
   * Delegates to a constructor that sets nothing, so places, extras and order stay null; hasPlaces
   * copes with that, but methods that read places.length need places assigned first.
   */
  public Route()
  {
    this(false);
  }

  public Route(boolean paramBoolean)
  {
  }

  /**
   * Starts with empty arrays so that length-based methods work before readState fills them;
   * fromStream relies on this.
   */
  public Route(boolean paramBoolean1, boolean paramBoolean2)
  {
    this.places = new Placemark[0];
    this.extras = new String[0];
  }

  /**
   * Prefers altName only when title is a gmf URL and altName is non-empty. For example, a gmf URL
   * title with altName "Cafe" gives "Cafe", and an empty title gives null.
   */
  public String getName2() {
    if (!TextUtil.isEmpty(this.title)) {
      if ((Placemark.isGmfUrl(this.title)) && (!TextUtil.isEmpty(this.altName)))
        return this.altName;
      return this.title;
    }
    return null;
  }

  /**
   * Falls back to the leg's anchor when no explicit location is set, so leg must be non-null in
   * that case.
   */
  public LatLng getLocation()
  {
    if (this.location == null) {
      return this.leg.anchor;
    }
    return this.location;
  }

  public static boolean isSupported() {
    return true;
  }

  /**
   * Glyph-strip constructors: query lists the characters in the order they appear in the image,
   * tileData is the image if it is already loaded, and cacheKey is the key used to load it later.
   */
  public Route(IconImage paramIconImage, char paramChar)
  {
    this(paramIconImage, String.valueOf(paramChar));
  }

  public Route(String paramString, char paramChar)
  {
    this(paramString, String.valueOf(paramChar));
  }

  private Route(IconImage paramIconImage, String paramString) {
    this(null, paramIconImage, paramString);
  }

  public Route(String paramString1, String paramString2) {
    this(paramString1, null, paramString2);
  }

  private Route(String paramString1, IconImage paramIconImage, String paramString2) {
    this.tileData = paramIconImage;
    this.cacheKey = paramString1;
    this.query = paramString2;
    // With no image but a key, this route is queued so that ResourceLoader calls invoke and loads
    // the image in the background.
    if ((paramIconImage == null) && (paramString1 != null))
      ResourceLoader.enqueue(this);
  }

  /**
   * The Route2 argument is not stored; label, cacheKey and altName are the same three strings that
   * toEntryNode writes out.
   */
  public Route(Route2 paramRoute2, String paramString1, String paramString2, String paramString3)
  {
    this.label = paramString1;
    this.cacheKey = paramString2;
    this.altName = paramString3;
  }

  /**
   * The int arguments are taken in this order: bearing, index, version, flags. writeState sends
   * all four along with address and leg.
   */
  public Route(String paramString, ShapePath paramShapePath, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    this.places = new Placemark[0];
    this.extras = new String[0];
    this.createTime = System.currentTimeMillis();
    this.mode = 0;
    this.address = paramString;
    this.leg = paramShapePath;
    this.index = paramInt2;
    this.bearing = paramInt1;
    this.version = paramInt3;
    this.flags = paramInt4;
  }

  /**
   * The empty arrays are set first so the fields are never null, and then places is replaced and
   * sorted.
   */
  public Route(Placemark[] paramArrayOfPlacemark, ShapePath paramShapePath, int paramInt, int index) {
    this.places = new Placemark[0];
    this.extras = new String[0];
    this.version = 2;
    this.address = "";
    this.leg = paramShapePath;
    this.bearing = paramInt;
    this.index = index;
    this.places = paramArrayOfPlacemark;
    sortPlaces();
  }

  public Route(Placemark[] paramArrayOfPlacemark, String paramString1, String paramString2, int paramInt) {
    this.places = new Placemark[0];
    this.extras = new String[0];
    this.places = paramArrayOfPlacemark;
    sortPlaces();
    this.query = paramString1;
    this.address = paramString2;
    this.kind = paramInt;
  }

  /**
   * The event code depends on the state before the update. For example, from state 0, selecting 3
   * logs nothing and sets state 1; then selecting 4 logs event 18 with "4".
   */
  public void setSelectedIndex(int paramInt) {
    if (paramInt != this.selected) {
      if (this.state == 2)
        EventLog.logEventWithData((short)5, "1", String.valueOf(paramInt));
      else if (this.state == 1)
        EventLog.logEventWithData((short)18, "1", String.valueOf(paramInt));
    }
    this.selected = paramInt;
    if (paramInt >= 0) {
      if (this.state == 0)
        this.state = 1;
    } else {
      // Any negative index clears the selection state; an index of 0 or more leaves states 1 and 2
      // as they are.
      this.state = 0;
    }
  }

  /**
   * The ByteBuffer reads map onto the selection: the short is the selected index and the byte is
   * the state.
   */
  public int readShort()
  {
    return this.selected;
  }

  public byte readByte()
  {
    return this.state;
  }

  public void writeByte(byte paramByte)
  {
    this.state = paramByte;
  }

  /**
   * Counts the places, so places must be non-null here.
   */
  public int getRemaining() {
    return this.places.length;
  }

  public ByteProvider getBlock(int paramInt)
  {
    // Out-of-range indices, negative ones included, give null instead of throwing. getSelectedItem
    // depends on this when selected is -1.
    if ((paramInt >= 0) && (paramInt < this.places.length)) {
      return this.places[paramInt];
    }
    return null;
  }

  /**
   * Unlike getBlock, these accessors throw for out-of-range indices and need stops, segments or
   * order to be built.
   */
  public ShapePath getStop(int paramInt)
  {
    return this.stops[paramInt];
  }

  public ShapePath getSegment(int paramInt)
  {
    return this.segments[paramInt];
  }

  public int getPaintOrderIndex(int paramInt)
  {
    return this.order[paramInt];
  }

  /**
   * Returns 0 when there are no segments or that slot is empty; otherwise it returns the segment's
   * segmentCount.
   */
  public int getSegmentType(int paramInt)
  {
    if ((this.segments == null) || (this.segments[paramInt] == null)) {
      return 0;
    }
    return this.segments[paramInt].segmentCount;
  }

  /**
   * A stop's style is its index into points; the polyline constructor clamps it to the last point.
   */
  public int getStopIndex(int paramInt)
  {
    if ((this.stops == null) || (this.stops[paramInt] == null)) {
      return 0;
    }
    return this.stops[paramInt].getStyle();
  }

  /**
   * Kind-2 stops are the ones the polyline constructor gives a single type-0 segment.
   */
  public boolean isSkipStop(int paramInt)
  {
    return this.stops[paramInt].getKind() == 2;
  }

  /**
   * Reads the timestamp from the segment's parent ShapePath and throws if segments is unset.
   */
  public long getSegmentDuration(int paramInt)
  {
    return this.segments[paramInt].parent.getTimestamp();
  }

  public boolean hasPlaces()
  {
    return (this.places != null) && (this.places.length > 0);
  }

  public boolean hasExtras() {
    return (this.extras != null) && (this.extras.length > 0);
  }

  public boolean isPrimary() {
    return this.mode == 0;
  }

  public boolean hasQuery() {
    return (this.query != null) && (!this.query.equals(""));
  }

  public boolean isMyLocation() {
    return this.mode == 2;
  }

  public boolean isNavigating() {
    return this.kind == 3;
  }

  /**
   * query must be non-null; each character's position in query is its cell in the strip.
   */
  public boolean hasGlyph(char paramChar) {
    return this.query.indexOf(paramChar) >= 0;
  }

  public int getGlyphHeight(char paramChar) {
    // The glyph strip's getGlyphHeight is the glyph's height: the image height.
    return hasGlyph(paramChar) ? loadTileData().getHeight() : -1;
  }

  /**
   * The image width is split equally among the characters in query. For example, a 120-pixel image
   * with query "abcd" gives 30-pixel glyphs; an absent character gives -1.
   */
  public int getGlyphWidth(char paramChar)
  {
    return hasGlyph(paramChar) ? (loadTileData().getWidth() / this.query.length()) : -1;
  }

  /**
   * Width and height are read before the presence check, so they are -1 for an absent character,
   * but they are used only when the character is present.
   */
  public boolean drawGlyph(char paramChar, Canvas2 paramCanvas2, int x, int paramInt2)
  {
    int i = getGlyphWidth(paramChar);
    int j = getGlyphHeight(paramChar);
    int k = this.query.indexOf(paramChar);
    int m = k * i;
    if (k >= 0) {
      IconImage localIconImage = loadTileData();
      // For a multi-character strip, the whole image is drawn shifted left by index×width inside a
      // clip one cell wide, and then the caller's clip is restored. For example, 'c' at index 2
      // with width 30 draws from x−60 with the clip at x..x+30.
      if (this.query.length() != 1) {
        int n = paramCanvas2.getClipX(); int i1 = paramCanvas2.getClipY();
        int i2 = paramCanvas2.getClipWidth(); int i3 = paramCanvas2.getClipHeight();
        paramCanvas2.clipRect(x, paramInt2, i, j);
        paramCanvas2.drawImage(localIconImage, x - m, paramInt2);
        paramCanvas2.setClip(n, i1, i2, i3);
      } else {
        paramCanvas2.drawImage(localIconImage, x, paramInt2);
      }
      return true;
    }
    return false;
  }

  public boolean isUrgent()
  {
    return true;
  }

  /**
   * Fixed values reported to ResourceLoader for this callback.
   */
  public int getRequestType()
  {
    return 30;
  }

  /**
   * Loads the strip's image; ResourceLoader calls it in the background.
   */
  public void invoke()
  {
    try {
      loadTileData();
    } catch (RuntimeException localRuntimeException) {
      EventLog.logError("IMG", localRuntimeException);
    }
  }

  /**
   * Loads the image only once, and only when a key exists; without a key it returns the current
   * tileData, possibly null. An IOException is rethrown unchecked, and invoke catches and logs it.
   */
  private IconImage loadTileData() {
    if ((this.tileData == null) && (this.cacheKey != null))
      try {
        this.tileData = App.getInstance().getImageFactory().loadImage(this.cacheKey);
      } catch (IOException localIOException) {
        throw new RuntimeException(localIOException.toString());
      }
    return this.tileData;
  }

  /**
   * In the cobranded case the image is loaded from CellCache under the name in the CobrandingImage
   * property; otherwise whatever tileData holds is returned.
   */
  public IconImage getTile()
  {
    if ((isCobranded()) && (this.tileData == null)) {
      this.tileData = CellCache.loadCache(getCobrandingImage());
    }
    return this.tileData;
  }

  /**
   * Creates the cache entry only when cobranding applies and the image could not be loaded from
   * it.
   */
  public void ensureTile()
  {
    if ((isCobranded()) && 
      (getTile() == null))
      CellCache.createCache(getCobrandingImage());
  }

  /**
   * Logs an action only for a selected kind-three placemark that does not already carry this flag.
   * The flag is added before logging, so each action is logged at most once per placemark. Returns
   * true only when it logged.
   */
  public boolean recordAction(short paramShort)
  {
    if (this.selected != -1) {
      Placemark localPlacemark = (Placemark)getSelectedItem();
      if ((localPlacemark.isKindThree()) && (!localPlacemark.hasFlag(paramShort))) {
        localPlacemark.addFlag(paramShort);
        StringBuffer localStringBuffer = new StringBuffer();
        // Each field ends with "@" and the character 0x1F. The fields are label, -1, selected
        // index, address, latitude and longitude.
        localStringBuffer.append(localPlacemark.getLabel()).append("@").append('\037');
        localStringBuffer.append(-1).append("@").append('\037');
        localStringBuffer.append(this.selected).append("@").append('\037');
        localStringBuffer.append(this.address).append("@").append('\037');
        localStringBuffer.append(getLocation().lat).append("@").append('\037');
        localStringBuffer.append(getLocation().lng).append("@").append('\037');
        EventLog.logEventWithData(paramShort, "", localStringBuffer.toString());
        return true;
      }
    }
    return false;
  }

  public void clearTile()
  {
    this.tileData = null;
  }

  /**
   * Writes the wire fields back from the polyline constructor's fields. A positive index is
   * written as -1, not as its value, and extraNode2 is written only when extraNode is set.
   */
  public void writeSteps(ProtoMessage paramProtoMessage)
  {
    if (this.upgradeChecked)
      paramProtoMessage.setInt(2, this.mode);
    if (this.hasBearing)
      paramProtoMessage.setInt(1, this.bearing);
    if (!TextUtil.isEmpty(this.description))
      paramProtoMessage.setString(6, this.description);
    if (this.index > 0)
      paramProtoMessage.setInt(3, -1);
    if (this.extraNode != null) {
      paramProtoMessage.setMessage(4, this.extraNode);
      paramProtoMessage.setMessage(5, this.extraNode2);
    }
    // Each run starts at a location encoded with the owner's setting; its bytes are (dy, dx) short
    // pairs.
    LatLng localLatLng = this.points[0];
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutput localDataOutput = new DataOutputStream(localByteArrayOutputStream);
    try
    {
      // points are written as short deltas; a delta that does not fit starts a new run
      for (int i = 1; i < this.points.length; i++) {
        LatLng localLatLng2 = this.points[(i - 1)];
        // When the owner's setting is not 1, deltas are pixel differences at zoom 22, y first then
        // x; when it is 1, they are raw lat and lng differences.
        int j;
        if (Route2.getLastUpdate(this.owner) != 1) {
          ZoomLevel localZoomLevel = ZoomLevel.fromLevel(22);
          j = this.points[i].toPixelY(localZoomLevel) - localLatLng2.toPixelY(localZoomLevel);
        } else {
          j = this.points[i].lat - localLatLng2.lat;
        }
        LatLng localLatLng3 = this.points[(i - 1)];
        int i1;
        if (Route2.getLastUpdate(this.owner) != 1) {
          ZoomLevel localZoomLevel = ZoomLevel.fromLevel(22);
          i1 = this.points[i].toPixelX(localZoomLevel) - localLatLng3.toPixelX(localZoomLevel);
        } else {
          i1 = this.points[i].lng - localLatLng3.lng;
        }
        if ((fitsInShort(j)) && (fitsInShort(i1))) {
          localDataOutput.writeShort(j);
          localDataOutput.writeShort(i1);
        } else {
          paramProtoMessage.addMessage(7, Route2.wrapWithBytes(Route2.encodeLocation(localLatLng, Route2.getLastUpdate(this.owner)), localByteArrayOutputStream.toByteArray()));
          localByteArrayOutputStream = new ByteArrayOutputStream();
          localDataOutput = new DataOutputStream(localByteArrayOutputStream);
          localLatLng = this.points[i];
        }
      }
    } catch (IOException localIOException) {
    }
    // The open run is always flushed, so even a single point produces one field-7 message.
    paramProtoMessage.addMessage(7, Route2.wrapWithBytes(Route2.encodeLocation(localLatLng, Route2.getLastUpdate(this.owner)), localByteArrayOutputStream.toByteArray()));
    // Stops up to but not including the last are written; the last is the synthesized end stop
    // that the constructor rebuilds.
    for (int k = 0; k < this.stops.length - 1; k++)
      paramProtoMessage.addMessage(10, this.stops[k].data);
  }

  /**
   * Range of a signed 16-bit value, which writeShort can carry: 32767 passes and 32768 does not.
   */
  private static boolean fitsInShort(int paramInt)
  {
    return (paramInt >= -32768) && (paramInt <= 32767);
  }

  // fills order with the indices of places sorted by latitude, highest first
  private void sortPlaces()
  {
    // Insertion sort by carrying: at the first slot whose place is lower than place j, index j is
    // swapped in, and each later slot shifts the carried index right. Equal latitudes keep their
    // earlier order. For example, latitudes [10, 30, 20] give order [1, 2, 0]; an empty places
    // array gives an empty order.
    int i = this.places.length;
    this.order = new int[i];
    for (int j = 0; j < i; j++) {
      int i2 = j;
      for (int n = 0; n <= j; n++) {
        Placemark localPlacemark = this.places[this.order[n]];
        if ((n == j) || (localPlacemark.getPosition().lat < this.places[j].getPosition().lat)) {
          int m = this.order[n];
          this.order[n] = i2;
          i2 = m;
        }
      }
    }
  }

  /**
   * Returns null, not an empty array, when no place qualifies.
   */
  public ShapeLayer[] getExtensionItems()
  {
    Vector localVector = new Vector();
    for (int i = 0; i < this.places.length; i++) {
      ItemSource localItemSource = this.places[i].geometry;
      int j = localItemSource.getDepth();
      // Only depth-2 and depth-3 items that report ready are collected. Those depths are assumed
      // to be ShapeLayer instances.
      if (((j == 2) || (j == 3)) && (((ShapeLayer)localItemSource).isReady()))
        localVector.addElement(localItemSource);
    }
    if(localVector.size() == 0) return null;
    ShapeLayer[] arrayOfShapeLayer = new ShapeLayer[localVector.size()];
    localVector.copyInto(arrayOfShapeLayer);
    return arrayOfShapeLayer;
  }

  /**
   * Writes a 4-byte big-endian size followed by the message. The cast means paramDataOutput must
   * also be an OutputStream, such as a DataOutputStream. location or leg.anchor, and leg.scale,
   * must be available.
   */
  public void writeState(DataOutput paramDataOutput) throws IOException
  {
    ProtoMessage localProtoMessage1 = new ProtoMessage(ProtoField.SEARCH_REQUEST);
    localProtoMessage1.setString(2, this.address);
    localProtoMessage1.setInt(1, this.version);
    localProtoMessage1.setInt(4, this.mode);
    localProtoMessage1.setInt(5, 10);
    ProtoMessage localProtoMessage2 = new ProtoMessage(ProtoField.VIEWPORT);
    ProtoMessage localProtoMessage3 = new ProtoMessage(ProtoField.POINT);
    localProtoMessage3.setInt(1, getLocation().lat);
    localProtoMessage3.setInt(2, getLocation().lng);
    localProtoMessage2.setMessage(1, localProtoMessage3);
    localProtoMessage2.setInt(4, this.leg.scale.level);
    localProtoMessage2.setInt(2, this.bearing);
    localProtoMessage2.setInt(3, this.index);
    localProtoMessage1.setMessage(3, localProtoMessage2);
    localProtoMessage1.setBool(7, true);
    localProtoMessage1.setBool(8, true);
    localProtoMessage1.setBool(17, true);
    localProtoMessage1.setBool(6, false);
    localProtoMessage1.setBool(13, true);
    ProtoMessage localProtoMessage4 = new ProtoMessage(ProtoField.CLIENT_INFO);
    // Screen size minus a 20-pixel margin. The memory hint is free memory in KB divided by 3,
    // capped at 100: for example, 600000 bytes gives 585 KB, then 195, then 100.
    localProtoMessage4.setInt(1, NavScreen.contentWidth() - 20);
    localProtoMessage4.setInt(2, NavScreen.popupHeight(false) - 20);
    localProtoMessage4.addInt(16, 0);
    localProtoMessage4.addInt(16, 2);
    localProtoMessage4.setInt(3, Math.min((int) Runtime.getRuntime().freeMemory() / 1024 / 3, 100));
    localProtoMessage1.setMessage(12, localProtoMessage4);
    localProtoMessage1.setInt(16, this.flags);
    paramDataOutput.writeInt(localProtoMessage1.getSerializedSize());
    localProtoMessage1.writeTo((OutputStream) paramDataOutput);
  }

  /**
   * Writes the same SEARCH_RESULT fields that readState reads, with the same size prefix, so
   * output written here can be read back through fromStream. Every place must have a proto.
   */
  public void writeLegacy(DataOutput paramDataOutput) throws IOException
  {
    ProtoMessage localProtoMessage1 = new ProtoMessage(ProtoField.SEARCH_RESULT);
    localProtoMessage1.setInt(1, this.kind);
    if (!TextUtil.isEmpty(this.label))
      localProtoMessage1.setString(2, this.label);
    localProtoMessage1.setString(3, this.address);
    if (!TextUtil.isEmpty(this.query))
      localProtoMessage1.setString(6, this.query);
    // Field 5 is always false here; readState reads it into hasBearing.
    localProtoMessage1.setBool(5, false);
    ProtoMessage localProtoMessage2 = new ProtoMessage(ProtoField.VIEWPORT);
    ProtoMessage localProtoMessage3 = new ProtoMessage(ProtoField.POINT);
    localProtoMessage3.setInt(1, getLocation().lat);
    localProtoMessage3.setInt(2, getLocation().lng);
    localProtoMessage2.setMessage(1, localProtoMessage3);
    localProtoMessage2.setInt(2, this.bearing);
    localProtoMessage2.setInt(3, this.index);
    localProtoMessage1.setMessage(7, localProtoMessage2);
    for (int i = 0; i < this.extras.length; i++) {
      localProtoMessage1.addString(10, this.extras[i]);
    }
    localProtoMessage1.setInt(11, this.mode);
    for (int i = 0; i < this.places.length; i++) {
      localProtoMessage1.addMessage(8, this.places[i].proto);
    }
    ProtoMessage localProtoMessage4 = new ProtoMessage(ProtoField.RESULT_EXTRAS);
    if (!TextUtil.isEmpty(this.cacheKey)) {
      localProtoMessage4.setString(2, this.cacheKey);
    }
    if (!TextUtil.isEmpty(this.notes)) {
      localProtoMessage4.setString(7, this.notes);
    }
    // getName2 can put altName into field 8, which readState loads back into altName.
    String str = getName2();
    if (!TextUtil.isEmpty(str)) {
      localProtoMessage4.setString(8, str);
    }
    localProtoMessage1.setMessage(9, localProtoMessage4);
    paramDataOutput.writeInt(localProtoMessage1.getSerializedSize());
    localProtoMessage1.writeTo((OutputStream) paramDataOutput);
  }

  /**
   * The stream must also be an InputStream. Only kinds 0 and 3 are decoded further; any other kind
   * sets only kind and label. Always returns true.
   */
  public boolean readState(DataInput paramDataInput)
    throws IOException
  {
    ProtoMessage localProtoMessage1 = new ProtoMessage(ProtoField.SEARCH_RESULT);
    int i = paramDataInput.readInt();
    localProtoMessage1.readFrom((InputStream) paramDataInput, i);
    this.kind = localProtoMessage1.getInt(1);
    this.label = localProtoMessage1.getString(2);
    switch (this.kind) {
    // Kind 3 clears the label and then falls through to the kind 0 handling.
    case 3:
      this.label = "";
    case 0:
    {
      if (localProtoMessage1.has(5)) {
        this.hasBearing = localProtoMessage1.getBool(5);
      }
      if (localProtoMessage1.has(6)) {
        this.query = localProtoMessage1.getString(6);
      }
      if (localProtoMessage1.has(4)) {
        this.description = localProtoMessage1.getString(4);
      }
      if (localProtoMessage1.has(3)) {
        this.address = localProtoMessage1.getString(3);
      }
      ProtoMessage localProtoMessage2 = localProtoMessage1.getMessage(7);
      this.location = readPointNode(localProtoMessage2.getMessage(1));
      this.bearing = localProtoMessage2.getInt(2);
      this.index = localProtoMessage2.getInt(3);
      if (localProtoMessage1.has(9)) {
        ProtoMessage localProtoMessage3 = localProtoMessage1.getMessage(9);
        this.cacheKey = Placemark.getStringValue(localProtoMessage3, 2);
        this.notes = Placemark.getStringValue(localProtoMessage3, 7);
        // title is set only when field 9 is present and address is non-empty, so kind-five
        // placemarks may get a null primary label.
        if (!TextUtil.isEmpty(this.address)) {
          this.title = this.address;
        }
        this.altName = Placemark.getStringValue(localProtoMessage3, 8);
      }
      int k = 0;
      boolean bool = true;
      this.mode = localProtoMessage1.getInt(11);
      int j = localProtoMessage1.getCount(8);
      this.places = new Placemark[j];
      while (k < j) {
        try {
          Placemark localPlacemark = Placemark.fromProto(localProtoMessage1.getMessageAt(8, k));
          if (!localPlacemark.isKindThree()) {
            if (localPlacemark.isKindFive()) {
              localPlacemark.setPrimaryLabel(this.title);
              localPlacemark.setRouteNote(this.cacheKey);
              if (TextUtil.isEmpty(localPlacemark.getTimeText()))
                localPlacemark.setTimeText(this.notes);
              if (TextUtil.isEmpty(localPlacemark.getDistanceText()))
                localPlacemark.setDistanceText(this.altName);
            }
          } else {
            // the first such placemark is moved to the front
            if (bool) {
              for (int n = k; n > 0; n--)
                this.places[n] = this.places[(n - 1)];
              this.places[0] = localPlacemark;
              localPlacemark = this.places[k];
            }
            bool = false;
          }
          this.places[k] = localPlacemark;
          k++;
        } catch (OutOfMemoryError localOutOfMemoryError) {
          ResourceLoader.freeMemory();
          this.places = null;
          break;
        }
      }
      if (hasPlaces()) {
        sortPlaces();
      }
      int m = localProtoMessage1.getCount(10);
      this.extras = new String[m];
      for (int n = 0; n < m; n++) {
        this.extras[n] = localProtoMessage1.getStringAt(10, n);
      }
      // With no places, whether the result had none or parsing ran out of memory, the result
      // becomes kind 1 with app string 19 as its label.
      if (!hasPlaces()) {
        this.kind = 1;
        this.label = App.getString(19);
      }
      break;
    }
    default:
      break;
    }
    if (this.createTime != 0L) {
      long l = System.currentTimeMillis() - this.createTime;
      EventLog.logEventWithData((short)22, "s", "" + l);
    }
    return true;
  }

  /**
   * Gives a result with nothing selected and version 2; the empty arrays from the two-flag
   * constructor are replaced by readState.
   */
  public static Route fromStream(DataInput paramDataInput)
    throws IOException
  {
    Route localRoute = new Route(false, false);
    localRoute.readState(paramDataInput);
    localRoute.version = 2;
    localRoute.selected = -1;
    return localRoute;
  }

  /**
   * Decodes a route from the wire message. The owner's encoding setting is reset to -1 and then
   * taken from the first run's location message, so this constructor both writes and reads state
   * shared through owner.
   */
  public Route(Route2 paramRoute2, ProtoMessage paramProtoMessage)
  {
    int i = 0;
    int j = 0;
    this.owner = paramRoute2;
    this.upgradeChecked = paramProtoMessage.has(2);
    this.mode = Placemark.getIntValue(paramProtoMessage, 2);
    this.hasBearing = paramProtoMessage.has(1);
    this.bearing = Placemark.getIntValue(paramProtoMessage, 1);
    this.description = Placemark.getStringValue(paramProtoMessage, 6);
    this.index = Placemark.getIntValue(paramProtoMessage, 3);
    this.extraNode = paramProtoMessage.getMessage(4);
    this.extraNode2 = paramProtoMessage.getMessage(5);
    Route2.setLastUpdate(this.owner, -1);
    // The total point count is summed from each run's declared leg length before allocation; each
    // run is then written starting at its declared offset, not at the count actually decoded.
    int k = paramProtoMessage.getCount(7);
    for (; i < k; i++) {
      j += Route2.getLegLength(paramProtoMessage.getMessageAt(7, i));
    }
    this.points = new LatLng[j];
    int m = 0;
    int n = 0;
    boolean bool;
    // The loop needs at least one run, because on normal completion location and endPoint are read
    // from points[0] and the last slot.
    while (true) {
      if (n >= k) {
        this.location = this.points[0];
        bool = true;
        this.endPoint = this.points[(this.points.length - 1)];
        break;
      }
      ProtoMessage localProtoMessage1 = paramProtoMessage.getMessageAt(7, n);
      ProtoMessage localProtoMessage2 = localProtoMessage1.getMessage(8);
      if (Route2.getLastUpdate(this.owner) == -1) {
        Route2.setLastUpdate(this.owner, Route2.getSegmentLimitOf(localProtoMessage2));
      }
      int i1 = m + 1;
      this.points[m] = parseLocation(localProtoMessage2);
      ZoomLevel localZoomLevel;
      // A run whose location is type 4 uses the zoom level stored in its field 13 for pixel
      // offsets; any other type uses level 0.
      if ((localProtoMessage2 != null) && (Placemark.getIntValue(localProtoMessage2, 1) == 4)) {
        localZoomLevel = ZoomLevel.fromLevel(Placemark.getIntValue(localProtoMessage2.getMessage(13), 3));
      } else {
        localZoomLevel = ZoomLevel.fromLevel(0);
      }
      byte[] arrayOfByte = localProtoMessage1.getBytes(9);
      if (arrayOfByte == null) {
        arrayOfByte = new byte[0];
      }
      DataInput localDataInput = new DataInputStream(new ByteArrayInputStream(arrayOfByte));
      boolean bool2;
      // the run holds short deltas from the previous point until the data ends
      try {
        while (true) {
          short s1 = localDataInput.readShort();
          short s2 = localDataInput.readShort();
          LatLng localLatLng = this.points[(i1 - 1)];
          // With setting 4, each pair is a pixel offset (x = s2, y = s1) at the run's zoom;
          // otherwise the pair is added directly to lat and lng.
          if (Route2.getLastUpdate(this.owner) != 4) {
            this.points[i1] = new LatLng(localLatLng.lat + s1, localLatLng.lng + s2);
            i1++;
            continue;
          }
          this.points[i1] = localLatLng.offset(s2, s1, localZoomLevel);
          i1++;
        }
      } catch (EOFException localEOFException) {
        bool2 = true;
      } catch (IOException localIOException) {
        bool2 = false;
      }
      // A read failure other than end of data stops decoding and leaves complete false, with
      // location and endPoint unset.
      if (!bool2) {
        bool = false;
        break;
      }
      m += Route2.getLegLength(localProtoMessage1);
      n++;
    }
    this.complete = bool;
    // One more stop than field 10 carries, for the end stop added after the loop.
    int i2 = paramProtoMessage.getCount(10) + 1;
    this.stops = new ShapePath[i2];
    this.stopPoints = new LatLng[i2];
    for (int i3 = 0; i3 < i2 - 1; i3++) {
      this.stops[i3] = new ShapePath(false);
      this.stops[i3].data = paramProtoMessage.getMessageAt(10, i3);
      // Clamps a stop's point index to the last point. For example, with 50 points a style of 70
      // becomes 49.
      if (this.stops[i3].getStyle() >= this.points.length - 1) {
        this.stops[i3].setStyle(this.points.length - 1);
      }
      this.stopPoints[i3] = this.points[this.stops[i3].getStyle()];
    }
    int i4 = i2 - 1;
    this.stops[i4] = new ShapePath(false);
    int i5;
    // The end stop's label is the map-point text when the owner's end leg has mode 1. Otherwise it
    // is the my-location text, or else that leg's query, falling back to its address when the
    // query is empty.
    if (Route2.endLegOf(this.owner).mode != 1) {
      i5 = 0;
    } else {
      i5 = 1;
    }
    String str;
    if (i5 == 0) {
      if (!Route2.endLegOf(this.owner).isMyLocation()) {
        if (!TextUtil.isEmpty(Route2.endLegOf(this.owner).query)) {
          str = Route2.endLegOf(this.owner).query;
        } else {
          str = Route2.endLegOf(this.owner).address;
        }
      } else {
        str = Route2.getMyLocationText();
      }
    } else {
      str = Route2.getMapPointText();
    }
    this.stops[i4].setLabel(str);
    this.stops[i4].setStyle(this.points.length - 1);
    this.stopPoints[i4] = this.endPoint;
    // For each shown stop, the last one gets a type-3 segment and a kind-2 stop gets type 0. Any
    // other stop gets type 1 at its point, plus type 2 at the next stop's point when the owner is
    // routed. For example, three shown ordinary stops on a routed owner give types 1, 2, 1, 2, 3.
    Vector localVector = new Vector(this.stops.length);
    for (int i6 = 0; i6 < this.stops.length; i6++) {
      ShapePath localShapePath = this.stops[i6];
      int i7 = localShapePath.getStyle();
      if (localShapePath.isShown()) {
        if (i6 != this.stops.length - 1) {
          if (localShapePath.getKind() != 2) {
            localVector.addElement(new ShapePath(localShapePath, 1, i7, this.points[i7]));
            if (this.owner.isRouted()) {
              int i8 = this.stops[(i6 + 1)].getStyle();
              localVector.addElement(new ShapePath(localShapePath, 2, i8, this.points[i8]));
            }
          } else {
            localVector.addElement(new ShapePath(localShapePath, 0, i7, this.points[i7]));
          }
        } else {
          localVector.addElement(new ShapePath(localShapePath, 3, i7, this.points[i7]));
        }
      }
    }
    this.segments = new ShapePath[localVector.size()];
    localVector.copyInto(this.segments);
  }

  /**
   * The argument becomes the copy's mode; the copy's index is the source's index. Places and
   * selection are not copied.
   */
  public Route withIndex(int paramInt)
  {
    return new Route(this, paramInt);
  }

  private Route(Route paramRoute, int index) {
    this.places = new Placemark[0];
    this.extras = new String[0];
    this.createTime = System.currentTimeMillis();
    this.address = paramRoute.address;
    this.leg = paramRoute.leg;
    this.index = paramRoute.index;
    this.bearing = paramRoute.bearing;
    this.version = paramRoute.version;
    this.mode = index;
  }

  /**
   * Uses the placemark's display name as query and its address summary as address, with mode 4.
   */
  public static Route fromStep(Placemark paramPlacemark) {
    String str1 = paramPlacemark.getAddressSummary();
    LatLng localLatLng = paramPlacemark.getPosition();
    String str2 = paramPlacemark.getDisplayName();
    return new Route(4, str2, localLatLng, null, str1);
  }

  /**
   * Copies mode, query, location and cacheKey; the new string becomes the address.
   */
  public static Route copyWithTitle(Route paramRoute, String paramString) {
    return new Route(paramRoute.mode, paramRoute.query, paramRoute.location, paramRoute.cacheKey, paramString);
  }

  public static Route fromNamedPoint(String paramString, LatLng paramLatLng) {
    return new Route(5, paramString, paramLatLng, null, null);
  }

  public static Route fromName(String paramString) {
    return new Route(0, paramString, null, null, null);
  }

  public static Route fromMyLocation(LatLng paramLatLng) {
    return new Route(2, null, paramLatLng, null, null);
  }

  public static Route fromMapPoint(LatLng paramLatLng) {
    return new Route(1, null, paramLatLng, null, null);
  }

  public static Route fromFullData(String paramString1, LatLng paramLatLng, String paramString2, String paramString3) {
    return new Route(3, paramString1, paramLatLng, paramString2, paramString3);
  }

  /**
   * mode records which factory built the route: 0 for a name, 1 for a point on the map, 2 for the
   * phone's location, 3 for full data, 4 for a step, and 5 for a named point. fromNodes and copyWithTitle
   * pass a mode through instead.
   */
  private Route(int i, String paramString1, LatLng paramLatLng, String paramString2, String paramString3) {
    this.mode = i;
    this.query = paramString1;
    this.location = paramLatLng;
    this.cacheKey = paramString2;
    this.address = paramString3;
  }

  /**
   * Reads mode and address from the node written by toStopNode, and query, location and cacheKey
   * from the node written by toNode.
   */
  public static Route fromNodes(ProtoMessage paramProtoMessage1, ProtoMessage paramProtoMessage2) {
    int i = paramProtoMessage1.getInt(1);
    String str1 = paramProtoMessage1.getString(2);
    String str2 = paramProtoMessage2.getString(1);
    String str3 = paramProtoMessage2.getString(3);
    LatLng localLatLng = parseLocation(paramProtoMessage2.getMessage(2));
    return new Route(i, str2, localLatLng, str3, str1);
  }

  public static Route fromNode(ProtoMessage paramProtoMessage) {
    String str1 = paramProtoMessage.getString(1);
    String str2 = paramProtoMessage.getString(3);
    LatLng localLatLng = parseLocation(paramProtoMessage.getMessage(2));
    return fromFullData(str1, localLatLng, str2, null);
  }

  /**
   * Location types 1 and 5 hold plain lat and lng in fields 1 and 2, and type 4 holds pixel
   * coordinates; null input or any other type gives null.
   */
  public static LatLng parseLocation(ProtoMessage paramProtoMessage) {
    if (paramProtoMessage != null)
      switch (Placemark.getIntValue(paramProtoMessage, 1)) {
      case 1:
        return readPointNode(paramProtoMessage.getMessage(2));
      case 4:
        return readPackedLatLng(paramProtoMessage.getMessage(13));
      case 5:
        return readPointNodeAlt(paramProtoMessage.getMessage(14));
      }
    return null;
  }

  public static LatLng readPointNode(ProtoMessage paramProtoMessage) {
    int i = paramProtoMessage.getInt(1);
    int j = paramProtoMessage.getInt(2);
    return new LatLng(i, j);
  }

  public static LatLng readPointNodeAlt(ProtoMessage paramProtoMessage) {
    int i = paramProtoMessage.getInt(1);
    int j = paramProtoMessage.getInt(2);
    return new LatLng(i, j);
  }

  /**
   * Field 1 is pixel y and field 2 is pixel x, matching buildPointNode; fromPixels takes x first.
   */
  public static LatLng readPackedLatLng(ProtoMessage paramProtoMessage) {
    int i = paramProtoMessage.getInt(1);
    int j = paramProtoMessage.getInt(2);
    int k = paramProtoMessage.getInt(3);
    return LatLng.fromPixels(j, i, ZoomLevel.fromLevel(k));
  }

  /**
   * The same layout read from a raw stream: int y, int x, then a byte zoom level.
   */
  public static LatLng readPoint(DataInput paramDataInput)
    throws IOException
  {
    int i = paramDataInput.readInt();
    int j = paramDataInput.readInt();
    int k = paramDataInput.readByte();
    return LatLng.fromPixels(j, i, ZoomLevel.fromLevel(k));
  }

  /**
   * A null route gives an empty WAYPOINT. The location is always written as type 5, which
   * parseLocation reads back through readPointNodeAlt.
   */
  public static ProtoMessage toNode(Route paramRoute) {
    ProtoMessage localProtoMessage = new ProtoMessage(ProtoField.WAYPOINT);
    if (paramRoute != null) {
      if (paramRoute.location != null) {
        localProtoMessage.setMessage(2, buildLocationNode(paramRoute.location));
      }
      if (!TextUtil.isEmpty(paramRoute.query)) {
        localProtoMessage.setString(1, paramRoute.query);
      }
      if (!TextUtil.isEmpty(paramRoute.cacheKey)) {
        localProtoMessage.setString(3, paramRoute.cacheKey);
      }
    }
    return localProtoMessage;
  }

  public ProtoMessage toStopNode() {
    ProtoMessage localProtoMessage = new ProtoMessage(ProtoField.STOP);
    localProtoMessage.setInt(1, this.mode);
    if (!TextUtil.isEmpty(this.address)) {
      localProtoMessage.setString(2, this.address);
    }
    return localProtoMessage;
  }

  /**
   * label and cacheKey are always added and altName only when non-empty, mirroring the
   * three-string constructor.
   */
  public final ProtoMessage toEntryNode() {
    ProtoMessage localProtoMessage = new ProtoMessage(ProtoField.NAMED_ENTRY);
    localProtoMessage.addString(1, this.label);
    localProtoMessage.addString(2, this.cacheKey);
    if (!TextUtil.isEmpty(this.altName)) {
      localProtoMessage.addString(3, this.altName);
    }
    return localProtoMessage;
  }

  public static ProtoMessage buildLocationNode(LatLng paramLatLng) {
    ProtoMessage localProtoMessage = new ProtoMessage(ProtoField.LOCATION);
    localProtoMessage.setInt(1, 5);
    ProtoMessage localProtoMessage2 = new ProtoMessage(ProtoField.LAT_LNG);
    localProtoMessage2.setInt(1, paramLatLng.lat);
    localProtoMessage2.setInt(2, paramLatLng.lng);
    localProtoMessage.setMessage(14, localProtoMessage2);
    return localProtoMessage;
  }

  /**
   * Always encodes at zoom 22 as y, x, level, the layout that readPackedLatLng decodes.
   */
  public static ProtoMessage buildPointNode(LatLng paramLatLng) {
    ProtoMessage localProtoMessage = new ProtoMessage(null);
    ZoomLevel localZoomLevel = ZoomLevel.fromLevel(22);
    localProtoMessage.setInt(1, paramLatLng.toPixelY(localZoomLevel));
    localProtoMessage.setInt(2, paramLatLng.toPixelX(localZoomLevel));
    localProtoMessage.setInt(3, localZoomLevel.level);
    return localProtoMessage;
  }

  public static ProtoMessage buildPointData(LatLng paramLatLng) {
    ProtoMessage localProtoMessage = new ProtoMessage(null);
    localProtoMessage.setInt(1, paramLatLng.lat);
    localProtoMessage.setInt(2, paramLatLng.lng);
    return localProtoMessage;
  }

  /**
   * Integer division by 10: for example, mode 23 gives 2, and factory modes 0 to 5 all give 0.
   */
  public int getTypeGroup()
  {
    return this.mode / 10;
  }

  /**
   * Requires both a matching distribution-channel prefix and the LocationProviderAddress property.
   */
  public boolean isCobranded()
  {
    return (App.getDistributionChannel().startsWith("ms-vodafone")) && (getLocationProviderAddress() != null);
  }

  public String getCobrandingImage() {
    return App.getInstance().getProperty("CobrandingImage");
  }

  public String getCobrandingAltText() {
    return App.getInstance().getProperty("CobrandingAltText");
  }

  public ByteProvider getSelectedItem()
  {
    return getBlock(this.selected);
  }

  /**
   * In embedded mode it returns "q=" followed by the URL-encoded address; otherwise it returns an
   * empty string.
   */
  public String getName()
  {
    if (App.isEmbedded()) {
      return "q=" + Placemark.urlEncode(this.address);
    }
    return "";
  }

  public int getStopCount()
  {
    return this.stops.length;
  }

  public int getSegmentCount()
  {
    return this.segments.length;
  }

  public static boolean isAvailable()
  {
    return true;
  }

  public static boolean isEnglishUs()
  {
    return ((App.getLanguage().equals("en")) || (App.getLanguage().equals("en_US"))) && 
      (!App.isEmbedded());
  }

  public static boolean isRegionAllowed()
  {
    return !App.isEmbedded();
  }

  /**
   * The literal true makes this always true, and isNotJapanese is never evaluated.
   */
  public static boolean isFeatureOn()
  {
    return (true) || (!isNotJapanese());
  }

  public static boolean isNotJapanese()
  {
    return !"ja".equals(App.getLanguage());
  }

  /**
   * A substring test on the ServerAddress property, which must be present.
   */
  public static boolean isTestServer()
  {
    String str = App.getInstance().getProperty("ServerAddress");
    return (str.indexOf("staging.example") != -1) || (str.indexOf("/glm/test") != -1);
  }

  public String getLocationProviderAddress()
  {
    return App.getInstance().getProperty("LocationProviderAddress");
  }

  public static String getStringsFileName() {
    return "/strings_remote_1152596034.dat";
  }

  /**
   * Sends the int as 4 big-endian bytes on channel 16; a failure is only logged.
   */
  public static void sendIntMessage(int paramInt)
  {
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      new DataOutputStream(localByteArrayOutputStream).writeInt(paramInt);
      Display2.getInstance().send(16, localByteArrayOutputStream.toByteArray(), false);
    } catch (IOException localIOException) {
      EventLog.logError("NavApp", localIOException);
    }
  }

  // the last run version is kept in the query field; an upgrade is logged once per session
  public synchronized boolean isNewVersion()
  {
    // The first call loads the stored version as a UTF string, using "" when it is absent or
    // unreadable. If that differs from the running version, the running version is stored and
    // event 12 logs the new and old versions. upgradeChecked is set even after an IOException, so
    // this runs once per instance.
    if (!this.upgradeChecked) {
      Storage localSettingsStore = App.getInstance().getStorage();
      String str1 = App.getInstance().getVersion();
      try {
        if (this.query == null) {
          try {
            byte[] arrayOfByte = App.getInstance().getStorage().readBytes("LAST_VERSION");
            if ((arrayOfByte != null) && (arrayOfByte.length > 0)) {
              ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
              this.query = new DataInputStream(localByteArrayInputStream).readUTF();
            }
          } catch (IOException localIOException1) {
            EventLog.reportError("Upgrade", localIOException1);
          }
          if (this.query == null) {
            this.query = "";
          }
        }
        String str2 = this.query;
        if ((TextUtil.isEmpty(this.query)) || (!this.query.equals(str1))) {
          ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
          new DataOutputStream(localByteArrayOutputStream).writeUTF(str1);
          localSettingsStore.writeBytes("LAST_VERSION", localByteArrayOutputStream.toByteArray());
          if (str1 == null) {
            str1 = "";
          }
          String str3;
          if (this.query != null) {
            str3 = this.query;
          } else {
            str3 = "";
          }
          EventLog.logEventWithData((short)12, str1, str3);
        }
      } catch (IOException localIOException2) {
        EventLog.reportError("Upgrade", localIOException2);
      }
      this.upgradeChecked = true;
    }
    // query still holds the previously stored version. For example, stored "1.0" with running
    // "1.1" returns true on every call for this instance, and the next instance, which reads
    // "1.1", returns false.
    if ((!TextUtil.isEmpty(this.query)) && (this.query.equals(App.getInstance().getVersion()))) {
      return false;
    }
    return true;
  }

  public static LatLng getDefaultLatLon()
  {
    // The property must be exactly two comma-separated integers; a parse failure is logged and the
    // method falls back to the locale rules.
    String str = App.getInstance().getProperty("DefaultLatLon");
    if (str != null) {
      String[] arrayOfString = TextUtil.split(str, ',');
      if (arrayOfString.length == 2)
        try {
          return new LatLng(Integer.parseInt(arrayOfString[0]), Integer.parseInt(arrayOfString[1]));
        } catch (NumberFormatException localNumberFormatException1) {
          EventLog.reportError("GN", localNumberFormatException1);
        }
    }
    // Checks run in order and the first match wins, so full-locale and country-suffix checks come
    // before language checks. For example, fr_CA matches the "CA" suffix before "fr". Portuguese
    // and Chinese match only the listed full locales; anything else gets the final default.
    String str1 = App.getLanguage();
    String str2 = App.getLocale();
    if(str2.equals("en_GB")) return new LatLng(51500208, -126729);
    if(str2.equals("en_AU")) return new LatLng(-26037042, 137197266);
    if(str2.equals("en_NZ")) return new LatLng(-41286480, 174776217);
    if(str2.equals("de_AT")) return new LatLng(48209206, 16372778);
    if(str2.equals("de_LI")) return new LatLng(47141076, 9521482);
    if(str2.endsWith("CA")) return new LatLng(49875832, -97150726);
    if(str2.endsWith("BE")) return new LatLng(50854509, 4376678);
    if(str2.endsWith("CH")) return new LatLng(46948020, 7448206);
    if(str1.equals("ar")) return new LatLng(26820553, 30802498);
    if(str1.equals("bg")) return new LatLng(42733883, 25485830);
    if(str1.equals("ca")) return new LatLng(40463667, -3749220);
    if(str1.equals("cs")) return new LatLng(50087811, 14420460);
    if(str1.equals("da")) return new LatLng(55679423, 12577114);
    if(str1.equals("de")) return new LatLng(52372026, 9735672);
    if(str1.equals("el")) return new LatLng(39074208, 21824312);
    if(str1.equals("es")) return new LatLng(40420006, -3709924);
    if(str1.equals("fi")) return new LatLng(60169653, 24939480);
    if(str1.equals("fil") || str1.equals("tl")) return new LatLng(12879721, 121774017);
    if(str1.equals("fr")) return new LatLng(48859972, 2340260);
    if(str1.equals("he")) return new LatLng(31046051, 34851612);
    if(str1.equals("hi")) return new LatLng(20593684, 78962880);
    if(str1.equals("hu")) return new LatLng(47162494, 19503304);
    if(str1.equals("id")) return new LatLng(-789275, 113921327);
    if(str1.equals("it")) return new LatLng(41889998, 12500162);
    if(str1.equals("ja")) return new LatLng(35670267, 139769955);
    if(str1.equals("ko")) return new LatLng(37560908, 126987705);
    if(str1.equals("lt")) return new LatLng(55169438, 23881275);
    if(str1.equals("lv")) return new LatLng(55879635, 24603189);
    if(str1.equals("nl")) return new LatLng(51589256, 4774396);
    if(str1.equals("no")) return new LatLng(59910761, 10749092);
    if(str1.equals("pl")) return new LatLng(52235474, 21004057);
    if(str2.equals("pt_BR")) return new LatLng(-22863878, -43244097);
    if(str2.equals("pt_PT")) return new LatLng(38707163, -9135517);
    if(str1.equals("ro")) return new LatLng(45943161, 24966760);
    if(str1.equals("ru")) return new LatLng(55750449, 37621136);
    if(str1.equals("sk")) return new LatLng(48669026, 19699024);
    if(str1.equals("sl")) return new LatLng(46151241, 14995463);
    if(str1.equals("sr")) return new LatLng(44016521, 21005859);
    if(str1.equals("sv")) return new LatLng(59330650, 18067360);
    if(str1.equals("th")) return new LatLng(15870032, 100992541);
    if(str1.equals("tr")) return new LatLng(41034435, 28977556);
    if(str1.equals("uk")) return new LatLng(48379433, 31165580);
    if(str1.equals("vi")) return new LatLng(14058324, 108277199);
    if(str2.equals("zh_CN")) return new LatLng(39937795, 116387224);
    if(str2.equals("zh_TW")) return new LatLng(25022112, 121478019);
    return new LatLng(36149777, -95993398);
  }

  public static ZoomLevel getDefaultZoom()
  {
    int i;
    // A property that does not parse is logged and falls through. The language is then compared
    // with "en" and "fr_CA", giving level 3, and every other language gives level 5.
    String str = App.getInstance().getProperty("DefaultZoom");
    if (str != null)
      try {
        i = Integer.parseInt(str);
        return ZoomLevel.fromLevel(i);
      }
      catch (NumberFormatException localNumberFormatException)
      {
        EventLog.reportError("GN", localNumberFormatException);
      }
    String lang = App.getLanguage();
    if ((lang.equals("en")) || (lang.equals("fr_CA")))
      i = 3;
    else
      i = 5;
    return ZoomLevel.fromLevel(i);
  }

  /**
   * Assigns the index and returns the new value.
   */
  public static int setIndex(Route paramRoute,int index)
  {
    return paramRoute.index = index;
  }

  /**
   * Sets only index from field 3 of the node; the owner is read but not used.
   */
  public static void applyIndexNode(Route paramRoute,ProtoMessage paramProtoMessage)
  {
    Route2 localRoute2 = paramRoute.owner;
    paramRoute.index = Placemark.getIntValue(paramProtoMessage, 3);
  }

  /**
   * Returns the raw location field without getLocation's fallback to the leg anchor, so it can be
   * null.
   */
  public static LatLng getStartLocation(Route paramRoute) {
    return paramRoute.location;
  }
}
