package com.google.googlenav;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.App;
import unnamed.AppState;
import unnamed.CellCache;
import unnamed.Canvas2;
import unnamed.Display2;
import unnamed.EventSink;
import unnamed.Controller;
import unnamed.GameCanvas;
import unnamed.ItemListView;
import unnamed.NavScreen;
import unnamed.OptionsMenu2;
import unnamed.Route;
import unnamed.SavedPlacesController;
import unnamed.SearchResultsController;
import unnamed.ShapePath;
import unnamed.Widget2;

/**
 * The MIDlet: it creates the application and its canvas, the map, the request dispatcher, the
 * location providers, the controller, the screens and the views, shows the start screen and then
 * the map. Pausing stops the timer and the location providers and saves what the program keeps.
 */
public class GoogleNav extends MIDlet {
    private GameCanvas canvas;
    private Widget2 location;
    private NavScreen screens;

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas(getDisplay());
            App app = new App(this, canvas);
            getDisplay().setCurrent(canvas);
            start(app);
        } else {
            canvas.resume();
            location.deactivate();
        }
        getDisplay().setCurrent(canvas);
    }

    private void start(App app) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        NavScreen ui = new NavScreen(this, width, height, 5);
        app.getFontFactory().decorator = NavScreen.getInlineIcons();
        Route.setCurrent(new Route());
        Display2 map = new Display2(width, height, Route.getDefaultLatLon(), Route.getDefaultZoom());
        EventSink mapContext = new EventSink(map);
        Canvas2 messageBar = new Canvas2(app.getFontFactory().createFont(1, false, false, 0xFF000000, true), null,
                width - 4, 0);
        Controller controller = new Controller(canvas, map, mapContext, messageBar);
        AppState.dispatcher = canvas;
        new Display2(controller.queue);
        Route.getCurrent().ensureTile();
        location = CellCache.createProvider(true, Route.getCurrent().getLocationProviderAddress());
        location.attach(controller);
        new ShapePath(location);
        location.attach(new CellCache());
        NavScreen overlay = new NavScreen(this, location, controller, map, messageBar);
        mapContext.setLocationLayer(overlay);
        NavScreen zoom = new NavScreen(map);
        SearchResultsController results = new SearchResultsController(controller, map, messageBar, ui, mapContext);
        ItemListView steps = new ItemListView(controller, map, messageBar, ui, mapContext);
        NavScreen locator = new NavScreen(location, map, results, controller);
        OptionsMenu2 menu = new OptionsMenu2(controller, canvas, Route.isAvailable(), location);
        screens = new NavScreen(locator, canvas, menu, map, messageBar, location, this,
                System.getProperty("microedition.platform"), steps, false, results, controller);
        SavedPlacesController stars = new SavedPlacesController(controller, map, messageBar, ui, screens.selectionMenu);
        controller.start(this, ui, screens, locator, overlay, zoom, menu, results, steps, stars);
        canvas.start(controller);
        location.deactivate();
    }

    protected void pauseApp() {
        canvas.pause();
        stop();
    }

    protected void destroyApp(boolean unconditional) {
        if (canvas != null) {
            pauseApp();
        }
    }

    /**
     * Stops the location providers and saves the statistics and the last directions.
     */
    private void stop() {
        location.reset();
        CellCache.saveStats();
        screens.directionsScreen.saveDirections();
    }

    /**
     * Ends the program at the user's wish: it stops, sends the usage log and closes the storage.
     */
    public void exit() {
        destroyApp(true);
        try {
            App.getInstance().finish();
        } catch (IOException e) {
            notifyDestroyed();
        }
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
