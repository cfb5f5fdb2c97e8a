package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The request dispatcher that talks to the server, and the map view.
 */
public final class Display2 {
    // ---- the request dispatcher ----
    private static Display2 instance;
    /** When the last requests went to the server. */
    public long lastSendTime;
    /** Bytes sent to and received from the server so far. */
    public int bytesSent;
    public int bytesReceived;
    private SelectionListener requestListener;
    private Vector requests;
    private boolean sendNow;
    private Hashtable headers;

    /**
     * Starts the dispatcher that getInstance returns. On its own thread it sends the queued
     * requests to the server at the ServerAddress setting, in one HTTP POST whose body holds, for
     * each request, its type (getRequestType) as an int, the length of its bytes (writeState) as an
     * int, and the bytes; the reply holds, in the same order, an int length and the bytes that the
     * request's readState reads. The listener hears of each finished request and, with kind 0, of
     * a failed exchange, whose requests are dropped.
     */
    public Display2(SelectionListener listener) {
        requestListener = listener;
        requests = new Vector();
        headers = new Hashtable();
        instance = this;
        new Thread() {
            public void run() {
                dispatch();
            }
        }.start();
    }

    public static Display2 getInstance() {
        return instance;
    }

    /**
     * Queues the request. One whose isUrgent is true sends the queue now; the others wait for it.
     */
    public void addRequest(Savable request) {
        synchronized (requests) {
            requests.addElement(request);
            if (request.isUrgent()) {
                sendNow = true;
                requests.notify();
            }
        }
    }

    /**
     * Queues a request of the type that carries the bytes and reads no reply.
     */
    public void send(int type, byte[] data, boolean now) {
        addRequest(new FontRenderer(type, data, now, null));
    }

    /**
     * Sends the value with every exchange as the HTTP header of the name; null stops sending it.
     */
    public void setHeader(String name, Object value) {
        if (value != null) {
            headers.put(name, value);
        } else {
            headers.remove(name);
        }
    }

    /**
     * The server's address: the ServerAddress setting.
     */
    public String getBaseUrl() {
        return App.getInstance().getProperty("ServerAddress");
    }

    /**
     * The number of running threads.
     */
    public long getThreadCount() {
        return Thread.activeCount();
    }

    private void dispatch() {
        while (true) {
            Savable[] batch;
            synchronized (requests) {
                while (!sendNow) {
                    try {
                        requests.wait();
                    } catch (InterruptedException e) {
                        // wait again
                    }
                }
                sendNow = false;
                batch = new Savable[requests.size()];
                requests.copyInto(batch);
                requests.removeAllElements();
            }
            try {
                exchange(batch);
            } catch (Exception e) {
                EventLog.logError("REQUEST", e);
                requestListener.onSelect(0, false);
            }
        }
    }

    private void exchange(Savable[] batch) throws IOException {
        HttpConnection connection = (HttpConnection) Connector.open(getBaseUrl());
        try {
            connection.setRequestMethod(HttpConnection.POST);
            Enumeration names = headers.keys();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                connection.setRequestProperty(name, headers.get(name).toString());
            }
            DataOutputStream out = connection.openDataOutputStream();
            for (int i = 0; i < batch.length; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                batch[i].writeState(new DataOutputStream(bytes));
                out.writeInt(batch[i].getRequestType());
                out.writeInt(bytes.size());
                out.write(bytes.toByteArray());
                bytesSent += bytes.size();
            }
            out.close();
            lastSendTime = System.currentTimeMillis();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            DataInputStream in = connection.openDataInputStream();
            for (int i = 0; i < batch.length; i++) {
                byte[] reply = new byte[in.readInt()];
                in.readFully(reply);
                bytesReceived += reply.length;
                batch[i].readState(new DataInputStream(new ByteArrayInputStream(reply)));
                requestListener.onUpdate(batch[i]);
            }
            in.close();
        } finally {
            connection.close();
        }
    }

    // ---- the map view ----
    /** The request type of map tiles (TileQueue). */
    private static final int TILE_REQUEST = 26;
    /** A tile asked for and not answered in this time is asked for again. */
    private static final long TILE_RETRY = 30000L;
    public int width;
    public int height;
    /** Told when tiles arrive, so that the map is painted again. */
    public Callback listener;
    /** The error code of the last tile reply, 0 when it had none. */
    public int errorCode;
    private LatLng center;
    private ZoomLevel zoom;
    private boolean satellite;
    /** The tiles known, by TileKey, as TileData: with their data, or asked for and waiting. */
    private Hashtable tiles;
    /** The tiles asked of the server whose data has not yet been stored. */
    private Vector waiting;
    /** The tiles decoded and drawn with the overlay, by TileKey; cleared when tiles arrive. */
    private Hashtable images;
    private Flash flash;
    private ShapePath overlay;
    private int overlayHash;
    private LayoutNode renderer;

    /**
     * The map view of the size, around the centre at the level.
     */
    public Display2(int width, int height, LatLng center, ZoomLevel zoom) {
        this.width = width;
        this.height = height;
        this.center = center;
        this.zoom = zoom;
        tiles = new Hashtable();
        waiting = new Vector();
        images = new Hashtable();
        flash = new Flash(App.getInstance().getStorage());
        renderer = new LayoutNode(128, 128);
    }

    /**
     * The bytes of the tiles kept in storage.
     */
    public long getCacheSize() {
        return flash.getSize();
    }

    static int getTileRequestType(Display2 view) {
        return TILE_REQUEST;
    }

    static Hashtable getTileImages(Display2 view) {
        return view.images;
    }

    static Callback getListener(Display2 view) {
        return view.listener;
    }

    void setErrorCode(int code) {
        errorCode = code;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public ZoomLevel getZoom() {
        return zoom;
    }

    public void setZoom(ZoomLevel zoom) {
        this.zoom = zoom;
    }

    public boolean isSatellite() {
        return satellite;
    }

    /**
     * Whether street-level maps cover the position: they reach level 19 within 70 degrees of the
     * equator.
     */
    public static boolean isDetailedArea(LatLng position) {
        return Math.abs(position.lat) < 70000000;
    }

    /**
     * The finest level that the maps have at the position.
     */
    public int maxZoomLevel(LatLng position) {
        return isDetailedArea(position) ? 19 : 15;
    }

    /**
     * The shapes drawn into the tiles, or null; the tiles are drawn again when they change.
     */
    public void setOverlay(ShapePath overlay) {
        if (overlay != this.overlay) {
            this.overlay = overlay;
            images.clear();
        }
    }

    /**
     * Moves the centre by the pixels.
     */
    public void pan(int dx, int dy) {
        center = center.offset(dx, dy, zoom);
    }

    /**
     * Moves the map the least that brings the position 16 pixels inside the view.
     */
    public void scrollTo(LatLng position) {
        Point p = toScreen(position);
        int margin = Math.min(16, Math.min(width, height) / 4);
        int dx = Math.min(0, p.x - margin) + Math.max(0, p.x - (width - margin));
        int dy = Math.min(0, p.y - margin) + Math.max(0, p.y - (height - margin));
        if (dx != 0 || dy != 0) {
            pan(dx, dy);
        }
    }

    /**
     * Zooms to the finest level that shows the span around the centre, in millionths of a degree
     * of longitude and latitude (a search's viewport).
     */
    public void setViewport(int lngSpan, int latSpan) {
        zoom = getZoomLevel(new LatLng[] { new LatLng(center.lat - latSpan / 2, center.lng - lngSpan / 2),
            new LatLng(center.lat + latSpan / 2, center.lng + lngSpan / 2) }, center);
    }

    /**
     * Centres the box and zooms to the finest level that shows it.
     */
    public void fitBounds(Bounds bounds) {
        center = new LatLng((bounds.minLat + bounds.maxLat) / 2, (bounds.minLng + bounds.maxLng) / 2);
        zoom = getZoomLevel(new LatLng[] { new LatLng(bounds.minLat, bounds.minLng),
            new LatLng(bounds.maxLat, bounds.maxLng) }, center);
    }

    /**
     * The visible box, seen at the current level.
     */
    public Bounds getViewport() {
        int x = center.toPixelX(zoom);
        int y = center.toPixelY(zoom);
        Bounds bounds = new Bounds(new LatLng[] { LatLng.fromPixels(x - width / 2, y - height / 2, zoom),
            LatLng.fromPixels(x + width / 2, y + height / 2, zoom) });
        bounds.zoom = zoom.level;
        return bounds;
    }

    /**
     * The finest level, up to the most the maps have there, at which all the positions show in a
     * view around the centre; the coarsest level when none does.
     */
    public ZoomLevel getZoomLevel(LatLng[] positions, LatLng centre) {
        for (int level = maxZoomLevel(centre); level > 1; level--) {
            ZoomLevel candidate = ZoomLevel.fromLevel(level);
            boolean fits = true;
            for (int i = 0; i < positions.length && fits; i++) {
                if (positions[i] != null) {
                    int dx = wrap(positions[i].toPixelX(candidate) - centre.toPixelX(candidate), candidate);
                    int dy = positions[i].toPixelY(candidate) - centre.toPixelY(candidate);
                    fits = Math.abs(dx) <= width / 2 && Math.abs(dy) <= height / 2;
                }
            }
            if (fits) {
                return candidate;
            }
        }
        return ZoomLevel.fromLevel(1);
    }

    /**
     * The x difference taken the short way around the world.
     */
    private static int wrap(int dx, ZoomLevel level) {
        if (dx > level.pixelCount / 2) {
            return dx - level.pixelCount;
        }
        return dx < -level.pixelCount / 2 ? dx + level.pixelCount : dx;
    }

    /**
     * The point of the view where the position is.
     */
    public void project(LatLng position, Point point) {
        point.set(width / 2 + wrap(position.toPixelX(zoom) - center.toPixelX(zoom), zoom),
                height / 2 + position.toPixelY(zoom) - center.toPixelY(zoom));
    }

    public Point toScreen(LatLng position) {
        Point point = new Point();
        project(position, point);
        return point;
    }

    /**
     * Whether the tile at the position is drawn and ready, or with ready false, whether its data
     * is here.
     */
    public boolean isTileLoaded(LatLng position, boolean ready) {
        TileKey key = new TileKey(TileKey.defaultKind(), position, zoom);
        TileData tile = (TileData) tiles.get(key);
        return images.get(key) != null || !ready && tile != null && tile.getData() != null;
    }

    /**
     * Paints the tiles around the centre with the overlay drawn into them. A tile not in memory
     * is read from storage when stored is set and asked of the server when request is; while
     * it lacks, parents draws it from the tile one level out, and blanks paints it grey.
     */
    public void paint(Canvas2 g, boolean request, boolean parents, boolean stored, boolean blanks) {
        int hash = overlay == null ? 0 : overlay.computeHash();
        if (hash != overlayHash) {
            overlayHash = hash;
            images.clear();
        }
        storeArrived();
        int left = center.toPixelX(zoom) - width / 2;
        int top = center.toPixelY(zoom) - height / 2;
        Hashtable shown = new Hashtable();
        TileQueue queue = null;
        long now = System.currentTimeMillis();
        for (int row = floorDiv(top); row <= floorDiv(top + height - 1); row++) {
            for (int column = floorDiv(left); column <= floorDiv(left + width - 1); column++) {
                TileKey key = new TileKey(TileKey.defaultKind(), column, row, zoom);
                if (key.isOutside()) {
                    continue;
                }
                shown.put(key, key);
                int x = column * 128 - left;
                int y = row * 128 - top;
                IconImage image = tileImage(key, stored);
                if (image != null) {
                    g.drawImage(image, x, y);
                    continue;
                }
                TileData tile = (TileData) tiles.get(key);
                if (request && (tile == null || now - tile.time > TILE_RETRY)) {
                    tile = new TileData(key, now, null);
                    tiles.put(key, tile);
                    waiting.addElement(tile);
                    if (queue == null) {
                        queue = new TileQueue(this);
                    }
                    queue.enqueue(tile, Math.abs(x + 64 - width / 2) + Math.abs(y + 64 - height / 2));
                }
                TileKey parent = key.getParent();
                IconImage parentImage = parents && parent != null && parent.level.pixelRatioTo(zoom) == 2 ? tileImage(parent, stored) : null;
                if (parentImage == null || !NavScreen.drawDoubledImage(parentImage, g, x, y, 128, 128,
                        key.getX() / 2 - parent.getX(), key.getY() / 2 - parent.getY(), 64, 64)) {
                    if (blanks) {
                        g.setColor(0xFFE0E0E0);
                        g.fillRect(x, y, 128, 128);
                        g.setColor(0xFFC0C0C0);
                        g.drawRect(x, y, 127, 127);
                    }
                }
            }
        }
        if (queue != null) {
            Display2.getInstance().addRequest(queue);
        }
        forgetHidden(shown);
    }

    private static int floorDiv(int pixel) {
        return pixel >= 0 ? pixel / 128 : (pixel - 127) / 128;
    }

    /**
     * The tile drawn with the overlay, decoded from its data, from memory or storage; null while
     * its data lacks.
     */
    private IconImage tileImage(TileKey key, boolean stored) {
        IconImage image = (IconImage) images.get(key);
        if (image != null) {
            return image;
        }
        TileData tile = (TileData) tiles.get(key);
        if (tile == null && stored) {
            byte[] data = flash.load(key);
            if (data != null) {
                tile = new TileData(key, System.currentTimeMillis(), data);
                tiles.put(key, tile);
            }
        }
        if (tile == null || tile.getData() == null) {
            return null;
        }
        byte[] data = tile.getData();
        image = App.getInstance().getImageFactory().createImage(data, 0, data.length);
        if (overlay != null) {
            LayoutNode shapes = LayoutNode.attach(overlay, key);
            if (shapes != null) {
                image = renderer.renderInto(image, shapes);
            }
        }
        images.put(key, image);
        return image;
    }

    /**
     * Keeps in storage the tiles whose data has arrived.
     */
    private void storeArrived() {
        for (int i = waiting.size() - 1; i >= 0; i--) {
            TileData tile = (TileData) waiting.elementAt(i);
            if (tile.getData() != null) {
                waiting.removeElementAt(i);
                flash.save(tile);
            } else if (tiles.get(tile.key) != tile) {
                waiting.removeElementAt(i);
            }
        }
    }

    /**
     * Past 48 tiles in memory, forgets those not shown, but for those still asked for.
     */
    private void forgetHidden(Hashtable shown) {
        Hashtable[] tables = { tiles, images };
        for (int t = 0; t < tables.length; t++) {
            if (tables[t].size() > 48) {
                Vector hidden = new Vector();
                for (Enumeration keys = tables[t].keys(); keys.hasMoreElements();) {
                    Object key = keys.nextElement();
                    if (shown.get(key) == null && (t == 1 || !waiting.contains(tiles.get(key)))) {
                        hidden.addElement(key);
                    }
                }
                for (int i = 0; i < hidden.size(); i++) {
                    tables[t].remove(hidden.elementAt(i));
                }
            }
        }
    }
}
