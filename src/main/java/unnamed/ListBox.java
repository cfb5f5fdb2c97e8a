/*
 * A list of CommandType items, each optionally bound to a key character, with a set of disabled
 * items. The list grows in height and width as items are inserted. It stays placed against an
 * anchor point according to alignFlags. Keys move the selection with wraparound, skipping disabled
 * items. paintContent draws the rows from the bottom edge upward.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ListBox extends Widget
{
    private final int itemHeight;
    private int textIndent;
    /**
     * items and keys are parallel vectors: entry i of keys is the key character for entry i of
     * items, and it may be null.
     */
    private Vector items;
    private Vector keys;
    /**
     * Disabled items are stored as both key and value; an item counts as disabled only if it
     * appears here.
     */
    private Hashtable disabledItems;
    private String caption;
    private int alignFlags;
    private int anchorX;
    private int anchorY;
    private int disabledTextColor = 0xFFC8C8C8;
    private int highlightColor = 0xFFB5D5F9;
    private boolean hasFocusRing = true;
    public TextRenderer font;
    public TextRenderer selectedFont;
    public int backColor = 0xFFFFFF;
    public int borderColor = 0xFF4B4B4B;
    public int textColor = 0xFF000000;
    public int selectedTextColor = 0xFFFFFFFF;
    public int selectedIndex;

    private void positionX()
    {
        // Flag 4 right-aligns on anchorX and flag 2 centres on it; flag 4 wins if both are set.
        // With width 100 and anchorX 200, centring gives x 150.
        if ((this.alignFlags & 4) != 0)
            setX(anchorX - width);
        else if ((this.alignFlags & 2) == 0)
            setX(anchorX);
        else
            setX(anchorX - (width >> 1));
    }

    private void positionY()
    {
        // The vertical rule has the same shape: flag 32 puts the bottom on anchorY, flag 16
        // centres on it, and neither puts the top on it.
        if ((this.alignFlags & 32) != 0)
        {
            setY(anchorY - height);
        }
        else if ((this.alignFlags & 16) == 0)
        {
            setY(anchorY);
        }
        else
        {
            setY(anchorY - (height >> 1));
        }
    }

    public final int itemCount()
    {
        return items.size();
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final void onFocusChange(boolean focused)
    {
    }

    private CommandType itemAt(int index)
    {
        return (CommandType)items.elementAt(index);
    }

    public final CommandType getSelectedItem()
    {
        return itemAt(selectedIndex);
    }

    public final String getItemLabel(int index)
    {
        return itemAt(index).label;
    }

    public final void enableItem(CommandType item)
    {
        disabledItems.remove(item);
    }

    public ListBox(TextRenderer primaryFont, String caption, TextRenderer font, int anchorY, int anchorX, int alignFlags, int itemHeight, int textIndent)
    {
        // The seven-argument constructor sets the size and position but not the collections, so
        // they are created here after it returns.
        this(primaryFont, caption, font, alignFlags, anchorX, anchorY, itemHeight);

        this.items = new Vector();
        this.keys = new Vector();
        this.disabledItems = new Hashtable();
        this.textIndent = textIndent;
    }

    public ListBox(TextRenderer primaryFont, String caption, TextRenderer font, int alignFlags, int anchorX, int anchorY, int itemHeight)
    {
        this.caption = caption;
        this.font = font;
        this.selectedFont = font;
        this.anchorY = anchorY;
        this.anchorX = anchorX;
        this.alignFlags = alignFlags;
        this.itemHeight = itemHeight;
        // The list starts one itemHeight tall, and each insert adds a row to this.
        setHeight(itemHeight);
        positionX();
        positionY();
    }

    public final void selectItem(int index)
    {
        if (this.selectedIndex != index)
        {
            this.selectedIndex = index;
            invalidate();
        }
    }

    public final boolean isSelectable(int index)
    {
        if (!this.disabledItems.containsKey(itemAt(index)))
            return true;
        else
            return false;
    }

    public final void disableItem(CommandType item)
    {
        // Items that are not in the list are ignored.
        if (this.items.indexOf(item) != -1)
            this.disabledItems.put(item, item);
    }

    public final void replaceItem(CommandType oldItem, CommandType newItem)
    {
        // The new item takes the old one's slot. The key at that index stays bound to it, and the
        // old item's disabled mark is dropped.
        int index = this.items.indexOf(oldItem);
        if (index != -1)
        {
            this.items.removeElementAt(index);
            this.items.insertElementAt(newItem, index);
            this.disabledItems.remove(oldItem);
        }
    }

    /**
     * items and keys are inserted at the same index so they stay parallel. The selection is
     * shifted so it still points at the same item; the first item takes the selection.
     */
    public final void insertItem(CommandType item, Character key, int index)
    {
        this.items.insertElementAt(item, index);
        this.keys.insertElementAt(key, index);
        // For example, with item 1 selected, an insert at 0 moves the selection to 2. A lone first
        // item keeps index 0.
        if (index <= this.selectedIndex && itemCount() > 1)
            this.selectedIndex += 1;
        // Each insert adds one row of font height plus itemHeight and then re-anchors vertically.
        // Width only ever grows to fit the widest label plus indent and 8.
        setHeight(this.font.getHeight2() + itemHeight + height);
        positionY();
        int itemWidth = this.font.stringWidth(getItemLabel(index)) + this.textIndent + 8;
        if (width < itemWidth)
        {
            setWidth(itemWidth);
            positionX();
        }
    }

    /**
     * Codes 1 and 9 step up and codes 2 and 10 step down, wrapping at the ends and skipping
     * disabled items. Code 7 and a matching key char return -3; anything unmatched, and a step in
     * an empty list, returns -1.
     */
    public final int getKeyAction(KeyEvent event)
    {
        switch (event.keyCode)
        {
            case 1:
            case 9:
            {
                if (itemCount() == 0)
                    return -1;
                int index = this.selectedIndex;

                // The loop stops at the first enabled item or when it comes back to the start.
                // With three items, item 0 selected and item 2 disabled, it steps 0 → 2 → 1.
                do
                {
                    int targetIndex;
                    if (this.selectedIndex <= 0)
                        targetIndex = itemCount() - 1;
                    else
                        targetIndex = this.selectedIndex - 1;

                    selectItem(targetIndex);
                }
                while (!isSelectable(this.selectedIndex) && this.selectedIndex != index);

                return -2;
            }
            case 2:
            case 10:
            {
                if (itemCount() == 0)
                    return -1;
                int index = this.selectedIndex;

                do
                {
                    int targetIndex;
                    if (this.selectedIndex < itemCount() - 1)
                        targetIndex = this.selectedIndex + 1;
                    else
                        targetIndex = 0;

                    selectItem(targetIndex);

                    // The first enabled item ends the search. If every item is disabled, the loop
                    // goes all the way round and the start stays selected.
                    if (isSelectable(this.selectedIndex))
                        return -2;
                }
                while (this.selectedIndex != index);

                return -2;
            }
            case 7:
                onFocusChange(true);
                return -3;
            // Code 8 runs the same empty focus hook and returns -2.
            case 8:
                onFocusChange(false);
                return -2;
            default:
                break;
        }

        // look for an item bound to the pressed key
        int i;
        for (i = 0; i < this.keys.size(); ++i)
        {
            Character key = (Character)this.keys.elementAt(i);
            if (key != null && key.charValue() == event.keyChar)
                break;
        }

        // When no key matches, the loop runs past the end, and this turns that into -1.
        if (i >= this.keys.size())
            i = -1;

        if (i == -1)
            return -1;

        selectItem(i);
        return -3;
    }

    public final void paintContent(Canvas2 canvas, int bx, int by)
    {
        canvas.setColor(this.backColor);
        canvas.fillRect(bx, by, width, height);
        canvas.setColor(this.borderColor);
        canvas.drawRect(bx, by, width - 1, height - 1);

        // Text starts 4 pixels in. Drawing begins at the bottom edge and moves up one row per
        // item, last item first.
        bx += 4;
        by += height;

        int i = itemCount();

        while (--i >= 0)
        {
            String text = getItemLabel(i);
            TextRenderer itemFont;

            if (i == this.selectedIndex)
                itemFont = this.selectedFont;
            else
                itemFont = this.font;

            by -= itemFont.getHeight2() + itemHeight;
            int color;

            if (i == this.selectedIndex)
            {
                if (!this.hasFocusRing)
                {
                    canvas.setColor(this.highlightColor);
                    canvas.fillRect(bx - 4 + 1, by - (itemHeight >> 1) + 1, width - 2, this.font.getHeight2() + itemHeight - 2);
                }
                else
                {
                    Draw.fillRoundBox(canvas, bx - 4 + 1, by - (itemHeight >> 1), width - 2, this.font.getHeight2() + itemHeight);
                }

                color = this.selectedTextColor;
                itemFont.setStyle(color);
            }
            else
            {
                if (isSelectable(i))
                    color = this.textColor;
                else
                    color = this.disabledTextColor;
            }

            canvas.setColor(color);
            itemFont.drawString(canvas, text, bx, by);
            itemFont.setStyle(this.textColor);

            // The key character is drawn near the right edge, textIndent plus 8 in from it,
            // prefixed with char 1.
            int keyX = bx + width - 8 - textIndent;

            Character itemKey = (Character)this.keys.elementAt(i);

            if (itemKey != null)
                this.font.drawString(canvas, (char)1 + itemKey.toString(), keyX + 4, by);
        }
    }
}
