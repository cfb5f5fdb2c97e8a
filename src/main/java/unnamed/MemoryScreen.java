/*
 * Diagnostics popup: buildLayout fills a scroll panel with fixed text and placeholder labels, and
 * paint overwrites the placeholders every five seconds with heap, traffic, cache, thread,
 * hit-rate, map and cell figures. onActivate and rebuildIfActive rebuild the layout and zero the
 * refresh deadline, so the next paint refreshes at once. onTick asks for frames while the root
 * animates or the deadline has passed. onDeactivate drops the root, the panel and some labels, so
 * paint and handleKey need a rebuild from onActivate first.
 */
package unnamed;

public final class MemoryScreen extends Screen {
    private static long toKilobytes(long totalbytes) {
        // Rounds to the nearest kilobyte: 1535 bytes gives 2047 / 1024 = 1, and 1536 gives 2048 /
        // 1024 = 2.
        return (totalbytes + 512) / 1024;
    }

    public final CommandType getRightCommand() {
        return null;
    }

    public final CommandType getLeftCommand() {
        return SlotTable.itemCommand162;
    }

    public final void onDeactivate() {
        root = null;
        panel = null;
        cacheSizeLabel = null;
        imageFreeLabel = null;
        heapTotalLabel = null;
        heapFreeLabel = null;
        percentLabel = null;
        threadsLabel = null;
    }

    private final Display2 engine;
    private final String userName;
    private final String buildId;
    private final TextRenderer font;
    private TextLabel statusLine;
    private TextLabel heapFreeLabel;
    private TextLabel heapTotalLabel;
    private TextLabel imageFreeLabel;
    private TextLabel cacheSizeLabel;
    private TextLabel urlLabel;
    private TextLabel addressLabel;
    private TextLabel sizeLabel;
    private TextLabel threadsLabel;
    private TextLabel percentLabel;
    private long nextRefreshTime;
    private OutlinedBox root;
    private ScrollPanel panel;
    private boolean firstRun = true;

    public MemoryScreen(NavScreen parent, NavScreen skipScreen, String userName, String buildId, Display2 engine) {
        super(parent, null, skipScreen);
        this.engine = engine;
        this.userName = userName;
        this.buildId = buildId;
        font = App.getInstance().getFontFactory().createFont(1, false, false, 0, true);
    }

    public final int handleKey(KeyEvent event) {
        // The panel gets every key first. On the first call only a -2 panel result gives 3; after
        // that key codes 7 and 8 give 2 and every other key gives 3.
        final int commandMenuResult = panel.dispatchEvent(event);

        if (firstRun) {
            firstRun = false;
            if (commandMenuResult == -2) {
                return 3;
            }
        } else {
            switch (event.keyCode) {
                case 7:
                case 8:
                    break;
                default:
                    return 3;
            }
        }

        return 2;
    }

    private TextLabel addLabel(String text, TextRenderer fontToUse) {
        // Labels start at x 4, span the panel's view width and are drawn in opaque black;
        // appending in call order sets their order on screen.
        final TextLabel textLabel = new TextLabel(4, 0, panel.getViewWidth(), fontToUse, text);
        textLabel.color = 0xff000000;
        textLabel.added = true;
        panel.appendChild(textLabel);
        return textLabel;
    }

    private TextLabel addDefaultLabel(String text) {
        return addLabel(text, font);
    }

    private void addSpacer() {
        // A label of three spaces serves as a blank row between groups.
        addLabel("   ", font);
    }

    public final void rebuildIfActive() {
        if (active) {
            buildLayout();
            nextRefreshTime = 0L;
        }
    }

    public final void onActivate() {
        buildLayout();
        nextRefreshTime = 0L;
        // Logs "i" while no key has yet been handled and "a" afterwards, since handleKey clears
        // firstRun on its first call.
        final String extra = firstRun ? "i" : "a";
        EventLog.logEvent((short) 8, extra);
    }

    public final boolean onTick(boolean blink) {
        // Returns true to request a frame while advanceTime reports the root still changing, or
        // once the refresh deadline has passed.
        if (!advanceTime(root)) {
            if (nextRefreshTime >= System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void paint(Canvas2 c) {
        // A refresh is due once the deadline passes. After buildLayout or rebuildIfActive the
        // deadline is 0, so the first paint always fills the labels.
        if( nextRefreshTime < System.currentTimeMillis()) {
            //heap
            Runtime runtime = Runtime.getRuntime();
            Display2 display = Display2.getInstance();
            // Free and total heap are kept in variables because they are both shown here and
            // logged after the refresh.
            long freeKilobytes = toKilobytes(runtime.freeMemory());
            long totalKilobytes = toKilobytes(runtime.totalMemory());
            heapFreeLabel.setText(TextUtil.formatWith2(App.getString(80),
                                        String.valueOf(freeKilobytes), String.valueOf(totalKilobytes)));

            CellCache cache = CellCache.getStats();
            heapTotalLabel.setText(TextUtil.formatWith1(App.getString(264),
                                        String.valueOf(toKilobytes(cache.quality + display.bytesSent))));

            imageFreeLabel.setText(TextUtil.formatWith1(App.getString(263),
                                        String.valueOf(toKilobytes(cache.signal + display.bytesReceived))));

            cacheSizeLabel.setText(TextUtil.formatWith1(App.getString(187),
                                       String.valueOf(toKilobytes(engine.getCacheSize()))));

            //hitrate
            int sessions = cache.sessionCount;
            int drops = cache.dropCount;
            // Hit rate as a whole percent: 30 sessions and 10 drops give 3000 / 40 = 75. Zero
            // sessions yield 0 without dividing, which also covers zero drops.
            int hitrate = sessions != 0 ? (sessions * 100 / (sessions + drops)) : 0;

            threadsLabel.setText(TextUtil.formatWith1(App.getString(76),
                                               String.valueOf(engine.getThreadCount())));
            percentLabel.setText(TextUtil.formatWith1(App.getString(77),
                                               String.valueOf(hitrate)));

            //url
            urlLabel.setText(TextUtil.formatWith1(App.getString(138),
                                               engine.getBaseUrl().toString()));

            //coordinates
            addressLabel.setText(TextUtil.formatWith1(App.getString(139),
                                               engine.getCenter().toString()));

            //zoom
            sizeLabel.setText(TextUtil.formatWith1(App.getString(141),
                                               String.valueOf(engine.getZoom().level)));

            //cellid
            CellId cellId = CellId.current();
            String cellid = null;
            // The four cell fields are joined with colons after a "myl: " prefix; an unknown cell
            // shows N/A instead.
            if (cellId.isKnown())
                cellid = "myl: " + cellId.mcc + ":" + cellId.mnc + ":" +
                         cellId.lac + ":" + cellId.cid;
            else
                cellid = "myl: N/A";

            statusLine.setText(cellid);

            // The next refresh is set five seconds ahead; the free and total heap in kilobytes are
            // then logged under event 22.
            nextRefreshTime = System.currentTimeMillis() + 5*1000; //5s
            EventLog.logEventWithData((short) 22, "fm", Long.toString(freeKilobytes));
            EventLog.logEventWithData((short) 22, "tm", Long.toString(totalKilobytes));
        }

        // The root is drawn on every paint, whether or not the labels were refreshed.
        root.drawIfVisible(c, 0, 0);
    }

    private void buildLayout() {
        // Each call builds a new widget tree and reassigns root, panel and every label field, so
        // labels from an earlier build are no longer drawn or updated.
        final TextRenderer titleFont =
            App.getInstance().getFontFactory().createFont(3, false, false, 0, true);

        root = NavScreen.createFramedPopup(false, true);
        root.setFocused(true);
        // The panel is the popup's first child; the appendChild calls below depend on the cast to
        // ScrollPanel succeeding.
        panel = (ScrollPanel) root.getFirstChild();
        panel.setFocused(true);

        addLabel(App.getString(16), titleFont);
        addLabel(Attribution.copyrightNotice, font);

        Route route = Route.getCurrent();
        if (route.isCobranded()) {
            addSpacer();

            IconImage cobrandingIcon = route.getTile();
            String cobrandingText = null;
            // The alt text is fetched only when there is no icon; with an icon the vendor label is
            // formatted with an empty string and the icon is placed beside it in a horizontal row.
            if (cobrandingIcon == null) {
                cobrandingText = route.getCobrandingAltText();
            }
            cobrandingText = TextUtil.formatWith1(Attribution.vendorLabel,
                                                (cobrandingText != null) ? cobrandingText : "");
            if (cobrandingIcon != null) {
                LinearLayout hbox = new LinearLayout(true);
                hbox.autoLayout = true;

                TextLabel cobrandingLabel = new TextLabel(4, 0, font, cobrandingText);
                cobrandingLabel.color = 0xff000000;
                cobrandingLabel.added = true;
                hbox.appendChild(cobrandingLabel);
                hbox.appendChild(new ImageItem2(0, 0, cobrandingIcon));

                panel.appendChild(hbox);
            } else {
                addDefaultLabel(cobrandingText);
            }
        }

        addSpacer();

        addDefaultLabel(TextUtil.formatWith2(App.getString(292),
                                             buildId, "2212"));
        addDefaultLabel(TextUtil.formatWith1(App.getString(177), userName));
        addDefaultLabel(TextUtil.formatWith1(App.getString(135),
            App.getVersion()));

        addSpacer();

        // These placeholders hold until the first paint, which refreshes at once because callers
        // zero the deadline after the build.
        heapTotalLabel = addDefaultLabel("XXXXXXXXXXXXXXX");
        imageFreeLabel = addDefaultLabel("XXXXXXXXXXXXXXX");

        addSpacer();

        heapFreeLabel = addDefaultLabel("XXXXXXXXXXXXXXX");
        cacheSizeLabel = addDefaultLabel("XXXXXXXXXXXXXXX");
        threadsLabel = addDefaultLabel("XXXXXXXXXXXXXXX");
        percentLabel = addDefaultLabel("XXXXXXXXXXXXXXX");

        addSpacer();

        urlLabel = addDefaultLabel("XXXXXXXXXXXXXXX");
        addressLabel = addDefaultLabel("XXXXXXXXXXXXXXX");
        sizeLabel = addDefaultLabel("XXXXXXXXXXXXXXX");

        statusLine = addDefaultLabel("XXXXXXXXXXXXXXX");

        addSpacer();

        addDefaultLabel(Attribution.legend);
        // Imagery providers are listed only outside debug mode.
        if (!App.isDebug()) {
            addSpacer();
            addDefaultLabel(Attribution.imageryProviders);
        }
        addSpacer();

        addDefaultLabel(App.getString(18));
    }
}
