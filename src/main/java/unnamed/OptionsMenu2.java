/*
 * Builds the options menu for a map screen and keeps its entries in step with the soft keys. The
 * constructor picks which commands are offered. layoutItems turns them into a ListBox sized to the
 * screen, unless App.menuDisabled is set; in that case form stays null and commands go to the
 * GameCanvas as soft keys. The update methods swap Directions and Show results for their "clear"
 * alternates and enable or disable Help, asking the Controller for the state. Key events are taken
 * only while the menu is visible, and a chosen entry is passed to the Controller.onItemChosen.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class OptionsMenu2 {
    /**
     * Every menu command but Back, Exit and the one created with CommandType.HELP uses this type.
     * The third argument to CommandType.create sets each command's position.
     */
    private static final int keyGroup = CommandType.OK;
    public static final CommandType softKeyLeft = CommandType.create(App.getString(217), CommandType.BACK, 1);
    public static final CommandType softKeyRight = CommandType.create(App.getString(297), keyGroup, 1);
    public static final CommandType softKeyMiddle = CommandType.create(App.getString(298), keyGroup, 2);
    /**
     * Not final: the label gets an inline 'L' icon appended unless the menu is disabled.
     */
    public static CommandType myLocationCommand = CommandType.create(TextUtil.formatWith1(App.getString(75), App.menuDisabled ? "" : NavScreen.iconText('L')), keyGroup, 3); //$NON-NLS-1$
    public static final CommandType searchCommand = CommandType.create(App.getString(93), keyGroup, 7);
    public static final CommandType directionsCommand = CommandType.create(App.getString(209), keyGroup, 9);
    public static final CommandType clearDirectionsCommand = CommandType.create(App.getString(140), keyGroup, 9);
    public static final CommandType commandKeyHelp = CommandType.create(App.getString(27), keyGroup, 10);
    public static final CommandType showResultsCommand = CommandType.create(App.getString(237), keyGroup, 15);
    public static final CommandType clearResultsCommand = CommandType.create(App.getString(106), keyGroup, 15);
    public static final CommandType savedPlacesCommand = CommandType.create(App.getString(74), keyGroup, 20);
    public static final CommandType commandKeyDelete = CommandType.create(App.getString(296), keyGroup, 25);

    static {
        CommandType.create(App.getString(238), keyGroup, 26);
    }

    public static final CommandType commandKeyRefresh2 = CommandType.create(App.getString(82), keyGroup, 27);
    public static final CommandType commandKeyNext = CommandType.create(App.getString(167), keyGroup, 30);
    public static final CommandType commandKeyPrevious = CommandType.create(App.getString(104), CommandType.HELP, 35);
    public static final CommandType commandKeyClose = CommandType.create(App.getString(12), keyGroup, 40);

    static {
        CommandType.create("Debug", keyGroup, 45); //$NON-NLS-1$
    }

    public static final CommandType commandKeyExit = CommandType.create(App.getString(5), CommandType.EXIT, 50);
    /**
     * Characters drawn beside some menu entries, passed to ListBox.insertItem; commands without an
     * entry here get null.
     */
    private static final Hashtable keyGlyphs;

    static {
        keyGlyphs = new Hashtable();
        keyGlyphs.put(directionsCommand, new Character('2'));
        keyGlyphs.put(myLocationCommand, new Character('0'));
        keyGlyphs.put(savedPlacesCommand, new Character('*'));
        keyGlyphs.put(showResultsCommand, new Character('7'));
    }

    private final Vector items = new Vector();
    /**
     * Soft keys added by the last options-key rebuild in onCommandEvent, kept so the next rebuild
     * removes them first.
     */
    private final Vector pendingItems = new Vector(1);
    private final Controller owner;
    private final GameCanvas listener;
    private ListBox form;

    /**
     * Rebuilds the form from scratch; visibility and the selected index are carried over, so
     * refreshMenu can run while the menu is open.
     */
    public final void layoutItems() {
        if(App.menuDisabled) {
            form = null;
            return;
        }
        FontFactory menuFontFactory = App.getInstance().getFontFactory();
        int formHeight = NavScreen.screenHeight;
        int padding = App.compactLayout ? 1 : 4;
        int menuFlags = 0x20 | padding;
        // On smaller screens the soft-key bar height is taken off the space the list may use.
        if(!App.isLargeScreen())
            formHeight -= NavScreen.getSoftkeyBarHeight();
        int spacing = 4;
        TextRenderer font = menuFontFactory.createFont(1, false, false, 0, false);
        // Sizes 3, 2 and 1 are tried in turn, and the first whose rows fit is kept. If none fits,
        // size 1 is used anyway. Example: font height 20, spacing 4 and 8 items give (4 + 20) * 8
        // + 8 = 200, so with a form height of 300 size 3 is chosen.
        if(App.isLargeScreen()) {
            TextRenderer[] candidates = new TextRenderer[] {
                menuFontFactory.createFont(3, false, false, 0, false),
                menuFontFactory.createFont(2, false, false, 0, false),
                menuFontFactory.createFont(1, false, false, 0, false)
            };
            if(App.hasWideMargins())
                spacing += 9;
            for(int i = 0; i < candidates.length; i++) {
                TextRenderer candidate = candidates[i];
                font = candidate;
                if((spacing + candidate.getHeight2()) * items.size() + 8 < formHeight)
                    break;
            }
        }
        // Row spacing shrinks to share out the height left after the rows, and is never below 0.
        // Continuing the example, (300 - (8 + 160)) / 8 = 16, so spacing stays 4. The constructor
        // always adds at least four items, so the division never sees zero.
        spacing = Math.min(spacing, Math.max((formHeight - (spacing * 2 + font.getHeight2() * items.size())) / items.size(), 0));
        boolean formVisible = false;
        int selectedIndex = 0;
        if(form != null) {
            formVisible = form.visible;
            selectedIndex = form.selectedIndex;
        }
        // The icon column is the width of the '1' glyph plus 4 pixels.
        int glyphWidth = NavScreen.getInlineIcons().getGlyphWidth('1') + 4;
        int maxFormWidth = App.compactLayout ? 0 : NavScreen.screenWidth;
        form = new ListBox(null, null, font, formHeight, maxFormWidth, menuFlags, spacing, glyphWidth);
        for(int i = 0; i < items.size(); i++) {
            CommandType command = itemAt(i);
            Character glyph = (Character)keyGlyphs.get(command);
            form.insertItem(command, glyph, i);
        }
        // The new form gets focus, but it is shown only if the old one was visible.
        form.setFocused(true);
        form.setVisible(formVisible);
        form.selectItem(selectedIndex);
        form.selectedTextColor = 0xFF2A4568;
        // The new form starts with default items, so the alternate Directions/Show results entries and the Help
        // state must be applied again.
        updateDirectionsPair();
        updateResultsPair();
        updateHelpItem();
    }

    /**
     * When enableAlternate is true, alternate is shown and standard is hidden. With the menu
     * disabled, both are removed first so only one of the pair is ever a soft key.
     */
    private void setSoftKeyPair(boolean enableAlternate, CommandType alternate, CommandType standard) {
        CommandType selected = enableAlternate ? alternate : standard;
        if(App.menuDisabled) {
            listener.removeSoftKey(alternate);
            listener.removeSoftKey(standard);
            listener.addSoftKey(selected);
            return;
        }
        if(enableAlternate)
            form.replaceItem(standard, alternate);
        else
            form.replaceItem(alternate, standard);
    }

    public final void paint(Canvas2 canvas) {
        if(isMenuVisible())
            form.drawIfVisible(canvas, 0, 0);
    }

    /**
     * Besides hiding, this moves the selection back to the first entry, so the next showMenu opens
     * at the top.
     */
    public final void hideMenu() {
        if(form != null) {
            form.setVisible(false);
            form.selectItem(0);
        }
    }

    public final void showMenu() {
        if(form != null)
            form.setVisible(true);
    }

    public final void refreshMenu() {
        if(!App.menuDisabled)
            layoutItems();
    }

    public final boolean isMenuVisible() {
        return form != null && form.visible;
    }

    /**
     * The Controller's route state picks between Directions and its clear alternate;
     * updateResultsPair does the same for results. With the menu enabled, layoutItems must have
     * created form before these run.
     */
    public final void updateDirectionsPair() {
        setSoftKeyPair(owner.isRouteShown(), clearDirectionsCommand, directionsCommand);
    }

    public final void updateResultsPair() {
        setSoftKeyPair(owner.areResultsShown(), clearResultsCommand, showResultsCommand);
    }

    /**
     * Nothing happens with the menu disabled, since form is null then. Otherwise Help is greyed
     * out or enabled to match the Controller.
     */
    public final void updateHelpItem() {
        if(App.menuDisabled)
            return;
        if(!owner.isHelpAvailable()) {
            form.disableItem(commandKeyHelp);
            return;
        }
        form.enableItem(commandKeyHelp);
    }

    /**
     * While the menu is visible, every key is consumed (returns true), so nothing reaches the
     * screen behind it.
     */
    public final boolean handleKeyEvent(KeyEvent event) {
        if(form == null || !form.visible)
            return false;
        // Key code 8 closes the menu without choosing, and logs event 16 with "-1" as its data.
        if(event.keyCode == 8) {
            hideMenu();
            EventLog.logEventWithData((short)16, "", "-1"); //$NON-NLS-1$ //$NON-NLS-2$
            return true;
        }
        // An action of -3 from the list chooses the highlighted command; the Controller is told
        // before the menu closes, because hideMenu resets the selection.
        if(form.getKeyAction(event) == -3) {
            owner.onItemChosen(form.getSelectedItem());
            hideMenu();
        }
        return true;
    }

    /**
     * For itemCommand142 (the options key), soft keys are rebuilt from the items, swapping Directions and Show results for their alternates
     * under the same owner checks that setSoftKeyPair uses; the keys added are kept, so the next
     * rebuild removes them first. backCommand298 is ignored.
     */
    public final void onCommandEvent(CommandType command) {
        if(command == SlotTable.itemCommand142) {
            for(int i = 0; i < pendingItems.size(); i++)
                listener.removeSoftKey((CommandType)pendingItems.elementAt(i));
            pendingItems.removeAllElements();
            for(int i = 0; i < items.size(); i++) {
                CommandType item = itemAt(i);
                if(item.equals(directionsCommand) && owner.isRouteShown())
                    item = clearDirectionsCommand;
                else if(item.equals(showResultsCommand) && owner.areResultsShown())
                    item = clearResultsCommand;
                listener.addSoftKey(item);
                pendingItems.addElement(item);
            }
        } else if(command != SlotTable.backCommand298) {
            listener.addSoftKey(command);
        }
    }

    public final void removeCommand(CommandType command) {
        if(command == SlotTable.itemCommand142) {
            for(int i = 0; i < items.size(); i++)
                listener.removeSoftKey(itemAt(i));
            // Both alternates are removed too, since onCommandEvent may have added them in place
            // of Directions or Show results.
            listener.removeSoftKey(clearDirectionsCommand);
            listener.removeSoftKey(clearResultsCommand);
        } else if(command != SlotTable.backCommand298) {
            listener.removeSoftKey(command);
        }
    }

    /**
     * Items are added in a fixed order that sets their positions in the list. My location, Search,
     * Directions, Show results and Delete are added only when their condition holds; Help, Saved
     * places, Previous and Exit are always added.
     */
    public OptionsMenu2(Controller owner, GameCanvas screen, boolean showResultsOption, Widget2 focusedWidget) {
        this.owner = owner;
        this.listener = screen;
        if(focusedWidget.isFocused())
            this.items.addElement(myLocationCommand);
        if(Route.isFeatureOn())
            this.items.addElement(searchCommand);
        if(Route.isRegionAllowed())
            this.items.addElement(directionsCommand);
        this.items.addElement(commandKeyHelp);
        if(showResultsOption)
            this.items.addElement(showResultsCommand);
        this.items.addElement(savedPlacesCommand);
        // Delete is offered only on screens that are not large.
        if(!App.isLargeScreen())
            this.items.addElement(commandKeyDelete);
        this.items.addElement(commandKeyPrevious);
        this.items.addElement(commandKeyExit);
    }

    private CommandType itemAt(int i) {
        return (CommandType)items.elementAt(i);
    }
}
