// Test harness: the whole program as the phone starts it. MicroEmulator's headless device (Phone), the
// stand-in server on a free port, app.jad's settings with ServerAddress pointing there, and the MIDlet
// GoogleNav started as MicroEmulator starts one; tests press keys, wait, reach its parts and paint it.
package unnamed;

import static org.junit.Assert.fail;

import com.google.googlenav.GoogleNav;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.util.JadProperties;
import stubs.StandInServer;

public final class Program {
    public final StandInServer server;
    public final GoogleNav midlet;
    public final String jadLines;
    private final DisplayAccess display;
    private final MIDlet before;

    public Program() throws Exception {
        this("");
    }

    /** With the descriptor lines added to app.jad's. */
    public Program(String jadLines) throws Exception {
        this.jadLines = jadLines;
        Phone.start();
        before = MIDletBridge.getCurrentMIDlet();
        MIDletBridge.getRecordStoreManager().deleteStores(); // a fresh phone: nothing saved by earlier tests
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        int port = free.getLocalPort();
        free.close();
        server = StandInServer.start(port);
        // MIDlet.getAppProperty reads the descriptor that Common (the emulator) keeps, as --propertiesjad fills it.
        try (InputStream in = Program.class.getResourceAsStream("/app.jad")) {
            String jad = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replaceAll("ServerAddress: .*", "ServerAddress: http://127.0.0.1:" + port + "/") + jadLines;
            JadProperties descriptor = field(MIDletBridge.getMicroEmulator(), "jad");
            descriptor.clear(); // no line of an earlier start's descriptor stays
            descriptor.read(new ByteArrayInputStream(jad.getBytes(StandardCharsets.UTF_8)));
        }
        // As Common.startMidlet: on a thread with a MIDlet context of its own, create the MIDlet, then startApp.
        FutureTask<GoogleNav> start = new FutureTask<>(() -> {
            MIDletBridge.setThreadMIDletContext(new MIDletContext());
            GoogleNav nav = new GoogleNav();
            MIDletBridge.setCurrentMIDlet(nav);
            MIDletBridge.getMIDletAccess(nav).startApp();
            return nav;
        });
        new Thread(start, "start").start();
        midlet = start.get(30, TimeUnit.SECONDS);
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** A key press and release as MIDP key code, queued on the UI thread as the device does; returns once handled. */
    public void key(int keyCode) {
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        onUi(() -> null);
    }

    /** Runs the work on the UI thread after the events queued before it (at once when on it), and returns its result. */
    public <T> T onUi(Callable<T> work) {
        FutureTask<T> task = new FutureTask<>(work);
        if (Thread.currentThread().getName().equals(EventDispatcher.EVENT_DISPATCHER_NAME)) task.run();
        else midlet.getDisplay().callSerially(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Checks the condition on the UI thread until it holds, while the program's timer and queue run. */
    public void waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!onUi(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                fail("not within " + timeoutMillis + " ms");
            }
            Thread.sleep(20);
        }
    }

    public GameCanvas canvas() {
        return field(midlet, "canvas");
    }

    public Controller controller() {
        return field(canvas(), "controller");
    }

    /** The screen manager (NavScreen's 12-argument role). */
    public NavScreen screens() {
        return field(midlet, "screens");
    }

    /** A field of the object, whatever its access. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen as the device paints it. */
    public Image paint() {
        Image image = Image.createImage(canvas().getWidth(), canvas().getHeight());
        onUi(Executors.callable(() -> display.paint(image.getGraphics())));
        return image;
    }

    /** The RGB of the painted screen at x, y. */
    public int pixel(int x, int y) {
        return ToolkitTest.pixel(paint(), x, y);
    }

    /** Destroys the MIDlet as the device does (it stops its timer and saves), then stops the stand-in. */
    public void stop() throws Exception {
        onUi(() -> {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
            return null;
        });
        server.stop();
        MIDletBridge.setCurrentMIDlet(before);
    }
}
