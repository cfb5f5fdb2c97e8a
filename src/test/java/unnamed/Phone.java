// Test set-up of MicroEmulator's device: headless default device, 176x208 screen, in-memory RMS.
package unnamed;

import java.io.InputStream;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.*;
import org.microemu.device.impl.*;
import org.microemu.device.j2se.*;
import org.microemu.util.MemoryRecordStoreManager;

public final class Phone {
    /** What Canvas.hasPointerEvents() answers (device.xml says true); tests may flip it. */
    public static boolean pointer = false;
    private static boolean started;

    public static class Device extends J2SEDevice {
        public boolean hasPointerEvents() { return pointer; }
    }

    /** Stands in for the running MIDlet: Image.createImage("/x.png") finds resources through its class. */
    public static class Midlet extends MIDlet {
        protected void startApp() {}
        protected void pauseApp() {}
        protected void destroyApp(boolean unconditional) {}
    }

    /** Idempotent; call from any @BeforeClass/@Before. */
    public static synchronized void start() {
        if (started) return;
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            DisplayComponent component = new NoUiDisplayComponent();
            InputMethod input = new J2SEInputMethod(); // starts a non-daemon Timer thread
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            FontManager fonts = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return Phone.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context); // registers itself with MIDletBridge
        emulator.setRecordStoreManager(new MemoryRecordStoreManager());
        try {
            DeviceImpl device = DeviceImpl.create(context, Phone.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, Device.class);
            // Normal and full-screen Canvas are both 176x208 (device.xml alone gives 176x176 / 176x220).
            DeviceDisplayImpl display = (DeviceDisplayImpl) device.getDeviceDisplay();
            display.setDisplayRectangle(new Rectangle(0, 0, 176, 208));
            display.setDisplayPaintable(new Rectangle(0, 0, 176, 208));
            emulator.setDevice(device);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        MIDletBridge.setCurrentMIDlet(new Midlet());
        started = true;
    }
}
