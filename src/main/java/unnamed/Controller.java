package unnamed;

import javax.microedition.io.ConnectionNotFoundException;

import com.google.googlenav.GoogleNav;

/**
 * The program's controller. It holds what the map shows (the view of search results, a route's
 * steps or the saved places), sends the requests for searches and routes and shows their replies,
 * moves the map, shows messages and alerts, and takes the keys, soft keys and timer ticks that
 * the canvas and the UI-thread queue (DateScreen) hand it. It hears the location providers as
 * their listener and passes their fixes and errors to the UI thread.
 */
public final class Controller implements ValueCallback, WidgetListener {
    /**
     * The events that reach onTimer, onDataRequest, onGpsFix and the others on the UI thread.
     */
    public final DateScreen queue;
    private final GameCanvas canvas;
    private final Display2 map;
    private final EventSink mapContext;
    private final Canvas2 messageBar;
    private GoogleNav midlet;
    private NavScreen ui;
    private NavScreen screens;
    private NavScreen locator;
    private NavScreen overlay;
    private NavScreen zoom;
    private OptionsMenu2 menu;
    private SearchResultsController results;
    private ItemListView steps;
    private SavedPlacesController stars;
    private ScreenController controller;
    private CommandType leftKey;
    private CommandType rightKey;
    private ShapePath animation;
    private boolean followMode;
    private String alert;
    private boolean alertIsError;
    private long nextBlink;
    private int frame;

    /**
     * Whether the map is moving, so that the views skip drawing their markers' shadows.
     */
    public boolean hidden;
    public long lastFixTime;
    /**
     * When the user last moved the map.
     */
    public long lastMoveTime;
    /**
     * The link that a view asked to follow; the next tick follows it.
     */
    public String pendingUrl;
    /**
     * The request whose reply is awaited; a view drops it when it shows another reply.
     */
    public Object pendingItem;

    public Controller(GameCanvas canvas, Display2 map, EventSink mapContext, Canvas2 messageBar) {
        this.canvas = canvas;
        this.map = map;
        this.mapContext = mapContext;
        this.messageBar = messageBar;
        queue = new DateScreen(this, canvas);
    }

    /**
     * Joins the screens and views that the start made: the NavScreen of the icons and fonts, the
     * screen manager, the one that resolves places, the location overlay and the zoom control.
     */
    public void start(GoogleNav midlet, NavScreen ui, NavScreen screens, NavScreen locator, NavScreen overlay,
            NavScreen zoom, OptionsMenu2 menu, SearchResultsController results, ItemListView steps,
            SavedPlacesController stars) {
        this.midlet = midlet;
        this.ui = ui;
        this.screens = screens;
        this.locator = locator;
        this.overlay = overlay;
        this.zoom = zoom;
        this.menu = menu;
        this.results = results;
        this.steps = steps;
        this.stars = stars;
        menu.layoutItems();
        updateSoftKeys();
    }

    // ---- what the map shows ----

    /**
     * Whether the map shows with no screen over it.
     */
    public boolean isMapShown() {
        return !screens.hasActiveScreen();
    }

    /**
     * Whether the views' cursors and popups show: the map shows and the options menu is closed.
     */
    public boolean isShown() {
        return isMapShown() && !menu.isMenuVisible();
    }

    public void setController(ScreenController view) {
        controller = view;
        updateSoftKeys();
    }

    public View getCurrentView() {
        return controller;
    }

    /**
     * Takes the route's overlays off the map.
     */
    public void detach(BoxSource route) {
        mapContext.setOverlays(null);
        if (pendingItem == route) {
            pendingItem = null;
        }
    }

    /**
     * The screen shown over the map, or null.
     */
    public Object getPopup() {
        return screens.activeScreen;
    }

    /**
     * Centres the map on the point, moving it there in half a second when animate is set and the
     * map does not follow a fast move.
     */
    public void centerOn(LatLng point, boolean animate) {
        if (animate && !followMode) {
            animation = new ShapePath(map.getCenter(), point, 500, 0);
        } else {
            animation = null;
            map.setCenter(point);
        }
    }

    /**
     * Moves the map along the points from index from to index to, half a second a step.
     */
    public void animateLevels(LatLng[] points, int from, int to, int steps) {
        animation = new ShapePath(points, from, to, 500L * steps, 1);
    }

    /**
     * Moves the map to the point the user asked for; the map stops following the position.
     */
    public void moveTo(LatLng point) {
        centerOn(point, false);
        lastMoveTime = System.currentTimeMillis();
        overlay.dismissGpsHint();
    }

    /**
     * The map jumps to each new fix instead of moving there, until the user moves it.
     */
    public void enableFollowMode() {
        followMode = true;
    }

    // ---- requests and replies ----

    /**
     * Sends a search for the query around the map's centre; the reply shows in the results view.
     */
    public void search(String query, int version, int flags, int searchType, Object filter) {
        Route request = new Route(query, new ShapePath(map.getCenter(), map.getZoom(), false), map.width, map.height,
                version, flags);
        send(request);
    }

    /**
     * Shows a saved place or route: a route that is to be refreshed is asked for again.
     */
    public void showItem(TextElement item, boolean refresh) {
        if (item instanceof Route2) {
            openRoute((Route2) item, refresh);
        } else {
            Placemark place = (Placemark) item;
            results.showSearch(new Route(new Placemark[] {place}, new ShapePath(place.getPosition(), map.getZoom(), false),
                    map.width, map.height), true);
        }
    }

    /**
     * Asks for the route between the request's two ends.
     */
    public void showDirections(BoxSource request, boolean send) {
        openRoute(request instanceof Route2 ? (Route2) request : new Directions(request), send);
    }

    /**
     * Opens the directions form with the ends that are known.
     */
    public void showDirectionsDialog(CellCache from, CellCache to) {
        screens.startDirections(from, to, locator);
    }

    /**
     * Shows the route's alternatives, or for a drive the form with its request.
     */
    public void showRoute(Route2 route) {
        screens.showResult(route);
    }

    /**
     * Sends the route's request, or shows the route when send is false.
     */
    public void openRoute(Route2 route, boolean send) {
        if (send) {
            send(route);
        } else {
            showRouteResult(route);
        }
    }

    public void send(Savable request) {
        pendingItem = request;
        Display2.getInstance().addRequest(request);
    }

    /**
     * A finished request, on the UI thread: the awaited search or route shows; tiles repaint.
     */
    public void onDataRequest(Savable request) {
        if (request == pendingItem) {
            pendingItem = null;
            if (request instanceof Route2) {
                showRouteResult((Route2) request);
            } else if (!((Route) request).hasPlaces()) {
                // the search found nothing: its label says so
                showAlert(((Route) request).label);
            } else {
                results.pushSearch((Route) request);
                results.showSearch((Route) request, true);
                screens.createOptionsMenu((Route) request, locator);
            }
        }
        canvas.repaint();
    }

    /**
     * A route's reply: a failed one (no route, but for an earlier or later one that the list
     * takes) shows in the directions form; transit alternatives show in their list, a drive's
     * steps on the map. The directions screen keeps the last route.
     */
    private void showRouteResult(Route2 route) {
        if (!route.loaded || route.legCount == 0 && route.timeAdjust == 0) {
            screens.directionsWizard.show();
            screens.directionsWizard.onRouteResult(route);
            return;
        }
        screens.directionsScreen.setRoute(route);
        if (route instanceof TransitDirections) {
            screens.showResult(route);
        } else {
            steps.onModelUpdated(route);
        }
    }

    /**
     * After the start screen: the last directions and the last search show again.
     */
    private void showSaved() {
        screens.openPickedItem();
        results.loadSavedSearch();
    }

    // ---- messages ----

    public void showMessage(String text, int seconds) {
        messageBar.showMessage(text, seconds);
        canvas.repaint();
    }

    /**
     * An alert over the map until the next key.
     */
    public void showAlert(String text) {
        alert = text;
        alertIsError = false;
        canvas.repaint();
    }

    /**
     * An error or notice from the server exchange, as an alert; isError draws it in red.
     */
    public void showMessage(String title, String message, boolean isError) {
        alert = message.length() == 0 ? title : title + "\n" + message;
        alertIsError = isError;
        canvas.repaint();
    }

    /**
     * Takes the alert away once a reply has come.
     */
    public void clearErrors(Object reply) {
        alert = null;
    }

    // ---- the options menu ----

    /**
     * While a route shows, the menu offers to clear it in place of the directions.
     */
    public boolean isRouteShown() {
        return controller == steps;
    }

    /**
     * While search results show, the menu offers to clear them in place of showing them.
     */
    public boolean areResultsShown() {
        return controller == results;
    }

    /**
     * Help is offered over the map, not over a screen.
     */
    public boolean isHelpAvailable() {
        return !screens.hasActiveScreen();
    }

    /**
     * Carries out the command chosen in the options menu.
     */
    public void onItemChosen(CommandType command) {
        if (screens.handleCommand(command)) {
            return;
        }
        if (command == OptionsMenu2.myLocationCommand) {
            overlay.centerOnLocation(true);
        } else if (command == OptionsMenu2.showResultsCommand) {
            results.loadSavedSearch();
        } else if (command == OptionsMenu2.clearDirectionsCommand) {
            steps.closeMenu();
        } else if (command == OptionsMenu2.clearResultsCommand || command == OptionsMenu2.commandKeyDelete) {
            results.resetAll();
            setController(null);
        } else if (command == OptionsMenu2.commandKeyPrevious) {
            results.showPreviousPage();
        } else if (command == OptionsMenu2.commandKeyExit) {
            midlet.exit();
        }
        updateSoftKeys();
    }

    // ---- keys ----

    /**
     * A soft key's command: the key that opens the options menu, a screen's or view's command,
     * which acts as fire or, for going back, as the back key, or an options command that the
     * phone's own menu showed.
     */
    public void onResult(CommandType command, Object source) {
        if (command == SlotTable.itemCommand142) {
            menu.refreshMenu();
            menu.showMenu();
            updateSoftKeys();
            canvas.repaint();
        } else if (command == leftKey || command == rightKey) {
            int kind = command.commandType;
            handleKey(new KeyEvent(kind == CommandType.BACK || kind == CommandType.CANCEL || kind == CommandType.EXIT ? 8 : 7,
                    (char) 0));
        } else {
            onItemChosen(command);
        }
    }

    /**
     * A key: the soft keys (codes -6 and -7 on a full screen canvas) give their command; the
     * options menu takes every key while open, then the active screen (but for the map keys of a
     * screen that passes them), then the view on the map, the location overlay, the saved places
     * ('*') and the map (arrows pan, '1' and '3' zoom).
     */
    public void handleKey(KeyEvent event) {
        alert = null;
        if (event.keyCode == -6 || event.keyCode == -7) {
            CommandType key = event.keyCode == -6 != App.softkeysSwapped ? leftKey : rightKey;
            if (key != null) {
                onResult(key, null);
            }
            return;
        }
        if (menu.handleKeyEvent(event)) {
            // the options menu took it
        } else if (screens.hasActiveScreen()) {
            if (screens.allowsMapKeys() && !screens.consumesKey(event)) {
                handleMapKey(event);
            } else {
                handleScreenKey(event);
            }
        } else if ((controller == null || !controller.handleKey(event)) && !overlay.handleKey(event)) {
            if (event.keyChar == '*') {
                screens.handleStarKey(event);
            } else {
                handleMapKey(event);
            }
        }
        updateSoftKeys();
        canvas.repaint();
    }

    private void handleScreenKey(KeyEvent event) {
        Screen screen = screens.activeScreen;
        switch (screens.dispatchKey(event)) {
            case 1:
                switch (screens.closeActiveScreen()) {
                    case 2:
                        showSaved();
                        break;
                    case 3:
                        midlet.exit();
                        break;
                    case 5:
                        // a saved place that was gone to shows on the map with its name
                        if (screens.applySelection(messageBar, map, overlay, stars, controller)) {
                            setController(stars);
                        }
                        break;
                    case 0:
                    case 6:
                        if (screens.isOptionsMenuActive()) {
                            screens.hideActiveScreen();
                        }
                        break;
                }
                break;
            case 2:
                screen.hide();
                break;
            case 5:
                handleMapKey(event);
                break;
        }
    }

    private void handleMapKey(KeyEvent event) {
        int step = NavScreen.screenWidth / 4;
        switch (event.keyCode) {
            case 1:
                map.pan(0, -step);
                break;
            case 2:
                map.pan(0, step);
                break;
            case 3:
                map.pan(-step, 0);
                break;
            case 4:
                map.pan(step, 0);
                break;
            default:
                if (event.keyChar == '1' || event.keyChar == '3') {
                    zoom.zoom(event.keyChar == '3', messageBar);
                }
                return;
        }
        followMode = false;
        overlay.dismissGpsHint();
        lastMoveTime = System.currentTimeMillis();
    }

    /**
     * Shows the soft keys of the options menu, the active screen or the view; the map's left
     * key opens the options menu.
     */
    private void updateSoftKeys() {
        CommandType left = SlotTable.itemCommand142;
        CommandType right = null;
        if (menu.isMenuVisible()) {
            left = SlotTable.okCommand61;
            right = SlotTable.backCommand15;
        } else if (screens.hasActiveScreen()) {
            left = screens.activeScreen.getLeftCommand();
            right = screens.activeScreen.getRightCommand();
        } else if (controller != null) {
            right = controller.getRightCommand();
            if (controller.getLeftCommand() != null) {
                left = controller.getLeftCommand();
            }
        }
        if (left != leftKey || right != rightKey) {
            removeSoftKey(leftKey);
            removeSoftKey(rightKey);
            addSoftKey(left);
            addSoftKey(right);
            leftKey = left;
            rightKey = right;
        }
    }

    private void addSoftKey(CommandType key) {
        if (key == SlotTable.itemCommand142 && App.menuDisabled) {
            menu.onCommandEvent(key);
        } else if (key != null) {
            canvas.addSoftKey(key);
        }
    }

    private void removeSoftKey(CommandType key) {
        if (key == SlotTable.itemCommand142 && App.menuDisabled) {
            menu.removeCommand(key);
        } else if (key != null) {
            canvas.removeSoftKey(key);
        }
    }

    // ---- painting ----

    /**
     * The map with the location and the view's markers and popups, the zoom preview and buttons,
     * the active screen, the options menu, the message bar, the alert and the soft keys.
     */
    public void paint(Canvas2 c) {
        map.paint(c, true, true, true, true);
        overlay.paintLocation(c, frame);
        stars.paintItems(c);
        if (controller != null) {
            controller.paintItems(c);
            controller.paint(c);
        }
        zoom.paintZoomPreview(c);
        zoom.paintZoomButtons(c);
        screens.paintActiveScreen(c);
        menu.paint(c);
        messageBar.paint(c);
        if (alert != null) {
            ui.drawMessage(c, alert, alertIsError);
        }
        if (!App.fullScreen) {
            ui.drawSoftkeys(c, leftKey, rightKey);
        }
    }

    // ---- the UI thread's events ----

    /**
     * The timer's tick: moves an animation on, ticks the active screen and the view, follows an
     * asked link, runs a search or route that waited for a fix and repaints what changed.
     */
    public void onTimer() {
        long now = System.currentTimeMillis();
        boolean changed = false;
        boolean blink = now >= nextBlink;
        if (blink) {
            frame++;
            nextBlink = now + 500L;
            changed = overlay.shouldDrawLocation();
        }
        hidden = animation != null;
        if (animation != null) {
            map.setCenter(animation.getCurrentPoint());
            if (animation.done) {
                animation = null;
            }
            changed = true;
        }
        if (screens.hasActiveScreen()) {
            changed |= screens.activeScreen.onTick(blink);
        }
        if (controller != null) {
            changed |= controller.tickAnimation();
        }
        changed |= zoom.updateZoom() | runPendingAction() | messageBar.isShowingMessage();
        if (AppState.lastRequested != null) {
            pendingUrl = AppState.lastRequested;
            AppState.lastRequested = null;
        }
        if (pendingUrl != null) {
            String url = pendingUrl;
            pendingUrl = null;
            followLink(url);
            changed = true;
        }
        if (changed) {
            updateSoftKeys();
            canvas.repaint();
        }
    }

    /**
     * Sends the search or route that waited for a fix, once it came or the wait ran out.
     */
    private boolean runPendingAction() {
        if (locator.runPendingAction()) {
            locator.clearPendingDirections();
            return true;
        }
        return false;
    }

    /**
     * A link from a view: the view's own (goto:), then the program's (dirto:, search:, hotkey: and
     * the others) go to the screens, the others (tel:, http:) to the phone.
     */
    private void followLink(String url) {
        String value = url.substring(url.indexOf(':') + 1);
        if ((controller == null || !controller.handleLink(url, value)) && !screens.handleLink(url, value, controller)) {
            try {
                midlet.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                showMessage(url, 2);
            }
        }
    }

    /**
     * A new fix: the map follows it and the hints show.
     */
    public void onGpsFix() {
        lastFixTime = System.currentTimeMillis();
        overlay.onLocationUpdate();
        overlay.showLocationHint();
        runPendingAction();
        canvas.repaint();
    }

    /**
     * The location failed (code 3: it is not allowed): the location hint goes.
     */
    public void onGpsError(int code) {
        overlay.dismissGpsHint();
        canvas.repaint();
    }

    /**
     * The server asks the user to sign in: the start screen shows its text.
     */
    public void onLoginRequest() {
        screens.showStartupMessage(App.getString(0));
    }

    /**
     * The phone's cell changed: the location overlay shows the new estimate.
     */
    public void onPhotoMapCellId() {
        overlay.refreshGpsHint();
        canvas.repaint();
    }

    /**
     * A provider's new location, on its own thread.
     */
    public void notifyCommand(LatLng previous, Widget2 source) {
        queue.postMessage("gpsfix", null);
    }

    /**
     * A provider's error, on its own thread.
     */
    public void notifyIntEvent(int code, Widget2 source) {
        queue.postMessage("gpserror", new Integer(code));
    }
}
