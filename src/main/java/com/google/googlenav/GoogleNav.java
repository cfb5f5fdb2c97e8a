package com.google.googlenav;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.GameCanvas;

/**
 * The MIDlet: it creates the application and its canvas and shows the canvas.
 */
public class GoogleNav extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(getDisplay());
            new App(this, canvas);
        }
        getDisplay().setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Paints the canvas now, while the program is still loading.
     */
    public void updateSplash() {
        canvas.repaint();
        canvas.serviceRepaints();
    }
}
