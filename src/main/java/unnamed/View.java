package unnamed;

/**
 * A controller of what the map shows (search results, directions steps, saved places).
 */
public interface View {
    /**
     * Forgets the saved selection.
     */
    void clearSelection();

    /**
     * Rebuilds the cursor and the arrows.
     */
    void refresh();
}
