/*
 * Holds one directions result between a start leg and an end leg, with the legs, steps and
 * selection that come back for them. toSegmentMessage and toMessage build outgoing messages, and
 * parseResponse fills legs, steps, result code and end-point flags from a reply. write saves the
 * route as a length-prefixed envelope. readRoute and readState read it back through parseMessage
 * and parseResponse. Most accessors go through legs[currentIndex], so currentIndex must point at a
 * parsed leg before they are called. Resource blocks referenced by leg segments are shared with
 * the host App: write copies them out and parseResponse stores the unknown ones.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class Route2 extends TextElement implements BoxSource, Savable, ByteBuffer {
  /**
   * Guards idCounter so that constructors running at the same time each get a distinct uniqueId.
   */
  private static final Object idLock = new Object();
  private static final String pairFormat = App.getString(262);
  private static final String parenFormat = App.getString(168);
  private static final String myLocationText = App.getString(103);
  private static final String mapPointText = App.getString(180);
  /**
   * Pre-incremented under idLock, so the first route built gets id 2.
   */
  private static int idCounter = 1;

  static {
    App.ensureLoaded(7);
  }

  public Date timestamp;
  public int timeType;
  public int distanceUnits;
  public String label;
  public Route startLeg;
  public Route[] startLegs;
  public Route endLeg;
  public Route[] endLegs;
  public ProtoMessage timeMessage;
  public int replyTimeType;
  public int timeAdjust;
  public Route[] legs;
  public Route[] steps;
  public int legCount;
  public int currentIndex;
  public int segmentIndex;
  public byte transitMode;
  public int version;
  /**
   * getId adds currentIndex to this, so uniqueId 5 viewing leg 2 reports 7.
   */
  private final int uniqueId;
  public boolean loaded;
  /**
   * Set by parseResponse when the start response has mode 0 or 1 or type 2; isPartial requires it
   * to be false.
   */
  private boolean toward;
  /**
   * Same rule as toward but for the end response; isComplete requires it to be false.
   */
  private boolean away;
  /**
   * False once any kept leg has an empty description; buildTitle appends the leg description only
   * while this is true.
   */
  private boolean complete;
  /**
   * Stays -1 until a reply arrives; write saves it as field 2 and readRoute builds
   * TransitDirections when that field is non-zero.
   */
  private int mode = -1;
  private int lastUpdate;
  /**
   * finalizeLoad sets this to 1, which switches parseResponse to its index-only branch;
   * toSegmentMessage sends it as field 7.
   */
  public int state;
  public App resource;
  /**
   * -1 until a reply is parsed; parseResponse forces 4 when legs are missing or truncated.
   */
  public int resultCode = -1;

  public final boolean usesMyLocation() {
    return (startLeg != null && startLeg.isMyLocation()) || (endLeg != null && endLeg.isMyLocation());
  }

  /**
   * Moves the ends that are the phone's position to here; the route is then asked for again.
   */
  public final void updateFromLocation(LatLng here) {
    if (startLeg != null && startLeg.isMyLocation()) startLeg = Route.fromMyLocation(here);
    if (endLeg != null && endLeg.isMyLocation()) endLeg = Route.fromMyLocation(here);
    clearLoaded();
  }

  public final boolean isComplete() {
    return resultCode == 3 && !away;
  }

  public final boolean isPartial() {
    return resultCode == 3 && !toward;
  }

  /**
   * Returns null when legs is unset or currentIndex is out of range; several accessors below skip
   * this check and dereference the result directly.
   */
  public final Route getCurrentLeg() {
    return legs != null && currentIndex >= 0 && currentIndex < legs.length ? legs[currentIndex] : null;
  }

  public final ZoomLevel resolve(Display2 graphics) {
    // Unlike getCurrentLeg, this reads legs.length without a null check, so legs must already be
    // parsed.
    if (currentIndex < 0 || currentIndex >= legs.length) return null;
    Route leg = legs[currentIndex];
    // The zoom is fitted to the leg's location and endPoint.
    return graphics.getZoomLevel(new LatLng[] {leg.location, leg.endPoint}, Route.getStartLocation(leg));
  }

  public final Route getStep(int index) {
    // steps must be non-null; parseResponse always allocates it, possibly empty.
    return index >= 0 && index < steps.length ? steps[index] : null;
  }

  private static boolean isValidMode(ProtoMessage tag) {
    int i = tag.getInt(6);
    // Field 6 values 0 and 1 let parseResponse replace an end leg; readLegs accepts 1 and 2, so 1
    // does both.
    return i == 0 || i == 1;
  }

  public static int getLegLength(ProtoMessage tag) {
    byte[] encodedPoints = tag.getBytes(9);
    // One point per 4 encoded bytes plus one, so 12 bytes gives 4; a missing field still counts as
    // 1.
    return encodedPoints != null ? encodedPoints.length / 4 + 1 : 1;
  }

  public static int getSegmentLimitOf(ProtoMessage tag) {
    return tag.has(13) ? 4 : 1;
  }

  public final boolean isActive() {
    // A slot of -1 counts as inactive.
    return slot != -1;
  }

  public final boolean isRouted() {
    return mode == 1;
  }

  public final boolean isPending() {
    return state == 1;
  }

  public final boolean hasGeometry() {
    // legs must be non-null; null entries left by parseResponse for incomplete legs are skipped.
    for (int i = 0; i < legs.length; i++) {
      if (legs[i] != null && legs[i].extraNode != null) return true;
    }
    return false;
  }

  public final boolean hasTransitions() {
    // Scans the current leg's steps; a transit index of 0 or more marks a transit step.
    for (int i = 0; i < getRemaining(); i++) {
      if (getBlock(i).getTransitIndex() >= 0) return true;
    }
    return false;
  }

  public final void setSelectedIndex(int i) {
    segmentIndex = i;
    // Selecting a step turns transitMode 0 into 1 but leaves any other non-zero mode, such as 3,
    // untouched; a negative index resets it to 0.
    if (i >= 0) {
      if (transitMode == 0) transitMode = 1;
    } else transitMode = 0;
  }

  public static Route[] readLegs(ProtoMessage message) {
    int sourceType = message.getInt(6);
    int pointCount = message.getCount(7);
    // Only source types 1 and 2 carry a candidate list; other types give null, not an empty array.
    if (sourceType != 2 && sourceType != 1) return null;
    Route[] points = new Route[pointCount];
    for (int i = 0; i < pointCount; i++) points[i] = Route.fromNode(message.getMessageAt(7, i));
    return points;
  }

  public final LatLng[] getPointRange(int startStep, int endStep) {
    Route leg = getCurrentLeg();
    if (leg == null) return null;
    // A negative bound returns the leg's own point array rather than a copy.
    if (startStep < 0 || endStep < 0) return leg.points;
    int startIndex = leg.getSegmentType(startStep);
    int endIndex = leg.getSegmentType(endStep);
    // Step indices map to point indices through getSegmentType, and the range is inclusive: points
    // 3 to 7 give 5 entries, so the end point must not come before the start.
    LatLng[] subset = new LatLng[endIndex - startIndex + 1];
    for (int i = startIndex; i <= endIndex; i++) subset[i - startIndex] = leg.points[i];
    return subset;
  }

  public static Route mergeLeg(Route existing, Route incoming) {
    // A missing or primary existing leg is simply replaced by the incoming one.
    if (existing == null || existing.isPrimary()) return incoming;
    // Otherwise the existing leg is kept, titled with the incoming query when its address is
    // empty.
    if (TextUtil.isEmpty(existing.address)) existing = Route.copyWithTitle(existing, incoming.query);
    return existing;
  }

  public static ProtoMessage encodeLocation(LatLng point, int playMode) {
    // playMode 1 sends a bare location node; any other mode nests a point node under field 13 with
    // field 1 set to 4.
    if (playMode == 1) return Route.buildLocationNode(point);
    ProtoMessage pos = new ProtoMessage(ProtoField.LOCATION);
    pos.setMessage(13, Route.buildPointNode(point));
    pos.setInt(1, 4);
    return pos;
  }

  public static ProtoMessage wrapWithBytes(ProtoMessage parent, byte[] bytes) {
    ProtoMessage extended = new ProtoMessage(null);
    extended.setMessage(8, parent);
    // Field 9 is added only when bytes are given.
    if (bytes != null) extended.setBytes(9, bytes);
    return extended;
  }

  public final int getRemaining() {
    Route leg = getCurrentLeg();
    return leg != null ? leg.getSegmentCount() : 0;
  }

  public final int getPointCount() {
    Route leg = getCurrentLeg();
    return leg != null ? leg.getStopCount() : 0;
  }

  public static boolean isOffline() {
    return !App.isEmbedded();
  }

  public final boolean hasResult() {
    // Codes 1, 3, 4, 5 and 6 count as a result; the initial -1 and any other code do not.
    switch (resultCode) {
      case 1:
      case 3:
      case 4:
      case 5:
      case 6:
        return true;
      default:
        return false;
    }
  }

  public final boolean isUrgent() {
    return true;
  }

  public final boolean hasDistance() {
    // This and the accessors up to getWaypoints dereference the current leg without a check, so a
    // valid currentIndex is required.
    return getCurrentLeg().hasBearing;
  }

  public final boolean hasDuration() {
    return getCurrentLeg().upgradeChecked;
  }

  public final int getDuration() {
    return getCurrentLeg().mode;
  }

  public final int getDistance() {
    return getCurrentLeg().bearing;
  }

  public final ProtoMessage getDepartureTime() {
    return getCurrentLeg().extraNode;
  }

  public final LatLng[] getWaypoints() {
    return getCurrentLeg().stopPoints;
  }

  public final Route getOuterBox() {
    return endLeg;
  }

  public static Route endLegOf(Route2 route) {
    return route.endLeg;
  }

  public final Route getInnerBox() {
    return startLeg;
  }

  /**
   * Maps the byte-buffer read onto the selected step index; readByte and writeByte do the same for
   * transitMode.
   */
  public final int readShort() {
    return segmentIndex;
  }

  public static int getLastUpdate(Route2 route) {
    return route.lastUpdate;
  }

  public final byte readByte() {
    return transitMode;
  }

  public final int getStepEntryCount() {
    return steps.length;
  }

  public final int getRequestType() {
    return 28;
  }

  public final int getId() {
    return uniqueId + currentIndex;
  }

  /**
   * The selected step, or null when none is selected.
   */
  public final ShapePath getSelectedItem() {
    return segmentIndex >= 0 && segmentIndex < getRemaining() ? getBlock(segmentIndex) : null;
  }

  public final ShapePath getBlock(int index) {
    return getCurrentLeg().getSegment(index);
  }

  public final ShapePath getInstruction(int index) {
    return getCurrentLeg().getStop(index);
  }

  /**
   * The index of the leg's point where step index starts.
   */
  public final int getDimension(int index) {
    return getCurrentLeg().getSegmentType(index);
  }

  public final boolean hasStepFlag(int index) {
    return getCurrentLeg().isSkipStop(index);
  }

  public final long getStepId(int index) {
    return getCurrentLeg().getSegmentDuration(index);
  }

  public final void setOuterBox(Route leg) {
    endLeg = leg;
  }

  public final void setInnerBox(Route leg) {
    startLeg = leg;
  }

  public final void writeByte(byte mode) {
    transitMode = mode;
  }

  public final void clearLoaded() {
    loaded = false;
  }

  public final void finalizeLoad() {
    // After this, parseResponse no longer rebuilds the route and only updates the first leg's
    // index.
    state = 1;
  }

  public final void write(final DataOutput target) throws IOException {
    try {
      // Field 2 holds the response, with two end-point groups of type 0 each carrying one node,
      // then the legs, steps and optional resource bundle. The envelope adds stop nodes for both
      // ends, the text, the selected step and the current index. startLeg, endLeg and every legs
      // entry below legCount must be non-null here.
      ProtoMessage message = new ProtoMessage(ProtoField.DIRECTIONS_ENVELOPE);
      ProtoMessage route = new ProtoMessage(ProtoField.DIRECTIONS_RESPONSE);
      route.setInt(1, 0);
      route.setInt(2, mode);
      if (timestamp != null) route.setMessage(3, TimeFormat.toTimeMessage(timestamp));
      route.setInt(4, timeType);
      route.setInt(13, distanceUnits);
      ProtoMessage startPoint = Route.toNode(startLeg);
      ProtoMessage startResponse = route.createGroup(5);
      startResponse.setInt(6, 0);
      startResponse.addMessage(7, startPoint);
      route.addMessage(5, startResponse);
      ProtoMessage endPoint = Route.toNode(endLeg);
      ProtoMessage endResponse = route.createGroup(5);
      endResponse.setInt(6, 0);
      endResponse.addMessage(7, endPoint);
      route.addMessage(5, endResponse);
      for (int i = 0; i < legCount; i++) {
        // Each leg sits in a ROUTE message under field 9 of a field-8 group, the same shape
        // parseResponse reads back with getMessageAt(8, i).getMessage(9).
        ProtoMessage legsMessage = route.createGroup(8);
        ProtoMessage wrapper = new ProtoMessage(ProtoField.ROUTE);
        legs[i].writeSteps(wrapper);
        legsMessage.addMessage(9, wrapper);
        route.addMessage(8, legsMessage);
      }
      for (int i = 0; i < steps.length; i++) {
        route.addMessage(12, steps[i].toEntryNode());
      }
      if (resource != null) {
        // Runs on the message built so far, so only blocks referenced by these legs are bundled;
        // ids with no stored or empty data are skipped.
        Hashtable usedBlocks = collectBlockIds(route);
        ProtoMessage payload = new ProtoMessage(ProtoField.RESOURCE_BUNDLE);
        payload.setInt(17, resource.blockVersion);
        Enumeration keys = usedBlocks.keys();
        while (keys.hasMoreElements()) {
          long id = (Long) keys.nextElement();
          byte[] data = resource.getBlock(id);
          if (data == null || data.length == 0) continue;
          ProtoMessage entry = payload.createGroup(1);
          entry.setLong(2, id);
          entry.setBytes(3, data);
          payload.addMessage(1, entry);
        }
        route.setMessage(10, payload);
      }
      message.setMessage(2, route);
      message.addMessage(3, startLeg.toStopNode());
      message.addMessage(3, endLeg.toStopNode());
      if (!TextUtil.isEmpty(getTextOrEmpty())) message.setString(1, getTextOrEmpty());
      // With transitMode 3 the selected step is left out of the envelope.
      if (transitMode != 3) message.setInt(5, segmentIndex);
      message.setInt(4, currentIndex);
      // The size prefix lets readRoute read exactly this envelope back from the stream.
      target.writeInt(message.getSerializedSize());
      message.writeTo((OutputStream) target);
    } catch (Throwable ex) {
      // Checked exceptions such as IOException reach the caller unchanged.
      throw Route2.<RuntimeException>sneakyThrow(ex);
    }
  }

  // Gathers the ids of all resource blocks referenced by the route segments.
  private static Hashtable collectBlockIds(ProtoMessage route) {
    // Used as a set, with each Long as both key and value, so duplicate ids collapse; ids sit at
    // field 12 of segments (field 10), inside items (field 9), inside leg groups (field 8).
    Hashtable usedBlocks = new Hashtable();
    int legBlocks = route.getCount(8);
    for (int b = 0; b < legBlocks; b++) {
      ProtoMessage block = route.getMessageAt(8, b);
      int items = block.getCount(9);
      for (int c = 0; c < items; c++) {
        ProtoMessage item = block.getMessageAt(9, c);
        int segments = item.getCount(10);
        for (int d = 0; d < segments; d++) {
          ProtoMessage seg = item.getMessageAt(10, d);
          if (seg.has(12)) {
            Long id = new Long(seg.getLong(12));
            usedBlocks.put(id, id);
          }
        }
      }
    }
    return usedBlocks;
  }

  public final boolean parseResponse(ProtoMessage message, final ProtoMessage[] blob) {
    // Every path through this method returns true.
    if (!isPending()) {
      legs = null;
      legCount = 0;
      distanceUnits = message.getInt(13);
      // A reply with no field 2 falls through and only sets resultCode to 4.
      if (message.getCount(2) > 0) {
        mode = message.getIntAt(2, 0);
        currentIndex = getBaseline();
        resultCode = message.getInt(1);
        // Both flags start false for result 3 and true otherwise, and stay that way if the
        // end-point groups are missing below.
        toward = resultCode != 3;
        away = resultCode != 3;
        if (message.has(3)) {
          timeMessage = message.getMessage(3);
          replyTimeType = Placemark.getIntValue(message, 4);
        }
        label = message.getString(11);
        // A reply without exactly two end-point groups stops here, with legs null and loaded
        // unchanged.
        if (message.getCount(5) != 2) return true;
        ProtoMessage startResponse = message.getMessageAt(5, 0);
        ProtoMessage startPoint = startResponse.getMessageAt(7, 0);
        toward = isValidMode(startResponse);
        if (toward) {
          // A stop node passed in from the envelope is paired with the point; without one the new
          // point is merged into the current start leg.
          if (blob != null && blob.length >= 1) startLeg = Route.fromNodes(blob[0], startPoint);
          else startLeg = mergeLeg(startLeg, Route.fromNode(startPoint));
        }
        startLegs = readLegs(startResponse);
        // A candidate list (type 2) also sets the flag, even when the leg itself was not replaced.
        toward |= startResponse.getInt(6) == 2;
        ProtoMessage endResponse = message.getMessageAt(5, 1);
        ProtoMessage endPoint = endResponse.getMessageAt(7, 0);
        away = isValidMode(endResponse);
        if (away) {
          if (blob != null && blob.length >= 2) endLeg = Route.fromNodes(blob[1], endPoint);
          else endLeg = mergeLeg(endLeg, Route.fromNode(endPoint));
        }
        endLegs = readLegs(endResponse);
        away |= endResponse.getInt(6) == 2;
        legCount = message.getCount(8);
        // Legs beyond the subclass limit are dropped and flagged with result 4; a limit of 1
        // against 3 legs keeps one.
        if (legCount > getSegmentLimit()) {
          legCount = getSegmentLimit();
          resultCode = 4;
        }
        legs = new Route[legCount];
        int index = 0;
        complete = true;
        try {
          for (index = 0; index < legCount; index++) {
            ProtoMessage item = message.getMessageAt(8, index);
            legs[index] = new Route(this, item.getMessage(9));
            // Incomplete legs stay as null entries, so code reading legs must tolerate nulls.
            if (!legs[index].complete) legs[index] = null;
            else if (TextUtil.isEmpty(legs[index].description)) complete = false;
          }
        } catch (OutOfMemoryError e) {
          // Keep the legs parsed so far
          legs[legCount = index] = null;
          if (legCount == 0) resultCode = 4;
        }
        int stepCount = message.getCount(12);
        steps = new Route[stepCount];
        for (index = 0; index < stepCount; index++) {
          ProtoMessage item = message.getMessageAt(12, index);
          // Each step is built from string fields 1 and 2 and the value of field 3.
          steps[index] = new Route(this, item.getString(1), item.getString(2), Placemark.getStringValue(item, 3));
        }
        if (resource != null) {
          index = 0;
          ProtoMessage store = message.getMessage(10);
          if (store != null) {
            // The reply's block version is applied to the host before its blocks are stored.
            index = store.getInt(17);
            resource.setBlockVersion(index);
          }
          Hashtable knownBlocks = resource.findKnownBlocks(collectBlockIds(message));
          if (store != null) {
            int total = store.getCount(1);
            for (int i = 0; i < total; i++) {
              ProtoMessage item = store.getMessageAt(1, i);
              if (item == null) continue;
              long id = item.getLong(2);
              // Blocks already known to the host are not stored again; when findKnownBlocks gives
              // null, every block is stored.
              if (knownBlocks == null || !knownBlocks.containsKey(new Long(id))) resource
              .putBlock(item.getBytes(3), id);
            }
          }
        }
        loaded = true;
        return true;
      }
      resultCode = 4;
    } else if (legs != null && legs.length > 0) {
      // Pending branch: only the first leg's index changes, reset to 0 on a non-zero result or an
      // empty leg list, else taken from the first leg's route message.
      if (message.getInt(1) != 0 || message.getCount(8) <= 0) Route.setIndex(legs[0], 0);
      else Route.applyIndexNode(legs[0], message.getMessageAt(8, 0).getMessage(9));
    }
    return true;
  }

  public final boolean parseMessage(ProtoMessage envelope) {
    // Stop nodes from field 3 are passed on, so the first pairs with the start leg and the second
    // with the end leg.
    ProtoMessage[] nodes = new ProtoMessage[envelope.getCount(3)];
    for (int i = 0; i < nodes.length; i++) nodes[i] = envelope.getMessageAt(3, i);
    if (envelope.has(1)) setText(envelope.getString(1));
    version = (int) Placemark.getLongOrNegative(envelope, 5);
    boolean ok = parseResponse(envelope.getMessage(2), nodes);
    // Field 1 is read as seconds, so 60 becomes 60000 ms; timeMessage keeps its earlier value when
    // the reply has no field 3.
    if (timeMessage != null) timestamp = new Date(timeMessage.getLong(1) * 1000L);
    int index = (int) Placemark.getLongOrNegative(envelope, 4);
    // The saved leg index is applied only if it is in range, and this also resets the selected
    // step to 0.
    if (ok && legs != null && index >= 0 && index < legs.length) setCurrentIndex(index);
    return ok;
  }

  public final ProtoMessage toMessage() {
    ProtoMessage envelope = new ProtoMessage(ProtoField.RESOURCE_QUERY);
    if (resource != null) {
      // The host's block version and every block id it holds go into the query, with field 16 of
      // the body set to 0.
      envelope.setInt(2, resource.blockVersion);
      long[] blockIds = resource.getBlockIds();
      for (int i = 0; i < blockIds.length; i++) envelope.addLong(3, blockIds[i]);
    }
    ProtoMessage body = new ProtoMessage(null);
    body.addInt(16, 0);
    envelope.setMessage(1, body);
    return envelope;
  }

  public static Route2 readRoute(DataInput source, App host) throws IOException {
    try {
      ProtoMessage envelope = new ProtoMessage(ProtoField.DIRECTIONS_ENVELOPE);
      // The leading int is the size written by write, and exactly that many bytes are read.
      int length = source.readInt();
      envelope.readFrom((InputStream) source, length);
      ProtoMessage routeNode = envelope.getMessage(2);
      // A non-zero mode in the saved response selects the transit subclass.
      Route2 route = routeNode.getInt(2) != 0 ? new TransitDirections(host) : new Directions(host);
      if (!route.parseMessage(envelope)) throw new IOException("Malformed directions stream.");
      return route;
    } catch (Throwable ex) {
      throw Route2.<RuntimeException>sneakyThrow(ex);
    }
  }

  public final String buildTitle() {
    StringBuffer title = new StringBuffer();
    String from = TimeFormat.formatTime(getDepartureTime());
    String to = TimeFormat.formatTime(getCurrentLeg().extraNode2);
    // Both times must be present; otherwise the label stays empty and the duration stands alone.
    String label = TextUtil.isEmpty(from) || TextUtil.isEmpty(to) ? "" : TextUtil
    .formatWith2(pairFormat, from, to);
    if (hasDuration()) {
      String duration = TimeFormat.format(getDuration());
      if (!TextUtil.isEmpty(label)) title.append(TextUtil.formatWith2(parenFormat, label, duration));
      else title.append(duration);
    }
    // The distance is a fallback used only when the duration branch added nothing.
    if (title.length() == 0 && getDistance() > 0) title.append(DistanceFormatter.format(
      getDistance(), distanceUnits));
    // The leg description is added after a space when a time or distance came first.
    if (complete) {
      if (title.length() > 0) title.append(" ");
      title.append(getCurrentLeg().description);
    }
    return title.toString();
  }

  public Route2(App host) {
    resource = host;
    synchronized (idLock) {
      uniqueId = ++idCounter;
    }
  }

  public Route2(BoxSource source, App host) {
    // The source's inner box becomes the start leg and its outer box the end leg.
    this(source.getInnerBox(), source.getOuterBox(), host);
  }

  public Route2(Route startLeg, Route endLeg, App host) {
    this(host);
    this.startLeg = startLeg;
    this.endLeg = endLeg;
    legs = null;
    // -1 is the version of a route built from end points rather than read from an envelope.
    version = -1;
  }

  public final boolean readState(DataInput source) {
    try {
      ProtoMessage state = new ProtoMessage(ProtoField.DIRECTIONS_RESPONSE);
      int length = source.readInt();
      state.readFrom((InputStream) source, length);
      // A bare response with no envelope, so no stop nodes are passed and end legs are updated
      // through mergeLeg.
      return parseResponse(state, null);
    } catch (Throwable ex) {
      throw Route2.<RuntimeException>sneakyThrow(ex);
    }
  }

  public final ProtoMessage toSegmentMessage(int travelMode) {
    ProtoMessage message = new ProtoMessage(ProtoField.DIRECTIONS_REQUEST);
    // Start and end nodes go under field 2 in that order, which is the order parseResponse expects
    // for the two end-point groups.
    message.addInt(1, travelMode);
    appendLeg(message, startLeg);
    appendLeg(message, endLeg);
    message.setInt(5, getSegmentLimit());
    message.setInt(7, state);
    return message;
  }

  public static void appendLeg(ProtoMessage template, Route box) {
    template.addMessage(2, Route.toNode(box));
  }

  public final FontRenderer getLegPairRenderer() {
    return new FontRenderer(startLeg, endLeg);
  }

  public final LatLng[] getLayoutItems() {
    // Returns the current leg's whole point array, or null when no leg is current.
    return getPointRange(-1, -1);
  }

  public static int setLastUpdate(Route2 route, int value) {
    // Returning the value lets callers assign and use it in one expression.
    route.lastUpdate = value;
    return value;
  }

  public final void setCurrentIndex(int index) {
    currentIndex = index;
    // Step indices belong to a particular leg, so the selection restarts at the first step.
    segmentIndex = 0;
  }

  public final int getPaintOrderIndex(int index) {
    return index;
  }

  public static String getMyLocationText() {
    return myLocationText;
  }

  public static String getMapPointText() {
    return mapPointText;
  }

  /**
   * Maximum number of legs parseResponse keeps; also sent as field 5 of each request.
   */
  public abstract int getSegmentLimit();

  public abstract String formatLabel(int target, App host);

  /**
   * The leg index selected right after a reply is parsed.
   */
  public abstract int getBaseline();

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the original throwable propagates unchanged; the
    // RuntimeException return type lets callers write throw before the call.
    throw (T) thrown;
  }

}
