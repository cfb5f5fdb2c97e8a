/*
 * Drives a running Program end to end to check how its request dispatcher sends requests, and how
 * its storage keeps data, across a restart too. Helpers read private fields by reflection and push
 * work along: queued reads the dispatcher's pending vector, sendMarker queues a type-16 request
 * and waits for its reply so everything queued before it has gone out, waitForTiles repaints until
 * nothing is waiting, entries parses the usage log, and listen wraps the dispatcher's listener.
 * Each test starts its own Program in the shared field, and the @After hook stops it; the
 * file-store test starts only the phone.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.cldc.file.FileSystemConnectorImpl;
import org.microemu.microedition.ImplFactory;
import org.microemu.util.JadProperties;
import org.microemu.util.MemoryRecordStoreManager;

public class DispatcherTest {
    /**
     * Set by each test that starts the program; the restart test stops the first run itself and
     * nulls this before starting the second.
     */
    Program program;
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        // Null when a test only started the phone or already stopped and cleared its program.
        if (program != null) program.stop();
    }

    static DataInputStream in(byte[] bytes) {
        return new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /** The dispatcher's queue of requests not sent yet. */
    static Vector<?> queued() {
        // The private "requests" vector of the Display2 singleton; tests take lastElement as the
        // newest queued request.
        return Program.field(Display2.getInstance(), "requests");
    }

    /** Sends an urgent int message of the value and waits for its reply: all queued before it are done too. */
    void sendMarker(int value) throws Exception {
        // Type 16 with the value as four big-endian bytes, so value 9 becomes {0, 0, 0, 9}; the
        // marker's read flag is what the wait below polls.
        FontRenderer marker = new FontRenderer(16, new byte[] {0, 0, 0, (byte) value}, true, null);
        Display2.getInstance().addRequest(marker);
        program.waitFor(() -> marker.read, 5000);
    }

    /** Leaves the start screen and waits until the map has all its tiles and nothing is queued. */
    void showMap() throws Exception {
        // The FIRE code is asked of the canvas, as the code for a game action is the canvas's to
        // choose.
        program.key(program.canvas().getKeyCode(Canvas.FIRE));
        waitForTiles();
    }

    /** Waits until the map has all its tiles and nothing is queued. */
    void waitForTiles() throws Exception {
        Display2 map = Program.field(program.controller(), "map");
        program.waitFor(() -> {
            program.paint(); // keeps the tiles that came
            // Both must be empty: the map's own waiting list and the dispatcher's queue can each
            // hold work while the other is already empty.
            return Program.<Vector<?>>field(map, "waiting").isEmpty() && queued().isEmpty();
        }, 10000);
    }

    /** The usage log's entries as "code:value:data"; the count in its header matches them. */
    static List<String> entries(byte[] log) throws IOException {
        // Layout read here: a short count and a long header, then entries of a short code, a
        // skipped short and two UTF strings; code 10 with "i" and "" reads as "10:i:".
        DataInputStream in = in(log);
        short count = in.readShort();
        in.readLong();
        List<String> entries = new ArrayList<>();
        while (in.available() > 0) {
            short code = in.readShort();
            in.readShort();
            entries.add(code + ":" + in.readUTF() + ":" + in.readUTF());
        }
        // A header count that disagrees with the parsed entries fails the caller's test here.
        assertEquals(count, entries.size());
        return entries;
    }

    /** Puts a listener between the dispatcher and the program's own, keeping what it hears. */
    static List<Object> listen() throws Exception {
        // A thread-safe list, so tests can poll it while callbacks are still adding to it.
        List<Object> heard = new CopyOnWriteArrayList<>();
        Field field = Display2.class.getDeclaredField("requestListener");
        field.setAccessible(true);
        // The program's listener is kept and each callback forwards to it after recording, so the
        // program still reacts; kinds go in as Integers and updates as request objects, which is
        // what contains(0) and instanceof checks look for.
        SelectionListener program = (SelectionListener) field.get(Display2.getInstance());
        field.set(Display2.getInstance(), new SelectionListener() {
            public void onSelect(int kind, boolean inPrefs) {
                heard.add(kind);
                program.onSelect(kind, inPrefs);
            }

            public void onUpdate(Savable request) {
                heard.add(request);
                program.onUpdate(request);
            }
        });
        return heard;
    }

    @Test
    public void theUsageLogPastItsUploadSizeGoesAsType10WithTheNextUrgentRequest() throws Exception {
        program = new Program();
        showMap();
        Storage storage = App.getInstance().getStorage();
        while (storage.getSize("EVENT_LOG") <= 600) { // each closing of the options menu logs an event
            program.key(-6);
            program.key(-8);
        }
        // Snapshot of the log just before the event that passes the upload size; the upload is
        // later expected to equal it byte for byte, so that event starts the new log instead.
        byte[] full = storage.readBytes("EVENT_LOG");
        program.key(-6);
        program.key(-8);
        assertEquals("the log restarts with the new event", List.of("16::-1"), entries(storage.readBytes("EVENT_LOG")));
        // Queued only: no type-10 record reaches the server until an urgent request follows.
        assertEquals("the upload waits for an urgent request", 10, ((Savable) queued().lastElement()).getRequestType());
        assertTrue(program.server.recorded(10).isEmpty());

        program.key(Canvas.KEY_NUM1); // zooming asks for tiles at once
        program.waitFor(() -> program.server.recorded(10).size() == 1, 5000);
        byte[] log = program.server.recorded(10).get(0);
        assertArrayEquals(full, log);
        List<String> entries = entries(log);
        // The first entry, code 10 with "i" and empty data, was logged when the program started.
        assertEquals("the start is logged", "10:i:", entries.get(0));
        assertEquals("16::-1", entries.get(entries.size() - 1));
    }

    @Test
    public void errorReportsGoAtOnceAsType8AtMostTenARun() throws Exception {
        program = new Program();
        sendMarker(0); // what the start queued is gone
        // Type-8 reports sent before this point are left out of the count.
        int before = program.server.recorded(8).size();
        Field count = EventLog.class.getDeclaredField("errorCount");
        count.setAccessible(true);
        count.setInt(null, 0); // a run is the class's life: other tests in this JVM logged errors too
        // Empties the pending message so the joined text checked below begins with DT0.
        EventLog.takePendingMessage();
        // Twelve errors, two past the cap, so exactly ten reports show the limit holds.
        for (int i = 0; i < 12; i++) {
            EventLog.logError("DT" + i, new IllegalStateException("boom " + i));
        }
        program.waitFor(() -> program.server.recorded(8).size() - before == 10, 5000); // they go on their own
        // Flushes anything left; an eleventh or twelfth report would be recorded by now.
        sendMarker(1);
        List<byte[]> reports = program.server.recorded(8);
        assertEquals(10, reports.size() - before);
        DataInputStream report = in(reports.get(before));
        // Each report is three UTF strings: the tag with "#2212" appended, the exception's class,
        // then its toString.
        assertEquals("DT0#2212", report.readUTF());
        assertEquals("class java.lang.IllegalStateException", report.readUTF());
        assertEquals("java.lang.IllegalStateException: boom 0", report.readUTF());
        String pending = EventLog.takePendingMessage();
        assertTrue(pending, pending.startsWith("DT0: java.lang.IllegalStateException: boom 0\nDT1: "));
        // Messages are joined as "TAG: exception" lines separated by newlines and cut to 300
        // characters.
        assertEquals("the joined messages are cut to 300 characters", 300, pending.length());
    }

    @Test
    public void anIntMessageWaitsForTheNextUrgentRequestAsType16() throws Exception {
        program = new Program();
        showMap();
        // 70000 is past 65535, so reading it back with readInt shows the whole int went out, not
        // 16 bits.
        Route.sendIntMessage(70000);
        assertEquals(16, ((Savable) queued().lastElement()).getRequestType());
        assertTrue(program.server.recorded(16).isEmpty());
        sendMarker(9);
        // Two type-16 records: the message first, then the marker that made them go.
        assertEquals(2, program.server.recorded(16).size());
        assertEquals(70000, in(program.server.recorded(16).get(0)).readInt());
    }

    @Test
    public void anImageAskedForTwiceIsFetchedOnceThenReadFromStorage() throws Exception {
        program = new Program();
        List<Object> heard = listen();
        Storage storage = App.getInstance().getStorage();
        // Nothing cached yet; createCache fetches and then stores under "I_" plus the name, which
        // the wait polls for.
        assertNull(CellCache.loadCache("blank.png"));
        CellCache.createCache("blank.png");
        program.waitFor(() -> storage.getSize("I_blank.png") != -1, 5000);
        // The stored bytes equal the file stubs/blank.png.
        assertArrayEquals(Files.readAllBytes(Path.of("stubs/blank.png")), storage.loadBytes("I_blank.png"));
        IconImage image = CellCache.loadCache("blank.png");
        assertEquals(16, image.getWidth());
        assertEquals(16, image.getHeight());

        CellCache.createCache("blank.png");
        CellCache.createCache("none.png"); // the stand-in has no such image: nothing is stored
        sendMarker(1);
        // Two KeyedBlobRecord updates in all: the first blank.png fetch and the none.png one, so
        // the second blank.png call sent no request.
        assertEquals(2, heard.stream().filter(r -> r instanceof KeyedBlobRecord).count());
        assertEquals(-1, storage.getSize("I_none.png"));
        assertNull(CellCache.loadCache("none.png"));
        // A 31-character name is refused.
        assertThrows(IllegalArgumentException.class, () -> CellCache.createCache("x".repeat(31)));
    }

    @Test
    public void aServerThatIsDownIsReportedToTheListener() throws Exception {
        program = new Program();
        showMap();
        List<Object> heard = listen();
        // Port 0 lets the system pick a free loopback port; once closed, nothing listens there, so
        // a connection is refused.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        free.close(); // nothing answers there: the server is down
        // Points the emulator's ServerAddress attribute at the dead port, so the next request goes
        // there.
        Program.<JadProperties>field(MIDletBridge.getMicroEmulator(), "jad").getMainAttributes()
                .putValue("ServerAddress", "http://127.0.0.1:" + free.getLocalPort() + "/");
        EventLog.takePendingMessage();
        program.key(Canvas.KEY_NUM1); // the zoomed map asks for tiles
        // A select of kind 0 reaching the listener marks that the failure was reported.
        program.waitFor(() -> heard.contains(0), 5000);
        // The controller's alert holds two lines, "#9" then "#8", flagged as an error.
        assertEquals("#9\n#8", Program.field(program.controller(), "alert"));
        assertTrue(Program.<Boolean>field(program.controller(), "alertIsError"));
        String pending = EventLog.takePendingMessage();
        assertTrue(pending, pending.startsWith("REQUEST: java.net.ConnectException"));
    }

    @Test
    public void fileStoreKeepsSavedDataInFilesAndWrittenDataInRecordsAndTheRegistryReadsEachSide() throws Exception {
        // Only the phone is started, so program stays null and the @After hook does nothing.
        Phone.start();
        Path disk = temp.newFolder().toPath();
        Files.createDirectories(disk.resolve("card/Maps"));
        // JSR-75 files under the folder: only the file: connector, as MicroEmulator's FileSystemRegistry keeps
        // the roots it had first and its list(filter) ignores the filter (findWritableRoot and the prefix of
        // list/delete are not tried here).
        Constructor<FileSystemConnectorImpl> make = FileSystemConnectorImpl.class.getDeclaredConstructor(String.class);
        make.setAccessible(true);
        // The connector's constructor takes the folder that file: paths resolve under; it is
        // private, hence the reflection.
        FileSystemConnectorImpl files = make.newInstance(disk.toString());
        // Registered as the "file" scheme for this test and unregistered in finally.
        ImplFactory.registerGCF("file", files);
        try {
            String root = "file:///card/Maps/";
            RecordStorage records = new RecordStorage();
            FileStore store = new FileStore(root, records);
            // saveBytes returns the count written; key "t/1" is kept as the file dst_1 under the
            // root.
            assertEquals(3, store.saveBytes(new byte[] {1, 2, 3}, "t/1"));
            assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(disk.resolve("card/Maps/dst_1")));
            assertArrayEquals(new byte[] {1, 2, 3}, store.loadBytes("t/1"));
            assertEquals(3, store.getSize("t/1"));
            // Reads the file side: bytes 1, 2 give the big-endian short 0x0102.
            assertEquals(0x0102, RouteRegistry.read(store, "t/1").readShort());
            // readBytes reads the record side, which holds nothing under this key.
            assertNull("the records are the other side", store.readBytes("t/1"));
            assertArrayEquals(new String[] {"t_1"}, store.list("t"));
            // writeBytes goes to the records only, so loadBytes and the file read below find
            // nothing.
            store.writeBytes("DT_r", new byte[] {9});
            assertArrayEquals(new byte[] {9}, records.readBytes("DT_r"));
            assertNull(store.loadBytes("DT_r"));
            assertNull(RouteRegistry.read(store, "DT_r"));

            assertTrue(store.deleteQuietly("t/1"));
            assertNull("deleteQuietly clears the key", store.loadBytes("t/1"));
            // Saving null writes zero bytes, and loading gives back an empty array.
            assertEquals(0, store.saveBytes(null, "u"));
            assertArrayEquals("null is kept as empty", new byte[0], store.loadBytes("u"));
            // The "none" scheme has no connector, so the open fails and saveBytes returns -1.
            assertEquals("a failed open is a failure", -1,
                    new FileStore("none:///card/", records).saveBytes(new byte[] {1}, "x"));

            store.writeBytes("DT_r", null);
            assertNull("writing null deletes", records.readBytes("DT_r"));
            int[] told = {0};
            // The callback is counted: clear empties every record and calls it once.
            RouteRegistry.register(() -> told[0]++);
            records.writeBytes("DT_s", new byte[] {1});
            store.clear();
            assertEquals(0, records.list("").length);
            assertEquals(1, told[0]);

            System.setProperty("com.lge.net.dt", "1a2b");
            // "1a2b" read in base 16 is 0x1a2b; in base 10 it fails and gives -1, as does a
            // property that is not set.
            assertEquals(0x1a2b, RouteRegistry.lookup("com.lge.net.dt", 16));
            assertEquals("not a number", -1, RouteRegistry.lookup("com.lge.net.dt", 10));
            assertEquals("absent", -1, RouteRegistry.lookup("com.lge.net.none", 16));
        } finally {
            System.clearProperty("com.lge.net.dt");
            ImplFactory.unregistedGCF("file", files);
        }
    }

    /** MicroEmulator's record stores on disk in the folder; the restarted phone keeps them. */
    static final class DiskStores extends FileRecordStoreManager {
        /**
         * Folder the manager keeps its stores in, given back by getSuiteFolder.
         */
        final File folder;
        /**
         * True makes deleteStores do nothing, so the second run finds the first run's stores.
         */
        final boolean keep;

        DiskStores(File folder, boolean keep) {
            this.folder = folder;
            this.keep = keep;
        }

        protected File getSuiteFolder() {
            return folder;
        }

        public void deleteStores() {
            if (!keep && listRecordStores() != null) super.deleteStores(); // its list is null when empty
        }
    }

    /** The program's cell-id location provider. */
    CellCache cellProvider() {
        // The location widget's second source is taken as the cell-id provider.
        return (CellCache) ((Widget) Program.field(program.midlet, "location")).sources[1];
    }

    @Test
    public void aRecordWrittenSurvivesARestartWithTheRecordStoreOnDisk() throws Exception {
        Phone.start();
        File folder = temp.newFolder();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        try {
            emulator.setRecordStoreManager(new DiskStores(folder, false));
            program = new Program();
            LatLng here = new LatLng(52520008, 13404954);
            cellProvider().setLocation(here, -1, -1, 800); // saved by stop() under the provider's class
            App.getInstance().getStorage().writeBytes("DT_KEPT", new byte[] {4, 2});
            CellCache.createCache("blank.png");
            program.waitFor(() -> CellCache.loadCache("blank.png") != null, 5000);
            // Waits until the map is centred on the position just set.
            program.waitFor(() -> here.equals(Program.<Display2>field(program.controller(), "map").getCenter()), 10000);
            waitForTiles(); // at the position the first fix moved the map to
            sendMarker(0); // the replies to all asked before are in: none logs after the log is read
            // Read once every reply is in, so this is the whole log the first run leaves.
            List<String> logged = entries(App.getInstance().getStorage().readBytes("EVENT_LOG"));
            program.stop();
            program = null;

            // the program again, as a new process on the same folder: the harness's clearing is kept off
            emulator.setRecordStoreManager(new DiskStores(folder, true));
            program = new Program();
            // The bytes {4, 2} written in the first run read back as the short 0x0402.
            assertEquals(0x0402, RouteRegistry.read("DT_KEPT").readShort());
            assertEquals("the last position is read back", here, cellProvider().getBounds());
            assertNotNull("the image is read from storage", CellCache.loadCache("blank.png"));
            List<String> now = entries(App.getInstance().getStorage().readBytes("EVENT_LOG"));
            // The new log begins with all the old entries and then adds "10:i:" for this start.
            assertEquals("the usage log goes on with this start", logged, now.subList(0, logged.size()));
            assertEquals("10:i:", now.get(logged.size()));
        } finally {
            // Stops the program if it still runs and puts the in-memory manager back, so later
            // tests don't write into the folder.
            stop();
            program = null;
            emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        }
    }
}
