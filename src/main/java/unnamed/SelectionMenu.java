package unnamed;

public final class SelectionMenu extends MenuScreen implements ValueCallback, ByteBuffer {
    private static final String confirmToken = App.getString(110);
    private static final String markerToken = App.getString(250);
    private static final String backToken = App.getString(120);
    private static final String cancelToken = App.getString(116);

    private final TextRenderer bodyFont;
    private final TextRenderer headingFont;
    private final Display2 display;
    private int result;
    private Canvas2 statusBar;
    private boolean blinkOn;
    private String title;
    private ScrollPanel mainForm;
    private ScrollPanel detailForm;
    private Widget focusItem;
    private OutlinedBox formHost;
    private TextElement selectedItem;
    private int state;
    private Canvas2 messageBox;
    private long deadline;
    private boolean timerArmed;
    private int baseOffset;

    public int selectedIndex;
    public int pendingIndex;
    public String statusMessage;
    public short mode;
    public CellCache model;
    public byte dirtyLevel;

    private boolean isTimed() {
        if (state != 4) {
            return false;

        }
        return true;

    }

    public final boolean isCancelable() {
        if (state != -1) {
            return false;

        }
        return true;

    }

    public final boolean isScrollable() {
        if (state != 3) {
            return false;

        }
        return true;

    }

    public final boolean wantsScroll() {
        if (!super.wantsScroll() && !isTimed()) {
            return false;

        }
        return true;

    }

    public final int handleKey(KeyEvent event) {
        if (isTimed()) {
            return 3;

        }
        if (event.keyCode != 5 && event.keyCode != 8) {

        } else {
            int state;
            state = resolveState();
            if (state == 2) {
                hide();
            }
            return state;

        }
        if (this.state != 3) {
            Widget firstChild;
            firstChild = formHost.getFirstChild();
            int status;
            status = firstChild.dispatchEvent(event);
            if (status == -3) {
                if (state == 0) {
                    selectedIndex = firstChild.getFocusIndex() - baseOffset;
                    if (selectedIndex != -1 && getSelectedItem() != null) {
                        EventLog.logEventWithData((short) 9,
                                getSelectedItem().getPosition().toString(),
                                String.valueOf(readShort()));
                        model.logEvent("v", selectedIndex);
                    }
                }
                result = handleAction((DropdownBox) firstChild.getFocusedLeaf());

            } else if (status == -4) {
                hide();
                selectedIndex = firstChild.getFocusIndex() - baseOffset;
                select();

            }
            return result;
        }
        if (event.keyCode == 7 || event.keyCode == 42) {
            return handleAction((DropdownBox) null);

        }
        return 5;
    }

    public final boolean onTick(boolean blinkTick) {
        boolean changed = false;
        if (formHost != null) {
            changed = advanceTime(formHost);

        }
        if (state == 4) {
            if (timerArmed) {
                dirtyLevel = 1;
                timerArmed = !model.setHotkey(selectedItem, selectedIndex);

                model.logEvent("c", selectedIndex);
                statusMessage = App.getString(108);

            }
            if (System.currentTimeMillis() > deadline) {
                // the place is saved: the menu closes
                handleAction((DropdownBox) null);
                hide();
                return true;
            }
        }
        if (blinkTick && state == 3) {
            boolean nextBlink;
            if (!blinkOn) {
                nextBlink = true;

            } else {
                nextBlink = false;
            }
            blinkOn = nextBlink;
            return true;
        }
        return changed;
    }

    private int handleAction(DropdownBox action) {
        switch (state) {
            case -1:
                switch (mode) {
                    case 0:
                        if (model.isHotkeysFull()) {
                            setState(0);
                            return 3;
                        } else {
                            selectedIndex = model.firstFreeSlot();
                            setState(4);
                            return 3;
                        }
                    case 1:
                    case 3:
                        setState(0);
                        return 3;
                    case 2:
                        setState(2);
                        return 3;
                    default:
                        setState(-1);
                        return 2;
                }

            case 0:
                switch (mode) {
                    case 0:

                        setState(4);
                        return 3;
                    case 1:

                        if (!action.getCaption().equals(markerToken)
                                && selectedIndex >= 0) {
                            if (getItem(selectedIndex) != null) {
                                dirtyLevel = 1;
                                setState(-1);
                                return 1;
                            } else {
                                return 3;
                            }

                        } else {
                            setState(3);
                            return 3;
                        }

                    case 2:

                        if (model.moveHotkey(pendingIndex, selectedIndex)) {
                            statusMessage = App.getString(117);
                        }
                        setState(-1);
                        return 1;
                    case 3:

                        if (getItem(selectedIndex) != null) {
                            dirtyLevel = 1;
                            setState(-1);
                            return 1;

                        } else {
                            return 3;
                        }

                    default:
                        setState(-1);
                        return 2;
                }

            case 1:

                selectedItem.setText(messageBox.getText());
                model.logEvent("e", pendingIndex);

                CellCache row = model;
                selectedItem.getTextOrEmpty();
                if (row.commitHotkeys()) {
                    statusMessage = App.getString(121);

                }
                setState(-1);
                return 1;
            case 2:

                if (action.getCaption().equals(confirmToken)) {
                    model.logEvent("d", selectedIndex);
                    if (model.clearHotkey(selectedIndex)) {
                        statusMessage = App.getString(111);
                        setSelectedIndex(-1);

                    }
                    setState(-1);
                    return 1;
                } else if (action.getCaption().equals(backToken)) {
                    setState(1);
                    return 3;
                } else if (action.getCaption().equals(cancelToken)) {
                    setState(0);
                    return 3;

                }
                break;

            case 3:

                statusMessage = App.getString(175);
                selectedItem = new Placemark(display.getCenter(), "", (byte) 6);
                setState(-1);
                mode = 0;
                return handleAction((DropdownBox) null);
            case 4:

                setState(-1);
                return 1;
            default:
                return result;
        }
        return 3;
    }

    private void buildMenu(String title, boolean showStar, String[] items, int color, boolean allowEmpty) {
        mainForm = createForm(false);
        addLabel(mainForm, title);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                addField(mainForm, items[i]).color = color;

            }
        }
        if (showStar) {
            addButton(mainForm, markerToken, false, false).setTrigger('*', true);

        }
        DropdownBox firstButton = null;
        baseOffset = mainForm.getChildCount();
        for (int i = 0; i < model.getEntryCount(); i++) {
            String prefix;
            if (i >= 9) {
                prefix = (i + 1) + ". ";

            } else {
                prefix = "\u0001" + (i + 1);

            }
            String isRoute = "";
            if (getItem(i) instanceof Route2) {
                isRoute = " \u0001r";

            }
            String caption = prefix + isRoute + " "
                    + ((getItem(i) == null) ? App.getString(63) :
                            getItem(i).getTextOrEmpty());
            boolean flag = true;
            TextElement item = getItem(i);

            if (item != null) {
                if (item instanceof Route2) {
                    if (mode == 3) {
                        flag = false;

                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
            } else {
                flag = allowEmpty;

            }
            if (flag) {
                DropdownBox b = addButton(mainForm, caption, false, (!allowEmpty) && mode != 3);

                if (firstButton == null) {
                    firstButton = b;

                }
                b.setTrigger((char) ('1' + i), true);
            } else {
                addField(mainForm, caption)
                        .color = -3618616;

            }
        }
        if (firstButton == null) {
            mainForm.selectFirst();

        } else {
            mainForm.setFocusedChild(firstButton);

        }
    }

    public SelectionMenu(NavScreen navScreen, NavScreen parentNav, GameCanvas canvas, App app, Display2 display, Canvas2 statusBar, OptionsMenu2 optionsMenu) {
        super(navScreen, canvas, parentNav);
        mode = -1;
        selectedIndex = -1;
        pendingIndex = -1;
        model = new CellCache(NavScreen.getExtraIcons());
        this.statusBar = statusBar;
        this.display = display;
        App app2 = App.getInstance();
        int fontSize;
        if (!App.isTouch()) {
            fontSize = 1;
        } else {
            fontSize = 2;

        }
        bodyFont = app2.getFontFactory().createFont(fontSize, false, false, 0, true);

        headingFont = app2.getFontFactory().createFont(2, true, false, 0, true);

        messageBox = app.createScreen(this, App.getString(277),
                SlotTable.itemCommand162,
                SlotTable.backCommand15);
        setState(-1);
    }

    private DropdownBox addButton(ScrollPanel panel, String label, boolean fixedHeight, boolean enabled) {
        int width = getSlotWidth();
        int height;
        if (!fixedHeight) {
            height = 4;
        } else {
            height = TruncatedLabel.measureSampleWidth(bodyFont);

        }
        DropdownBox button = new DropdownBox(4, 0, width, height,
                bodyFont, label, enabled, NavScreen.getInlineIcons());

        button.added = true;
        panel.appendChild(button);
        return button;
    }

    public final void paint(Canvas2 g2d) {
        switch (state) {
            case 4:

                break;
            case 0:
            case 1:
            case 2:

                formHost.drawIfVisible(g2d, 0,
                        0);
                break;
            case 3:

                char c;

                if (!blinkOn) {
                    c = NavScreen.mapTypeChar(display);

                } else {
                    c = 'R';

                }
                NavScreen.drawTarget(g2d, NavScreen.screenWidth / 2, NavScreen.screenHeight / 2,
                        c);
                break;
        }
    }

    public final ByteBuffer getActiveCursor() {
        if (selectedIndex != -1) {
            TextElement item = getItem(selectedIndex);
            if (item instanceof Route2) {
                Route2 r = (Route2) item;
                r.setSelectedIndex(0);
                return r;

            } else {
                return this;

            }
        }
        return null;

    }

    public final ByteProvider getBlock(int index) {
        if (index >= 0 && getItem(index) instanceof Placemark) {
            return (Placemark) getItem(index);

        } else {
            return null;
        }
    }

    public final boolean hasSubItems() {
        for (int i = 0; i < model.getEntryCount(); i++) {
            if (model.getHotkey(i) instanceof Placemark) {
                return true;

            }
        }
        return false;

    }

    public final boolean isEmpty() {
        for (int i = 0; i < model.getEntryCount(); i++) {
            TextElement e = model.getHotkey(i);
            if (e != null) {
                return false;

            }
        }
        return true;

    }

    public final void setSelectedIndex(int value) {
        selectedIndex = value;
        if (value >= 0) {
            if (dirtyLevel == 0) {
                dirtyLevel = 1;

            }
        } else {
            dirtyLevel = 0;

        }
    }

    public final void select() {
        pendingIndex = selectedIndex;
        selectedItem = getItem(selectedIndex);
        mode = 2;
        show();
    }

    public final void cancel() {
        mode = 1;
        show();
    }

    public final void setItem(TextElement item) {
        mode = 0;
        selectedItem = item;
        show();
    }

    public final void setTitleAndShow(String title) {
        mode = 3;
        this.title = title;
        show();
        showMenuForMode();
    }

    public final void writeByte(byte v) {
        dirtyLevel = v;

    }

    public final void onDeactivate() {
        setState(-1);
    }

    public final void onActivate() {
        statusMessage = null;
        result = handleAction((DropdownBox) null);
    }

    public final int getRemaining() {
        return model.getEntryCount();
    }

    public final byte readByte() {
        return dirtyLevel;
    }

    public final int readShort() {
        selectedIndex = Math.min(selectedIndex, model.getEntryCount() - 1);
        return selectedIndex;
    }

    public final int getPaintOrderIndex(int a) {
        return a;

    }

    public final ByteProvider getSelectedItem() {
        return getBlock(readShort());
    }

    public final TextElement getItem(int index) {
        return (model.getHotkey(index));
    }

    private ScrollPanel createForm(boolean isRoot) {
        formHost = NavScreen.createFramedPopup(isRoot, true);
        OutlinedBox outline
                = formHost;
        return (ScrollPanel) outline.getFirstChild();
    }

    private int getSlotWidth() {
        return formHost.getFirstChild().width - 8;
    }

    public final void onResult(CommandType key, Object item) {
        if (!key.equals(SlotTable.itemCommand162)) {
            if (key.equals(SlotTable.backCommand15) || key.equals(SlotTable.cancelCommand158)) {
                result = resolveState();

            }
        } else {
            result = handleAction((DropdownBox) null);
            // the answer goes on now, as a key's does: a key with no action of its own brings it
            AppState.dispatcher.keyPressed(0);
        }
    }

    public final CommandType getLeftCommand() {
        if (state == 0 && mode == 1
                && mainForm.getFocusIndex() > 0) {
            return SlotTable.itemCommand295;

        }
        if (state == 4
                || (state == 3
                && !App.isTouch())) {
            return null;

        } else {
            return SlotTable.okCommand61;

        }
    }

    public final CommandType getRightCommand() {
        if (state != 3) {
            if (state != 4) {
                return SlotTable.backCommand15;
            }
            return null;

        } else {
            return SlotTable.cancelCommand158;
        }
    }

    private void setState(int newState) {
        switch (newState) {
            case 0:

                showMenuForMode();
                break;
            case 1:

                messageBox.setInputText(selectedItem.getTextOrEmpty());
                messageBox.show();
                break;
            case 2:

                showDetail(selectedItem.getTextOrEmpty());
                break;
            case 4:
                deadline = System.currentTimeMillis() + 2000;
                timerArmed = true;
                break;
        }

        state = newState;

        if (state != 3) {
            if (state != 4) {
                statusBar.setText((String) null);

            } else {
                statusBar.setText(App.getString(122));

            }
        } else {
            statusBar.setText(App.getString(109));

        }
    }

    public final void refresh() {
        if (!active) {
            return;

        }
        int index = -1;
        if (state != 0) {
            if (state == 2) {
                if (detailForm != null) {
                    index = detailForm.getFocusIndex();

                }
                showDetail(selectedItem.getTextOrEmpty());

                if (index != -1) {
                    detailForm.setFocusedChild(detailForm.getChild(index));

                }
            }
        } else {
            if (mainForm != null) {
                index = mainForm.getFocusIndex();

            }
            showMenuForMode();

            if (index != -1) {
                mainForm.setFocusedChild(mainForm.getChild(index));

            }
        }
    }

    private void showMenuForMode() {
        switch (mode) {
            case 0:

                buildMenu(App.getString(213),
                        false, (new String[]{
                                    App.getString(241),
                                    App.getString(24)
                                }),
                        -65536, true);
                return;
            case 1:

                buildMenu(App.getString(211),
                        true, null, -1, false);

                return;
            case 2:

                buildMenu(App.getString(147),
                        false, (new String[]{
                                    App.getString(23)
                                }),
                        -16777216, true);
                break;
            case 3:

                buildMenu(title, false, (new String[]{}), -16777216, false);
                break;
        }
    }

    private int resolveState() {
        switch (state) {
            case 0:

                setState(-1);
                return 2;
            case 1:

                setState(2);
                detailForm.setFocusedChild(focusItem);
                return 3;
            case 2:

                setState(-1);
                return 2;
            case 3:

                setState(0);
                return 3;
        }
        setState(-1);
        return 2;
    }

    private void addLabel(ScrollPanel panel, String text) {
        addText(panel, text, headingFont);

    }

    private TextLabel addField(ScrollPanel panel, String text) {
        return addText(panel, text, bodyFont);

    }

    private void showDetail(String message) {
        detailForm = createForm(true);
        addLabel(detailForm, App.getString(119));
        addField(detailForm, message);
        DropdownBox confirmButton = addButton(detailForm, confirmToken, true, false);
        focusItem = addButton(detailForm, backToken, true, false);
        addButton(detailForm, cancelToken, true, false);
        detailForm.setFocusedChild(confirmButton);
        detailForm.updateMinSize();
    }

    private TextLabel addText(ScrollPanel panel, String text, TextRenderer font) {
        TextLabel label = new TextLabel(0, 0, getSlotWidth() - 4, 1, font, text, 4);
        label.added = true;
        label.color = -16777216;
        panel.appendChild(label);
        return label;
    }
}
