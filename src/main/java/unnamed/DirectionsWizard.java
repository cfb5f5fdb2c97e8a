package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class DirectionsWizard extends PanelForm {
    private static final String endPlaceholder;
    private static final String timeHeading;
    private static final String departFormat;
    private static final String startMenuTitle;
    private static final String myLocationText;
    private static final String useLocationOption;
    private static final String pickOnMapOption;
    private static final String drivingTabLabel;
    private static final String transitTabLabel;
    private static final String startFieldLabel;
    private static final String endFieldLabel;
    private static final String enterAddressOption;
    private static final String enterAddressTitle;
    private static final String formTitle;
    private static final String formHint;
    private static final String transitGoText;
    private static final String drivingGoText;
    private static final String nowOption;
    private static final String departOption;
    private static final String arriveOption;
    private static final String locationNotFoundFormat;
    private static final String routeErrorText;
    private static final String noRouteText;
    private static final String invalidTimeText;
    private static final String switchToTransitText;
    private static final String switchToDrivingText;
    private static final String dateTitle = App.getString(123);
    private static final String startPlaceholder = App.getString(25);
    private static final String timeFooterText;
    private static final String nowFormat;
    private static final String arriveFormat;
    private static final String dateTimeFormat;
    private static final String mapPointText;
    private static final String timeRowLabel;
    private static final String endMenuTitle;
    private static final TextRenderer headingFont;
    private static final TextRenderer tabFont;
    private static final TextRenderer bodyFont;
    public static final String missingEndText;
    public static final String missingStartText;
    public static final String pickStartHint;
    public static final String pickEndHint;
    private final Display2 display;
    private final Widget2 sourceWidget;
    private boolean toggled;
    private boolean errorShown = false;
    private FixedItem extraItem;
    private SelectionMenu menu;
    private Canvas2 messageCanvas;
    private DateScreen dateScreen;
    private Canvas2 timeCanvas;
    private LatLng savedCenter;
    private long deadline;
    private FontRenderer routes;
    private DropdownBox timeDropdown;
    private Date departureTime;
    private int timeType;
    private TextElement selectedElement;
    private int modeFlags;
    private int mode;
    private int modeOneIndex;
    private int modeTwoIndex;
    private ScrollPanel scrollPanel;
    private OutlinedBox box;
    private int step;
    private int state;
    private Widget controlPanel;
    private FixedItem startItem;
    private FixedItem endItem;
    public boolean endSet;
    public boolean useCurrentTime = true;
    public int textX;
    public int textWidth;
    
    static {
        endPlaceholder = App.getString(22);
        timeFooterText = App.getString(30);
        timeHeading = App.getString(261);
        departFormat = App.getString(8);
        nowFormat = App.getString(37);
        arriveFormat = App.getString(133);
        dateTimeFormat = App.getString(260);
        missingStartText = App.getString(179);
        missingEndText = App.getString(178);
        mapPointText = App.getString(180);
        timeRowLabel = App.getString(35);
        endMenuTitle = App.getString(65);
        startMenuTitle = App.getString(246);
        myLocationText = App.getString(103);
        useLocationOption = App.getString(290);
        pickOnMapOption = App.getString(232);
        drivingTabLabel = App.getString(57);
        transitTabLabel = App.getString(269);
        startFieldLabel = App.getString(248);
        endFieldLabel = App.getString(67);
        enterAddressOption = App.getString(69);
        enterAddressTitle = new StringBuffer().append(App.getString(69)).append(" ").append(App.getString(3)).toString();
        formTitle = App.getString(189);
        formHint = App.getString(188);
        transitGoText = App.getString(236);
        drivingGoText = App.getString(235);
        nowOption = App.getString(39);
        departOption = App.getString(7);
        arriveOption = App.getString(132);
        locationNotFoundFormat = App.getString(16);
        routeErrorText = App.getString(157);
        noRouteText = App.getString(160);
        invalidTimeText = App.getString(161);
        switchToTransitText = App.getString(254);
        switchToDrivingText = App.getString(253);
        pickStartHint = App.getString(233);
        pickEndHint = App.getString(231);
        bodyFont = App.getInstance().getFontFactory().createFont(1, false, false, 0, true);
        headingFont = App.getInstance().getFontFactory().createFont(2, true, false, 0, true);
        tabFont = App.getInstance().getFontFactory().createFont(1, true, false, 0, true);
    }
    
    private String formatTime(final boolean b) {
        final Calendar instance = Calendar.getInstance();
        instance.setTime(this.departureTime);
        if (!b) {
            return TextUtil.formatWith2(dateTimeFormat, TimeFormat.formatClock(instance), TimeFormat.formatDay(instance));
        }
        return TimeFormat.formatDay(instance);
    }
    
    public static int getFlags() {
        int n = 0;
        if (Route.isNotJapanese()) {
            n = 1;
        }
        if (!Route.isAvailable()) {
            return n;
        }
        return n | 0x2;
    }
    
    private LinearLayout buildRow(final ScrollPanel scrollPanel, final String label, final int n, final TextRenderer textRenderer, final int color, final String charSequence, final int n2, final TextRenderer textRenderer2, final int color2) {
        final LinearLayout linearLayout = new LinearLayout(false);
        final TextLabel textLabel = new TextLabel(n, 0, this.getPanelWidth(scrollPanel) - n - 8, Integer.MAX_VALUE, textRenderer, label);
        textLabel.color = color;
        linearLayout.appendChild(textLabel);
        final TextLabel textLabel2 = new TextLabel(n2, 0, this.getPanelWidth(scrollPanel) - n2 - 8, Integer.MAX_VALUE, textRenderer2, charSequence);
        textLabel2.color = color2;
        linearLayout.appendChild(textLabel2);
        return linearLayout;
    }
    
    private FixedItem addPanel(final ScrollPanel scrollPanel, final Widget widget) {
        final FixedItem fixedItem = new FixedItem(0, 0, this.getPanelWidth(scrollPanel), widget);
        scrollPanel.appendChild(fixedItem);
        return fixedItem;
    }
    
    public final void initialize(final FontRenderer routes, final int mode) {
        this.mode = mode;
        this.routes = routes;
        super.refresh();
        this.updateState();
    }
    
    public final void reset() {
        this.loadState();
        this.setRequest(new FontRenderer(false, false));
    }
    
    public final void onActivate() {
        super.onActivate();
        this.refresh();
        this.setState(0);
        this.endSet = this.hasEnd();
    }
    
    public final void buildItems() {
        this.buildMenu();
        this.buildPanels();
    }
    
    private static void logAction(final String data) {
        EventLog.logEventWithData((short)4, "q", data);
    }
    
    private void showPrimary() {
        this.content.setFocusedChild(this.content.getChild(1));
    }
    
    private void clearRoute() {
        this.content.selectFirst();
    }
    
    private Route getEndPoint() {
        return this.routes.nextNode;
    }
    
    private Route getStartPoint() {
        return this.routes.currentNode;
    }
    
    private TabBar getListPanel() {
        return (TabBar)this.frame;
    }
    
    public final CommandType getRightCommand() {
        switch (this.state) {
            default: {
                return SlotTable.cancelCommand9;
            }
            case 0: {
                return SlotTable.backCommand15;
            }
            case 3:
            case 4: {
                return null;
            }
        }
    }
    
    public final CommandType getLeftCommand() {
        switch (this.state) {
            default: {
                return SlotTable.okCommand61;
            }
            case 3:
            case 4: {
                return null;
            }
        }
    }
    
    private int getTabOffset() {
        switch (this.state) {
            default: {
                return 10;
            }
            case 7: {
                return 11;
            }
            case 8: {
                return 12;
            }
        }
    }
    
    private int updateState() {
        if (this.hasStart()) {
            if (!this.hasEnd()) {
                this.showPrimary();
                return 1;
            }
            if (this.controlPanel != null) {
                this.content.setFocusedChild(this.controlPanel);
            }
            return 3;
        }
        else {
            this.clearRoute();
            return 0;
        }
    }
    
    public final BoxSource getRequest() {
        if (this.hasStart() && this.hasEnd()) {
            if (this.mode == 2) {
                final TransitDirections transitDirections = new TransitDirections(this.routes, NavScreen.getExtraIcons());
                if (!this.useCurrentTime) {
                    transitDirections.timestamp = this.departureTime;
                    transitDirections.timeType = this.timeType;
                }
                return transitDirections;
            }
            return new Directions(this.routes);
        }
        else {
            throw new IllegalStateException("DirectionsWizard.getRequest() called too early!");
        }
    }
    
    public final void onRouteSet(final Route2 route2) {
        int n;
        if (route2 instanceof TransitDirections) {
            n = 2;
        }
        else {
            n = 1;
        }
        this.initialize(route2.getLegPairRenderer(), n);
    }
    
    private void selectMode(final int selectedIndex) {
        if (this.mode == selectedIndex) {
            return;
        }
        this.mode = selectedIndex;
        String s;
        if (selectedIndex != 1) {
            s = "mt";
        }
        else {
            s = "md";
        }
        logAction(s);
        this.getListPanel().setSelected(this.getModeIndex(selectedIndex));
        this.content = (ScrollPanel)this.getListPanel().getSelectedPanel();
        this.buildPanels();
    }
    
    private void changeStep(final int step) {
        this.step = step;
        switch (this.step) {
            case 0: {
                this.animator.setInputText("");
                this.setState(this.getTabOffset());
                this.animator.show();
                return;
            }
            case 1: {
                this.setState(10);
                if (this.useCurrentTime) {
                    this.departureTime = new Date();
                }
                this.dateScreen.setDate(this.departureTime);
                this.dateScreen.setInputMode(3);
                this.dateScreen.showForm();
                return;
            }
            case 2: {
                this.animator.setInputText(this.getSelectedValue(this.scrollPanel));
                this.setState(this.getTabOffset());
                this.animator.show();
            }
        }
    }
    
    private int getModeIndex(final int mode) {
        switch (mode) {
            default: {
                return 0;
            }
            case 1: {
                if (this.hasMode(1)) {
                    return this.modeOneIndex;
                }
                return 0;
            }
            case 2:
                if (this.hasMode(2)) {
                    return this.modeTwoIndex;
                }
                return 0;
        }
    }
    
    private int getModeKind(final int n) {
        if (n == this.modeTwoIndex) {
            return 2;
        }
        return 1;
    }
    
    private boolean hasMode(final int n) {
        return (this.modeFlags & n) != 0x0;
    }
    
    private boolean hasStart() {
        return this.getStartPoint() != null;
    }
    
    private boolean hasEnd() {
        return this.getEndPoint() != null;
    }
    
    public final boolean isCancelable() {
        return this.state == -1;
    }
    
    public final boolean isScrollable() {
        return this.active && (this.state == 1 || this.state == 2);
    }
    
    private boolean isEditingState() {
        return this.state == 1 || this.state == 7 || this.state == 5 || this.state == 11 || this.state == 3;
    }
    
    public final void rebuildIfActive() {
        super.rebuildIfActive();
        if (this.state == 5 || this.state == 6) {
            this.menu.refresh();
        }
    }
    
    private int advance() {
        switch (this.state) {
            case 1:
            case 11: {
                this.state = 7;
                return 3;
            }
            case 2:
            case 12: {
                this.state = 8;
                return 3;
            }
            case 10: {
                this.state = 9;
                return 3;
            }
            case 0: {
                logAction("b");
                this.setState(-1);
                return 2;
            }
            case 5:
            case 6: {
                this.menu.hide();
                int n;
                if (this.state == 5) {
                    n = 7;
                }
                else {
                    n = 8;
                }
                this.state = n;
                return 3;
            }
            case 3:
            case 4: {
                return 3;
            }
            default: {
                this.setState(0);
                return 3;
            }
        }
    }
    
    private void setPoint(final Route route) {
        if (this.isEditingState()) {
            this.routes.currentNode = route;
        }
        else {
            this.routes.nextNode = route;
        }
        this.updateState();
    }
    
    public final void setRequest(final FontRenderer routes) {
        this.routes = routes;
        if (this.sourceWidget.isFocused() && this.sourceWidget.isHovered()) {
            if (this.hasStart()) {
                if (!this.hasEnd()) {
                    this.routes.nextNode = Route.fromMyLocation(this.sourceWidget.getBounds());
                }
            }
            else {
                this.routes.currentNode = Route.fromMyLocation(this.sourceWidget.getBounds());
            }
        }
        super.refresh();
        this.updateState();
    }
    
    private void addOptions(final boolean b, final ScrollPanel scrollPanel) {
        if (this.sourceWidget.isFocused() && b && this.sourceWidget.isHovered()) {
            this.addToggle(scrollPanel, useLocationOption, false);
        }
        this.addToggle(scrollPanel, enterAddressOption, false);
        this.addToggle(scrollPanel, pickOnMapOption, false);
        if (this.menu.hasSubItems()) {
            this.addStarLabel(scrollPanel);
        }
        this.buildOptions(scrollPanel);
    }
    
    public static String describePoint(final Route route) {
        if (route != null) {
            switch (route.mode) {
                default: {
                    return route.query;
                }
                case 1: {
                    return mapPointText;
                }
                case 2: {
                    return myLocationText;
                }
                case 3:
                case 5: {
                    if (TextUtil.isEmpty(route.address)) {
                        if (!TextUtil.isEmpty(route.query)) {
                            return route.query;
                        }
                        return mapPointText;
                    }
                    else {
                        return route.address;
                    }
                }
                case 4: {
                    return new StringBuffer().append(route.address).append(" ").append("\u0001S").toString();
                }
            }
        }
        else {
            return "";
        }
    }
    
    private LinearLayout buildTimeRow() {
        final ScrollPanel scrollPanel = this.content;
        final String label = DirectionsWizard.timeRowLabel;
        final int textX = this.textX;
        final TextRenderer headingFont = DirectionsWizard.headingFont;
        final int color = -16777216;
        String s = "";
        switch (this.timeType) {
            case 0: {
                s = DirectionsWizard.nowFormat;
                break;
            }
            case 1: {
                s = DirectionsWizard.departFormat;
                break;
            }
            case 2: {
                s = DirectionsWizard.arriveFormat;
                break;
            }
        }
        boolean b;
        if (this.timeType == 2) {
            b = true;
        }
        else {
            b = false;
        }
        return this.buildRow(scrollPanel, label, textX, headingFont, color, TextUtil.formatWith1(s, this.formatTime(b)), this.textWidth, DirectionsWizard.bodyFont, -16621882);
    }
    
    public DirectionsWizard(final NavScreen navScreen, final NavScreen parent, final Display2 display, final Widget2 sourceWidget, final GameCanvas gameCanvas, final SelectionMenu menu, final Canvas2 messageCanvas, final OptionsMenu2 optionsMenu, final int modeFlags) {
        super(navScreen, gameCanvas, parent, enterAddressOption, enterAddressTitle, formTitle, formHint, "locationMemory", optionsMenu);
        this.state = -1;
        this.display = display;
        this.sourceWidget = sourceWidget;
        this.menu = menu;
        this.messageCanvas = messageCanvas;
        this.modeFlags = modeFlags;
        this.toggled = false;
        this.timeCanvas = new Canvas2(false);
        final App app = App.getInstance();
        final Storage fileData = app.getStorage();
        this.dateScreen = app.createDateScreen(this, DirectionsWizard.dateTitle, SlotTable.itemCommand162, SlotTable.backCommand15);
        this.loadState();
        this.buildMenu();
    }
    
    public final void onDeactivate() {
        super.onDeactivate();
        this.state = -1;
        this.selectedElement = null;
        final Storage storage = App.getInstance().getStorage();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutput dataOutput = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutput.writeInt(this.mode);
        }
        catch (IOException ex) {
            storage.delete("tabFlagMemory");
        }
        storage.saveBytes(byteArrayOutputStream.toByteArray(), "tabFlagMemory");
    }
    
    private void loadState() {
        this.mode = this.getModeKind(0);
        final Storage storage = App.getInstance().getStorage();
        final DataInput input = RouteRegistry.read(storage, "tabFlagMemory");
        if (input != null) {
            try {
                this.mode = input.readInt();
            }
            catch (IOException ex) {
                storage.delete("tabFlagMemory");
            }
        }
        this.routes = new FontRenderer(false, false);
        this.state = -1;
        this.timeType = 0;
        this.departureTime = new Date();
        this.useCurrentTime = true;
        this.step = 0;
    }
    
    private void buildMenu() {
        final TabBar panel = new TabBar(NavScreen.marginX, NavScreen.marginY, NavScreen.contentWidth(), NavScreen.popupHeight(false), DirectionsWizard.tabFont, false);
        final ScrollPanel panel2 = NavScreen.createFrame(panel);
        final ScrollPanel panel3 = NavScreen.createFrame(panel);
        final Vector items = new Vector();
        int modeTwoIndex = 0;
        this.modeOneIndex = -1;
        this.modeTwoIndex = -1;
        if (this.hasMode(1)) {
            items.addElement(new Canvas2(panel3, DirectionsWizard.drivingTabLabel, DirectionsWizard.tabFont));
            this.modeOneIndex = 0;
            modeTwoIndex = 0 + 1;
        }
        if (this.hasMode(2)) {
            items.addElement(new Canvas2(panel2, DirectionsWizard.transitTabLabel, DirectionsWizard.tabFont));
            this.modeTwoIndex = modeTwoIndex;
        }
        panel.setItems(items);
        panel.setSelected(this.getModeIndex(this.mode));
        this.frame = panel;
        this.frame.setFocused(true);
        this.content = (ScrollPanel)panel.getSelectedPanel();
    }
    
    private void drawPoints(final Canvas2 canvas2, final boolean b, final boolean b2) {
        if (this.hasStart() && this.getStartPoint().location != null && (!b || this.state == 3)) {
            final Point startPoint = this.display.toScreen(this.getStartPoint().location);
            NavScreen.drawMarker(canvas2, (byte)4, startPoint.x, startPoint.y, 0);
        }
        if (this.hasEnd() && this.getEndPoint().location != null && (b || this.state == 4)) {
            final Point endPoint = this.display.toScreen(this.getEndPoint().location);
            NavScreen.drawMarker(canvas2, (byte)5, endPoint.x, endPoint.y, 0);
        }
        if (b2) {
            Point point;
            if (b) {
                point = this.display.toScreen(this.getStartPoint().location);
            }
            else {
                point = this.display.toScreen(this.getEndPoint().location);
            }
            String s;
            if (b) {
                s = App.getString(249);
            }
            else {
                s = App.getString(68);
            }
            final OutlinedBox box = NavScreen.createPositionedPopup(new String[] { s }, new TextRenderer[] { this.font }, point.x, point.y);
            box.paint(canvas2, (NavScreen.contentWidth() - box.width) / 2, 0);
        }
    }
    
    public final boolean onTick(final boolean b) {
        switch (this.state) {
            default: {
                return super.onTick(b);
            }
            case 0: {
                boolean b2 = false;
                // Refresh the time row once the clock has moved on by more than ten seconds.
                if (this.useCurrentTime && this.extraItem != null) {
                    final long currentTimeMillis = System.currentTimeMillis();
                    if (Math.abs(this.departureTime.getTime() - currentTimeMillis) > 10000L) {
                        this.departureTime.setTime(currentTimeMillis);
                        this.extraItem.setContent(this.buildTimeRow());
                        b2 = true;
                    }
                }
                return b2 || super.onTick(b);
            }
            case 5:
            case 6: {
                return this.menu.onTick(b);
            }
            case 3:
            case 4: {
                if (this.deadline < System.currentTimeMillis()) {
                    this.setState(0);
                    return true;
                }
                return false;
            }
            case 1:
            case 2: {
                if (b) {
                    this.toggled = !this.toggled;
                    return true;
                }
                return false;
            }
            case 7:
            case 8:
            case 9: {
                return this.advanceTime(this.box);
            }
        }
    }
    
    public final void paint(final Canvas2 canvas2) {
        switch (this.state) {
            default: {
                break;
            }
            case 0: {
                super.paint(canvas2);
                if (this.errorShown) {
                    this.messageCanvas.paint(canvas2);
                    return;
                }
                break;
            }
            case 1:
            case 2: {
                final byte b = 82;
                char c;
                if (!this.toggled) {
                    if (this.state != 1) {
                        c = (char)b;
                    }
                    else {
                        c = 'G';
                    }
                }
                else {
                    c = NavScreen.mapTypeChar(this.display);
                }
                NavScreen.drawTarget(canvas2, NavScreen.screenWidth / 2, NavScreen.screenHeight / 2, c);
                boolean b2;
                if (this.state == 1) {
                    b2 = true;
                }
                else {
                    b2 = false;
                }
                this.drawPoints(canvas2, b2, false);
                return;
            }
            case 3:
            case 4: {
                boolean b3 = false;
                if (this.state == 3) {
                    b3 = true;
                }
                this.drawPoints(canvas2, b3, true);
                return;
            }
            case 5:
            case 6: {
                this.menu.paint(canvas2);
                return;
            }
            case 7:
            case 8:
            case 9: {
                this.box.paint(canvas2, 0, 0);
                return;
            }
        }
    }
    
    public final void onRouteResult(final Route2 route2) {
        final String s = null;
        this.onRouteSet(route2);
        String formatWith1;
        switch (route2.resultCode) {
            default: {
                this.clearRoute();
                formatWith1 = DirectionsWizard.routeErrorText;
                break;
            }
            case 5: {
                this.clearRoute();
                formatWith1 = DirectionsWizard.noRouteText;
                break;
            }
            case 6: {
                if (this.extraItem != null) {
                    this.content.setFocusedChild(this.extraItem);
                }
                formatWith1 = DirectionsWizard.invalidTimeText;
                break;
            }
            case 3: {
                String query = null;
                if (!route2.isPartial()) {
                    if (route2.isComplete()) {
                        query = route2.endLeg.query;
                        this.showPrimary();
                    }
                }
                else {
                    this.clearRoute();
                    query = route2.startLeg.query;
                }
                String formatWith2 = s;
                if (!TextUtil.isEmpty(query)) {
                    formatWith2 = TextUtil.formatWith1(DirectionsWizard.locationNotFoundFormat, query);
                }
                formatWith1 = formatWith2;
                break;
            }
        }
        if (!TextUtil.isEmpty(formatWith1)) {
            this.errorShown = true;
            this.messageCanvas.setText(formatWith1);
        }
    }
    
    public final void onResult(final CommandType commandType, final Object o) {
        if (SlotTable.itemCommand162.equals(commandType)) {
            handleText: {
                switch (this.step) {
                    case 0: {
                        break;
                    }
                    case 1: {
                        this.useCurrentTime = false;
                        this.departureTime = this.dateScreen.getDate();
                        this.timeDropdown.onCaptionChanged(this.formatTime(false));
                        this.state = 9;
                        break handleText;
                    }
                    case 2: {
                        final String trim2 = this.animator.getText().trim();
                        final String selectedValue = this.getSelectedValue(this.scrollPanel);
                        if (!trim2.equals(selectedValue)) {
                            this.removeOption(selectedValue);
                            if (!TextUtil.isEmpty(trim2)) {
                                this.addOption(trim2);
                            }
                        }
                        break;
                    }
                    default: {
                        break handleText;
                    }
                }
                final String trim = this.animator.getText().trim();
                if (!TextUtil.isEmpty(trim)) {
                    this.setPoint(Route.fromName(trim));
                }
                this.setState(0);
            }
            this.animator.setInputText("");
        }
        else {
            if (SlotTable.backCommand15.equals(commandType) || SlotTable.cancelCommand9.equals(commandType)) {
                this.advance();
            }
        }
    }
    
    public final int handleKey(final KeyEvent keyEvent) {
        if (keyEvent.keyCode == 8) {
            logAction("b");
            return this.advance();
        }
        this.errorShown = false;
        this.messageCanvas.setText(null);
        switch (this.state) {
            case 0: {
                switch (this.frame.dispatchEvent(keyEvent)) {
                    case -3: {
                        final String selectedValue = this.getSelectedValue(this.content);
                        final Widget focused = this.content.getChild(this.content.getFocusIndex());
                        int n;
                        if (focused == this.startItem) {
                            n = 0;
                        }
                        else if (focused == this.endItem) {
                            n = 1;
                        }
                        else if (focused == this.extraItem) {
                            n = 2;
                        }
                        else {
                            if (TextUtil.isEmpty(selectedValue)) {
                                n = 3;
                            }
                            else if (selectedValue.indexOf(DirectionsWizard.switchToDrivingText) == -1) {
                                if (selectedValue.indexOf(DirectionsWizard.switchToTransitText) == -1) {
                                    n = 3;
                                }
                                else {
                                    n = 4;
                                }
                            }
                            else {
                                n = 5;
                            }
                        }
                        switch (n) {
                            case 0: {
                                logAction("s");
                                this.setState(7);
                                return 3;
                            }
                            case 1: {
                                logAction("e");
                                this.setState(8);
                                return 3;
                            }
                            case 2: {
                                logAction("t");
                                this.setState(9);
                                return 3;
                            }
                            case 3: {
                                final int updateState = this.updateState();
                                switch (updateState) {
                                    case 0:
                                    case 1: {
                                        this.errorShown = true;
                                        final Canvas2 messageCanvas = this.messageCanvas;
                                        String s;
                                        if (updateState != 0) {
                                            s = DirectionsWizard.missingEndText;
                                        }
                                        else {
                                            s = DirectionsWizard.missingStartText;
                                        }
                                        messageCanvas.setText(s);
                                        return 3;
                                    }
                                    default: {
                                        if (this.hasStart() && this.getStartPoint().isPrimary()) {
                                            this.addOption(this.getStartPoint().query);
                                        }
                                        if (this.hasEnd() && this.getEndPoint().isPrimary()) {
                                            this.addOption(this.getEndPoint().query);
                                        }
                                        return 1;
                                    }
                                }
                            }
                            case 4: {
                                this.selectMode(2);
                                return 3;
                            }
                            case 5: {
                                this.selectMode(1);
                                return 3;
                            }
                            default: {
                                return 3;
                            }
                        }
                    }
                    default: {
                        this.selectMode(this.getModeKind(this.getListPanel().selectedIndex));
                        return 3;
                    }
                }
            }
            case 1:
            case 2: {
                if (keyEvent.keyCode == 7) {
                    this.setPoint(Route.fromMapPoint(this.display.getCenter()));
                    int n2;
                    if (this.state == 1) {
                        n2 = 3;
                    }
                    else {
                        n2 = 4;
                    }
                    this.setState(n2);
                    return 3;
                }
                return 5;
            }
            case 5:
            case 6: {
                switch (this.menu.handleKey(keyEvent)) {
                    case 1: {
                        this.selectedElement = this.menu.getItem(this.menu.readShort());
                        this.menu.dirtyLevel = 0;
                        if (this.selectedElement instanceof Placemark) {
                            this.setPoint(Route.fromStep((Placemark)this.selectedElement));
                        }
                        this.menu.hide();
                        this.setState(0);
                        return 3;
                    }
                    case 2: {
                        return this.advance();
                    }
                    default: {
                        return 3;
                    }
                }
            }
            case 7:
            case 8:
            case 9: {
                switch (this.box.dispatchEvent(keyEvent)) {
                    case -4: {
                        if (this.state != 8 && this.state != 7) {
                            break;
                        }
                        this.changeStep(2);
                        return 4;
                    }
                    case -3: {
                        break;
                    }
                    default: {
                        return 4;
                    }
                }
                int n3;
                if (this.state != 9) {
                    if (this.isActivateSelected(this.scrollPanel)) {
                        n3 = 2;
                    }
                    else if (this.isDefaultSelected(this.scrollPanel)) {
                        n3 = 1;
                    }
                    else if (DirectionsWizard.pickOnMapOption.equals(this.getSelectedValue(this.scrollPanel))) {
                        n3 = 3;
                    }
                    else if (DirectionsWizard.useLocationOption.equals(this.getSelectedValue(this.scrollPanel))) {
                        n3 = 0;
                    }
                    else {
                        n3 = 4;
                    }
                }
                else {
                    switch (this.scrollPanel.indexOfSelectable(this.scrollPanel.getFocusedLeaf())) {
                        case 3: {
                            n3 = 5;
                            break;
                        }
                        default: {
                            n3 = 6;
                            break;
                        }
                    }
                }
                if (n3 <= 4) {
                    if (!this.isEditingState()) {
                        boolean endEditing;
                        if (this.state == 2 || this.state == 4 || this.state == 6 || this.state == 8 || this.state == 12) {
                            endEditing = true;
                        }
                        else {
                            endEditing = false;
                        }
                        if (endEditing) {
                            EventLog.logEventWithData((short)4, "e", String.valueOf(n3));
                        }
                    }
                    else {
                        EventLog.logEventWithData((short)4, "s", String.valueOf(n3));
                    }
                }
                switch (n3) {
                    case 0: {
                        this.setPoint(Route.fromMyLocation(this.sourceWidget.getBounds()));
                        this.setState(0);
                        return 3;
                    }
                    case 1: {
                        this.changeStep(0);
                        return 3;
                    }
                    case 2: {
                        int state2;
                        if (this.state == 7) {
                            state2 = 5;
                        }
                        else {
                            state2 = 6;
                        }
                        this.setState(state2);
                        return 3;
                    }
                    case 3: {
                        int state;
                        if (this.state == 7) {
                            state = 1;
                        }
                        else {
                            state = 2;
                        }
                        this.setState(state);
                        return 3;
                    }
                    case 4: {
                        this.setPoint(Route.fromName(this.getSelectedValue(this.scrollPanel)));
                        this.setState(0);
                        return 3;
                    }
                    case 5: {
                        this.changeStep(1);
                        return 3;
                    }
                    case 6: {
                        final int selected = this.timeCanvas.getSelectedIndex();
                        if (selected != this.timeType) {
                            this.useCurrentTime = false;
                            this.timeType = selected;
                        }
                        this.setState(0);
                        this.updateState();
                        return 3;
                    }
                    default: {
                        return 3;
                    }
                }
            }
            default: {
                break;
            }
        }
        return 4;
    }
    
    private void buildPanels() {
        final int focusedIndex = this.content.getFocusIndex();
        this.content.removeAllItems();
        final int stringWidth = DirectionsWizard.headingFont.stringWidth(NavScreen.iconText('s'));
        final int stringWidth2 = DirectionsWizard.headingFont.stringWidth(NavScreen.iconText('e'));
        final int stringWidth3 = DirectionsWizard.headingFont.stringWidth(NavScreen.iconText('C'));
        final int max = 4 + Math.max(Math.max(stringWidth, stringWidth2), stringWidth3);
        boolean showSwitch = false;
        if (this.getListPanel().getItems().size() >= 2) {
        }
        if (showSwitch) {
            String charSequence;
            int n;
            if (this.mode == 1) {
                charSequence = DirectionsWizard.switchToTransitText;
                n = 2;
            }
            else {
                charSequence = DirectionsWizard.switchToDrivingText;
                n = 1;
            }
            final int mode = this.mode;
            int n2;
            if (n == 1 && mode == 2) {
                n2 = 1;
            }
            else {
                n2 = 0;
            }
            String s;
            if (n2 == 0) {
                s = new StringBuffer().append(charSequence).append(" \u00bb").toString();
            }
            else {
                s = new StringBuffer().append("\u00ab ").append(charSequence).toString();
            }
            this.addChoice(this.content, s, false, max);
        }
        final ScrollPanel content = this.content;
        final String startFieldLabel = DirectionsWizard.startFieldLabel;
        final TextRenderer headingFont = DirectionsWizard.headingFont;
        final int n3 = max - stringWidth;
        String s2;
        if (this.hasStart()) {
            s2 = describePoint(this.getStartPoint());
        }
        else {
            s2 = DirectionsWizard.startPlaceholder;
        }
        this.startItem = this.addPanel(this.content, this.buildRow(content, startFieldLabel, n3 - 4, headingFont, -16777216, s2, max, DirectionsWizard.bodyFont, -16621882));
        final ScrollPanel content2 = this.content;
        final String endFieldLabel = DirectionsWizard.endFieldLabel;
        final TextRenderer headingFont2 = DirectionsWizard.headingFont;
        final int n4 = max - stringWidth2;
        String s3;
        if (this.hasEnd()) {
            s3 = describePoint(this.getEndPoint());
        }
        else {
            s3 = DirectionsWizard.endPlaceholder;
        }
        this.endItem = this.addPanel(this.content, this.buildRow(content2, endFieldLabel, n4 - 4, headingFont2, -16777216, s3, max, DirectionsWizard.bodyFont, -16621882));
        this.extraItem = null;
        if (this.mode == 2 && Route2.isOffline()) {
            this.textX = max - stringWidth3 - 4;
            this.textWidth = max;
            this.extraItem = this.addPanel(this.content, this.buildTimeRow());
        }
        this.addBar(this.content, 4);
        final ScrollPanel content3 = this.content;
        String s4;
        if (this.mode != 1) {
            s4 = DirectionsWizard.transitGoText;
        }
        else {
            s4 = DirectionsWizard.drivingGoText;
        }
        this.controlPanel = this.addTextBlock(content3, s4);
        if (focusedIndex == -1) {
            this.updateState();
        }
        else {
            this.content.setFocusedChild(this.content.getChild(focusedIndex));
        }
    }
    
    private void setState(final int state) {
        if (this.state == 3 || this.state == 4) {
            this.display.setCenter(this.savedCenter);
        }
        this.state = state;
        switch (this.state) {
            case -1: {
                this.hide();
                break;
            }
            case 0: {
                this.buildPanels();
                break;
            }
            case 3:
            case 4: {
                this.savedCenter = this.display.getCenter();
                final Display2 display = this.display;
                LatLng location;
                if (this.state == 3) {
                    location = this.getStartPoint().location;
                }
                else {
                    location = this.getEndPoint().location;
                }
                display.setCenter(location);
                this.deadline = System.currentTimeMillis() + 1000L;
                break;
            }
            case 5: {
                this.menu.setTitleAndShow(DirectionsWizard.startMenuTitle);
                break;
            }
            case 6: {
                this.menu.setTitleAndShow(DirectionsWizard.endMenuTitle);
                break;
            }
            case 7:
            case 8:
            case 9: {
                this.box = NavScreen.createFramedPopup(false, false);
                this.scrollPanel = (ScrollPanel)this.box.getFirstChild();
                switch (this.state) {
                    case 7: {
                        this.addHeading(this.scrollPanel, new StringBuffer().append(NavScreen.iconText('s')).append(DirectionsWizard.startPlaceholder).toString(), DirectionsWizard.headingFont);
                        int n;
                        if (this.hasEnd() && this.getEndPoint().isMyLocation()) {
                            n = 0;
                        }
                        else {
                            n = 1;
                        }
                        this.addOptions(n != 0, this.scrollPanel);
                        this.scrollPanel.selectFirst();
                        break;
                    }
                    case 8: {
                        this.addHeading(this.scrollPanel, new StringBuffer().append(NavScreen.iconText('e')).append(DirectionsWizard.endPlaceholder).toString(), DirectionsWizard.headingFont);
                        int n2;
                        if (this.hasStart() && this.getStartPoint().isMyLocation()) {
                            n2 = 0;
                        }
                        else {
                            n2 = 1;
                        }
                        this.addOptions(n2 != 0, this.scrollPanel);
                        this.scrollPanel.selectFirst();
                        break;
                    }
                    case 9: {
                        this.addHeading(this.scrollPanel, DirectionsWizard.timeHeading, DirectionsWizard.headingFont);
                        this.timeCanvas.clear();
                        this.addSoftLabel(this.scrollPanel, DirectionsWizard.nowOption, this.timeCanvas, DirectionsWizard.bodyFont);
                        this.addSoftLabel(this.scrollPanel, DirectionsWizard.departOption, this.timeCanvas, DirectionsWizard.bodyFont);
                        this.addSoftLabel(this.scrollPanel, DirectionsWizard.arriveOption, this.timeCanvas, DirectionsWizard.bodyFont);
                        this.timeCanvas.getItem(this.timeType).toggle();
                        this.addBar(this.scrollPanel, 4);
                        this.timeDropdown = this.addToggle(this.scrollPanel, this.formatTime(false), false);
                        this.addBar(this.scrollPanel, 4);
                        this.addTextBlock(this.scrollPanel, DirectionsWizard.timeFooterText);
                        this.scrollPanel.setFocusedChild(this.timeDropdown);
                        break;
                    }
                }
                break;
            }
        }
        if (this.state == 1) {
            this.messageCanvas.setText(DirectionsWizard.pickStartHint);
            return;
        }
        if (this.state == 2) {
            this.messageCanvas.setText(DirectionsWizard.pickEndHint);
            return;
        }
        this.messageCanvas.setText(null);
    }
}
