/*
 * Keeps a code string and a parallel Vector of objects, one slot per position, set with putAt and
 * read back by position; toString gives the name passed in, which is null for the no-argument
 * constructor.
 */
package unnamed;

import java.util.Vector;

public final class AttributedText {
    private final StringBuffer chars = new StringBuffer();
    private final Vector objects = new Vector();
    private final String name;

    public AttributedText() {
        name = null;
    }

    public AttributedText(String aName) {
        name = aName;
    }

    /**
     * Pads both buffers with 16 and null up to position, so they stay the same length; e.g.
     * putAt(300, 2, o) on an empty instance makes three slots, and getCharAt(2) later returns 300
     * & 0xff = 44.
     */
    public final AttributedText putAt(int index, int position, Object obj) {
        while (chars.length() <= position) {
            chars.append('\u0010');
            objects.addElement(null);
        }
        chars.setCharAt(position, (char) index);
        objects.setElementAt(obj, position);
        return this;
    }

    public final Object getObjectAt(int index) {
        if (index >= 0 && index < objects.size()) {
            return objects.elementAt(index);
        }
        return null;
    }

    public final int getCharAt(int position) {
        // Out of range gives 16, the same value used for padding.
        if (position < 0 || position >= chars.length()) {
            return 16;
        }
        return chars.charAt(position) & 0xff;
    }

    public final String toString() {
        return name;
    }
}
