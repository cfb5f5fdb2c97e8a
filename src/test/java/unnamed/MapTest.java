/*
 * Exercises the map view: the start screen, panning with the arrow keys, zooming with keys 1 and
 * 3, overlay shapes and stored tiles. It also checks the static maths of zoom steps, tile parents,
 * pixel conversion, the sine table and paths. toMap() is the common entry: it waits for the start
 * screen, presses FIRE, takes the controller's private map field and waits until the tiles under
 * all four corners have arrived. showsTiles samples a painted image for the two tile colours, and
 * keysWithData reads the view's private tiles table. Each test stops the program afterwards.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

public class MapTest {
    Program program;
    Display2 map;

    @After
    public void stop() throws Exception {
        if (program != null) program.stop();
    }

    /** Starts the program, leaves the start screen and waits for the tiles that cover the map. */
    void toMap() throws Exception {
        program = new Program();
        NavScreen screens = program.screens();
        // Waits for the start screen so the FIRE press reaches it and opens the map.
        program.waitFor(() -> screens.activeScreen == screens.startupScreen, 5000);
        program.key(program.canvas().getKeyCode(Canvas.FIRE));
        map = Program.field(program.controller(), "map");
        waitForTiles(map);
    }

    /** Waits until the tiles under the view's four corners are drawn. */
    void waitForTiles(Display2 view) throws Exception {
        program.waitFor(() -> {
            // Repaints on each poll because the view takes in arrived tiles while it paints.
            program.canvas().repaint();
            ZoomLevel zoom = view.getZoom();
            // Pixel coordinates of the view's top-left corner at the current zoom.
            int left = view.getCenter().toPixelX(zoom) - view.width / 2, top = view.getCenter().toPixelY(zoom) - view.height / 2;
            for (int corner = 0; corner < 4; corner++) {
                // corner % 2 picks the left or right edge and corner / 2 the top or bottom, so
                // corner 3 checks (left + width - 1, top + height - 1).
                if (!view.isTileLoaded(LatLng.fromPixels(left + corner % 2 * (view.width - 1),
                        top + corner / 2 * (view.height - 1), zoom), true)) return false;
            }
            return true;
        }, 5000);
    }

    /** Whether most of the 16 sampled points of the image show the stand-in's tile colours. */
    static boolean showsTiles(Image image) {
        int found = 0;
        // A grid at 40-pixel steps from (15, 15); at least 12 points must show one of the two tile
        // colours, which leaves room for points covered by icons or text.
        for (int x = 15; x < 176; x += 40) {
            for (int y = 15; y < 160; y += 40) {
                int colour = ToolkitTest.pixel(image, x, y);
                if (colour == 0xF2EFE9 || colour == 0xE8F0E0) found++;
            }
        }
        return found >= 12;
    }

    /** The keys of the tiles that the view holds with their data. */
    static Vector<TileKey> keysWithData(Display2 view) {
        // The table is raw and its values are TileData; only those whose data has arrived are
        // counted.
        Hashtable tiles = Program.field(view, "tiles");
        Vector<TileKey> keys = new Vector<>();
        for (Object tile : tiles.values()) {
            if (((TileData) tile).getData() != null) keys.add(((TileData) tile).key);
        }
        return keys;
    }

    @Test
    public void theMapShowsTilesFromTheStandInAroundTheDefaultCentre() throws Exception {
        toMap();
        assertEquals(Route.getDefaultLatLon(), map.getCenter());
        assertEquals(Route.getDefaultZoom(), map.getZoom());
        assertTrue(showsTiles(program.paint()));
        assertFalse(keysWithData(map).isEmpty());
        // Every held tile is at the view's zoom, so no tiles from other levels are kept here.
        assertTrue(keysWithData(map).stream().allMatch(key -> key.level == map.getZoom()));
    }

    @Test
    public void theArrowKeysMoveTheMapAndNewTilesArrive() throws Exception {
        toMap();
        ZoomLevel zoom = map.getZoom();
        int x = map.getCenter().toPixelX(zoom);
        int y = map.getCenter().toPixelY(zoom);
        Vector<TileKey> before = keysWithData(map);
        // Each arrow press moves the centre by a quarter of the canvas width, in pixels at this
        // zoom.
        int step = program.canvas().getWidth() / 4;
        for (int i = 0; i < 3; i++) program.key(program.canvas().getKeyCode(Canvas.RIGHT));
        program.key(program.canvas().getKeyCode(Canvas.DOWN));
        assertEquals(x + 3 * step, map.getCenter().toPixelX(zoom));
        assertEquals(y + step, map.getCenter().toPixelY(zoom));
        waitForTiles(map);
        Vector<TileKey> after = keysWithData(map);
        // Leaves only the tiles that were not held before the move.
        after.removeAll(before);
        assertFalse("new tiles came", after.isEmpty());
        assertTrue(showsTiles(program.paint()));

        program.key(program.canvas().getKeyCode(Canvas.UP));
        for (int i = 0; i < 3; i++) program.key(program.canvas().getKeyCode(Canvas.LEFT));
        // Moves in whole pixels, so reversing the presses returns exactly to the start.
        assertEquals("back where it started", x, map.getCenter().toPixelX(zoom));
        assertEquals(y, map.getCenter().toPixelY(zoom));
    }

    @Test
    public void zoomingInShowsItsFrameThenTheFinerTilesAndZoomingOutShowsThePreview() throws Exception {
        toMap();
        NavScreen zoomer = Program.field(program.controller(), "zoom");
        ZoomLevel start = map.getZoom();
        int w = map.width, h = map.height;
        program.key(Canvas.KEY_NUM1);
        assertSame("the level changes once the keys rest", start, map.getZoom());
        // The frame's side is the width divided by the pixel ratio between the two levels; for a
        // ratio of 2 it is half the width.
        int side = w / start.pixelRatioTo(start.zoomIn());
        Image frame = program.paint();
        // Black on the frame's left edge and white one pixel inside it.
        assertEquals("the frame of the zoomed view", 0, ToolkitTest.pixel(frame, w / 2 - side / 2, h / 2));
        assertEquals(0xFFFFFF, ToolkitTest.pixel(frame, w / 2 - side / 2 + 1, h / 2));
        program.waitFor(() -> map.getZoom() == start.zoomIn(), 5000);
        waitForTiles(map);
        assertTrue(showsTiles(program.paint()));

        ZoomLevel in = map.getZoom();
        program.key(Canvas.KEY_NUM3);
        // Zooming out changes the level at once and shows a preview built from the finer tiles
        // until the coarse ones arrive.
        assertSame("zooming out is at once", start, map.getZoom());
        assertNotNull("a preview made of the finer tiles", Program.field(zoomer, "zoomPreview"));
        int k = start.pixelRatioTo(in);
        Image preview = program.paint();
        // The red frame marks where the finer view lies, w / k wide and centred.
        assertEquals("the preview's red frame", 0xFF0000, ToolkitTest.pixel(preview, w / 2 - w / k / 2, h / 2));
        // Repaints on each poll; the preview is dropped once the coarse tiles are there.
        program.waitFor(() -> {
            program.canvas().repaint();
            return Program.field(zoomer, "zoomPreview") == null;
        }, 5000);
        waitForTiles(map);
        assertTrue(showsTiles(program.paint()));
    }

    @Test
    public void aRefusedZoomSaysSo() throws Exception {
        toMap();
        Canvas2 messageBar = Program.field(program.controller(), "messageBar");
        // Steps out one zoom step at a time; none of these steps shows a message.
        while (map.getZoom().zoomOut() != null) {
            ZoomLevel level = map.getZoom();
            program.key(Canvas.KEY_NUM3);
            assertSame(level.zoomOut(), map.getZoom());
            assertFalse(messageBar.isShowingMessage());
        }
        ZoomLevel coarsest = map.getZoom();
        // At the coarsest level the key leaves the zoom unchanged and shows App.getString(156) in
        // the message bar.
        program.key(Canvas.KEY_NUM3);
        assertSame(coarsest, map.getZoom());
        assertTrue(messageBar.isShowingMessage());
        assertEquals(App.getString(156), Program.field(messageBar, "text"));
    }

    /** A line, or with filled set a closed shape, over the points, in the colour; no markers. */
    static ShapeLayer shape(boolean filled, int colour, LatLng... points) {
        return new ShapeLayer() {
            public boolean isReady() { return true; }
            // The revision is the number of points, which is fixed for each shape.
            public int getRevision() { return points.length; }
            public boolean isFilled() { return filled; }
            public LatLng[] getVertices() { return points; }
            public int getLineColor() { return colour; }
            public int getFillColor() { return colour; }
            public int getLineWidth(ZoomLevel zoom) { return 6; }
            public int getLineStyle() { return 0; }
            public LatLng[][] getHoles() { return null; }
            public LatLng[] getMarkers() { return null; }
            public int getMarkerColor(int marker) { return 0; }
            public int getMarkerBorderColor() { return 0; }
        };
    }

    @Test
    public void shapesGivenToTheOverlaysAreDrawnOnTheTiles() throws Exception {
        toMap();
        ZoomLevel zoom = map.getZoom();
        int x = map.getCenter().toPixelX(zoom), y = map.getCenter().toPixelY(zoom);
        int w = map.width, h = map.height;
        ShapeLayer line = shape(false, 0xFFFF0000, LatLng.fromPixels(x - 70, y, zoom), LatLng.fromPixels(x + 70, y, zoom));
        ShapeLayer area = shape(true, 0xFF0000FF, LatLng.fromPixels(x - 60, y + 20, zoom),
                LatLng.fromPixels(x - 20, y + 20, zoom), LatLng.fromPixels(x - 20, y + 60, zoom),
                LatLng.fromPixels(x - 60, y + 60, zoom));
        EventSink overlays = Program.field(program.controller(), "mapContext");
        // The overlays are set on the UI thread through onUi, so the painting below sees them.
        program.onUi(() -> {
            overlays.setOverlays(new ShapeLayer[] {line, area});
            return null;
        });
        Image screen = program.paint();
        assertEquals("the line", 0xFF0000, ToolkitTest.pixel(screen, w / 2 + 30, h / 2));
        // The point (w/2 - 40, h/2 + 40) is the square's centre.
        assertEquals("inside the shape", 0x0000FF, ToolkitTest.pixel(screen, w / 2 - 40, h / 2 + 40));
        assertTrue("the tiles around them", showsTiles(screen));

        // one tile as attach renders it; a tile away from the shapes gets nothing to draw
        ShapePath shapes = new ShapePath(new MapLayer[] {line});
        // The tile under the map centre, which the line crosses.
        TileKey key = new TileKey(TileKey.defaultKind(), map.getCenter(), zoom);
        LayoutNode nodes = LayoutNode.attach(shapes, key);
        assertNotNull(nodes);
        int[] rgb = new int[128 * 128];
        program.onUi(() -> {
            IconImage tile = App.getInstance().getImageFactory().createImage(128, 128);
            new LayoutNode(128, 128).renderInto(tile, nodes).getRgb(rgb, 0, 128, 0, 0, 128, 128);
            return null;
        });
        // The row is the line's y measured from the tile's top pixel.
        assertEquals(0xFF0000, rgb[(y - key.getY()) * 128 + 64] & 0xFFFFFF);
        // A tile three rows further down lies away from the line, so attach returns null.
        assertNull(LayoutNode.attach(shapes, new TileKey(TileKey.defaultKind(), key.tileX, key.tileY + 3, zoom)));
    }

    @Test
    public void tilesKeptInStorageAreReadBackWithoutBeingAskedFor() throws Exception {
        toMap();
        program.paint(); // the view keeps the arrived tiles as it paints
        Image image = Image.createImage(map.width, map.height);
        // A new view at the same centre and zoom paints once from storage.
        Display2 again = program.onUi(() -> {
            Display2 view = new Display2(map.width, map.height, map.getCenter(), map.getZoom());
            view.paint(new Canvas2(image.getGraphics()), true, false, true, true);
            return view;
        });
        assertTrue(again.getCacheSize() > 0);
        // An empty waiting list means the new view asked the server for no tile.
        assertTrue("nothing asked of the server", ((Vector) Program.field(again, "waiting")).isEmpty());
        assertTrue(showsTiles(image));
    }

    @Test
    public void zoomStepsAreTwoLevelsAtSevenAndBelowAndTileParentsFollowThem() {
        ZoomLevel seven = ZoomLevel.fromLevel(7);
        // Above level 7 a step is one level; at 7 and below it is two, so 7 zooms out to 5 and 5
        // zooms in to 7.
        assertSame(ZoomLevel.fromLevel(8), seven.zoomIn());
        assertSame(ZoomLevel.fromLevel(5), seven.zoomOut());
        assertSame(seven, ZoomLevel.fromLevel(5).zoomIn());
        assertSame(seven, ZoomLevel.fromLevel(8).zoomOut());
        assertNull(ZoomLevel.fromLevel(1).zoomOut());
        assertNull(ZoomLevel.fromLevel(22).zoomIn());

        // Level 8 to 7 halves the tile indices: (13, 6) gives (6, 3).
        assertEquals("halved above level 7", tile(6, 3, 7), tile(13, 6, 8).getParent());
        // Level 7 to 5 divides by four: 13 / 4 = 3 and 6 / 4 = 1.
        assertEquals("quartered at 7 and below", tile(3, 1, 5), tile(13, 6, 7).getParent());
        // -5 / 4 rounds down to -2, not toward zero to -1.
        assertEquals("rows above the map round down", tile(1, -2, 1), tile(5, -5, 3).getParent());
        // Level 2 gets no parent.
        assertNull(tile(1, 1, 2).getParent());
    }

    static TileKey tile(int x, int y, int level) {
        return new TileKey((byte) 6, x, y, ZoomLevel.fromLevel(level));
    }

    @Test
    public void pixelsAndPositionsTurnIntoEachOtherExactly() {
        // A fixed seed gives the same 200 positions per level on each run, so a failure repeats.
        java.util.Random random = new Random(7);
        for (int level = 1; level <= 21; level++) {
            ZoomLevel zoom = ZoomLevel.fromLevel(level);
            for (int i = 0; i < 200; i++) {
                // Latitudes within ±85° and longitudes within ±180°, in millionths of a degree.
                LatLng position = new LatLng(random.nextInt(170000000) - 85000000, random.nextInt(360000000) - 180000000);
                int x = position.toPixelX(zoom), y = position.toPixelY(zoom);
                LatLng back = LatLng.fromPixels(x, y, zoom);
                assertEquals(position + " at " + level, x, back.toPixelX(zoom));
                assertEquals(position + " at " + level, y, back.toPixelY(zoom));
            }
        }
        ZoomLevel one = ZoomLevel.fromLevel(1);
        // At level 1 the world's centre is pixel 128, so the world is 256 pixels across.
        assertEquals(128, new LatLng(0, 0).toPixelX(one));
        assertEquals(128, new LatLng(0, 0).toPixelY(one));
        // 85.051128° north maps to the top row, and +180° longitude maps to x 0.
        assertEquals(0, new LatLng(85051128, -180000000).toPixelY(one));
        assertEquals(0, new LatLng(0, 180000000).toPixelX(one));
    }

    @Test
    public void sineAndCosineComeFromTheTableInEveryQuadrant() {
        for (int degrees = -360; degrees <= 720; degrees++) {
            double radians = Math.toRadians(degrees);
            // The table values are scaled by 250 and may be off by at most 1 from the exact value.
            assertEquals("sin " + degrees, 250 * Math.sin(radians), ShapePath.sin(degrees), 1);
            assertEquals("cos " + degrees, 250 * Math.cos(radians), ShapePath.cos(degrees), 1);
        }
    }

    @Test
    public void pathPointsInsertedAndClearedKeepTheirCounts() {
        ShapePath path = new ShapePath();
        path.addSubpath(new int[] {0, 10}, new int[] {0, 0}, 2);
        // The inserted point lands at index 1, and the first subpath grows to four points once
        // addPoint has run.
        path.insertPoints(0, new int[] {5}, new int[] {1}, 1);
        path.addPoint(20, 0);
        assertEquals(4, path.pointCount);
        assertArrayEquals(new int[] {0, 5, 10, 20}, Arrays.copyOf(path.xs, 4));
        assertEquals(4, path.segmentLengths[0]);

        int[] points = path.xs;
        int[] starts = path.segmentStarts;
        path.clear();
        assertEquals(0, path.pointCount);
        assertEquals(0, path.segmentCount);
        // Clearing resets the counts but keeps arrays this small.
        assertSame("few points: the point arrays stay", points, path.xs);
        assertSame("few subpaths: their arrays stay", starts, path.segmentStarts);
        for (int i = 0; i < 150; i++) path.addSubpath(new int[] {i}, new int[] {i}, 1);
        path.clear();
        // After 150 subpaths, clear shrinks the subpath arrays back to 128 entries.
        assertEquals("many subpaths: their arrays shrink back", 128, path.segmentStarts.length);

        path.clear();
        // 1024 points fill the point arrays, so the insertion below has to grow them.
        path.addSubpath(new int[1024], new int[1024], 1024);
        path.insertPoints(0, new int[] {7}, new int[] {7}, 1);
        assertEquals("full arrays grow for the inserted point", 1025, path.pointCount);
        assertEquals(7, path.xs[1]);
        // The last zero is shifted up to index 1024.
        assertEquals(0, path.xs[1024]);
    }

    static long packed(int x, int y) {
        // x goes in the high 32 bits; masking y keeps a negative y out of them, e.g. packed(1, -1)
        // is 0x00000001FFFFFFFF.
        return (long) x << 32 | y & 0xFFFFFFFFL;
    }

    @Test
    public void tapsNearALineOrInsideAZoneHitIt() {
        ZoomLevel zoom = ZoomLevel.fromLevel(21);
        LatLng at = new LatLng(52520000, 13400000);
        int x = at.toPixelX(zoom), y = at.toPixelY(zoom);
        long[] ends = {packed(x, y), packed(x, y)}; // a cached curve's last point may fall on the one before
        // One pixel from a segment whose two ends coincide still counts as a hit.
        assertTrue("a segment of no length", ShapePath.hitTest(ends, LatLng.fromPixels(x + 1, y, zoom), zoom));
        long[] line = {packed(x, y), packed(x + 300, y)};
        assertTrue("3 pixels from a long segment", ShapePath.hitTest(line, LatLng.fromPixels(x + 150, y + 3, zoom), zoom));
        // a zone some 4 km wide at level 21: products of its pixel differences pass the int range
        long[] zone = {packed(x, y), packed(x + 60000, y + 60000), packed(x, y + 60000), packed(x, y)};
        // The zone is a triangle, and the point 1000 px right and 50000 px down lies between its
        // diagonal and its left edge.
        assertTrue(ZonePolygon.hitTest(zone, LatLng.fromPixels(x + 1000, y + 50000, zoom), zoom));
    }
}
