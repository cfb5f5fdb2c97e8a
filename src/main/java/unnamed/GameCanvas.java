package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The program's canvas: it turns key presses into KeyEvents, paints through Canvas2, runs
 * posted work on the UI thread and holds the soft keys.
 */
public final class GameCanvas extends Canvas {
    /**
     * The soft keys shown, by their MIDP Command.
     */
    private static final Hashtable softKeys = new Hashtable();
    private final Display display;

    public GameCanvas(Display display) {
        this.display = display;
        setFullScreenMode(true);
    }

    /**
     * The number keys, '*' and '#' keep their MIDP key code and give their character; the other
     * keys give their action: 1-4 up, down, left, right, 7 fire, 8 back (the clear key).
     */
    public final KeyEvent toKeyEvent(int keyCode) {
        if ((keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return new KeyEvent(keyCode, (char) keyCode);
        }
        if (keyCode == -8) {
            return new KeyEvent(8, (char) 0);
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        switch (action) {
            case UP:
                return new KeyEvent(1, (char) 0);
            case DOWN:
                return new KeyEvent(2, (char) 0);
            case LEFT:
                return new KeyEvent(3, (char) 0);
            case RIGHT:
                return new KeyEvent(4, (char) 0);
            case FIRE:
                return new KeyEvent(7, (char) 0);
            default:
                return new KeyEvent(keyCode, keyCode > 0 ? (char) keyCode : (char) 0);
        }
    }

    protected final void paint(Graphics g) {
        Canvas2 canvas = new Canvas2(g);
        canvas.setColor(0xFFFFFFFF);
        canvas.fillRect(0, 0, getWidth(), getHeight());
    }

    /**
     * Runs the work on the UI thread after the events before it.
     */
    public final void runLater(Runnable work) {
        display.callSerially(work);
    }

    /**
     * CommandType keeps the MIDP command kind in priority and the priority in type.
     */
    public final void addSoftKey(CommandType key) {
        Command command = new Command(key.label, key.priority, key.type);
        softKeys.put(command, key);
        addCommand(command);
    }

    public final void removeSoftKey(CommandType key) {
        for (Enumeration e = softKeys.keys(); e.hasMoreElements();) {
            Command command = (Command) e.nextElement();
            if (softKeys.get(command) == key) {
                softKeys.remove(command);
                removeCommand(command);
            }
        }
    }

    /**
     * The CommandType of a soft key's command, or null.
     */
    public static CommandType lookupKey(Command command) {
        return (CommandType) softKeys.get(command);
    }
}
