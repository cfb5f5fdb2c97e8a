package unnamed;

import com.google.googlenav.GoogleNav;

/**
 * The start screen: the program's name and version over a text. At the start it is modal (the
 * map takes no keys) and asks to go on: fire goes on, back leaves the program. Shown again for
 * help, it shows the help text and closes on fire or back, and the about screen follows it.
 */
public final class StartupScreen extends Screen {
    private final String title;
    private final TextRenderer font;
    private String text;
    private Boolean result;
    private OutlinedBox root;
    public boolean modal;

    public StartupScreen(NavScreen manager, GoogleNav midlet, String user, NavScreen locator, Widget2 location) {
        super(manager, null, locator);
        title = midlet.getAppProperty("MIDlet-Name") + " " + App.getVersion();
        font = App.getInstance().getFontFactory().createFont(1, false, false, 0, true);
    }

    /**
     * The start: the welcome text, modal until the user goes on or leaves.
     */
    public void start() {
        showText(App.getString(1), true);
    }

    public void showText(String newText, boolean asks) {
        text = newText;
        modal = asks;
        result = null;
        rebuildIfActive();
    }

    /**
     * TRUE when the user went on, FALSE when they left, null after the help text.
     */
    public Boolean getResult() {
        return result;
    }

    public void onActivate() {
        if (!modal) {
            text = App.getString(27);
        }
        build();
    }

    public void onDeactivate() {
        root = null;
        modal = false;
    }

    public void rebuildIfActive() {
        if (active) {
            build();
        }
    }

    private void build() {
        root = NavScreen.createFramedPopup(false, true);
        root.setFocused(true);
        ScrollPanel panel = (ScrollPanel) root.getFirstChild();
        TextLabel heading = new TextLabel(4, 0, panel.getViewWidth(), App.getInstance().getFontFactory().createFont(2,
                true, false, 0, true), title);
        heading.added = true;
        panel.appendChild(heading);
        WrappedLabel body = new WrappedLabel(0, 0, text, font, 1, panel.getViewWidth());
        body.added = true;
        panel.appendChild(body);
    }

    public void paint(Canvas2 canvas) {
        root.drawIfVisible(canvas, 0, 0);
    }

    public int handleKey(KeyEvent event) {
        if (event.keyCode == 7 || event.keyCode == 8) {
            result = modal ? new Boolean(event.keyCode == 7) : null;
            return 1;
        }
        root.dispatchEvent(event);
        return 3;
    }

    public boolean onTick(boolean blink) {
        return advanceTime(root);
    }

    public CommandType getLeftCommand() {
        return SlotTable.itemCommand162;
    }

    public CommandType getRightCommand() {
        return modal ? SlotTable.exitCommand36 : SlotTable.backCommand15;
    }
}
