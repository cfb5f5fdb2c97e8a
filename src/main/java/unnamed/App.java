package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * The application: its settings from the MIDlet's descriptor and what the phone can do.
 */
public final class App {
    private static App instance;
    private final MIDlet midlet;
    private final Canvas canvas;

    public App(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        instance = this;
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The descriptor's value of the setting, or null.
     */
    public String getProperty(String name) {
        return midlet.getAppProperty(name);
    }

    /**
     * The program's string of this id.
     */
    public static String getString(int id) {
        return StringDecoder.decode(id);
    }

    /**
     * Whether the screen has a 240-pixel side or more.
     */
    public static boolean isHighRes() {
        return Math.max(instance.canvas.getWidth(), instance.canvas.getHeight()) >= 240;
    }

    public static boolean isDebug() {
        return "true".equals(instance.getProperty("Debug"));
    }

    /**
     * Whether a line may break between the two characters: after white space or a hyphen, and
     * around ideographs, which stand without spaces between them.
     */
    public static boolean isBreakBetween(char before, char after) {
        if (after == ' ' || after == '\n') {
            return false;
        }
        return before == ' ' || before == '\n' || before == '-' || before >= 0x2E80 || after >= 0x2E80;
    }
}
