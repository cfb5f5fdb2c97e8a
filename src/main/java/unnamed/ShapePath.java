/*
 * Serves several roles that share one set of fields: an animated marker that moves along a point
 * array over time, a route step whose properties live in a ProtoMessage addressed by field number,
 * a map overlay that projects MapLayer outlines to packed pixel curves and draws them into a
 * LayoutNode, and an integer path builder that keeps either tagged commands or subpaths. Which
 * fields carry meaning depends on the constructor used. pointCount and segmentCount hold animation
 * indices, a line color and width, command or point counts, or a raw point count. For drawing,
 * render and getLayerCurve first call updateCache, which rebuilds curveCache only when handed a
 * different ZoomLevel object, and render then shifts, culls, clips and emits each curve. Static
 * helpers cover binary reading and writing of points and paths, event messages sent through
 * Display2, an integer square root, and table-based sine and cosine.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShapePath implements ShapeLayer, Widget2, ByteProvider, CellIdSource, WidgetListener, ItemSource {
    /**
     * Set to the current time by the five-argument constructor; getCurrentPoint measures elapsed
     * animation time from it in milliseconds.
     */
    private long startTime;
    private long duration;
    public LatLng[] points;
    /**
     * Picks the interpolation in interpolate (1 is linear, anything else is eased) and is returned
     * by getRevision, so computeHash changes when it does.
     */
    private int serial;

    public static long timeUnit = 1000;
    /**
     * Zoom the cached curves were projected at; updateCache compares it by reference, so an equal
     * but distinct ZoomLevel still forces a rebuild.
     */
    public ZoomLevel scale;
    public LatLng anchor;
    /**
     * Meaning depends on the constructor: start index of the animation, line width, subpath count,
     * or raw point count for appendRaw, isClosed and closeLoop.
     */
    public int segmentCount;
    /**
     * Meaning depends on the constructor: end index of the animation, line color, number of stored
     * commands, or total number of stored subpath points.
     */
    public int pointCount;
    public boolean done;

    /**
     * Set only by the MapLayer[] constructor; computeHash, render, getLayerCurve and updateCache
     * index it and need it non-null.
     */
    private MapLayer[] layers;
    /**
     * Indexed as [layer][outline][point], each point packed by packPoint; outline 0 is the outer
     * ring and later ones are holes, and layers that are not ShapeLayer keep a null entry.
     */
    private long[][][] curveCache;
    public ProtoMessage data ;

    /**
     * Read by sin and cos with indexes from 0 to 90 and masked with & 255, so each byte is taken
     * as an unsigned value.
     */
    private static final byte[] sineTable;
    /**
     * Guards nextSerial so concurrent constructions never receive the same serial.
     */
    private static final Object lock = new Object();
    private static int nextSerial = 1;

    static {
        // The table is stored as string characters; the first one holds the length. It holds
        // 250·sin(d) for d from 0 to 90 degrees, values past 127 stored as 383 - value.
        int position = 1;
        // The first character gives the table size, so entries are read from position 1 onward.
        char length = "\133\0\4\11\15\21\26\32\36\43\47\53\60\64\70\74\101\105\111\115\121\126\132\136\142\146\152\156\161\165\171\175\376\373\367\363\360\354\351\345\342\336\333\330\325\321\316\313\310\305\302\277\275\272\267\265\262\260\255\253\251\246\244\242\240\236\234\233\231\227\226\224\223\221\220\217\216\214\213\212\212\211\210\207\207\206\206\206\205\205\205\205"
                .charAt(0);
        byte[] table = new byte[length];
        for (int i = 0; i < length; i++) {
            int value = "\133\0\4\11\15\21\26\32\36\43\47\53\60\64\70\74\101\105\111\115\121\126\132\136\142\146\152\156\161\165\171\175\376\373\367\363\360\354\351\345\342\336\333\330\325\321\316\313\310\305\302\277\275\272\267\265\262\260\255\253\251\246\244\242\240\236\234\233\231\227\226\224\223\221\220\217\216\214\213\212\212\211\210\207\207\206\206\206\205\205\205\205"
                    .charAt(position);
            position++;
            // Characters above 127 do not fit a signed byte; 127 - value is negative, and its
            // unsigned byte reading is 383 - value, e.g. a character of 200 gives -73, which & 255
            // reads back as 183.
            if (value > 127) {
                value = 127 - value;
            }
            table[i] = (byte) value;
        }
        sineTable = table;
    }

    public int[] xs;
    public int[] ys;
    public byte[] commands;
    public int[] segmentStarts;
    public int[] segmentLengths;
    public ShapePath parent;

    /**
     * The flag is ignored; only the data message is created, so points, layers and the path arrays
     * stay null.
     */
    public ShapePath(boolean animated) {
        this.data = new ProtoMessage(ProtoField.ROUTE_STOP);
    }

    /**
     * notifyCommand compares a source's index with 1000 to choose the event type; this fixed value
     * is not 1000.
     */
    public int getIndex() {
        return 99999;
    }
    @Override
    public CellId get() {
        int cellId =  RouteRegistry.lookup("", 10);
        if(cellId != -1) {
            int lac = RouteRegistry.lookup("", 10);
            int mnc = RouteRegistry.lookup("", 10);
            return CellId.create(null,-1,cellId , lac, -1, RouteRegistry.lookup("", 10), mnc, -1, -1, -1);
        } else {
            CellId.refresh();
            return CellId.current();
        }

    }

    /**
     * From zoom level 11 on, segmentCount is clamped to 2..10 (14 gives 10, 0 gives 2); below that
     * the width is fixed at 2.
     */
    public final int getLineWidth(ZoomLevel zoomLevel) {
        if(zoomLevel.level >= 11) {
            return Math.min(10, Math.max(2, this.segmentCount));
        } else return 2;
    }

    public byte getMarkerKind() {
        return 3;
    }

    public int getDepth() {
        return 2;
    }

    public final boolean isReady() {
        return true;
    }

    /**
     * Throws when points is null or empty.
     */
    public LatLng getRoot() {
        return points[0];
    }

    public String getName() {
        return Placemark.getStringValue(this.data, 2);
    }

    /**
     * Animates from index 0 to index 1 of a two-point array.
     */
    public ShapePath(LatLng from, LatLng to, int duration, int serial) {
        this( new LatLng[]{ from, to }, 0, 1, duration, serial);
    }
    
    /**
     * from and to are point indexes stored in segmentCount and pointCount; the start time is taken
     * now, so getCurrentPoint begins at index from.
     */
    public ShapePath(LatLng[] points, int from, int to, long duration, int serial) {
        this.points = points;
        this.segmentCount = from;
        this.pointCount = to;
        this.serial = serial;
        this.duration = duration;
        this.startTime = System.currentTimeMillis();

        this.done = false;
    }

    /**
     * Sends the event as user-triggered (automatic = false); sendEvent may drop it when no cell is
     * known.
     */
    public void postEvent(int type, String text, int value, LatLng position) {
        sendEvent(type, false, text, value, position);
    }

    // Cohen-Sutherland style region code: 8 left, 4 right, 2 above, 1 below.
    private static int computeOutcode(int width, int height, int x, int y) {
        int xCode = x >= 0 ? (x > width ? 4 : 0) : 8;
        int yCode = y >= 0 ? (y > height ? 1 : 0) : 2;
        return xCode | yCode;
    }

    /**
     * Moves (x, y) along the line toward (otherX, otherY) until it lies inside the ±4000 box, x
     * first and then y. Example: (8000, 0) toward (0, 0) gives x = 4000 and y = 0 + 4000 * 0 /
     * 8000 = 0.
     */
    private static int[] clipSegment(int x, int y, int otherX, int otherY) {
        int dy = y - otherY;
        int dx = x - otherX;
        if (x > 4000 || x < -4000) {
            x = x > 0 ? 4000 : -4000;
            y = otherY + (int)((long)(x - otherX) * (long)dy / (long)dx);
        }

        if (y > 4000 || y < -4000) {
            // The side is chosen from the original y (dy + otherY), not from the y recomputed
            // above; the products are taken in long so large coordinates do not overflow int.
            y = dy + otherY > 0 ? 4000 : -4000;
            x = otherX + (int)((long)(y - otherY) * (long)dx / (long)dy);
        }

        return new int[]{x, y};
    }

    /**
     * Returns a new array with every packed point shifted by the offset; the input curve is not
     * changed.
     */
    private static long[] transformCurve(int offsetX, int offsetY, long[] curve) {
        long[] result = new long[curve.length];

        for(int i = 0; i < curve.length; ++i) {
            result[i] = packPoint((int)(curve[i] >> 32) - offsetX, unpackY(curve[i]) - offsetY);
        }

        return result;
    }

    /**
     * x goes in the high 32 bits; shifting y left then unsigned right zero-extends it, so a
     * negative y cannot set high bits. Example: x = 1, y = -1 gives 0x00000001FFFFFFFF, which
     * unpackX reads as 1 and unpackY as -1.
     */
    private static long packPoint(int x, int y) {
        return ((long)x << 32) | ((long)y << 32) >>> 32;
    }

    public static int unpackY(long packed) {
        return (int)(packed & 4294967295L);
    }

    public static int unpackX(long packed) {
        // The arithmetic shift keeps the sign of x.
        return (int)(packed >> 32);
    }


    /**
     * Becomes true once getCurrentPoint finds the animation over.
     */
    public boolean isFocused() {
        return this.done;
    }

    public final int getRevision() {
        return this.serial;
    }

    /**
     * pointCount holds the line color passed to the three-argument constructor.
     */
    public final int getLineColor() {
        return this.pointCount;
    }

    public int getFillColor() {
        return -1;
    }

    public final int getLineStyle() {
        return 0;
    }

    public final int getMarkerColor(int marker) {
        return -1;
    }

    public int getMarkerBorderColor() {
        return -1;
    }

    /**
     * Returning null makes render skip marker drawing for this layer.
     */
    public final LatLng[] getMarkers() {
        return null;
    }

    public final LatLng[] getVertices() {
        return this.points;
    }

    public LatLng[][] getHoles() {
        return null;
    }

    public boolean isFilled() {
        return false;
    }

    public void resetSegmentCount() {
        this.segmentCount = 0;
    }

    public LatLng getPosition() {
        return this.anchor;
    }

    public void reset() {
    }

    public void notifyIntEvent(int i, Widget2 widget2) {

    }

    public void attach(WidgetListener widgetListener) {

    }

    public int getPadding() {
        return 0;
    }

    public int getDepth2() {
        return 0;
    }

    public boolean isHovered() {
        return false;
    }

    public boolean isVisible() {
        return false;
    }

    public boolean isEnabled2() {
        return false;
    }

    public boolean isPressed() {
        return false;
    }

    public LatLng getBounds() {
        return new LatLng(0, 0);
    }

    public void activate() {
    }

    public void deactivate() {
    }

    /**
     * Route-step data is kept in the data message by field number: 5 category, 6 description, 7
     * title, 8 details, 9 extras, 10 status, 11 summary, 12 timestamp, 13 note, 14 flag, 15 rank,
     * 1 kind, 3 level, 4 type.
     */
    public void setCategory(int category) {
        this.data.setInt(5, category);
    }

    public void setDetails(ProtoMessage details) {
        this.data.setMessage(8, details);
    }

    public void setDescription(String description) {
        this.data.setString(6, description);
    }

    public int getRank() {
        // The long value is truncated to int.
        return (int) Placemark.getLongOrZero(this.data, 15);
    }

    public boolean isFlagged() {
        return this.data.getBool(14);
    }

    public long getTimestamp() {
        return Placemark.getLongOrZero(this.data, 12);
    }

    public String getDescription() {
        return Placemark.getStringValue(this.data, 6);
    }

    public String getTitle() {
        return Placemark.getStringValue(this.data, 7);
    }

    public String getSummary() {
        return Placemark.getStringValue(this.data, 11);
    }

    public String getNote() {
        return Placemark.getStringValue(this.data, 13);
    }

    public ProtoMessage getExtras() {
        return this.data.getMessage(9);
    }

    public ProtoMessage getDetails() {
        return this.data.getMessage(8);
    }

    public int getStatus() {
        return this.data.getInt(10);
    }

    public boolean hasStatus() {
        return this.data.has(10);
    }

    public boolean hasType() {
        return this.data.has(4);
    }

    public int getCategory() {
        return Placemark.getIntValue(this.data, 5);
    }

    public int getKind() {
        return Placemark.getIntValue(this.data, 1);
    }

    public int getLevel() {
        return Placemark.getIntValue(this.data, 3);
    }

    public int getType() {
        return Placemark.getIntValue(this.data, 4);
    }

    // a step of a route: 16 the index of its first point, 19 the minutes between rides, 20 the
    // index of its transit line, 21 set when the step is not shown
    public int getStyle() {
        return Placemark.getIntValue(this.data, 16);
    }

    public void setStyle(int pointIndex) {
        this.data.setInt(16, pointIndex);
    }

    public void setLabel(String title) {
        this.data.setString(7, title);
    }

    public boolean isShown() {
        return !this.data.has(21);
    }

    public boolean hasCount() {
        return this.data.has(19);
    }

    public int getCount() {
        // Converts the stored minutes to seconds, e.g. 5 becomes 300.
        return Placemark.getIntValue(this.data, 19) * 60;
    }

    /**
     * For a part of a route's step, the step's transit line, or -1 when it rides none.
     */
    public int getTransitIndex() {
        // Reads from the parent step, which only the (ShapePath, int, int, LatLng) constructor
        // sets; on any other instance parent is null and this throws.
        return this.parent.data.has(20) ? Placemark.getIntValue(this.parent.data, 20) : -1;
    }


    /**
     * Field 5 holds pointCount, field 4 segmentCount and field 6 the encodePoints blob, which is
     * the layout fromTag reads back.
     */
    public ProtoMessage toTag() throws IOException {
        ProtoMessage msg = new ProtoMessage(null);
        msg.setInt( 5, this.pointCount );
        msg.setInt( 4, this.segmentCount );
        byte[] pathBlob = ShapePath.encodePoints(this.points);
        msg.setBytes( 6, pathBlob );
        return msg;
    }

    /**
     * The three-argument constructor hands out a new serial, so a round trip through toTag keeps
     * points, color and width but not the serial.
     */
    public static ShapePath fromTag( ProtoMessage msg ) {
        int lineColor = msg.getInt(5);
        int lineWidth = msg.getInt(4);
        byte[] pathBlob = msg.getBytes(6);
        LatLng[] points = decodePoints(pathBlob);
        return new ShapePath( points, lineColor, lineWidth );
    }

    /**
     * Layout: a four-byte color, one signed byte of width (0xFF reads as -1), then a readPoints
     * list.
     */
    public static ShapePath readPathData( DataInput input ) throws IOException {
        int lineColor = input.readInt();
        byte lineWidth = input.readByte();
        LatLng[] points = readPoints(input);
        return new ShapePath( points, lineColor, lineWidth );
    }

    /**
     * Reads the fields in writePath's order: anchor, zoom level as an int, done flag.
     */
    public static ShapePath readPath(DataInput input) throws IOException {
        LatLng anchor = LatLng.read(input);
        ZoomLevel zoom = ZoomLevel.fromLevel(input.readInt());
        boolean done = input.readBoolean();
        return new ShapePath( anchor, zoom, done );
    }

    /**
     * Each with method builds a new instance from only anchor, scale and done; points, data,
     * layers and path arrays are not carried over.
     */
    public ShapePath withAnchor(LatLng anchor) {
        return new ShapePath(anchor, this.scale, this.done);
    }

    public ShapePath withScale(ZoomLevel scale) {
        return new ShapePath(this.anchor, scale, this.done);
    }

    public ShapePath withDoneToggled() {
        return new ShapePath(this.anchor, this.scale, !this.done);
    }

    /**
     * Writes nothing for null, so a reader has to know separately whether a path follows.
     */
    public static void writePath( ShapePath path, DataOutput output ) throws IOException {
        if( path == null ) return;
        LatLng.write(path.anchor, output);
        output.writeInt( path.scale.level );
        output.writeBoolean( path.done );
    }

    /**
     * Uses the same inclusive ±4000 box that clipSegment clamps into.
     */
    private static boolean isWithinBounds(int[] point) {
        return point[0] <= 4000 && point[0] >= -4000 && point[1] <= 4000 && point[1] >= -4000;
    }

    private static int countOutlines(ShapeLayer model) {
        // One outer outline plus one per hole.
        return model.getHoles() != null ? model.getHoles().length + 1 : 1;
    }

    public static LatLng[] readPoints(DataInput input) throws IOException {
        // The count is an unsigned short, so at most 65535 points are read.
        int capacity = input.readUnsignedShort();
        LatLng[] points = new LatLng[capacity];
        for( int i = 0; i < points.length; i++ ) {
            points[i] = LatLng.read(input);
        }
        return points;
    }

    /**
     * Each point is eight bytes, latitude int then longitude int, as encodePoints writes them.
     * Trailing bytes short of a full point are ignored, e.g. a 20-byte blob gives 2 points.
     */
    public static LatLng[] decodePoints(byte[] blob) {
        int count = blob.length / 8;
        LatLng[] points = new LatLng[count];
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(blob);
            DataInputStream dis = new DataInputStream(bais);
            for( int i = 0; i < points.length; i++ ) {
                int x = dis.readInt();
                int y = dis.readInt();
                points[i] = new LatLng( x, y );
            }

        } catch (IOException ioe) {

        }

        return points;
    }

    public static byte[] encodePoints(LatLng[] points) throws IOException {
        // The initial buffer size matches the output exactly: eight bytes per point.
        ByteArrayOutputStream baos = new ByteArrayOutputStream( points.length * 8 );
        DataOutputStream output = new DataOutputStream( baos );
        for( int i = 0; i < points.length; i++ ) {
            output.writeInt( points[i].lat );
            output.writeInt( points[i].lng );
        }
        byte[] blob = baos.toByteArray();
        return blob;
    }

    /**
     * Events are sent only when the current cell is known, except type 3, which is sent
     * regardless.
     */
    private void sendEvent(int type, boolean automatic, String text, int value, LatLng position) {
        CellId cell = CellId.current();
        if (type == 3 || cell.isKnown()) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bytes);
                output.writeInt(type);
                // Only type 2 carries the extra value and text; null text becomes empty because
                // writeUTF rejects null.
                if (type == 2) {
                    output.writeInt(value);
                    if (text == null) {
                        text = "";
                    }

                    output.writeUTF(text);
                }

                LatLng.write(position, output);
                output.writeBoolean(automatic);
                CellId.write(cell, output);
                // The payload is the type, the optional value and text, the position, the
                // automatic flag, then the cell, sent under code 22; a write failure is logged
                // rather than thrown.
                Display2.getInstance().send(22, bytes.toByteArray(), false);
            } catch (IOException e) {
                EventLog.logError("MAP", e);
            }

        }
    }

     // Binary search for the square root; returns the lower bound when the value is not a perfect square.
     public static int integerSqrt(int value, int low, int high) {
         // Capping high at 32768 keeps guess * guess within int. Example: value 10, low 0, high 4:
         // guess 2 makes low 2 and guess 3, then low 3 and guess 4; the loop stops and 3 is
         // returned. Value 9 hits diff 0 at guess 3 and returns 3.
         high = Math.min(high, 32768);

         int guess = (low + high) / 2;
         while (high - low > 1) {
             int diff = value - guess * guess;
             if (diff > 0) {
                 low = guess;
                 guess = (guess + high + 1) / 2;
             } else if (diff < 0) {
                 high = guess;
                 guess = (guess + low) / 2;
             } else {
                 break;
             }
         }

         return guess * guess != value ? low : guess;
     }

     /**
      * After reducing to 0..359, each quadrant is mapped onto a table index from 0 to 90 with the
      * matching sign. Example: -90 reduces to 270, which takes sineTable[0] unsigned; 450 reduces
      * to 90, which gives minus sineTable[0].
      */
     public static int cos(int degrees) {
         degrees = positiveModulo(degrees, 360);
         if (degrees < 90) {
             return sineTable[90 - degrees] & 255;
         } else if (degrees < 180) {
             return -(sineTable[degrees - 90] & 255);
         } else {
             return degrees < 270 ? -(sineTable[270 - degrees] & 255) : sineTable[degrees - 270] & 255;
         }
     }

     /**
      * Example: 200 degrees falls in the third quadrant, so the result is minus the entry at index
      * 20.
      */
     public static int sin(int degrees) {
         degrees = positiveModulo(degrees, 360);
         if (degrees < 90) {
             return sineTable[degrees] & 255;
         } else if (degrees < 180) {
             return sineTable[180 - degrees] & 255;
         } else {
             return degrees < 270 ? -(sineTable[degrees - 180] & 255) : -(sineTable[360 - degrees] & 255);
         }
     }

     /**
      * Java's % keeps the sign of the dividend, so a negative remainder is lifted by the divisor:
      * -30 gives 330.
      */
     private static int positiveModulo(int value, int divisor) {
         int remainder = value % divisor;
         return remainder < 0 ? remainder + divisor : remainder;
     }

     /**
      * Returns 0 as soon as any layer is not ready, which makes render skip drawing. Otherwise
      * revisions are combined base 29 with int wraparound, e.g. revisions 3 and 5 give 3 * 29 + 5
      * = 92.
      */
     public int computeHash() {
         int hash = 0;

         for(int i = 0; i < layers.length; ++i) {
             if (!layers[i].isReady()) {
                 return 0;
             }

             hash = hash * 29 + layers[i].getRevision();
         }

         return hash;
     }

     /**
      * Layers are matched by identity; the result is the layer's outer outline at this zoom, or
      * null when the layer is not in the list.
      */
     public long[] getLayerCurve(MapLayer layer, ZoomLevel zoom) {
         updateCache(zoom);

         for(int i = 0; i < layers.length; ++i) {
             if (layers[i] == layer) {
                 return curveCache[i][0];
             }
         }

         return null;
     }

     public static ShapePath createRectangle(int left, int top, int right, int bottom)
     {
         // Capacity 6 holds the four corners plus the close command without addCommand having to
         // grow.
         ShapePath path = new ShapePath(6);
         path.moveTo(left, top);
         path.lineTo(right, top);
         path.lineTo(right, bottom);
         path.lineTo(left, bottom);
         path.addClose();
         return path;
     }

     public static ShapePath createRoundedRect(int x, int y, int w, int h) {
         int x1 = x + w;
         int halfWidth = w / 2;
         int halfHeight = h / 2;
         // The 17 commands built below (a move, four three-point cubics, three lines and a close)
         // fit in 18 slots without growth.
         ShapePath path = new ShapePath(18);
         int radiusX = MathUtil.limit(w / 2, halfWidth);
         int radiusY = MathUtil.limit(h / 2, halfHeight);
         int y1 = y + h;
         // A zero radius on either axis falls back to a plain four-corner rectangle.
         if (radiusX != 0 && radiusY != 0) {
             // control point offsets for quarter-circle cubic curves
             int controlX = MathUtil.multiplyFixed(29341, radiusX);
             int controlY = MathUtil.multiplyFixed(29341, radiusY);
             path.moveTo(x1 - radiusX, y);
             // Each corner is one cubic: two control points pulled back from the corner by control
             // offsets, then the end point one radius along the next side.
             path.addCubic(x1 - controlX, y, x1, y + controlY, x1, y + radiusY);
             path.lineTo(x1, y1 - radiusY);
             path.addCubic(x1, y1 - controlY, x1 - controlX, y1, x1 - radiusX, y1);
             path.lineTo(x + radiusX, y1);
             path.addCubic(x + controlX, y1, x, y1 - controlY, x, y1 - radiusY);
             path.lineTo(x, y + radiusY);
             path.addCubic(x, y + controlY, x + controlX, y, x + radiusX, y);
             path.addClose();
             return path;
         } else {
             path.moveTo(x, y);
             path.lineTo(x1, y);
             path.lineTo(x1, y1);
             path.lineTo(x, y1);
             path.addClose();
             return path;
         }
     }

     public LatLng getCurrentPoint() {
         long now = System.currentTimeMillis();
         // The animation runs while time remains and the target index lies inside the array;
         // otherwise it is marked done and parked on the target point.
         if (now < this.startTime + this.duration && this.pointCount <= this.points.length - 1) {
             // index is the whole point reached so far, found with the same interpolation as the
             // coordinates. Linear example: from 0, to 4, duration 1000, elapsed 600 gives index
             // 2, next 3, span 4000 and progress 2400 - 2000 = 400.
             int index = interpolate(this.segmentCount, this.pointCount, now - this.startTime, this.duration);
             int step;
             // A target below the start walks the array backward.
             if (this.pointCount <= this.segmentCount) {
                 step = -1;
             } else {
                 step = 1;
             }
             // Clamping keeps next inside the array at either end of the walk.
             int next = Math.max(Math.min(index + step, this.points.length - 1), 0);
             long span = this.duration * (this.pointCount - this.segmentCount);
             long progress = (now - this.startTime) * (this.pointCount - this.segmentCount) - (index - this.segmentCount) * this.duration;
             return new LatLng(interpolate(this.points[index].lat, this.points[next].lat, progress, span),
                     interpolate(this.points[index].lng, this.points[next].lng, progress, span));
         }
         this.done = true;
         // The target index is clamped to the last point, since it may lie past the array.
         return this.points[Math.min(this.pointCount, this.points.length - 1)];
     }

     // Linear interpolation for serial 1, smoothstep easing otherwise.
     private int interpolate(int from, int to, long elapsed, long total) {
         // Eased branch: (to - from) * (3e²T - 2e³) / T³ + from, the smoothstep of e/T. Example:
         // from 0, to 100, e 500, T 1000 gives 5e10 / 1e9 = 50. A zero total returns the end value
         // at once.
         if (this.serial != 1) {
             if (total != 0L) {
                 return (int) ((to - from) * (3 * elapsed * elapsed * total - 2 * elapsed * elapsed * elapsed) / (total * total * total) + from);
             }
             return to;
         }
         return (int) (from + (to - from) * elapsed / total);
     }

     public void render(LayoutNode node, int offsetX, int offsetY, int width, int height, ZoomLevel zoom) {
         // Nothing is drawn until every layer is ready.
         if (computeHash() == 0) {
             return;
         }

         this.updateCache(zoom);

         for(int i = 0; i < this.layers.length; ++i) {
             // NavScreen layers are drawn as an accuracy ellipse; every other layer is cast to
             // ShapeLayer.
             if (!(layers[i] instanceof NavScreen)) {
                 ShapeLayer model = (ShapeLayer)layers[i];
                 if (this.layers[i].isFilled()) {
                     long[][] curves = this.curveCache[i];
                     int outlineCount = countOutlines(model);
                     long[][] shifted = new long[outlineCount][];
                     shifted[0] = transformCurve(offsetX, offsetY, curves[0]);
                     // A filled outline counts as visible once two consecutive points share no
                     // outside region bit, meaning that edge may cross the view.
                     int code = computeOutcode(width, height, (int)(shifted[0][0] >> 32), unpackY(shifted[0][0]));
                     int combined = code;
                     boolean visible = false;

                     for(int index = 1; index < shifted[0].length; ++index) {
                         int nextCode = computeOutcode(width, height, (int)(shifted[0][index] >> 32), unpackY(shifted[0][index]));
                         if ((code & nextCode) == 0) {
                             visible = true;
                             break;
                         }

                         combined |= nextCode;
                         code = nextCode;
                     }

                     // If the points together lie beyond all four edges (codes OR to 15), the
                     // polygon may cover the whole view, so it is drawn as well.
                     if (combined == 15) {
                         visible = true;
                     }

                     if (visible) {
                         // Hole outlines are shifted only once the polygon is known to be drawn.
                         for(int k = 1; k < outlineCount; ++k) {
                             shifted[k] = transformCurve(offsetX, offsetY, curves[k]);
                         }

                         node.addPolygon(shifted, model.getLineColor(), model.getLineWidth(zoom), model.getFillColor());
                     }
                 } else {
                     for(int c = 0; c < this.curveCache[i].length; ++c) {
                         long[] curve = this.curveCache[i][c];
                         int[] current = new int[2];
                         int[] previous = new int[2];
                         previous[0] = (int)(curve[0] >> 32) - offsetX;
                         // startNew tells the node to begin a fresh run; it is set after a segment
                         // is skipped or its end had to be clipped.
                         boolean startNew = true;
                         boolean started = false;
                         int index = 1;
                         previous[1] = unpackY(curve[0]) - offsetY;
                         int code = computeOutcode(width, height, previous[0], previous[1]);

                         while (index < curve.length) {
                             int previousCode = code;
                             current[0] = (int)(curve[index] >> 32) - offsetX;
                             current[1] = unpackY(curve[index]) - offsetY;
                             code = computeOutcode(width, height, current[0], current[1]);
                             // A segment whose ends share an outside bit lies wholly off screen on
                             // that side and is skipped.
                             if ((previousCode & code) == 0) {
                                 if (!started) {
                                     started = true;
                                     // The polyline is opened lazily on the first visible segment
                                     // and closed only if it was opened.
                                     node.beginPoly(model.getLineColor(), model.getLineWidth(zoom), model.getLineStyle());
                                 }

                                 int[] clipped = null;
                                 boolean inside = isWithinBounds(current);
                                 if (!inside) {
                                     // Ends beyond ±4000 are moved onto that box along the segment
                                     // before being emitted.
                                     clipped = clipSegment(current[0], current[1], previous[0], previous[1]);
                                 }

                                 if (!isWithinBounds(previous)) {
                                     previous = clipSegment(previous[0], previous[1], current[0], current[1]);
                                 }

                                 if (!inside) {
                                     node.addSegment(clipped, previous, startNew);
                                 } else {
                                     node.addSegment(current, previous, startNew);
                                 }

                                 startNew = !inside;
                             } else {
                                 startNew = true;
                             }

                             // The unclipped current point becomes the next start, so clipping one
                             // segment does not shift its neighbor.
                             previous[0] = current[0];
                             previous[1] = current[1];
                             ++index;
                         }

                         if (started) {
                             node.endPoly();
                         }
                     }
                 }

                 LatLng[] markers = model.getMarkers();
                 if (markers != null) {
                     // Markers are read from last to first, and the loop stops at the first null
                     // from the end.
                     for (int m = markers.length - 1; m >= 0; m--) {
                         LatLng marker = markers[m];
                         if (marker == null) {
                             break;
                         }

                         int x = marker.toPixelX(zoom) - offsetX;
                         int y = marker.toPixelY(zoom) - offsetY;
                         // Markers are tested against a fixed pixel window, not against the width
                         // and height arguments.
                         if (x > -5 && x < 133 && y > -5 && y < 133) {
                             node.addSquare(x, y, model.getMarkerColor(m), model.getMarkerBorderColor());
                         }
                     }
                 }
             } else {
                 NavScreen screen = (NavScreen)layers[i];
                 // A color of -1 means none, so the ellipse is skipped only when both its fill and
                 // its border are -1.
                 if (screen.accuracyFillColor() != -1 || screen.accuracyBorderColor() != -1) {
                     LatLng position = screen.getAccuracyCenter();
                     int iconWidth = zoom.metersToPixels(screen.accuracyWidth());
                     int iconHeight = zoom.metersToPixels(screen.accuracyHeight());
                     int x = position.toPixelX(zoom) - offsetX;
                     int y = position.toPixelY(zoom) - offsetY;
                     // The ellipse's bounding corners are tested as a segment: it is skipped only
                     // when both lie beyond the same edge.
                     if ((computeOutcode(width, height, x - iconWidth / 2, y - iconHeight / 2) & computeOutcode(width, height, x + iconWidth / 2, y + iconHeight / 2)) == 0) {
                         node.doEllipse(x, y, iconWidth, iconHeight, screen.zoomStep(zoom), screen.accuracyFillColor(), screen.accuracyBorderColor());
                     }
                 }
             }
         }

     }

     // Projects every outline at the given zoom, dropping points closer than 3 pixels to the previous one.
     private void updateCache(ZoomLevel zoom) {
         // The cache is rebuilt only for a different ZoomLevel object. scale is set only inside
         // the outline loop, so with no ShapeLayer present it never changes and every call
         // rebuilds.
         if (zoom != this.scale) {
             this.curveCache = new long[this.layers.length][][];

             for(int layer = 0; layer < this.layers.length; ++layer) {
                 if (this.layers[layer] instanceof ShapeLayer) {
                     ShapeLayer model = (ShapeLayer)this.layers[layer];
                     int outlineCount = countOutlines(model);
                     this.curveCache[layer] = new long[outlineCount][];
                     LatLng[][] outlines;
                     if (model.getHoles() != null) {
                         outlines = new LatLng[countOutlines(model)][];
                         outlines[0] = model.getVertices();
                         for (int k = 1; k < outlines.length; k++) {
                             outlines[k] = model.getHoles()[k - 1];
                         }
                     } else {
                         outlines = new LatLng[1][];
                         outlines[0] = model.getVertices();
                     }

                     for(int k = 0; k < outlineCount; ++k) {
                         LatLng[] outline = outlines[k];
                         long[] packed = new long[outline.length];
                         this.scale = zoom;
                         // The first point is always kept; projecting an empty outline throws
                         // here.
                         packed[0] = packPoint(outline[0].toPixelX(this.scale), outline[0].toPixelY(this.scale));
                         int kept = 1;

                         for(int p = 1; p < outline.length; ++p) {
                             int x = outline[p].toPixelX(this.scale);
                             int y = outline[p].toPixelY(this.scale);
                             // A point is kept when it moves more than 2 pixels in x or y from the
                             // last kept point, and the last point is always kept. Example: after
                             // (10, 10), (12, 11) is dropped and (13, 10) is kept.
                             if (Math.abs(x - (int)(packed[kept - 1] >> 32)) > 2 || Math.abs(y - unpackY(packed[kept - 1])) > 2
                                     || p == outline.length - 1) {
                                 packed[kept] = packPoint(x, y);
                                 kept++;
                             }
                         }

                         // packed was sized for the full outline, so it is trimmed to the points
                         // kept.
                         this.curveCache[layer][k] = new long[kept];
                         System.arraycopy(packed, 0, this.curveCache[layer][k], 0, kept);
                     }
                 }
             }
         }

     }

     /**
      * Reports a hit when the point's pixel position lies within 4 pixels of any segment of the
      * packed curve; a null curve never hits.
      */
     public static boolean hitTest(long[] curve, LatLng point, ZoomLevel zoom) {
         if (curve != null) {
             int px = point.toPixelX(zoom);
             int py = point.toPixelY(zoom);
             int next = 1;

             for(int i = 0; i < curve.length - 1; ++i) {
                 int x1 = (int)(curve[i] >> 32);
                 int y1 = unpackY(curve[i]);
                 int x2 = (int)(curve[next] >> 32);
                 int y2 = unpackY(curve[next]);
                 // A cheap test against the segment's bounding box, widened by 4 pixels, comes
                 // before the distance test.
                 if ((y1 > y2 ? y2 - 4 <= py && py <= y1 + 4 : y1 - 4 <= py && py <= y2 + 4)
                         && (x1 <= x2 ? x1 - 4 <= px && px <= x2 + 4 : x2 - 4 <= px && px <= x1 + 4)) {
                     int dy = y2 - y1;
                     int dx = x2 - x1;
                     // The perpendicular distance is the cross product divided by the segment
                     // length, which is at least 1 so a zero-length segment does not divide by
                     // zero. Example: segment (0, 0)-(10, 0) and point (5, 3) give |0 - 30| / 10 =
                     // 3, a hit.
                     int length = Math.max(1, integerSqrt(dx * dx + dy * dy, 0, 32768));
                     if (Math.abs((long) (px - x1) * dy - (long) (py - y1) * dx) / length <= 4) {
                         return true;
                     }
                 }
                 ++next;
             }
         }

         return false;
     }

    /**
     * Registers this instance as the widget's listener; no other field is set.
     */
    public ShapePath(Widget2 widget2) {
        widget2.attach(this);
    }

    public void notifyCommand(LatLng position, Widget2 source) {
        // Only enabled sources count, and the anchor moves only when unset or more than 10000 away
        // in distanceTo's units, so small moves send no event.
        if(source.isEnabled2()) {
            if( this.anchor == null || this.anchor.distanceTo(source.getBounds()) > 10000 ) {
                this.anchor = source.getBounds();
                int eventType;
                // A source with index 1000 sends type 3, which sendEvent delivers even when no
                // cell is known.
                if (source.getIndex() == 1000) {
                    eventType = 3;
                } else {
                    eventType = 4;
                }

                this.sendEvent(eventType, true, null, 0, source.getBounds());
            }
        }
    }

    /**
     * Subpath mode: room for 1024 points and 128 subpaths, the sizes clear shrinks back to.
     */
    public ShapePath() {
        this.xs = new int[1024];
        this.ys = new int[1024];
        this.segmentStarts = new int[128];
        this.segmentLengths = new int[128];
    }

    /**
     * Command mode for moveTo, lineTo, addCubic and addClose; commands parallels xs and ys.
     */
    public ShapePath(int capacity) {
        this.xs = new int[capacity];
        this.ys = new int[capacity];
        this.commands = new byte[capacity];
    }

    public ShapePath(int capacity, boolean flag) {
        this.xs = new int[capacity];
        this.ys = new int[capacity];
    }

    public ShapePath(boolean done, boolean flag) {
        this.done = done;
    }

    public ShapePath(boolean flag1, boolean flag2, boolean flag3) {
    }

    public ShapePath( LatLng anchor, ZoomLevel scale, boolean done ) {
        this.anchor = anchor;
        this.scale = scale;
        this.done = done;
    }

    /**
     * A part of a route step; getTransitIndex reads its parent's data.
     */
    public ShapePath(ShapePath parent, int pointCount, int segmentCount, LatLng anchor) {
        this.parent = parent;
        this.pointCount = pointCount;
        this.segmentCount = segmentCount;
        this.anchor = anchor;
    }

    /**
     * Raw-point mode: the first count coordinates are copied and count is kept in segmentCount,
     * which appendRaw, isClosed and closeLoop use as the size; capacity must be at least count.
     */
    public ShapePath(int[] x, int[] y, int count, int capacity) {
        this.segmentCount = count;
        xs = new int[capacity];
        ys = new int[capacity];
        System.arraycopy(x, 0, xs, 0, segmentCount);
        System.arraycopy(y, 0, ys, 0, segmentCount);
    }

    public ShapePath( MapLayer[] layers ) {
        // An empty layer list is rejected, since computeHash and render expect at least one layer.
        if( layers.length == 0 ) throw new IllegalArgumentException();
        this.layers = layers;
    }

    public ShapePath( LatLng[] points, int lineColor, int lineWidth ) {
        int assigned;
        // Serials are handed out in increasing order from 1 under the lock.
        synchronized(lock) {
            assigned = nextSerial;
            nextSerial = assigned + 1;
        }

        this.serial = assigned;
        this.points = points;
        // Color and width are kept in pointCount and segmentCount, which getLineColor and
        // getLineWidth read back.
        this.pointCount = lineColor;
        this.segmentCount = lineWidth;
    }

    public LayoutNode getPathBounds() {
        int minX = 2147483647;
        int maxY = -2147483648;
        int minY = 2147483647;
        int maxX = -2147483648;


        for(int i = 0; i < this.pointCount; ++i) {
            // Only point-carrying commands count; close commands (5) are stored at 0,0 and would
            // stretch the box. With no points the bounds stay at the int extremes.
            switch (this.commands[i]) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (this.xs[i] < minX) {
                    minX = this.xs[i];
                }

                if (this.xs[i] > maxX) {
                    maxX = this.xs[i];
                }

                if (this.ys[i] < minY) {
                    minY = this.ys[i];
                }

                if (this.ys[i] > maxY) {
                    maxY = this.ys[i];
                }
                break;
            default:
                break;
            }
        }

        return new LayoutNode(minX, minY, maxX, maxY);
    }

    /**
     * Rounds away from zero for a positive divisor, not toward positive infinity: 7 over 2 gives 4
     * and -7 over 2 gives -4.
     */
    public static int ceilDiv(int value, int divisor) {
        int numerator;
        if (value >= 0) {
            numerator = value + (divisor - 1);
        } else {
            numerator = value - (divisor - 1);
        }

        return numerator / divisor;
    }

    /**
     * The two control points and the end point are all tagged 4.
     */
    private void addCubic(int x1, int y1, int x2, int y2, int x3, int y3) {
        addCommand(x1, y1, (byte)4);
        addCommand(x2, y2, (byte)4);
        addCommand(x3, y3, (byte)4);
    }

    public void moveTo(int x, int y) {
        addCommand(x, y, (byte)1);
    }

    public void lineTo(int x, int y) {
        addCommand(x, y, (byte)2);
    }


    /**
     * Appends to the last subpath; at least one subpath must exist, or segmentCount - 1 is out of
     * range.
     */
    public void addPoint(int x, int y) {
        this.ensureCapacity(1);
        int[] target = this.xs;
        int index = this.pointCount;
        target[index] = x;
        this.ys[index] = y;
        ++this.pointCount;
        ++this.segmentLengths[this.segmentCount - 1];
    }

    public void setPoint(int index, int x, int y) {
        // index counts from the start of the last subpath.
        index = this.segmentStarts[this.segmentCount - 1] + index;
        this.xs[index] = x;
        this.ys[index] = y;
    }

    public boolean isTriangle() {
        return this.pointCount == 3;
    }

    public boolean isSingle() {
        return this.pointCount == 1;
    }

    public boolean isPair() {
        return this.pointCount == 2;
    }

    public boolean isEmpty() {
        return this.pointCount == 0;
    }

    /**
     * True when the subpath has at least two points and its last point equals its first.
     */
    public boolean isAnchored(int segment) {
        int length = this.segmentLengths[segment];
        boolean anchored = false;
        if (length > 1) {
            if (this.xs[this.segmentStarts[segment] + this.segmentLengths[segment] - 1] == this.xs[this.segmentStarts[segment]]
                    && this.ys[this.segmentStarts[segment] + this.segmentLengths[segment] - 1] == this.ys[this.segmentStarts[segment]]) {
                anchored = true;
            }
        }

        return anchored;
    }

    public boolean isClosed() {
        boolean closed = false;
        // In raw-point mode segmentCount is the point count, so this compares the last raw point
        // with the first.
        if (this.segmentCount > 1) {
            if (this.xs[this.segmentCount - 1] == this.xs[0] && this.ys[this.segmentCount - 1] == this.ys[0]) {
                closed = true;
            }
        }

        return closed;
    }

    public void closeLoop() {
        if (!this.isClosed() && this.segmentCount > 1) {
            this.appendRaw(this.xs[0], this.ys[0]);
        }

    }

    public void addClose() {
        // Skips a close that directly follows another close; the close itself stores 0,0.
        if (this.pointCount <= 0 || this.commands[this.pointCount - 1] != 5) {
            addCommand(0, 0, (byte)5);
        }

    }

    public void clear() {
        // Arrays are reallocated only after growing more than 64 points or 16 subpaths past the
        // defaults, e.g. 1100 points reallocate while 1080 are kept; smaller ones are reused.
        if (this.xs.length - 1024 > 64) {
            this.xs = new int[1024];
            this.ys = new int[1024];
        }

        if (this.segmentStarts.length - 128 > 16) {
            this.segmentStarts = new int[128];
            this.segmentLengths = new int[128];
        }

        this.pointCount = 0;
        this.segmentCount = 0;
    }

    public void addSubpath(int[] xPoints, int[] yPoints, int length) {
        // The whole subpath is stored and no slots are reserved beyond it.
        appendSubpath(xPoints, yPoints, length, length);
    }

    public void appendSubpath(int[] xPoints, int[] yPoints, int subpathLength, int totalSize) {
        int start;
        // The subpath tables grow before the new entry is written, copying only the entries in
        // use.
        if (this.segmentCount + 1 > this.segmentStarts.length) {
            int growth = MathUtil.roundUp(1, 16);
            int[] grown = new int[this.segmentCount + growth];
            System.arraycopy(this.segmentStarts, 0, grown, 0, this.segmentCount);
            this.segmentStarts = grown;
            grown = new int[this.segmentCount + growth];
            System.arraycopy(this.segmentLengths, 0, grown, 0, this.segmentCount);
            this.segmentLengths = grown;
        }

        // The start is recorded before pointCount advances, so it points at the newly reserved
        // region.
        this.segmentStarts[this.segmentCount] = this.pointCount;
        this.segmentLengths[this.segmentCount] = subpathLength;
        ++this.segmentCount;
        this.ensureCapacity(totalSize);
        // totalSize slots are reserved but only subpathLength points are copied; the rest keep
        // their old contents.
        this.pointCount += totalSize;
        start = this.segmentStarts[this.segmentCount - 1];
        System.arraycopy(xPoints, 0, this.xs, start, this.segmentLengths[this.segmentCount - 1]);
        System.arraycopy(yPoints, 0, this.ys, start, this.segmentLengths[this.segmentCount - 1]);
    }

    public void addCommand(int x, int y, byte command) {
        // Grows by 16 once a single slot remains, so after every call at least one slot is free;
        // e.g. a length of 6 grows to 22 when pointCount reaches 5.
        if (this.pointCount == this.commands.length - 1) {
            int newLength = this.commands.length + 16;
            int[] newXs = new int[newLength];
            int[] newYs = new int[newLength];
            byte[] newCommands = new byte[newLength];
            System.arraycopy(this.xs, 0, newXs, 0, this.pointCount);
            System.arraycopy(this.ys, 0, newYs, 0, this.pointCount);
            System.arraycopy(this.commands, 0, newCommands, 0, this.pointCount);
            this.xs = newXs;
            this.ys = newYs;
            this.commands = newCommands;
        }

        this.xs[this.pointCount] = x;
        this.ys[this.pointCount] = y;
        this.commands[this.pointCount] = command;
        ++this.pointCount;
    }

    private void ensureCapacity(int extra) {
        if (this.pointCount + extra > this.xs.length) {
            // Grows only xs and ys, rounding the extra room with MathUtil.roundUp; commands is not
            // resized here.
            extra = MathUtil.roundUp(extra, 64);
            int[] grown = new int[this.pointCount + extra];
            System.arraycopy(this.xs, 0, grown, 0, this.pointCount);
            this.xs = grown;
            grown = new int[this.pointCount + extra];
            System.arraycopy(this.ys, 0, grown, 0, this.pointCount);
            this.ys = grown;
        }

    }

    public void appendRaw(int x, int y) {
        // Raw-point mode uses segmentCount as the number of stored points.
        if (this.segmentCount + 1 > this.xs.length) {
            int growth = MathUtil.roundUp(1, 16);
            int[] grown = new int[this.segmentCount + growth];
            System.arraycopy(this.xs, 0, grown, 0, this.segmentCount);
            this.xs = grown;
            grown = new int[this.segmentCount + growth];
            System.arraycopy(this.ys, 0, grown, 0, this.segmentCount);
            this.ys = grown;
        }

        this.xs[this.segmentCount] = x;
        this.ys[this.segmentCount] = y;
        ++this.segmentCount;
    }

    public void removeSubpath(int segment) {
        // An out-of-range index is ignored. Example: starts [0, 3, 7], lengths [3, 4, 2] and 9
        // points; removing subpath 1 moves the 2 points at 7 down to 3, leaving starts [0, 3],
        // lengths [3, 2] and 5 points.
        if (segment >= 0 && segment <= this.segmentCount - 1) {
            int start = this.segmentStarts[segment];
            int length = this.segmentLengths[segment];
            int tail = this.pointCount - start - length;
            if (tail > 0) {
                System.arraycopy(this.xs, start + length, this.xs, start, tail);
                System.arraycopy(this.ys, start + length, this.ys, start, tail);
            }

            this.pointCount -= length;

            for(int i = segment + 1; i < this.segmentCount; ++i) {
                this.segmentStarts[i] -= length;
            }

            int remaining = this.segmentCount - segment - 1;
            if (remaining > 0) {
                System.arraycopy(this.segmentStarts, segment + 1, this.segmentStarts, segment, remaining);
                System.arraycopy(this.segmentLengths, segment + 1, this.segmentLengths, segment, remaining);
            }

            --this.segmentCount;
        }

    }

    public void insertPoints(int after, int[] xPoints, int[] yPoints, int count) {
        int last = this.segmentCount - 1;
        int length = this.segmentLengths[last];
        // Positions past the end are clamped so the points are appended after the last one.
        if (after >= length - 1) {
            after = length - 1;
        }

        // Only the last subpath's trailing points are shifted, so it must sit at the end of the
        // arrays. Example: start 10, length 4, after 1, count 2 moves the points at 12 and 13 to
        // 14 and 15, writes the new points to 12 and 13, and makes the length 6.
        int tail = length - after - 1;
        this.ensureCapacity(count);
        int position = after + this.segmentStarts[last];
        System.arraycopy(this.xs, position + 1, this.xs, position + 1 + count, tail);
        System.arraycopy(this.ys, position + 1, this.ys, position + 1 + count, tail);

        for(int i = 0; i < count; ++i) {
            this.xs[position + 1 + i] = xPoints[i];
            this.ys[position + 1 + i] = yPoints[i];
        }

        this.segmentLengths[last] += count;
        this.pointCount += count;
    }
}
