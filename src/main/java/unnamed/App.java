package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The application: its settings from the MIDlet's descriptor and what the phone can do.
 */
public final class App implements GlyphStrip {
    private static App instance;
    private final MIDlet midlet;
    private final Canvas canvas;

    public App(MIDlet midlet, Canvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
        instance = this;
        readDeviceSettings();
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

    // the image factory: the application makes the program's images
    public App getImageFactory() {
        return this;
    }

    public IconImage createImage(int width, int height) {
        return new IconImage(Image.createImage(width, height));
    }

    public IconImage createImage(byte[] data, int offset, int length) {
        return new IconImage(Image.createImage(data, offset, length));
    }

    public IconImage createRgbImage(int[] argb, int width, int height, boolean alpha) {
        return new IconImage(Image.createRGBImage(argb, width, height, alpha));
    }

    /**
     * The PNG resource at the path.
     */
    public IconImage loadImage(String path) throws java.io.IOException {
        return new IconImage(Image.createImage(path));
    }

    private Storage storage;

    /**
     * The program's storage: files in a writable folder of the phone over the record stores, or
     * the record stores alone when no such folder is found.
     */
    public synchronized Storage getStorage() {
        if (storage == null) {
            Storage records = new RecordStorage();
            String root = FileStore.findWritableRoot(midlet, getProperty("MIDlet-Name"));
            storage = root != null ? new FileStore(root, records) : records;
        }
        return storage;
    }

    /**
     * A text entry screen with the title; the listener gets ok or back.
     */
    public Canvas2 createScreen(ValueCallback listener, String title, CommandType ok, CommandType back) {
        return new Canvas2(Display.getDisplay(midlet), listener, title, ok, back);
    }

    /**
     * A date picker with the title; the listener gets ok or back.
     */
    public DateScreen createDateScreen(ValueCallback listener, String title, CommandType ok, CommandType back) {
        return new DateScreen(Display.getDisplay(midlet), listener, title, ok, back);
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

    // what the phone can do, from the canvas and the descriptor
    /**
     * The phone shows the soft keys' labels itself, so the program draws no soft key bar.
     */
    public static boolean fullScreen;
    /**
     * The phone's right soft key is on the left.
     */
    public static boolean softkeysSwapped;
    /**
     * The options are the phone's own command menu instead of the program's menu.
     */
    public static boolean menuDisabled;
    /**
     * The phone family, for its soft keys' marks (113 draws arrows beside their labels).
     */
    public static int platform;
    /**
     * A screen with no side of 240 pixels: less padding, menus as narrow as their items.
     */
    public static boolean compactLayout;
    private FontRenderer fontFactory;

    /**
     * Reads the descriptor's FullScreen, SoftkeysSwapped, MenuDisabled and Platform settings.
     */
    private void readDeviceSettings() {
        fullScreen = getBoolean("FullScreen", false);
        softkeysSwapped = getBoolean("SoftkeysSwapped", false);
        menuDisabled = getBoolean("MenuDisabled", false);
        String family = getProperty("Platform");
        platform = family == null ? 0 : Integer.parseInt(family);
        compactLayout = !isHighRes();
    }

    public static boolean hasPointer() {
        return instance.canvas.hasPointerEvents();
    }

    /**
     * A touch screen, which reports dragging as well as taps.
     */
    public static boolean isTouch() {
        return instance.canvas.hasPointerEvents() && instance.canvas.hasPointerMotionEvents();
    }

    /**
     * Whether the screen has no side under 320 pixels.
     */
    public static boolean isLargeScreen() {
        return Math.min(instance.canvas.getWidth(), instance.canvas.getHeight()) >= 320;
    }

    /**
     * A screen 400 pixels tall or more, with room between the menu's rows.
     */
    public static boolean hasWideMargins() {
        return instance.canvas.getHeight() >= 400;
    }

    /**
     * The keypad's interface: plain rows and hints naming the keys.
     */
    public static boolean isSimpleUi() {
        return !hasPointer();
    }

    /**
     * The descriptor's setting as a number, such as the key codes NextKey and PrevKey, or the
     * default when it is absent.
     */
    public int getIntSetting(String name, int defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }

    /**
     * The phone's locale, such as en_US.
     */
    public static String getLocale() {
        String locale = System.getProperty("microedition.locale");
        return locale == null ? "en_US" : locale.replace('-', '_');
    }

    /**
     * The language of the phone's locale, such as en.
     */
    public static String getLanguage() {
        String locale = getLocale();
        int separator = locale.indexOf('_');
        return separator == -1 ? locale : locale.substring(0, separator);
    }

    public static boolean isRightToLeft() {
        return "ar".equals(getLanguage()) || "he".equals(getLanguage());
    }

    /**
     * The build that comes with the phone (descriptor setting Embedded): no directions in the
     * menu, searches named by their query.
     */
    public static boolean isEmbedded() {
        return instance.getBoolean("Embedded", false);
    }

    /**
     * The build for China (descriptor setting ChinaEdition), with its own map providers.
     */
    public static boolean isChinaEdition() {
        return instance.getBoolean("ChinaEdition", false);
    }

    public boolean isColorDisplay() {
        return Display.getDisplay(midlet).isColor();
    }

    public static String getVersion() {
        return instance.getProperty("MIDlet-Version");
    }

    /**
     * The channel the program was given out through, or "".
     */
    public static String getDistributionChannel() {
        String channel = instance.getProperty("DistributionChannel");
        return channel == null ? "" : channel;
    }

    /**
     * The program's fonts: system fonts, a size larger on a tall screen (CompactFontLayout).
     */
    public FontRenderer getFontFactory() {
        if (fontFactory == null) {
            fontFactory = new CompactFontLayout(canvas.getHeight());
        }
        return fontFactory;
    }

    /**
     * Sends the usage log, then closes the storage and ends the program once it is sent, or after
     * 30 seconds.
     */
    public void finish() throws IOException {
        TextElement waker = new TextElement(this);
        if (EventLog.sendLog(true, waker) != null) {
            new Thread(waker).start();
        } else {
            onWakeUp();
        }
    }

    public void onWakeUp() throws IOException {
        getStorage().close();
        midlet.notifyDestroyed();
    }

    // the location providers' settings
    public static boolean isRestricted() {
        return "true".equals(instance.getProperty("Restricted"));
    }

    /**
     * The descriptor's setting as true or false, or the default when it is absent.
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : "true".equals(value);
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

    // a place's entry: a named link with its fields, or a named resource (state 0: the place's icon)
    public String displayName;
    public String resourceName;
    public Hashtable values;
    public String[] keys;
    public int state;
    public byte[] data;

    public App(String displayName, String resourceName, Hashtable values, String[] keys) {
        midlet = null;
        canvas = null;
        this.displayName = displayName;
        this.resourceName = resourceName;
        this.values = values;
        this.keys = keys;
    }

    /**
     * An entry from its message: 1 name, 2 link, 3 each field (1 key, 2 value).
     */
    public static App fromMessage(ProtoMessage message) {
        int count = message.getCount(3);
        Hashtable values = new Hashtable();
        String[] keys = new String[count];
        for (int i = 0; i < count; i++) {
            ProtoMessage field = message.getMessageAt(3, i);
            keys[i] = field.getString(1);
            values.put(keys[i], field.getString(2));
        }
        return new App(message.getString(1), message.getString(2), values, keys);
    }

    /**
     * The entry as the message fromMessage reads.
     */
    public ProtoMessage toProto() {
        ProtoMessage message = new ProtoMessage(null);
        message.setString(1, displayName);
        message.setString(2, resourceName);
        for (int i = 0; i < keys.length; i++) {
            ProtoMessage field = new ProtoMessage(null);
            field.setString(1, keys[i]);
            field.setString(2, (String) values.get(keys[i]));
            message.addMessage(3, field);
        }
        return message;
    }

    /**
     * A resource from its message: 1 name, 2 state, 3 bytes.
     */
    public static App fromProto(ProtoMessage message) {
        App resource = new App(null, message.getString(1), null, null);
        resource.state = message.getInt(2);
        resource.data = message.getBytes(3);
        return resource;
    }

    // the transit icons: image blocks the server sends by id, each drawn as a glyph after character 1
    private static final char FIRST_GLYPH = '\uE000';
    public int blockVersion;
    private Hashtable blocks;
    private Long[] glyphIds;
    private IconImage[] glyphImages;
    private int nextGlyph;

    /**
     * A store of icon blocks that draws up to capacity of them as glyphs.
     */
    public App(int capacity) {
        midlet = null;
        canvas = null;
        blocks = new Hashtable();
        glyphIds = new Long[capacity];
        glyphImages = new IconImage[capacity];
    }

    /**
     * Strings are markers made from their id (see getString), so no group of them needs loading.
     */
    public static void ensureLoaded(int group) {
    }

    /**
     * Blocks of another version are dropped.
     */
    public void setBlockVersion(int version) {
        if (version != blockVersion) {
            blocks.clear();
            glyphImages = new IconImage[glyphImages.length];
        }
        blockVersion = version;
    }

    public byte[] getBlock(long id) {
        return (byte[]) blocks.get(new Long(id));
    }

    public void putBlock(byte[] data, long id) {
        blocks.put(new Long(id), data);
    }

    /**
     * The ids among those keys that this store holds.
     */
    public Hashtable findKnownBlocks(Hashtable ids) {
        Hashtable known = new Hashtable();
        for (Enumeration keys = ids.keys(); keys.hasMoreElements();) {
            Object id = keys.nextElement();
            if (blocks.containsKey(id)) {
                known.put(id, id);
            }
        }
        return known;
    }

    public long[] getBlockIds() {
        long[] ids = new long[blocks.size()];
        Enumeration keys = blocks.keys();
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Long) keys.nextElement()).longValue();
        }
        return ids;
    }

    /**
     * The glyph that draws the block of this id; when all glyphs are taken, the oldest is reused.
     */
    public char glyphFor(long id) {
        Long key = new Long(id);
        for (int i = 0; i < glyphIds.length; i++) {
            if (key.equals(glyphIds[i])) {
                return (char) (FIRST_GLYPH + i);
            }
        }
        int glyph = nextGlyph;
        nextGlyph = (nextGlyph + 1) % glyphIds.length;
        glyphIds[glyph] = key;
        glyphImages[glyph] = null;
        return (char) (FIRST_GLYPH + glyph);
    }

    /**
     * The image of the glyph, made from its block on first use; null when the block is missing.
     */
    private IconImage glyphImage(char c) {
        int glyph = c - FIRST_GLYPH;
        if (glyphIds == null || glyph < 0 || glyph >= glyphIds.length || glyphIds[glyph] == null) {
            return null;
        }
        byte[] data = (byte[]) blocks.get(glyphIds[glyph]);
        if (glyphImages[glyph] == null && data != null) {
            try {
                glyphImages[glyph] = new IconImage(Image.createImage(data, 0, data.length));
            } catch (IllegalArgumentException e) {
                // not an image: the glyph stays undrawn
            }
        }
        return glyphImages[glyph];
    }

    public boolean hasGlyph(char c) {
        return glyphImage(c) != null;
    }

    /**
     * -1 for a glyph this store lacks, as Route answers.
     */
    public int getGlyphHeight(char c) {
        IconImage image = glyphImage(c);
        return image == null ? -1 : image.getHeight();
    }

    public int getGlyphWidth(char c) {
        IconImage image = glyphImage(c);
        return image == null ? -1 : image.getWidth();
    }

    public boolean drawGlyph(char c, Canvas2 canvas, int x, int y) {
        IconImage image = glyphImage(c);
        if (image == null) {
            return false;
        }
        canvas.drawImage(image, x, y);
        return true;
    }
}
