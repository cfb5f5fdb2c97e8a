/*
 * Abstract form screen whose subclasses fill content in buildItems, using the helpers here to put
 * headings, text blocks, dividers, check boxes and dropdown rows into a ScrollPanel. Options come
 * from a named MruMemory list and can be added or removed. The focused dropdown's caption is
 * compared with the action text or the activate token to tell which row is chosen. onActivate
 * creates the animator from the action text and two commands, and onDeactivate drops it together
 * with the widget tree.
 */
package unnamed;

public abstract class PanelForm extends Screen implements ValueCallback{
    private static final String ACTIVATE_TOKEN = App.getString(228);

    private final String checkedValue;
    private final String defaultText;
    private final String actionText;
    public final TextRenderer font;
    private final String selectedText;
    private MruMemory optionList;
    private App factory;
    public Canvas2 animator;
    public ScrollPanel content;
    public OutlinedBox frame;

    public abstract void buildItems();

    public void rebuildIfActive() {
        if (active) {
            // The focus index is read before buildItems replaces content, and the same index is
            // then focused on the rebuilt panel.
            int selectedIndex = -1;
            if(content != null)
                selectedIndex = content.getFocusIndex();

            buildItems();

            if(selectedIndex != -1)
                content.setFocusedChild(content.getChild(selectedIndex));
        }
    }

    public PanelForm(NavScreen previous, GameCanvas canvas, NavScreen forward, String action, String defText,
                     String goodWarn, String badWarn, String optionsSpec, OptionsMenu2 menu) {
        super(previous, canvas, forward);
        // Parameters map to fields by position, not by name: action to checkedValue, defText to
        // actionText, goodWarn to defaultText and badWarn to selectedText.
        checkedValue = action;
        actionText = defText;
        defaultText = goodWarn;
        selectedText = badWarn;
        optionList = MruMemory.getInstance(optionsSpec);

        App context = App.getInstance();
        // Font size 2 on high-resolution displays and 1 otherwise.
        font = context.getFontFactory().createFont(!App.isHighRes()? 1
                                                                   : 2, false, false, 0, true);
        factory = context;
    }

    public final Widget buildOptions(ScrollPanel panel) {
        String txt = null;
        Widget toggle = null;
        String[] options = optionList.getItems();
        // The heading is selectedText when the list has entries and defaultText when it is empty;
        // each option then gets its own dropdown row.
        txt = optionList.size() != 0 ? selectedText : defaultText;
        addLabel(panel, txt);

        for (int i = 0; i < options.length; i++) {
            toggle = addToggle(panel, options[i], true);
        }

        // Returns the last row added, or null when there are no options.
        return toggle;
    }

    /**
     * Returns the caption only when the panel's focused row is a DropdownBox, and null otherwise.
     */
    public final String getSelectedValue(ScrollPanel panel) {
        Widget widget = focusedLeafOf(panel);
        return widget != null && (widget instanceof DropdownBox) ? ((DropdownBox) focusedLeafOf(panel)).getCaption() : null;
    }

    public static Widget focusedLeafOf(ScrollPanel panel) {
        if (panel != null) {
            return panel.getFocusedLeaf();
        }

        return null;
    }

    public final Widget addStarLabel(ScrollPanel panel) {
        // The activate-token row is given a '*' trigger; the cast holds because addToggle returns
        // a DropdownBox.
        Widget labelItem = addToggle(panel, ACTIVATE_TOKEN, false);
        ((DropdownBox) labelItem).setTrigger('*', true);
        return labelItem;
    }

    public final Widget addActionLabel(ScrollPanel panel) {
        return addToggle(panel, checkedValue, false);
    }

    public void paint(Canvas2 g) {
        frame.drawIfVisible(g, 0, 0);
    }

    public final TextLabel addLabel(ScrollPanel panel, String text) {
        return addHeading(panel, text, font);
    }

    public final WrappedLabel addTextBlock(ScrollPanel panel, String text) {
        WrappedLabel textItem = new WrappedLabel(0, 0, text, font, 1, getPanelWidth(panel));
        attachNode(panel, textItem, true);
        return textItem;
    }

    public final TextLabel addHeading(ScrollPanel panel, String text, TextRenderer renderer) {
        TextLabel labelItem = new TextLabel(0, 0, getPanelWidth(panel) - 0, Integer.MAX_VALUE,
                                      renderer, text);
        labelItem.color = 0xff000000;
        attachNode(panel, labelItem, true);
        return labelItem;
    }

    public final DividerWidget addBar(ScrollPanel panel, int someByte) {
        DividerWidget separator = new DividerWidget(0, 0, getPanelWidth(panel), true, 0xffffff, someByte);
        addNode(panel, separator);
        return separator;
    }

    public final CheckBox addSoftLabel(ScrollPanel panel, String text, Canvas2 flag, TextRenderer renderer) {
        CheckBox softkeyItem = new CheckBox(0, 0, getPanelWidth(panel), renderer, text, flag);
        softkeyItem.boxColor = 0xff2a4568;
        addNode(panel, softkeyItem);
        return softkeyItem;
    }

    public final DropdownBox addChoice(ScrollPanel panel, String text, boolean aSize, int aHeight) {
        DropdownBox choiceItem = new DropdownBox(4, 0, getPanelWidth(panel), aHeight, font, text, aSize, NavScreen.getInlineIcons());
        addNode(panel, choiceItem);
        return choiceItem;
    }

    public final DropdownBox addToggle(ScrollPanel panel, String realThreshold, boolean enableItemQuality) {
        // The value from measureSampleWidth is passed as the row height.
        return addChoice(panel, realThreshold, enableItemQuality, TruncatedLabel.measureSampleWidth(font));
    }

    public final Widget addNode(ScrollPanel panel, Widget widget) {
        return attachNode(panel, widget, false);
    }

    public static Widget attachNode(ScrollPanel panel, Widget widget, boolean flag) {
        // Marks the widget as added before inserting it; text rows pass true for the flag, and all
        // other rows, through addNode, pass false.
        widget.added = true;
        panel.addChildAt(widget, flag);
        return widget;
    }

    public final boolean isDefaultSelected(ScrollPanel panel) {
        // False when no dropdown is focused, since equals returns false for null.
        return checkedValue.equals(getSelectedValue(panel));
    }

    public final boolean isActivateSelected(ScrollPanel panel) {
        return ACTIVATE_TOKEN.equals(getSelectedValue(panel));
    }

    public final boolean addOption(String s) {
        return optionList.add(s);
    }

    public final void removeOption(String t) {
        optionList.remove(t);
    }

    public boolean onTick(boolean blink) {
        return advanceTime(frame);
    }

    public void onActivate() {
        // The text entry takes up to 200 characters.
        animator = factory.createScreen(this, actionText, SlotTable.itemCommand162, SlotTable.backCommand15);
        animator.setMaxSize(200);
    }

    public void onDeactivate() {
        // With content null, a later rebuildIfActive skips the focus restore until buildItems sets
        // content again.
        animator = null;
        content = null;
        frame = null;
    }

    public final void refresh() {
        buildItems();
    }

    public static int getPanelWidth(ScrollPanel panel) {
        return panel.getViewWidth();
    }
}
