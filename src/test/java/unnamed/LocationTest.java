/*
 * Checks how the program finds and shows the phone's position from two sources. One is a separate
 * JVM running stubs.GpsDevice on port 8766, driven by lines typed to its input. The other is the
 * cell, read from the com.lge.net.* system properties. Each test sets the cell and the GPS first,
 * then start() opens the map, and the helpers read private fields through Program.field to watch
 * the location source, the map and the message bar. The @After method stops the program, kills the
 * GPS process and clears every property, so no test inherits another's position or cell.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.Manifest;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** My location: the GPS stand-in (stubs/GpsDevice) on app.jad's 127.0.0.1:8766, the cell from the phone properties. */
public class LocationTest {
    /**
     * Suffixes of the com.lge.net.* properties; cell() fills only the first four, in this order,
     * while stop() clears all seven.
     */
    static final String[] PROPERTIES = {"cellid", "lac", "cmcc", "cmnc", "hmcc", "hmnc", "rat"};
    /**
     * Millionths of a degree, matching the 52.5186 and 13.3762 that the tests pass to gps().
     */
    static final LatLng GPS = new LatLng(52518600, 13376200);
    Program program;
    Process gps;
    /**
     * Reads the GPS process's merged output; gps() and move() read it to wait for its banner and
     * its replies.
     */
    BufferedReader gpsOut;

    @After
    public void stop() throws Exception {
        if (program != null) program.stop();
        // waitFor after destroyForcibly makes sure the old process has ended before the next test
        // starts its own on the same port.
        if (gps != null) gps.destroyForcibly().waitFor();
        // System properties are JVM-wide, so a cell set by one test would otherwise still be read
        // by the next.
        for (String name : PROPERTIES) System.clearProperty("com.lge.net." + name);
    }

    /** Starts the GPS stand-in at the position (latitude, longitude, accuracy in metres). */
    void gps(String... position) throws Exception {
        // The classpath entry holding the compiled stubs classes, so the child JVM can load
        // stubs.GpsDevice.
        String classes = new File(stubs.GpsDevice.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classes,
                "stubs.GpsDevice", "8766");
        // Position arguments follow the port; the tests that pass none type "off" afterwards to
        // have no fix.
        builder.command().addAll(List.of(position));
        // Merging stderr into stdout lets the one reader drain everything the child prints.
        gps = builder.redirectErrorStream(true).start();
        gpsOut = new BufferedReader(new InputStreamReader(gps.getInputStream(), StandardCharsets.US_ASCII));
        // The loop checks the empty start value first, so readLine runs until the banner appears;
        // if the process dies first, readLine returns null and startsWith throws
        // NullPointerException, failing the test.
        for (String line = ""; !line.startsWith("GPS device stand-in"); line = gpsOut.readLine()) { }
    }

    /** Types the line to the stand-in and waits until it has moved. */
    void move(String line) throws IOException {
        gps.getOutputStream().write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        gps.getOutputStream().flush();
        // Skips output until the process answers with a position ("at ...") or "no fix", so the
        // caller goes on only once the move has taken effect.
        for (String out = ""; !out.startsWith("at ") && !out.equals("no fix"); out = gpsOut.readLine()) { }
    }

    /** The phone properties naming the cell of stubs/towers.txt (network 262-1, area 1a2b). */
    static void cell(String cellId) {
        // Values in PROPERTIES order, so cell("4f21") sets cellid 4f21, lac 1a2b, cmcc 262 and
        // cmnc 1, and leaves hmcc, hmnc and rat unset.
        String[] values = {cellId, "1a2b", "262", "1"};
        for (int i = 0; i < values.length; i++) System.setProperty("com.lge.net." + PROPERTIES[i], values[i]);
    }

    /** Starts the program and leaves the start screen for the map. */
    void start() throws Exception {
        program = new Program();
        program.key(program.canvas().getKeyCode(Canvas.FIRE));
    }

    /**
     * These read the fields anew on each call, so the waitFor lambdas see the objects as they are
     * at that moment.
     */
    Widget2 location() { return Program.field(program.midlet, "location"); }
    Display2 map() { return Program.field(program.controller(), "map"); }
    String message() { return Program.field(Program.field(program.controller(), "messageBar"), "text"); }

    /** The positions of the moves reported to the server (type 22: an int type, then the position), oldest first. */
    List<LatLng> reports() {
        // Latitude at byte 4 and longitude at byte 8, read big-endian as ByteBuffer does by
        // default; e.g. a body for GPS holds 52518600 then 13376200.
        return program.server.recorded(22).stream().map(body -> ByteBuffer.wrap(body))
                .map(body -> new LatLng(body.getInt(4), body.getInt(8))).toList();
    }

    /** Whether the painted map is tinted by the accuracy circle (bluer than the stand-in tiles) at x, y. */
    static boolean tinted(Image screen, int x, int y) {
        int colour = ToolkitTest.pixel(screen, x, y);
        // Blue byte against green byte of the RGB value: true where blue is the larger.
        return (colour & 0xFF) > (colour >> 8 & 0xFF);
    }

    @Test
    public void keyZeroCentresTheMapOnThePositionWithItsAccuracyCircle() throws Exception {
        cell("4f21");
        gps("52.5186", "13.3762", "200");
        start();
        // Index 200 here is the accuracy in metres passed to gps().
        program.waitFor(() -> GPS.equals(map().getCenter()) && location().getIndex() == 200, 10000);
        for (int i = 0; i < 5; i++) program.key(Canvas.KEY_NUM1); // zoom in as far as the map goes
        program.waitFor(() -> map().getZoom().level == 19, 5000);
        // Four LEFT presses move the centre away from GPS, so the KEY_NUM0 below has something to
        // undo.
        for (int i = 0; i < 4; i++) program.key(program.canvas().getKeyCode(Canvas.LEFT));
        assertNotEquals(GPS, map().getCenter());

        program.key(Canvas.KEY_NUM0);
        program.waitFor(() -> GPS.equals(map().getCenter()), 5000);
        assertEquals("the GPS (200 m) wins over the cell (1000 m)", 200, location().getIndex());
        assertEquals("zoomed out until the circle fits half the screen", 17, map().getZoom().level);
        assertEquals("the accuracy message", "#100", message());
        // The position's pixel on screen; the two samples 40 px right and 70 px up must fall
        // inside the circle, and the corner (8, 8) outside it.
        Point at = map().toScreen(GPS);
        program.waitFor(() -> {
            Image screen = program.paint();
            return tinted(screen, at.x + 40, at.y) && tinted(screen, at.x, at.y - 70) && !tinted(screen, 8, 8);
        }, 5000);
    }

    @Test
    public void aSearchResultChosenWhileTheMapFollowsThePositionStaysInView() throws Exception {
        // No cell is set here, so the map can only follow the GPS.
        gps("52.5186", "13.3762", "10");
        start();
        program.waitFor(() -> GPS.equals(map().getCenter()), 10000);
        SearchTest.search(program, "pizza");
        Route page = SearchTest.page(program, null);
        program.key('#');
        program.key(Canvas.KEY_NUM0); // the map follows the position again
        program.waitFor(() -> GPS.equals(map().getCenter()), 5000);
        program.key(Canvas.KEY_NUM6); // the next result
        // Two seconds cover at least one more fix, which would pull the map back to GPS if
        // following had not stopped.
        Thread.sleep(2500); // fixes come each second
        assertEquals(page.getBlock(1).getPosition(), map().getCenter());
    }

    @Test
    public void movingTheStandInMovesTheIconAndReportsTheMove() throws Exception {
        cell("4f21");
        gps("52.5186", "13.3762", "200");
        start();
        // Waits for both the icon and the first report, so the move below produces a new report
        // rather than the first one.
        program.waitFor(() -> GPS.equals(location().getBounds()) && reports().contains(GPS), 10000);
        program.key(Canvas.KEY_NUM0); // the map follows the position from now on
        move("52.6186 13.3762 200"); // 11 km north: a report goes for moves over 10 km
        LatLng north = new LatLng(52618600, 13376200);
        program.waitFor(() -> north.equals(location().getBounds()), 5000);
        program.waitFor(() -> north.equals(map().getCenter()), 5000); // the icon, with the map around it
        program.waitFor(() -> reports().contains(north), 10000);
        // reports() maps the same recorded list in the same order, so its index picks the matching
        // raw body.
        ByteBuffer report = ByteBuffer.wrap(program.server.recorded(22).get(reports().indexOf(north)));
        assertEquals("a move", 4, report.getInt(0));
        assertEquals("automatic", 1, report.get(12));
        // The four ints after the byte at 12 carry country, network, area and cell, in the same
        // order CellId.write gives in theCellIsReadFromTheLgeProperties.
        assertArrayEquals("with the cell", new int[] {262, 1, 0x1a2b, 0x4f21},
                new int[] {report.getInt(13), report.getInt(17), report.getInt(21), report.getInt(25)});
    }

    @Test
    public void withNoPositionKeyZeroShowsTheNoFixMessage() throws Exception {
        gps();
        move("off");
        start();
        NamedProvider device = (NamedProvider) ((Widget) location()).sources[0];
        // Waits until the device holds a connection, so KEY_NUM0 is pressed while the receiver is
        // attached but without a fix.
        program.waitFor(() -> Program.field(device, "connection") != null, 5000);
        LatLng centre = map().getCenter();
        program.key(Canvas.KEY_NUM0);
        assertEquals("#278", message());
        assertFalse(location().isHovered());
        // With no fix the key shows message "#278" and leaves the map where it was.
        assertEquals(centre, map().getCenter());
    }

    @Test
    public void theCellAlonePlacesThePhoneFromTheTowerTable() throws Exception {
        cell("4f22");
        gps();
        move("off");
        start();
        // The tower's position for cell 4f22 in area 1a2b, in millionths of a degree; 800 below is
        // its accuracy.
        LatLng tower = new LatLng(52520008, 13404954);
        program.waitFor(() -> tower.equals(location().getBounds()), 10000);
        assertEquals(800, location().getIndex());
        // Entries are looked up by cell then area, the same order as the cell properties.
        TimedCacheKey cached = CellCache.loadCellTowers().findEntry(0x4f22, 0x1a2b);
        assertEquals("the answer is kept in the tower cache", tower, cached.position);
        assertEquals(800, cached.count);
        program.waitFor(() -> tower.equals(map().getCenter()), 5000); // the first fix centres the map
    }

    @Test
    public void createProviderBuildsTheProvidersUnlessTheServerIsFooAndCreateCacheSaysItsLimit() throws Exception {
        start();
        // With a server address both providers are built, the GPS receiver first; with null only
        // the cell provider; with false a ShapePath.
        Widget2 both = CellCache.createProvider(true, "socket://127.0.0.1:1");
        assertTrue(((Widget) both).sources[0] instanceof NamedProvider);
        assertTrue(((Widget) both).sources[1] instanceof CellIdProvider);
        assertTrue(CellCache.createProvider(true, null) instanceof CellIdProvider);
        assertTrue(CellCache.createProvider(false, "socket://127.0.0.1:1") instanceof ShapePath);
        Attributes jad = Program.<Manifest>field(MIDletBridge.getMicroEmulator(), "jad").getMainAttributes();
        String server = jad.getValue("ServerAddress");
        // Changes the emulator's JAD attribute in place; the finally restores it so later tests
        // see the real server address.
        jad.putValue("ServerAddress", "foo");
        try {
            assertTrue("no providers for the server foo", CellCache.createProvider(true, "socket://127.0.0.1:1") instanceof ShapePath);
        } finally {
            jad.putValue("ServerAddress", server);
        }

        // Thirty characters are accepted; one more throws IllegalArgumentException with the
        // message checked below.
        CellCache.createCache("x".repeat(30));
        try {
            CellCache.createCache("x".repeat(31));
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Filename can only be 30 characters", e.getMessage());
        }
    }

    @Test
    public void theCellIsReadFromTheLgeProperties() throws IOException {
        cell("4f21");
        // cmnc "01" still writes as 1 below, and the home network and rat values do not change
        // what is written.
        System.setProperty("com.lge.net.cmnc", "01");
        System.setProperty("com.lge.net.hmcc", "310");
        System.setProperty("com.lge.net.hmnc", "260");
        System.setProperty("com.lge.net.rat", "GSM");
        CellId cell = new CellCache().get();
        // get() hands back the same object that CellId.current() then returns.
        assertSame(cell, CellId.current());
        assertTrue(cell.isKnown());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CellId.write(cell, new DataOutputStream(bytes));
        int[] written = new int[4];
        // Reads the first four big-endian ints that write produced.
        ByteBuffer.wrap(bytes.toByteArray()).asIntBuffer().get(written);
        assertArrayEquals("country and network in decimal, area and cell in hex", new int[] {262, 1, 0x1a2b, 0x4f21}, written);

        System.setProperty("com.lge.net.cellid", "not hex");
        // A cell id that is not hex, and one that is missing, both give an unknown cell, and
        // current() follows the last get().
        assertFalse(new CellCache().get().isKnown());
        System.clearProperty("com.lge.net.cellid");
        assertFalse(new CellCache().get().isKnown());
        assertFalse(CellId.current().isKnown());
    }

    @Test
    public void theTowerCacheExpiresAfterFourHoursAndKeepsTheHundredNewest() throws Exception {
        start();
        long now = System.currentTimeMillis();
        LatLng here = new LatLng(1, 2);
        // Four hours is 14,400,000 ms: 14,000,000 ms old is still valid, while 14,401,000 ms is
        // one second past the limit.
        assertFalse(new TimedCacheKey(1, 2, 500, here, now - 14_000_000L).isExpired());
        assertTrue(new TimedCacheKey(1, 2, 500, here, now - 14_401_000L).isExpired());
        assertFalse("an unknown cell", TimedCacheKey.create(1, 2).hasCount());

        CellCache towers = CellCache.loadCellTowers();
        assertNull(towers.findEntry(1, 2));
        towers.addEntry(new TimedCacheKey(1, 2, 500, here, now));
        towers.addEntry(new TimedCacheKey(3, 4, 600, here, now));
        towers.addEntry(new TimedCacheKey(1, 2, 700, new LatLng(5, 6), now)); // replaces the equal key
        assertEquals(2, towers.getEntryCount());
        assertEquals(700, towers.findEntry(1, 2).count);
        assertNull(towers.findEntry(2, 1));
        // A lookup counts as a use, so (3, 4) becomes the newest and (1, 2) the oldest.
        towers.findEntry(3, 4); // moved to the end: (1, 2) is now the oldest
        // Two entries plus 99 makes 101, one over the limit of 100, so the oldest, (1, 2), is
        // dropped.
        for (int i = 0; i < 99; i++) towers.addEntry(TimedCacheKey.create(100 + i, 0));
        assertEquals(100, towers.getEntryCount());
        assertNull("the oldest went", towers.findEntry(1, 2));
        // Saving then loading keeps all 100 entries, their counts, and the entries without one.
        towers.saveCellTowers();
        CellCache loaded = CellCache.loadCellTowers();
        assertEquals(100, loaded.getEntryCount());
        assertEquals(600, loaded.findEntry(3, 4).count);
        assertFalse(loaded.findEntry(198, 0).hasCount());
    }

    @Test
    public void theReceiverReadsFixesFromNmeaAndSkipsLinesWithoutOne() throws Exception {
        start();
        // Port 0 lets the system choose a free port.
        try (ServerSocket receiver = new ServerSocket(0)) {
            NamedProvider device = new NamedProvider("socket://127.0.0.1:" + receiver.getLocalPort());
            Vector<LatLng> fixes = new Vector<>();
            device.attach(new WidgetListener() {
                public void notifyIntEvent(int event, Widget2 source) { }
                public void notifyCommand(LatLng previous, Widget2 source) { fixes.add(source.getBounds()); }
            });
            device.deactivate();
            try (Socket phone = receiver.accept()) {
                // Only two fixes come out. The first is the valid $GPRMC/$GPGGA pair: 5231.1160 N
                // is 52 + 31.116/60 = 52.5186. The void "V" sentence, the fix-quality-0 $GPGGA and
                // the damaged line give none. The last is south and west, so 33 + 51/60 and 151 +
                // 12/60 become negative. The trailing "" ends the last line with CRLF.
                phone.getOutputStream().write(String.join("\r\n",
                        "$GPRMC,120000.00,A,5231.1160,N,01322.5720,E,10.0,90.0,010125,,*00",
                        "$GPGGA,120000.00,5231.1160,N,01322.5720,E,1,08,2.0,10.0,M,,M,,*00",
                        "$GPRMC,120001.00,V,4000.0000,N,00500.0000,E,40.0,180.0,010125,,*00",
                        "$GPGGA,120001.00,4000.0000,N,00500.0000,E,0,00,9.9,10.0,M,,M,,*00",
                        "$GPGGA,120002.00,damaged",
                        "$GPGGA,120003.00,3351.0000,S,15112.0000,W,1,08,40.0,10.0,M,,M,,*00", "").getBytes());
                program.waitFor(() -> fixes.size() == 2, 5000);
            } finally {
                // reset runs in finally so the receiver is released even when the wait times out.
                device.reset();
            }
            assertEquals(List.of(new LatLng(52518600, 13376200), new LatLng(-33850000, -151200000)), fixes);
            // The last dilution, 40.0, times 5 gives 200; 10 knots is about 5.14 m/s, checked as
            // 5.
            assertEquals("accuracy: 5 m for each unit of dilution", 200, device.getIndex());
            assertEquals("speed in m/s from the last valid $GPRMC (10 knots)", 5, device.getPadding());
            // The course comes from the first $GPRMC, because the second one is void.
            assertEquals("course", 90, device.getDepth2());
        }
    }

    @Test
    public void severalProvidersAnswerFromTheFocusedOneWithTheLowestIndex() throws Exception {
        start();
        CellCache first = new CellCache(true, true), unfocused = new CellCache(true, false), second = new CellCache(true, true);
        Widget all = new Widget(new Widget2[] {first, unfocused, second});
        Vector<Widget2> told = new Vector<>();
        all.attach(new WidgetListener() {
            public void notifyIntEvent(int event, Widget2 source) { }
            public void notifyCommand(LatLng previous, Widget2 source) { told.add(source); }
        });
        LatLng a = new LatLng(1, 1), b = new LatLng(2, 2);
        // The arguments after the position come back, per the assertion below, as padding 3, depth
        // 45 and index 50.
        second.setLocation(b, 3, 45, 50);
        assertEquals(b, all.getBounds());
        assertEquals(List.of(50, 3, 45), List.of(all.getIndex(), all.getPadding(), all.getDepth2()));
        unfocused.setLocation(new LatLng(9, 9), 0, 0, 5); // not focused: neither asked nor told
        assertEquals(b, all.getBounds());
        first.setLocation(a, 0, 0, 50); // a tie: the earlier source
        assertEquals(a, all.getBounds());
        second.setLocation(b, 0, 0, 20);
        // 30 is higher than second's 20, so the answer stays b and the listener is not called.
        first.setLocation(a, 0, 0, 30); // not the best: not told
        assertEquals(b, all.getBounds());
        // Three calls, from the setLocation calls at 286, 291 and 293, each passing the combined
        // Widget as the source.
        assertEquals(List.of(all, all, all), told);

        Widget none = new Widget(new Widget2[] {unfocused});
        // With no focused source the Widget answers null bounds and index 99999.
        assertFalse(none.isFocused());
        assertNull(none.getBounds());
        assertEquals(99999, none.getIndex());
    }
}
