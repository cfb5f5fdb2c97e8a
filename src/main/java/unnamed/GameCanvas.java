package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The program's canvas: it turns key presses into KeyEvents, paints through Canvas2, runs
 * posted work on the UI thread and holds the soft keys. Once started it hands keys, soft keys,
 * painting and a tick every 100 ms to the controller, which passes them to the screens.
 */
public final class GameCanvas extends Canvas {
    /**
     * The soft keys shown, by their MIDP Command.
     */
    private static final Hashtable softKeys = new Hashtable();
    private final Display display;
    private Controller controller;
    private Timer timer;

    public GameCanvas(Display display) {
        this.display = display;
        setFullScreenMode(true);
    }

    /**
     * Joins the canvas to the controller: soft keys reach it through a TextElement, and the timer
     * starts ticking.
     */
    public final void start(Controller controller) {
        this.controller = controller;
        setCommandListener(new TextElement(controller));
        resume();
    }

    /**
     * Ticks the controller every 100 ms, on the UI thread.
     */
    public final void resume() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                controller.queue.scheduleTimer();
            }
        }, 100, 100);
    }

    public final void pause() {
        timer.cancel();
    }

    protected final void keyPressed(int keyCode) {
        if (controller != null) {
            controller.handleKey(toKeyEvent(keyCode));
        }
    }

    protected final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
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
        if (controller != null) {
            controller.paint(canvas);
        }
    }

    /**
     * Runs the work on the UI thread after the events before it.
     */
    public final void runLater(Runnable work) {
        display.callSerially(work);
    }

    /**
     * Adds the key as a MIDP Command of its label, command type and priority.
     */
    public final void addSoftKey(CommandType key) {
        Command command = new Command(key.label, key.commandType, key.priority);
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
