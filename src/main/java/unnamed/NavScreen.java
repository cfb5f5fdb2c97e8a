package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class NavScreen implements Callback, MapLayer {
    public static int screenWidth;
    public static int screenHeight;
    public static int marginX;
    public static int marginY;
    public static int softkeyBarHeight;
    public static boolean bigIcons;
    
    private static int verticalMargin = 5;
    
    private static int horizontalMargin = 5;
    public static IconImage darkenImage;
    public static IconImage[] locationIcons;
    private static int hintAccuracyShown = 2;
    private static int hintFinalShown = 3;
    private static GlyphStrip routeMarkerIcons;
    private static App extraIcons;
    private static GlyphStrip inlineIcons;
    public static GlyphStrip searchMarkers;
    private static TextRenderer messageFont;
    private static GlyphStrip targetIcons;
    private static GlyphStrip starIcons;
    private static GlyphStrip buttonIcons;
    private static GlyphStrip adIcons;
    private Controller eventSink;
    private MemoryScreen memoryScreen;    
    private Widget2 locationSource;
    private SearchDialog searchDialog;    
    public DirectionsScreen directionsScreen;
    public Display2 mapView;
    private SearchResultsController searchController; 
    private SearchResultsController resultsController;
    private CharWidget zoomInButton;    
    private CharWidget zoomOutButton;
    private PlaceScreen placeScreen;
    public DirectionsWizard directionsWizard;
    public SelectionMenu selectionMenu;
    public StartupScreen startupScreen;
    public Screen shownScreen;
    public Screen activeScreen;
    public TextRenderer softkeyFont;
    public long timestamp;
    public boolean trackingLocation;
    private OptionsMenu optionsMenu;
    private IconImage zoomPreview;
    private String pendingQuery;
    private ZoomLevel currentZoom;
    private CellCache pendingStart;
    private ZoomLevel originalZoom;
    private CellCache pendingEnd;
    private String pendingSearchQuery;
    private String pendingSearchLabel;
    private String pendingSearchDetail;
    private int[] previewPixels;
    private OutlinedBox gpsHintBox;
    private int hintState;
    private boolean overlayActive;
    private LatLng anchorPoint;
    /** The accuracy circle's centre and when it was read; the zoom and the pending actions keep their own. */
    private LatLng accuracyCenter;
    private long accuracyTime;
    private Canvas2 mapOverlay;
    
    private boolean settled;
    /** Whether the search results' page arrows are drawn at the bottom of the map. */
    public boolean showsPageArrows;
    
    public static int markerWidth(byte b) {
        switch (b) {
            default:
                return -1;
            case 1:
            case 13:
                return searchMarkers.getGlyphWidth('M');
            case 2:
            case 10:
                return searchMarkers.getGlyphWidth('L');
            case 3:
                return routeMarkerIcons.getGlyphWidth('t');
            case 4:
                return routeMarkerIcons.getGlyphWidth('s');
            case 5:
                return routeMarkerIcons.getGlyphWidth('e');
            case 6:
                return starIcons.getGlyphWidth('S');
            case 11:
                return searchMarkers.getGlyphWidth('K');
            case 12:
                return adIcons.getGlyphWidth('a');
            case 14: {
                // throws a NullPointerException
                int length = ((Object[]) null).length;
                return 0;
            }
        }
        
    }
    
    public static int markerHeight(byte b) {
        switch (b) {
            default:
                return -1;
            case 1:
            case 13:
                return searchMarkers.getGlyphHeight('M');
            case 2:
            case 10:
                return searchMarkers.getGlyphHeight('L');
            case 3:
                return routeMarkerIcons.getGlyphHeight('t');
            case 4:
                return routeMarkerIcons.getGlyphHeight('s');
            case 5:
                return routeMarkerIcons.getGlyphHeight('e');
            case 6:
                return starIcons.getGlyphHeight('S');
            case 11:
                return searchMarkers.getGlyphHeight('K');
            case 12:
                return adIcons.getGlyphHeight('a');
            case 14: {
                // throws a NullPointerException
                int length = ((Object[]) null).length;
                return 0;
            }
        }
        
    }
    
    public static ScrollPanel createFrame(OutlinedBox box) {
        ScrollPanel frame = new ScrollPanel(0, 0, box.getInnerWidth(), box.getInnerHeight(), false);
        frame.trackColor = -3618616;
        frame.thumbColor = -3618616;
        frame.fillColor = -16777216;
        frame.borderColor = -11842741;
        return frame;
    }
    
    private static int zoomInButtonY() {
        return screenHeight - softkeyBarHeight - 8 - 2 * (4 + zoomButtonWidth());
    }
    
    private static int zoomOutButtonY() {
        return screenHeight - (softkeyBarHeight + 4 + zoomButtonWidth());
    }
    
    public static int contentWidth() {
        return screenWidth - marginX * 2;
    }
    
    public static GlyphStrip getInlineIcons() {
        return inlineIcons;
    }
    
    public static GlyphStrip getButtonIcons() {
        return buttonIcons;
    }
    
    public static App getExtraIcons() {
        return extraIcons;
    }
    
    public static int getSoftkeyBarHeight() {
        return softkeyBarHeight;
    }
    
    private boolean isZoomedOut() {
        return originalZoom.isFinerThan(currentZoom);
    }

    public void unregister() {
        AppSettings.removeListener(this);
    }

    /**
     * A setting changed: the zoom buttons are laid out again.
     */
    public void invoke() {
        layoutZoomButtons();
    }
    
    public static int defaultPopupHeight() {
        return OutlinedBox.innerSizeOf(halfPopupHeight());
    }
    
    private static int halfPopupHeight() {
        return popupHeight(true) / 2;
    }

    public static char mapTypeChar(Display2 gr1) {
        char c1;
        if(!gr1.isSatellite())
            c1 = 'M';
        else
            c1 = 'S';
        return c1;
    }

    public static int zoomButtonWidth() {
        if(App.hasPointer())
            return buttonIcons.getGlyphHeight('+') + 2 + buttonPadding() * 2;
        else
            return 0;
    }
    
    public static int buttonPadding() {
        byte byte0;
        if(!App.isLargeScreen())
            byte0 = 4;
        else
            byte0 = 8;
        return byte0;
    }

    private boolean hasGpsHint() {
        if (gpsHintBox == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasActiveScreen() {
        if (activeScreen == null) {
            return false;
        }
        return true;
    }

    public boolean isMenuOpen() {
        if (activeScreen instanceof MenuScreen) {
            return true;
        }
        return false;
    }

    public boolean isOptionsMenuActive() {
        Screen dq1 = activeScreen;
        if (dq1 != null && dq1 == optionsMenu) {
            return true;
        }
        return false;
    }

    public boolean allowsMapKeys() {
        Screen dq1 = activeScreen;
        if (dq1 != null && !dq1.isScrollable()) {
            return false;
        }
        return true;
    }
    
    public void hideActiveScreen() {
        Screen dq1 = activeScreen;
        if (dq1 != null) {
            dq1.hide();
        }
    }
    
    public int zoomStep(ZoomLevel cn1) {
        return 2;
    }
    
    public void refreshActiveScreen() {
        Screen dq1 = activeScreen;
        if (dq1 != null) {
            dq1.refresh();
        }
    }

    public void paintActiveScreen(Canvas2 fo1) {
        Screen dq1 = activeScreen;
        if (dq1 != null) {
            dq1.paint(fo1);
        }
    }
    
    public boolean consumesKey(KeyEvent key) {
        boolean flag;
        Screen dq1 = activeScreen;
        if (dq1 != null && dq1.isScrollable() && (key.keyCode == 6 || key.keyCode == 42 || key.keyCode == 7 || key.keyCode == 8)) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }
    
    public boolean isMapInteractive() {
        Screen dq1 = activeScreen;
        boolean flag;
        if (dq1 != null && dq1 == startupScreen) {
            flag = true;
        } else {
            flag = false;
        }
        if (flag && ((StartupScreen) activeScreen).modal) {
            return false;
        } else {
            return true;
        }
    }
    
    public boolean canShowResults() {
        if (!Route.isAvailable()) {
            return false;
        }
        return true;
    }
    
    
    public boolean isFilled() {
        return true;
    }
    
    public boolean isReady() {
        return true;
    }
    
    
    public byte getSearchMode() {
        return optionsMenu.mode;
    }
    
    
    public boolean isDirectionsShown() {
        return shownScreen instanceof DirectionsScreen;
    }
    
    public void refreshDirections() {
        directionsScreen.refresh();
    }
    
    public void showSearch() {
        searchDialog.show();
    }
    
    public void createOptionsMenu(Route bi1, NavScreen ei1) {
        optionsMenu = new OptionsMenu(this, bi1, ei1);
   
    }

    private void showGpsHint() {
        FontFactory cu1 = App.getInstance().getFontFactory();
        TextRenderer fl1 = cu1.createFont(1, false, false, -16777216, false);
        TextRenderer fl2 = cu1.createFont(1, true, false, -16777216, false);
        gpsHintBox = createPositionedPopup(TextUtil.split(App.getString(102), '\n'), new TextRenderer[] {
            fl2, fl1, fl1
        }, screenWidth / 2, screenHeight / 2);
        overlayActive = true;
    }
    
    public final void clearPendingDirections() {
        pendingEnd = null;
        pendingStart = null;
        pendingQuery = null;
        timestamp = 0L;
    }
    
    public void clearPreview() {
        previewPixels = null;
        zoomPreview = null;
    }
    
    private void resetZoom() {
        zoomPreview = null;
        currentZoom = null;
        anchorPoint = null;
        originalZoom = null;
        previewPixels = null;
    }
    

    public final void clearPendingSearch() {
        pendingSearchLabel = null;
        pendingSearchQuery = null;
        pendingSearchDetail = null;
    }

    
    public static OutlinedBox createFramedPopup(boolean flag, boolean flag1) {
        OutlinedBox ba1 = createPopup(flag, flag1);
        ba1.addChild(createFrame(ba1));
        return ba1;
    }
    
    public String imagePath(String s) {
        return (new StringBuffer()).append("/").append(s).append(".png").toString();
    }
    
    public static String iconText(char c1) {
        return (new StringBuffer()).append(String.valueOf('\u0001')).append(c1).toString();
    }

    public static OutlinedBox createPositionedPopup(String as[], TextRenderer as1[], int i, int j) {
        OutlinedBox ba1 = createTextPopup(as, as1, -1);
        ba1.setIndicator(i, j);
        return ba1;
    }

    private void searchWithMode(String s, int j, int k) {
        eventSink.search(s, j, k, -1, null);
    }
    
    private void search(String s, int j) {
        eventSink.search(s, j, 2, -1, null);
    }

    public void showStartupMessage(String s) {
        startupScreen.show();
        startupScreen.showText(s, true);
    }
    
    public void showInDirections(Route2 h1) {
        directionsScreen.setRoute(h1);
        directionsScreen.show();
    }
    
    public void showOptions(byte byte0) {
        optionsMenu.mode = byte0;
        optionsMenu.show();
    }
    
    private void setZoomOutEnabled(boolean flag) {
        zoomOutButton.active = flag;
    }
    
    private void setZoomInEnabled(boolean flag) {
        zoomInButton.active = flag;
    }
    
    public void setDirectionsFrom(Placemark h1) {
        directionsWizard.setRequest(new FontRenderer(Route.fromStep(h1), (Route) null));
    }
    
    public void setDirectionsTo(Placemark h1) {
        directionsWizard.setRequest(new FontRenderer((Route) null, Route.fromStep(h1)));
    }
    
    public void showPlace(Placemark h1) {
        placeScreen.show(h1);
    }

    public int dispatchKey(KeyEvent key) {
        return activeScreen.handleKey(key);
    }
    
    public boolean handleKey(KeyEvent key) {
        if (!eventSink.isMapShown() || !hasGpsHint()) {
            if (key.keyChar == '0') {
                centerOnLocation(false);
                return true;
            } else {
                return false;
            }
        }
        
        if (key.keyCode == 7) {
            eventSink.showAlert(App.getString(149));
        }
        
        gpsHintBox = null;
        
        if (key.keyChar == '0') {
            centerOnLocation(false);
            return true;
        } else {
            return false;
        }
    }
    
    // the location is re-read only after a large move or after ten seconds
    public LatLng getAccuracyCenter() {
        long now = System.currentTimeMillis();
        LatLng ij1 = locationSource.getBounds();
        if (accuracyCenter == null || accuracyCenter.distanceTo(ij1) > locationSource.getIndex() / 3 || now > accuracyTime + 10000L) {
            accuracyCenter = locationSource.getBounds();
            accuracyTime = now;
        }
        return accuracyCenter;
    }
    
    public void drawDarkenOverlay(Canvas2 fo1) {
        if (settled && App.getInstance().isColorDisplay()) {
            IconImage an1 = darkenImage;
            if (an1 != null) {
                long now = System.currentTimeMillis();
                int i1 = an1.getWidth();
                int j = fo1.getWidth();
                int k = fo1.getHeight();
                for (int i = 0; i < j; i += i1) {
                    for (int j1 = 0; j1 < k; j1 += i1) {
                        fo1.drawImage(an1, i, j1);
                    }
                }

                // too slow on this device: stop darkening
                if (System.currentTimeMillis() - now > 100L) {
                    settled = false;
                }
            }
        }
    }
    
    public static IconImage createSolidImage(int i, int j) {
        int ai[] = new int[i * i];
        int k;
        for (k = 0; k < ai.length; k++) {
            ai[k] = j;
        }
        return App.getInstance().getImageFactory().createRgbImage(ai, i, i, true);
    }
    
    public static OutlinedBox createPopup(boolean flag, boolean flag1) {
        int i = NavScreen.marginX;
        int k = NavScreen.marginY;
        int i1 = contentWidth();
        int j1 = popupHeight(flag);
        boolean flag2;
        if (!flag1) {
            flag2 = true;
        } else {
            flag2 = false;
        }
        return new OutlinedBox(i, k, i1, j1, flag2);
    }
    
    public static int popupHeight(boolean flag) {
        int i = screenHeight - marginY * 2 - softkeyBarHeight;
        int j;
        if (flag) {
            j = messageFont.getHeight2() + 4;
        } else {
            j = 0;
        }
        return i - j;
    }
    
    public void setScreenSize(int j, int k) {
        screenWidth = j;
        screenHeight = k;
        marginY = verticalMargin;
        marginX = horizontalMargin;
        if (screenHeight * screenWidth <= 57600) {
            marginX = marginY = 0;
        }
    }
    
    public void openPickedItem() {
        Route2 h1 = DirectionsScreen.loadSavedDirections(extraIcons);
        if (h1 != null) {
            eventSink.showItem(h1, h1 instanceof Directions);
        }
    }
    
    public void refreshGpsHint() {
        if (hasGpsHint()) {
            showGpsHint();
        }
    }

    private static void rememberLocation(CellCache ao1) {
        MruMemory memory = MruMemory.getInstance("locationMemory");
        if (ao1.cacheName != null) {
            memory.add(ao1.cacheName);
        }
    }

    public static void replaceLocationMemory(String s, String s1) {
        MruMemory memory = MruMemory.getInstance("locationMemory");
        memory.remove(s);
        memory.add(s1);
    }

    public static void replaceQueryMemory(String s, String s1) {
        MruMemory memory = MruMemory.getInstance("queryMemory");
        memory.remove(s);
        memory.add(s1);
    }

    private static void drawRouteMarker(Canvas2 fo1, int x, int y, char c1) {
        routeMarkerIcons.drawGlyph(c1, fo1, x - routeMarkerIcons.getGlyphWidth(c1) / 2, y - routeMarkerIcons.getGlyphHeight(c1) / 2);
    }

    public static void drawTarget(Canvas2 fo1, int x, int y, char c1) {
        targetIcons.drawGlyph(c1, fo1, x - targetIcons.getGlyphWidth(c1) / 2, y - targetIcons.getGlyphHeight(c1) / 2);
    }

    public static void drawMarkerShadow(Canvas2 fo1, byte b, int x, int y) {
        if (App.getInstance().isColorDisplay()) {
            switch (b) {
                case 1:
                case 11:
                case 13:
                    searchMarkers.drawGlyph('S', fo1, x - 1, y - searchMarkers.getGlyphHeight('S'));
                    return;
                case 10:
                    searchMarkers.drawGlyph('s', fo1, x - 1, y - searchMarkers.getGlyphHeight('s'));
                    break;
                case 12:
                    adIcons.drawGlyph('s', fo1, x - adIcons.getGlyphWidth('s'), y - adIcons.getGlyphHeight('s'));
                    return;
                case 14: {
                    // throws a NullPointerException
                    int length = ((Object[]) null).length;
                    return;
                }
                default:
                    break;
            }
        }
    }

    public static void drawMarker(Canvas2 fo1, byte b, int x, int y, int number) {
        switch (b) {
            case 1:
            case 2:
            case 10:
            case 11:
            case 13: {
                char marker;
                switch (b) {
                    case 2:
                    case 10:
                        marker = 'L';
                        break;
                    case 11:
                        marker = 'K';
                        break;
                    default:
                        marker = 'M';
                        break;
                }
                searchMarkers.drawGlyph(marker, fo1, x - searchMarkers.getGlyphWidth(marker) / 2, y - searchMarkers.getGlyphHeight(marker));
                return;
            }
            case 3:
                drawRouteMarker(fo1, x, y, 't');
                return;
            case 4:
                drawRouteMarker(fo1, x, y, 's');
                return;
            case 5:
                drawRouteMarker(fo1, x, y, 'e');
                return;
            case 6: {
                starIcons.drawGlyph('S', fo1, x - 15, y - starIcons.getGlyphHeight('S'));
                char digit = (char) ('1' + number);
                starIcons.drawGlyph(digit, fo1, x - 8, y - 5 - starIcons.getGlyphHeight(digit));
                return;
            }
            case 12:
                adIcons.drawGlyph('a', fo1, x - adIcons.getGlyphWidth('a') + 4, y - adIcons.getGlyphHeight('a'));
                break;
            case 14: {
                // throws a NullPointerException
                int length = ((Object[]) null).length;
                return;
            }
            default:
                break;
        }
    }

    public static void drawDiamond(Canvas2 fo1, int x, int y, int radius) {
        int right = x;
        for (; radius >= 0; radius--) {
            fo1.drawLine(x, y - radius, right, y - radius);
            fo1.drawLine(x, y + radius, right, y + radius);
            x--;
            right++;
        }
    }

    public void drawSoftkeys(Canvas2 fo1, CommandType left, CommandType right) {
        boolean flag;
        if (App.softkeysSwapped) {
            flag = false;
        } else {
            flag = true;
        }
        drawSoftkey(fo1, flag, left);
        drawSoftkey(fo1, App.softkeysSwapped, right);
    }

    public final void searchNearTag(Placemark cd1) {
        boolean empty = TextUtil.isEmpty(pendingSearchLabel);
        String s;
        if (empty) {
            s = cd1.getTextOrEmpty();
        } else {
            s = pendingSearchLabel;
        }
        String s1;
        if (empty) {
            s1 = cd1.getAddressSummary();
        } else {
            s1 = null;
        }
        searchController.addSearch(pendingSearchQuery, s, s1, pendingSearchDetail, cd1.getPosition(), 0, 0);
    }
    
    public void centerOnLocation(boolean flag) {
        if (flag && locationSource.isHovered()) {
            overlayActive = true;
        }
        centerOnFix(false);
    }
    
    public void handleStarKey(KeyEvent key) {
        if (key.keyChar == '*' && !selectionMenu.visible) {
            selectionMenu.cancel();
        }
    }
    
    public void layoutZoomButtons() {
        if (App.hasPointer()) {
            zoomInButton.setY(zoomInButtonY());
            zoomOutButton.setY(zoomOutButtonY());
        }
    }
    
    public void extendZoomTimer() {
        if (overlayActive && !settled) {
            timestamp = System.currentTimeMillis() + 1200L;
        }
    }
    
    public void dismissGpsHint() {
        trackingLocation = false;
        gpsHintBox = null;
        if (overlayActive && eventSink.isMapShown()) {
            mapOverlay.showMessage(App.getString(97), 2);
            overlayActive = false;
        }
    }

    private void applyZoom() {
        trackingLocation = false;
        mapView.setZoom(currentZoom);
    }

    private int accuracyPixels() {
        return mapView.getZoom().metersToPixels(locationSource.getIndex());
    }

    public int accuracyFillColor() {
        if (shouldDrawAccuracy()) {
            if (mapView.isSatellite()) {
                return 0x180000ff;
            }
            return 0x100000ff;
        }
        return -1;
    }

    public int accuracyBorderColor() {
        if (shouldDrawAccuracy()) {
            if (!mapView.isSatellite()) {
                return 0x200000ff;
            }
            return 0x400000ff;
        }
        return -1;
    }

    public int getRevision() {
        if (shouldDrawAccuracy()) {
            return getAccuracyCenter().hashCode() * 29 + locationSource.getIndex();
        }
        return 0;
    }

    public int accuracyWidth() {
        if (locationSource.isHovered()) {
            return locationSource.getIndex() * 2;
        }
        return 0;
    }

    public int accuracyHeight() {
        if (locationSource.isHovered()) {
            return locationSource.getIndex() * 2;
        }
        return 0;
    }

    private boolean shouldDrawAccuracy() {
        if (locationSource.isHovered() && locationSource.getIndex() > 30 && accuracyPixels() > 8) {
            return true;
        }
        return false;
    }

    public boolean isLocating() {
        if (locationSource.isPressed() && (locationSource.isVisible() || !locationSource.isHovered() && locationSource.isFocused())) {
            return true;
        }
        return false;
    }

    public boolean shouldDrawLocation() {
        if (locationSource.isFocused() && locationSource.isHovered()) {
            return true;
        }
        return false;
    }

    public final boolean hasPendingSearch() {
        if (pendingSearchQuery != null && timestamp == 0L) {
            return true;
        }
        return false;
    }

    public boolean updateZoom() {
        if(!overlayActive)
            return false;
        if(!settled) {
        	if(System.currentTimeMillis() > timestamp) {
				if (!isZoomedOut()) {
	                if (overlayActive) {
	                    applyZoom();
	                    overlayActive = false;
	                    trackingLocation = false;
	                    resetZoom();
	                }
				} else {
					applyZoom();
	            }
				settled = true;
	            return true;
	        }
    	} else if(zoomPreview == null) {
            overlayActive = false;
            trackingLocation = false;
            resetZoom();
        }
        
        return false;
    }
    
    public final boolean runPendingAction() {
        if (timestamp != 0L && (locationSource.isHovered() || System.currentTimeMillis() > timestamp)) {
            if (pendingQuery != null) {
                if (locationSource.isHovered()) {
                    mapView.setCenter(locationSource.getBounds());
                }
                search(pendingQuery, 2);
                return true;
            } else if (pendingStart != null) {
                requestDirections(pendingStart, pendingEnd);
            }
            return true;
        } else {
            return false;
        }
    }
    
    public final Route toRoute(CellCache ao1) {
        switch (ao1.dropCount) {
            default:
                return null;
            case 2:
                return Route.fromMyLocation(locationSource.getBounds());
            case 1:
                return Route.fromNamedPoint(ao1.cacheName, ao1.location);
            case 3:
                return Route.fromMapPoint(mapView.getCenter());
        }
    }
    
    public void startDirections(CellCache ao1, CellCache ao2, NavScreen ei1) {
        int type1 = ao1.dropCount;
        int type2 = ao2.dropCount;
        FontRenderer hc1 = new FontRenderer(false, false);
        if (type1 == 4) {
            if (type2 != 4) {
                hc1.nextNode = ei1.toRoute(ao2);
            }
        } else {
            hc1.currentNode = ei1.toRoute(ao1);
        }
        directionsWizard.initialize(hc1, 1);
    }
    
    public void showResult(Route2 bi1) {
        if (bi1 instanceof TransitDirections) {
            directionsScreen.show();
            return;
        } else {
            directionsWizard.initialize(((Directions) (bi1)).getLegPairRenderer(), 1);
            return;
        }
    }

    public void paintZoomButtons(Canvas2 fo1) {
        if (App.hasPointer()) {
            boolean flag;
            if (App.hasPointer()) {
                ZoomLevel cn1;
                if (currentZoom != null) {
                    cn1 = currentZoom;
                } else {
                    cn1 = mapView.getZoom();
                }
                if (cn1.zoomIn() != null && cn1.level < mapView.maxZoomLevel(mapView.getCenter())) {
                    flag = true;
                } else {
                    flag = false;
                }
                setZoomInEnabled(flag);
                
                if (cn1.zoomOut() != null) {
                    flag = true;
                } else {
                    flag = false;
                }
                setZoomOutEnabled(flag);
            }
            
            zoomInButton.paint(fo1, 0, 0);
            zoomOutButton.paint(fo1, 0, 0);
        }
    }
    
    public NavScreen(GoogleNav nav, int i, int j, int k) {
        this(nav, i, j, k, false);
    }

    public NavScreen(Widget2 i, Display2 j, SearchResultsController k, Controller a) {
        locationSource = i;
        mapView = j;
        searchController = k;
        eventSink = a;
    }
    
    public NavScreen(GoogleNav nav, int width, int height, int margin, boolean flag) {
        settled = true;
        screenWidth = width;
        screenHeight = height;
        verticalMargin = margin;
        if (searchMarkers == null) {
            App au1 = App.getInstance();
            boolean flag1;
            if (au1.getFontFactory().createFont(2, false, false, 0, false).getHeight2() > 19) {
                flag1 = true;
            } else {
                flag1 = false;
            }
            bigIcons = flag1;
            searchMarkers = new Route(imagePath("search_markers"), "MKLSs");
            nav.updateSplash();
            starIcons = new TextElement(new Route(imagePath("star"), 'S'), new Route(imagePath("starnums"), "123456789"));
            if (App.hasPointer()) {
                buttonIcons = new Route(imagePath("button_icons_star_big"), "=+_-PpNnX^");
            } else {
                buttonIcons = null;
            }
            adIcons = new Route(imagePath("ad_marker"), "as");
            targetIcons = new Route(imagePath("target_strip"), "MSGR");
            IconImage an1;
            try {
                an1 = App.getInstance().getImageFactory().loadImage(imagePath("darken_image"));
            } catch(IOException ioexception) {
                throw new RuntimeException("darken_image");
            }
            darkenImage = an1;
            nav.updateSplash();
            messageFont = au1.getFontFactory().createFont(1, false, false, 0, false);
        }
        if (!App.fullScreen) {
            App au1 = App.getInstance();
            int size;
            if (App.hasPointer()) {
                size = 3;
            } else {
                size = 2;
            }
            softkeyFont = au1.getFontFactory().createFont(size, false, false, 0, false);
            softkeyBarHeight = softkeyFont.getHeight2() + 2;
            if (App.platform == 113) {
                pendingQuery = "\u0001l ";
                pendingSearchLabel = "\u0001r ";
            }
        } else {
            softkeyFont = null;
            softkeyBarHeight = 0;
        }
        StringBuffer buffer = new StringBuffer("0123456789*#");
        buffer.append('S').append('H').append('O');
        buffer.append('{').append('}');
        String s;
        if (!bigIcons) {
            s = "keys";
        } else {
            s = "keys-big";
        }
        Route keys = new Route(imagePath(s), buffer.toString());
        String s1;
        if (bigIcons) {
            s1 = "arrows-big";
        } else {
            s1 = "arrows-small";
        }
        String s2 = imagePath(s1);
        Route arrows = new Route(s2, "<>,.");
        Route routeIcon = new Route(imagePath("route_icon"), 'r');
        Route warning = new Route(imagePath("external_warning"), 'E');
        routeMarkerIcons = new Route(imagePath("route_markers"), "tse");
        String s3;
        if (!bigIcons) {
            s3 = "ok";
        } else {
            s3 = "ok-big";
        }
        Route ok = new Route(imagePath(s3), 'k');
        Route arrowIn = new Route(imagePath("arrow_in_directions"), 'a');
        Route clock = new Route(imagePath("clock"), 'C');
        inlineIcons = new TextElement(ok, new TextElement(keys, new TextElement(arrows, new TextElement(warning,
                new TextElement(routeMarkerIcons, new TextElement(routeIcon, new TextElement(clock, arrowIn)))))));
        try {
            App images = App.getInstance().getImageFactory();
            locationIcons = new IconImage[2];
            locationIcons[0] = images.loadImage(imagePath("blue_location"));
            locationIcons[1] = images.loadImage(imagePath("grey_location"));
        } catch(IOException ioexception1) {
            EventLog.logError("UI-UIHelper", ioexception1);
            throw new RuntimeException(ioexception1.toString());
        }
        inlineIcons = new TextElement(inlineIcons, new Route(locationIcons[0], 'L'));
        extraIcons = new App(50);
        inlineIcons = new TextElement(inlineIcons, extraIcons);
    }

    
    public NavScreen(Display2 gr1)
    {
        mapView = gr1;
        currentZoom = gr1.getZoom();
        AppSettings.addListener(this);
        if(App.hasPointer())
        {
            zoomInButton = new CharWidget(4, zoomInButtonY(), getButtonIcons(), '+', '=', buttonPadding());
            zoomOutButton = new CharWidget(4, zoomOutButtonY(), getButtonIcons(), '-', '_', buttonPadding());
        } else
        {
            zoomOutButton = null;
            zoomInButton = null;
        }
    }

    
    public NavScreen(GoogleNav nav, Widget2 i, Controller a, Display2 j, Canvas2 h1)
    {
        locationSource = i;
        eventSink = a;
        mapView = j;
        mapOverlay = h1;
        
        if(App.hasPointer())
        {
            zoomOutButton = new CharWidget(4, 4, getButtonIcons(), '^', '^', buttonPadding());
        }
    }

    
    public NavScreen(NavScreen ei1, GameCanvas fs, OptionsMenu2 gd1, Display2 gr1, Canvas2 fo1, Widget2 i, GoogleNav nav, String s, ItemListView hv1, boolean flag,
                     SearchResultsController jv1, Controller a)
    {
        eventSink = a;
        locationSource = i;
        App settings = App.getInstance();
        resultsController = jv1;
        selectionMenu = new SelectionMenu(this, ei1, fs, settings, gr1, fo1, gd1);
        searchDialog = new SearchDialog(this, ei1, fs, false, selectionMenu, gd1);
        directionsWizard = new DirectionsWizard(this, ei1, gr1, i, fs, selectionMenu, fo1, gd1, DirectionsWizard.getFlags());
        startupScreen = new StartupScreen(this, nav, s, ei1, i);
        memoryScreen = new MemoryScreen(this, ei1, s, App.getDistributionChannel(), gr1);
        directionsScreen = new DirectionsScreen(this, ei1, hv1, fo1, a);
        placeScreen = new PlaceScreen(this, ei1, a);
        if(!flag)
        {
            EventLog.logEvent((short)10, "i");
            startupScreen.start();
            startupScreen.show();
        }
    }

    public void updateActiveScreen()
    {
        Screen screen = null;
        if(startupScreen.visible)
            screen = startupScreen;
        else
        if(memoryScreen.visible)
            screen = memoryScreen;
        else
        if(searchDialog.visible)
            screen = searchDialog;
        else
        if(directionsWizard.visible)
            screen = directionsWizard;
        else
        if(directionsScreen.visible)
            screen = directionsScreen;
        else
        if(selectionMenu.visible)
            screen = selectionMenu;
        else
        if((optionsMenu != null) && optionsMenu.visible)
            screen = optionsMenu;
        else
        if((placeScreen != null) && placeScreen.visible)
            screen = placeScreen;
        activeScreen = screen;
    }

    public boolean handleCommand(CommandType command) {

        if(command.equals(OptionsMenu2.searchCommand))
        {
            searchDialog.show();
        }else
        if(command.equals(OptionsMenu2.directionsCommand))
        {
            directionsWizard.show();
        }else
        if(command.equals(OptionsMenu2.commandKeyHelp))
        {
            startupScreen.show();
        }else
        if(command.equals(OptionsMenu2.savedPlacesCommand))
        {
            selectionMenu.cancel();
        }else
        if(command.equals(OptionsMenu2.showResultsCommand))
        {
            if(Route.isAvailable())
            {
                String query = resultsController.getSelectedText();
                return false;
            }
            // throws a NullPointerException
            int length = ((Object[]) null).length;
            return false;
        }else
        {
            if(command.equals(OptionsMenu2.commandKeyNext))
            {
                // throws a NullPointerException
                int length = ((Object[]) null).length;
            }
            return false;
        }
        return true;    
    }
    
    public int closeActiveScreen() {
        if (!startupScreen.visible) {
            if (!memoryScreen.visible) {
                if (!searchDialog.visible) {
                    if (directionsWizard.visible) {
                        eventSink.showDirections(directionsWizard.getRequest(), true);
                        directionsWizard.hide();
                        return 1;
                    }
                    if (directionsScreen.visible) {
                        directionsScreen.hide();
                        int action = directionsScreen.mode;
                        if (!directionsScreen.isAccepted()) {
                            if (action == 0) {
                                directionsWizard.initialize(directionsScreen.currentRoute.getLegPairRenderer(), 2);
                            }
                        } else {
                            Route2 item = directionsScreen.currentRoute;
                            eventSink.showItem(item, true);
                        }
                    }
                    if (optionsMenu != null && optionsMenu.visible) {
                        if (optionsMenu.pressed) {
                            return 6;
                        }
                        eventSink.search(optionsMenu.getTitle(), optionsMenu.state, 1, -1, optionsMenu.model.leg);
                        return 0;
                    }
                    if (placeScreen.visible) {
                        placeScreen.hide();
                        return 0;
                    }
                    if (selectionMenu.visible) {
                        return 5;
                    }

                } else {
                    if (!searchDialog.isCancelled()) {
                        eventSink.search(searchDialog.getQuery(), 2, 0, SearchDialog.getSearchType(), null);
                        searchDialog.hide();
                        return 1;
                    }
                    searchDialog.hide();
                }
                return 0;
            } else {
                memoryScreen.hide();
                return 0;
            }
        } else {

            int result = 0;
            Boolean boolean1 = startupScreen.getResult();
            if (boolean1 != null) {
                if (!boolean1.booleanValue()) {
                    result = 3;
                } else {
                    result = 2;
                }
            } else {
                memoryScreen.show();
            }
            startupScreen.hide();
            return result;
        }
    }
    
    public static OutlinedBox createWidgetPopup(Widget da1) {
        OutlinedBox ba1 = new OutlinedBox(NavScreen.marginX, marginY, contentWidth(), halfPopupHeight(), false);
        ScrollPanel jl1 = createFrame(ba1);
        ba1.addChild(jl1);
        jl1.appendChild(da1);
        jl1.updateMinSize();
        
        // shrink the popup to the width of its content
        int i = da1.width + (ba1.width - ba1.getInnerWidth()) + 4;
        if (i < ba1.width) {
            ba1.setWidth(i);
        }
        return ba1;
    }
    
    public static OutlinedBox createTextPopup(String as[], TextRenderer as1[], int j)
    {
        OutlinedBox ba1 = new OutlinedBox(NavScreen.marginX, marginY, contentWidth(), halfPopupHeight(), false);
        ScrollPanel jl1 = createFrame(ba1);
        ba1.addChild(jl1);
        int i1 = 0;
        TextLabel cs2 = null;
        for(int k = 0; k < as.length; k++)
        {
            TextLabel cs1 = new TextLabel(0, 0, jl1.width, as1[k], as[k]);
            if(k == j)
                cs2 = cs1;
            cs1.color = as1[k].getBaseline();
            jl1.appendChild(cs1);
            cs1.setX(2);
            i1 = Math.max(i1, cs1.getMaxLineWidth());
        }

        int minHeight = jl1.viewport.bounds.getHeight();
        if(cs2 != null && ba1.getInnerHeight() < minHeight)
        {
            cs2.setTruncate(true);
            cs2.setWrapWidth(1);
            i1 = Math.max(i1, cs2.getMaxLineWidth());
        }
        jl1.updateMinSize();
        
        int i = i1 + (ba1.width - ba1.getInnerWidth()) + 4;
        if(i < ba1.width)
            ba1.setWidth(i);
        ba1.setFocusedChild(jl1);
        return ba1;
    }
    
    // keeps every step-th pixel in both directions
    private static int[] downsample(int ai[], int imageWidth, int imageHeight, int step)
    {
        int k = imageWidth / step;
        int rows = imageHeight / step;
        if(k == 0 || rows == 0)
            return null;
        int ai1[] = new int[k * rows];
        int column;
        for(int j = 0; j < rows; j++)
        {
            column = 0;
            int i = j * step * imageWidth;
            int k1 = j * k;
            for(; column < k; column++)
            {
                ai1[k1] = ai[i];
                i += step;
                k1++;
            }

        }

        return ai1;
    }
    
    // doubles the region in both directions, averaging horizontally adjacent pixels
    public static boolean drawDoubledImage(IconImage an1, Canvas2 fo1, int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        if(k != k1 * 2 || l != l1 * 2)
            return false;
        int ai[] = new int[k1 * l1];
        int ai1[] = new int[k * l];
        an1.getRgb(ai, 0, k1, i1, j1, k1, l1);
        for(int i2 = 0; i2 < l1; i2++)
        {
            int j2 = i2 * k1;
            int k2 = 0;
            int l2 = ai[j2];
            int i3 = i2 * k * 2;
            while(k2 < k1) 
            {
                int j3 = ai[j2];
                int k3 = (l2 & j3) + (((l2 ^ j3) & ~0x10101) >> 1);
                int l3 = k2 * 2 + i3;
                ai1[l3] = k3;
                ai1[l3 + 1] = j3;
                l3 += k;
                ai1[l3] = k3;
                ai1[l3 + 1] = j3;
                k2++;
                j2++;
                l2 = j3;
            }
        }

        fo1.drawImage(App.getInstance().getImageFactory().createRgbImage(ai1, k, l, false), i, j);
        return true;
    }
    
    private void renderQuadrant(IconImage an1, int ai[], int ai1[], int i, int j)
    {
        int k = mapView.width / 2;
        int i1 = mapView.height / 2;
        Canvas2 fo1 = an1.getGraphics();
        fo1.setColor(0xffffff);
        fo1.fillRect(0, 0, k, i1);
        fo1.translate(-i, -j);
        mapView.paint(fo1, false, false, false, false);
        fo1.translate(i, j);
        an1.getRgb(ai, 0, k, 0, 0, k, i1);
        for(int j1 = 0; j1 < i1 / 2; j1++)
        {
            int k1 = (j / 2 + j1) * k + i / 2;
            int l1 = j1 * 2 * k;
            for(int i2 = 0; i2 < k / 2; i2++)
                ai1[k1 + i2] = ai[l1 + i2 * 2];

        }

    }
    
    public void drawMessage(Canvas2 fo1, String s, boolean flag)
    {
        int i = screenWidth - 14;
        int j;
        if(App.hasPointer())
            j = buttonIcons.getGlyphWidth('+') + 2 + buttonPadding() * 2;
        else
            j = 0;
        String ss[] = TextUtil.split(s, '\n');
        Vector vector = new Vector();
        i -= 2 * j;
        for(int k = 0; k < ss.length; k++)
        {
            String as2[] = TextWrapper.wrapText(messageFont, ss[k], i, 3, inlineIcons);
            for(int l = 0; l < as2.length; l++)
                vector.addElement(as2[l]);

        }

        String ss1[] = new String[vector.size()];
        vector.copyInto(ss1);
        if(ss1.length == 0)
            return;
        int ai[] = TextWrapper.drawLines(null, messageFont, ss1, 0, 0, inlineIcons);
        int k = ai[0] + 4;
        int l = ai[1] + 4;
        int i1 = (screenWidth - k) / 2;
        int j1 = screenHeight - 4 - l;
        int k1;
        if(trackingLocation)
            k1 = zoomButtonWidth() + 4;
        else
            k1 = softkeyBarHeight;
        j1 -= k1;
        int l1;
        if(flag)
            l1 = 0xffff0000;
        else
            l1 = 0xff000000;
        int i2;
        if(!flag)
            i2 = 0xffcccc00;
        else
            i2 = 0xffffffff;
        int j2 = j1 - 1;
        k += 1;
        int k2 = i1 - 1;
        l += 1;
        Graphics graphics = fo1.graphics;
        graphics.setColor(0xff4b4b4b);
        graphics.fillRoundRect(i1, j1, k + 1, l + 1, 8, 8);
        graphics.setColor(i2);
        graphics.fillRoundRect(k2, j2, k, l, 8, 8);
        graphics.setColor(l1);
        graphics.drawRoundRect(k2, j2, k, l, 8, 8);
        fo1.setColor(l1);
        TextWrapper.drawLines(fo1, messageFont, ss1, i1 + 2, j1 + 2, inlineIcons);
    }
    
    public void drawSoftkey(Canvas2 fo1, boolean flag, CommandType command)
    {
        if(command == null)
            return;
        String s = command.label;
        String s1;
        if(!flag)
            s1 = pendingSearchLabel;
        else
            s1 = pendingQuery;
        if(s1 != null)
            s = (new StringBuffer()).append(s1).append(s).toString();
        int i = softkeyFont.stringWidth(s) + 3;
        int j = softkeyBarHeight;
        int k;
        if(!flag)
            k = screenWidth - i;
        else
            k = 0;
        fo1.setColor(0xffffff);
        fo1.fillRect(k + 1, screenHeight - j + 1, i - 1, j);
        fo1.setColor(0);
        TextWrapper.drawLine(fo1, softkeyFont, s, k + 2, screenHeight - j + 2, new int[2], inlineIcons);
        fo1.drawLine(k, screenHeight - j + 1, k, screenHeight);
        fo1.drawLine(k + 1, screenHeight - j, (k + i) - 1, screenHeight - j);
        fo1.drawLine(k + i, screenHeight - j + 1, k + i, screenHeight);
    }
    
    public void zoom(boolean flag, Canvas2 fo1) {
        if (!overlayActive || settled) {
            resetZoom();
            overlayActive = true;
            anchorPoint = mapView.getCenter();
            originalZoom = mapView.getZoom();
            currentZoom = originalZoom;
        }
        trackingLocation = true;
        settled = false;
        timestamp = System.currentTimeMillis() + 1200L;
        ZoomLevel cn1;
        if (!flag) {
            cn1 = currentZoom.zoomIn();
        } else {
            cn1 = currentZoom.zoomOut();
        }
        timestamp = System.currentTimeMillis() + 1200L;
        if (cn1 == null || cn1.level > mapView.maxZoomLevel(mapView.getCenter())) {
            if (fo1 != null) {
                fo1.showMessage(App.getString(156), 2);
            }
        } else {
            currentZoom = cn1;
            if (!currentZoom.isFinerThan(originalZoom)) {
                // capture a half-size copy of the map to preview the zoom-out
                if (previewPixels == null && mapView.getZoom() == originalZoom && originalZoom.zoomOut() != null) {
                    try {
                        int i = mapView.width / 2;
                        int j = mapView.height / 2;
                        IconImage an1 = App.getInstance().getImageFactory().createImage(i, j);
                        int ai[] = new int[i * j];
                        int ai1[] = new int[i * j];
                        renderQuadrant(an1, ai, ai1, 0, 0);
                        renderQuadrant(an1, ai, ai1, i, 0);
                        renderQuadrant(an1, ai, ai1, 0, j);
                        renderQuadrant(an1, ai, ai1, i, j);
                        int k = originalZoom.zoomOut().pixelRatioTo(originalZoom);
                        if (k <= 2) {
                            previewPixels = ai1;
                        } else {
                            previewPixels = downsample(ai1, i, j, k / 2);
                        }
                    } catch (OutOfMemoryError outofmemoryerror) {
                        previewPixels = null;
                    }
                }
                mapView.setZoom(currentZoom);
            }
            ZoomLevel cn2 = originalZoom;
            ZoomLevel cn3 = currentZoom;

            IconImage an2;
            try {
                if (cn2.isFinerThan(cn3) && previewPixels != null) {
                    int[] pixels;
                    ZoomLevel cn4 = cn2.zoomOut();
                    if (cn4.isFinerThan(cn3)) {
                        int k = mapView.width / cn4.pixelRatioTo(cn2);
                        int j1 = mapView.height / cn4.pixelRatioTo(cn2);
                        int l1 = cn3.pixelRatioTo(cn4);
                        pixels = downsample(previewPixels, k, j1, l1);
                    } else {
                        pixels = previewPixels;
                    }
                    
                    int i1 = mapView.width / cn3.pixelRatioTo(cn2);
                    int k1 = mapView.height / cn3.pixelRatioTo(cn2);
                    if (pixels != null) {
                        an2 = App.getInstance().getImageFactory().createRgbImage(pixels, i1, k1, false);
                    } else {
                        an2 = null;
                    }
                } else {
                    an2 = null;
                }
            } catch (OutOfMemoryError outofmemoryerror1) {
                previewPixels = null;
                an2 = null;
                System.gc();
            }
            zoomPreview = an2;
        }
        
    }
    
    public void paintZoomPreview(Canvas2 fo1)
    {
        if(!overlayActive) return;
        if(currentZoom.isFinerThan(originalZoom) && !settled)
        {
            int i1 = originalZoom.pixelRatioTo(currentZoom);
            int i = Math.max(4, mapView.width / i1);
            int j = Math.max(4, mapView.height / i1);
            fo1.setColor(0);
            fo1.drawRect(mapView.width / 2 - i / 2, mapView.height / 2 - j / 2, i, j);
            fo1.setColor(0xffffff);
            fo1.drawRect(mapView.width / 2 - i / 2 + 1, mapView.height / 2 - j / 2 + 1, i - 2, j - 2);
        } else
        if(isZoomedOut())
        {
            if(!isZoomedOut())
                return;
            Point ij1 = mapView.toScreen(anchorPoint);
            int k = mapView.getZoom().pixelRatioTo(originalZoom);
            int k1 = mapView.width / k;
            int l1 = mapView.height / k;
            ij1.x -= k1 / 2;
            ij1.y -= l1 / 2;
            if(overlayActive && settled)
            {
                LatLng ij2 = anchorPoint.offset(-k1 / 2, -l1 / 2, mapView.getZoom());
                LatLng ij3 = anchorPoint.offset(k1 / 2, l1 / 2, mapView.getZoom());
                if(ij1.x > mapView.width || ij1.x + k1 < 0 || ij1.y > mapView.height || ij1.y + l1 < 0
                        || mapView.isTileLoaded(anchorPoint, true) && mapView.isTileLoaded(ij2, true) && mapView.isTileLoaded(ij3, true))
                {
                    zoomPreview = null;
                    previewPixels = null;
                    return;
                }
            }
            if(zoomPreview == null)
            {
                fo1.setColor(0);
                fo1.drawRect(ij1.x, ij1.y + l1 / 3, k1, l1 / 3);
                fo1.drawRect(ij1.x + k1 / 3, ij1.y, k1 / 3, l1);
            } else
            {
                fo1.drawImage(zoomPreview, ij1.x, ij1.y);
            }
            fo1.setColor(0xffff0000);
            fo1.drawRect(ij1.x, ij1.y, k1, l1);
            fo1.setColor(0xffffffff);
            fo1.drawRect(ij1.x - 1, ij1.y - 1, k1 + 2, l1 + 2);
        }
    }
    
    public void paintLocation(Canvas2 fo1, int j)
    {
        if(eventSink.isMapShown()) {
            if(shouldDrawAccuracy() && !Route.isSupported()) {
                ZoomLevel cn1 = mapView.getZoom();
                Point ij1 = mapView.toScreen(getAccuracyCenter());
                int i = cn1.metersToPixels(accuracyWidth());
                int k = cn1.metersToPixels(accuracyHeight());
                ij1.x -= i / 2;
                ij1.y -= k / 2;
                fo1.setColor(accuracyFillColor());
                fo1.fillArc(ij1.x, ij1.y, i, k, 0, 360);
                fo1.setColor(accuracyBorderColor());
                fo1.drawArc(ij1.x, ij1.y, i, k, 0, 360);
                fo1.setColor(0);
            }
            if(shouldDrawLocation()) {
                if(zoomOutButton != null)
                    zoomOutButton.paint(fo1, 0, 0);
                Point ij2 = mapView.toScreen(locationSource.getBounds());
                IconImage an1 = locationIcons[j % locationIcons.length];
                int size = an1.getHeight();
                fo1.drawImage(an1, ij2.x - size / 2, ij2.y - size / 2);
                // heading arrow
                if(locationSource.getPadding() >= 1) {
                    int heading = locationSource.getDepth2();
                    int k1 = -size * ShapePath.cos(heading) * 4 / 3;
                    int i2 = size * ShapePath.sin(heading) * 4 / 3;
                    int dy = ShapePath.ceilDiv(k1, 250);
                    int dx = ShapePath.ceilDiv(i2, 250);
                    int baseX = ShapePath.ceilDiv(dx * 3, 8);
                    int baseY = ShapePath.ceilDiv(dy * 3, 8);
                    int leftX = -dy / 4 + baseX;
                    int leftY = dx / 4 + baseY;
                    int rightX = dy / 4 + baseX;
                    int rightY = -dx / 4 + baseY;
                    fo1.setColor(0x6baf);
                    fo1.fillTriangle(ij2.x + dx, ij2.y + dy, ij2.x + leftX, ij2.y + leftY, ij2.x + rightX, ij2.y + rightY);
                    fo1.setColor(0x9cff);
                    fo1.drawTriangle(ij2.x + dx, ij2.y + dy, ij2.x + leftX, ij2.y + leftY, ij2.x + rightX, ij2.y + rightY);
                }
            } else
            {
                gpsHintBox = null;
            }
            if(hasGpsHint())
            {
                Point ij3 = mapView.toScreen(locationSource.getBounds());
                gpsHintBox.setIndicator(ij3.x + 3, ij3.y - 3);
                int i1 = (contentWidth() - gpsHintBox.width) / 2;
                gpsHintBox.paint(fo1, i1, 0);
            }
        }
    }    
    
    public boolean handleLink(String s, String s1, View dq1)
    {
        boolean startsWith = s.startsWith("dirfrom:");
        boolean startsWith1 = s.startsWith("dirto:");
        if(!startsWith && !startsWith1)
        {
            if(s.startsWith("hotkey:"))
            {
                if(dq1 instanceof SearchResultsController)
                {
                    selectionMenu.setItem(((SearchResultsController)dq1).getSelectedPlacemark());
                    return true;
                }
                if(dq1 instanceof SavedPlacesController)
                {
                    selectionMenu.select();
                    return true;
                }
                if(dq1 instanceof ItemListView)
                {
                    TextElement bm1 = (TextElement)((ItemListView)dq1).getModel();
                    if(!bm1.isActive())
                    {
                        selectionMenu.setItem(bm1);
                        return true;
                    }
                    if(selectionMenu.readShort() != -1)
                        selectionMenu.select();
                }
                return true;
            }
            if(s.startsWith("nearby:"))
            {
                searchDialog.show();
                return true;
            }
            if(s.startsWith("sendsms:"))
                return true;
            if(s.startsWith("search:"))
            {
                searchWithMode(s1, 2, 0);
                return true;
            }
            if(s.startsWith("kmlload:"))
            {
                searchWithMode(s1, 2, 3);
                return true;
            }
            if(s.startsWith("modifysearch:"))
            {
                showOptions((byte) Integer.parseInt(s1));
                return true;
            }
            return false;
        }

        // fields separated by \u0003: point, name and optional details
        if(s1.indexOf(3) != -1)
        {
            String ss[] = TextUtil.split(s1, '\u0003');
            String s2;
            if(ss.length > 2)
                s2 = ss[2];
            else
                s2 = null;
            Route bi1 = Route.fromFullData(ss[1], LatLng.parse(ss[0]), null, s2);
            FontRenderer hc1;
            if(startsWith1)
                hc1 = new FontRenderer((Route) null, bi1);
            else
                hc1 = new FontRenderer(bi1, null);
            directionsWizard.setRequest(hc1);
            directionsWizard.show();
            return true;
        }
        Route bi1 = Route.fromNamedPoint(s1, null);
        FontRenderer hc1;
        if(startsWith1)
            hc1 = new FontRenderer((Route) null, bi1);
        else
            hc1 = new FontRenderer(bi1, null);
        directionsWizard.setRequest(hc1);
        directionsWizard.show();
        return true;
    }
    
    public boolean applySelection(Canvas2 fo1, Display2 gr1, NavScreen ei1, SavedPlacesController gu1, 
                     View dq1) {
        ByteBuffer entry = selectionMenu.getActiveCursor();
        boolean flag = false;
        if (entry != null) {
            if (entry instanceof Route2) {
                Route2 item = (Route2) entry;
                boolean show = false;
                if (selectionMenu.mode == 1) {
                    if ((locationSource != null) && (locationSource.isHovered()) && (item.usesMyLocation())) {
                        show = true;
                        item.updateFromLocation(locationSource.getBounds());
                    } else if ((item instanceof Directions)) {
                        show = true;
                        item.clearLoaded();
                    }
                    if (((item instanceof TransitDirections)) && (item.hasResult())) {
                        item = ((TransitDirections) item).copy();
                        show = true;
                    }
                    eventSink.showItem(item, show);
                }
            } else {
                gr1.setCenter(((Placemark) selectionMenu.getSelectedItem()).getPosition());
                ei1.dismissGpsHint();
                gu1.closeMenu();
                gu1.getSelectedPlacemark().mode = 6;
                flag = true;
            }
        }
        selectionMenu.hide();
        // after hide, which clears the menu's own line in the same bar
        fo1.showMessage(selectionMenu.statusMessage, 2);
        if ((dq1 instanceof ItemListView)) {
            dq1.refresh();
        }
        return flag;
    }

    public boolean showLocationHint() {
        if (!locationSource.isHovered() || !settled) {
            return false;
        }
        if (hintState == 0 && !trackingLocation && eventSink.isMapShown()) {
            mapOverlay.showMessage(App.getString(97), 2);
            hintState = 1;
            return true;
        }
        if (hintState == hintAccuracyShown && locationSource.isVisible() && !mapOverlay.isShowingMessage() && eventSink.isMapShown()) {
            hintState = hintFinalShown;
            mapOverlay.showMessage(App.getString(94), 2);
            return true;
        }
        return false;
    }

    private void centerOnFix(boolean flag) {
        if (locationSource.isHovered()) {
            trackingLocation = true;
            View dq1 = eventSink.getCurrentView();
            if (dq1 != null) {
                dq1.clearSelection();
            }
            if (flag) {
                mapView.setZoom(ZoomLevel.fromLevel(15));
                if (Display2.isDetailedArea(locationSource.getBounds())) {
                    mapView.setZoom(ZoomLevel.fromLevel(19));
                }
            }
            // zoom out until the accuracy circle fits on the screen
            do {
                int i = accuracyPixels();
                if (i <= screenHeight / 2 && i <= screenWidth / 2) {
                    break;
                }
                mapView.setZoom(mapView.getZoom().zoomOut());
            } while (true);
            eventSink.centerOn(locationSource.getBounds(), true);
            if (hintState == 0 || hintState == 1 || hintState == hintAccuracyShown || locationSource.isVisible() || hintState == hintFinalShown && !locationSource.isVisible()) {
                int i = locationSource.getIndex();
                if (i >= 0) {
                    if (i <= 100) {
                        if (i > 10) {
                            i -= i % 10;
                        }
                    } else {
                        i -= i % 100;
                    }
                    String s = TextUtil.formatWith1(App.getString(100), String.valueOf(i));
                    mapOverlay.showMessage(s, 2);
                }
                hintState = hintAccuracyShown;
            }
        } else if (locationSource.isFocused()) {
            if (locationSource.isVisible()) {
                trackingLocation = true;
                View dq1 = eventSink.getCurrentView();
                if (dq1 != null) {
                    dq1.clearSelection();
                }
            } else {
                mapOverlay.showMessage(App.getString(278), 2);
            }
        }
        locationSource.activate();
    }

    public boolean onLocationUpdate() {
        if (locationSource.isHovered()) {
            LatLng ij1 = locationSource.getBounds();
            if (AppSettings.getBoolean("GPS_FIX", false)) {
                long lastFix = eventSink.lastFixTime;
                boolean flag = lastFix + 8000L > System.currentTimeMillis();
                boolean flag1 = eventSink.lastMoveTime + 10800000L < lastFix;
                boolean flag2 = !settled && flag1 && flag;
                if (flag2) {
                    centerOnFix(true);
                }
            } else {
                AppSettings.setBoolean("GPS_FIX", true);
                centerOnFix(true);
                trackingLocation = true;
                showGpsHint();
            }
            settled = true;
            if (trackingLocation && !ij1.equals(mapView.getCenter())) {
                eventSink.centerOn(ij1, true);
                if (locationSource.getPadding() > 20) {
                    eventSink.enableFollowMode();
                }
                return true;
            }
        }
        return false;
    }

    public final boolean searchAt(CellCache ao1, String query, String label, String detail,
                     int i, int j)
    {
        if(i != 0 || j != 0)
            mapView.pan(i, j);
        LatLng ij1;
        switch(ao1.dropCount)
        {
        case 0:
            pendingSearchQuery = query;
            pendingSearchLabel = label;
            pendingSearchDetail = detail;
            search(ao1.cacheName, 1);
            return true;

        case 1:
            ij1 = ao1.location;
            break;

        case 2:
            if(locationSource.isFocused())
            {
                if(locationSource.isHovered())
                {
                    ij1 = locationSource.getBounds();
                    break;
                }
                pendingSearchQuery = query;
                pendingSearchLabel = label;
                pendingSearchDetail = detail;
                timestamp = System.currentTimeMillis() + 12000L;
                return true;
            }
            return false;

        case 3:
            ij1 = mapView.getCenter();
            break;

        default:
            return false;
        }
        searchController.addSearch(query, label, null, detail, ij1, i, j);
        clearPendingSearch();
        return true;
    }

    public final void requestDirections(CellCache ao1, CellCache ao2) {
        boolean flag = pendingStart != null;
        clearPendingDirections();
        if(!flag)
        {
            rememberLocation(ao1);
            rememberLocation(ao2);
        }
        if(!locationSource.isFocused() || flag && !locationSource.isHovered())
        {
            if(ao1.dropCount == 2)
                ao1 = new CellCache(4);
            if(ao2.dropCount == 2)
                ao2 = new CellCache(4);
        }
        if(!locationSource.isHovered() && (ao1.dropCount == 2 || ao2.dropCount == 2))
        {
            // wait for a fix before routing from or to the current location
            if(ao1.dropCount != 2 || ao2.dropCount != 2)
            {
                pendingStart = ao1;
                pendingEnd = ao2;
                timestamp = System.currentTimeMillis() + 12000L;
                return;
            }
        } else
        {
            if(ao1.dropCount != 4 && ao2.dropCount != 4)
            {
                FontRenderer hc1 = new FontRenderer(toRoute(ao1), toRoute(ao2));
                eventSink.showDirections(hc1, true);
                return;
            }
            eventSink.showDirectionsDialog(ao1, ao2);
        }
    }

    public final void searchQuery(String s, CellCache ao1, int i, int j) {
        rememberLocation(ao1);
        pendingQuery = null;
        MruMemory.getInstance("queryMemory").add(s);
        String s1 = s;
        if(i != 0 || j != 0)
            mapView.pan(i, j);
        switch(ao1.dropCount)
        {
        case 2:
            if(locationSource.isFocused())
            {
                if(locationSource.isHovered())
                {
                    mapView.setCenter(locationSource.getBounds());
                } else
                {
                    pendingQuery = s;
                    timestamp = System.currentTimeMillis() + 12000L;
                    eventSink.showMessage(App.getString(294), 2);
                }
            } else
            {
                eventSink.showMessage(App.getString(153), 2);
            }
            break;

        case 1:
            eventSink.moveTo(ao1.location);
            break;

        case 0:
            s1 = (new StringBuffer()).append(s).append(" loc: ").append(ao1.cacheName).toString();
            rememberLocation(ao1);
            break;

        default:
            break;
        }
        if(pendingQuery == null)
            search(s1, 2);
    }
}
