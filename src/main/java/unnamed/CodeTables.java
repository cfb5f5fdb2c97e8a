/*
 * Builds one static AttributedText when the class loads, using chained putAt calls, and nests a
 * second AttributedText under one of its entries.
 */
package unnamed;

public final class CodeTables
{
    public static final AttributedText rootTable;

    static
    {
        rootTable = new AttributedText();
        rootTable.putAt(537, 1, null).putAt(1050, 2, (new AttributedText()).putAt(281, 3, null).putAt(281, 4, null));
    }
}
