/*
 * A popup menu screen for a Route that lists a heading, the route's address and two fixed choices.
 * Below them come the route's extras under their own label, a further labelled choice and, on
 * non-touch devices, a fourth choice. buildMenu creates the popup and its ScrollPanel on each
 * activation and onDeactivate sets them to null. paint, onTick, getListLength and the add methods
 * therefore need the screen to be active. handleKey turns a confirmed choice into state, pressed,
 * selectedLabel and customTitle and returns 1; getTitle and getRightCommand read that state back.
 */
package unnamed;

public final class OptionsMenu extends Screen {
    /**
     * handleKey compares captions by content against these strings first, so an extra whose text
     * equals one of them acts as that fixed choice.
     */
    private static final String ITEM_ONE = App.getString(215);
    private static final String ITEM_TWO = App.getString(216);
    private static final String ITEM_THREE = App.getString(70);
    private static final String ITEM_FOUR = App.getString(131);
    public final TextRenderer titleFont;
    public final TextRenderer itemFont;
    public final TextRenderer labelFont;
    private String customTitle;
    public OutlinedBox rootWidget;
    public ScrollPanel menuList;
    public Route model;
    public String selectedLabel;
    /**
     * handleKey sets 1 for ITEM_ONE, 0 for ITEM_TWO, 4 for ITEM_FOUR and 8 for an extra;
     * ITEM_THREE leaves it unchanged and sets pressed instead.
     */
    public int state;
    public boolean pressed;
    /**
     * Used only by getRightCommand: modes 2 and 3 give the cancel command, all others the back
     * command.
     */
    public byte mode;

    public final void onDeactivate() {
        menuList = null;
        rootWidget = null;
    }

    public final void paint(Canvas2 g) {
        rootWidget.drawIfVisible(g, 0, 0);
    }

    /**
     * Choice rows start at x 4 and span the list's view width; the second argument is passed
     * through to DropdownBox.
     */
    public final Widget addChoiceItem(String text, int depth) {
        DropdownBox dropdownBox = new DropdownBox(4, 0, getListLength(), depth, itemFont, text, false, NavScreen.getInlineIcons());
        addWidget(dropdownBox);
        return dropdownBox;
    }

    public final Widget addTextItem(String text, TextRenderer font) {
        TextLabel widget = new TextLabel(4, 0, getListLength(), font, text);
        widget.color = font.getBaseline();
        addWidget(widget);
        return widget;
    }

    public final CommandType getLeftCommand() {
        return SlotTable.itemCommand230;
    }

    /**
     * Reads menuList, so it only works between buildMenu and onDeactivate.
     */
    public final int getListLength() {
        return menuList.getViewWidth();
    }

    public final boolean onTick(boolean blink) {
        return advanceTime(menuList);
    }

    public final void addWidget(Widget w) {
        w.added = true;
        menuList.appendChild(w);
    }

    public final void onActivate() {
        buildMenu();
    }

    /**
     * A rebuild replaces rootWidget and menuList entirely, so focus returns to the first row.
     */
    public final void rebuildIfActive() {
        if (active) {
            buildMenu();
        }
    }

    public final CommandType getRightCommand() {
        if (mode != 3 && mode != 2) {
            return SlotTable.backCommand29;
        }
        return SlotTable.cancelCommand9;
    }

    /**
     * A chosen extra becomes the title; any other choice clears customTitle back to the route
     * address.
     */
    public final String getTitle() {
        if (customTitle == null) {
            return model.address;
        }
        return customTitle;
    }

    /**
     * This form starts in state 2, not pressed, mode 0; the four-argument form leaves these at
     * their Java defaults of 0 and false.
     */
    public OptionsMenu(NavScreen navScreen, Route model, NavScreen parentScreen) {
        this(navScreen, model, parentScreen, false);
        state = 2;
        pressed = false;
        mode = 0;
    }

    public OptionsMenu(NavScreen navScreen, Route model, NavScreen parentScreen, boolean dummy) {
        super(navScreen, null, parentScreen);
        this.model = model;

        // Items and labels use style 2 on large screens and 1 otherwise; the title always uses
        // style 2.
        int fontStyle = App.isLargeScreen() ? 2 : 1;

        titleFont = App.getInstance().getFontFactory().createFont(2, true, false, -16777216, true);
        itemFont = App.getInstance().getFontFactory().createFont(fontStyle, false, false, -16777216, true);
        labelFont = App.getInstance().getFontFactory().createFont(fontStyle, true, false, -16777216, true);
    }

    public final void buildMenu() {
        // The list is the popup's first child, and each add appends to it, so the order of the
        // calls below is the on-screen order.
        rootWidget = NavScreen.createFramedPopup(true, true);
        menuList = (ScrollPanel) rootWidget.getFirstChild();

        addTextItem(App.getString(145), titleFont);
        String address = model.address;
        addTextItem(TextUtil.formatWith1(App.getString(225), address), labelFont);
        addChoiceItem(ITEM_ONE, 4);
        addChoiceItem(ITEM_TWO, 4);

        if (model.hasExtras()) {
            addTextItem(App.getString(17), labelFont);
            String[] extras = model.extras;
            for (int i = 0; i < extras.length; i++) {
                addChoiceItem(extras[i], 4);
            }
        }

        addTextItem(App.getString(164), labelFont);
        addChoiceItem(ITEM_THREE, 4);

        if (!App.isTouch()) {
            addChoiceItem(ITEM_FOUR, 4);
        }

        menuList.selectFirst();
        menuList.updateMinSize();
    }

    public final int handleKey(KeyEvent event) {
        int result = 0;

        // Key code 8 returns 2 without reaching the list.
        if (event.keyCode == 8) {
            result = 2;
        } else {
            // A result of -3 from the list is treated as a confirmed row; any other result returns
            // 3 and leaves state, pressed and customTitle as they were.
            if (menuList.dispatchEvent(event) == -3) {
                selectedLabel = ((DropdownBox) menuList.getFocusedLeaf()).getCaption();
                // pressed and customTitle are cleared first so only the new choice's effect
                // remains.
                pressed = false;
                customTitle = null;

                if (selectedLabel.equals(ITEM_ONE)) {
                    state = 1;
                } else if (selectedLabel.equals(ITEM_TWO)) {
                    state = 0;
                } else if (selectedLabel.equals(ITEM_THREE)) {
                    pressed = true;
                } else if (selectedLabel.equals(ITEM_FOUR)) {
                    state = 4;
                } else {
                    customTitle = selectedLabel;
                    state = 8;
                }

                result = 1;
            } else {
                result = 3;
            }
        }
        return result;
    }
}
