package unnamed;

/**
 * The search form: a row that opens the text entry for a new query, then the recent queries
 * (MruMemory "queryMemory"), newest first. A typed query joins the recent ones and takes the
 * focus; fire on a recent query closes the form with it, back closes it without one.
 */
public final class SearchDialog extends PanelForm {
    /**
     * 0 when the last query was typed, 1 when it was taken from the recent ones.
     */
    private static int searchType;
    private String query;
    private String typed;
    private boolean cancelled;

    public SearchDialog(NavScreen manager, NavScreen locator, GameCanvas canvas, boolean unused, SelectionMenu places,
            OptionsMenu2 menu) {
        super(manager, canvas, locator, App.getString(93), App.getString(93), App.getString(145), App.getString(164),
                "queryMemory", menu);
    }

    public static int getSearchType() {
        return searchType;
    }

    public String getQuery() {
        return query;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void onActivate() {
        super.onActivate();
        cancelled = true;
        buildItems();
    }

    public void buildItems() {
        frame = NavScreen.createFramedPopup(false, true);
        frame.setFocused(true);
        content = (ScrollPanel) frame.getFirstChild();
        addActionLabel(content);
        buildOptions(content);
        content.selectFirst();
    }

    public int handleKey(KeyEvent event) {
        if (event.keyCode == 8) {
            cancelled = true;
            return 1;
        }
        if (frame.dispatchEvent(event) != -3) {
            return 3;
        }
        if (isDefaultSelected(content)) {
            animator.setInputText("");
            animator.show();
            return 3;
        }
        query = getSelectedValue(content);
        searchType = query.equals(typed) ? 0 : 1;
        cancelled = false;
        return 1;
    }

    /**
     * The text entry's answer: a typed query joins the recent ones, focused.
     */
    public void onResult(CommandType key, Object source) {
        if (key == SlotTable.itemCommand162 && addOption(animator.getText())) {
            typed = animator.getText().trim().toLowerCase();
            buildItems();
            content.setFocusedChild(content.getChild(2));
        }
    }

    public CommandType getLeftCommand() {
        return SlotTable.okCommand61;
    }

    public CommandType getRightCommand() {
        return SlotTable.backCommand15;
    }
}
