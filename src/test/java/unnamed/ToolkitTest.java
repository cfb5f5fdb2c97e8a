/*
 * Tests the widget toolkit apart from the full program: one emulated phone, GameCanvas and App are
 * set up once for the class, then widgets are built with a MonoFont, fed KeyEvents directly and
 * painted into mutable images whose pixels are read back. Key events use the action codes
 * toKeyEvent produces, 1 for up, 2 for down and 7 for fire; handlers answer -2 for a move, -3 for
 * a choice and -1 when nothing happens.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import org.junit.BeforeClass;
import org.junit.Test;

public class ToolkitTest {
    static final MonoFont font = new MonoFont();

    static GameCanvas canvas;

    @BeforeClass
    public static void phone() {
        // The emulator is started before any Display is asked for; the App instance is not kept,
        // only what its constructor sets up.
        Phone.start();
        Phone.Midlet midlet = new Phone.Midlet();
        canvas = new GameCanvas(Display.getDisplay(midlet));
        new App(midlet, canvas);
    }

    @Test
    public void canvasTurnsKeyPressesIntoActionsAndCharacters() {
        assertEquals(1, canvas.toKeyEvent(canvas.getKeyCode(Canvas.UP)).keyCode);
        assertEquals(7, canvas.toKeyEvent(canvas.getKeyCode(Canvas.FIRE)).keyCode);
        // A number key keeps its own code and gains its character, unlike game actions, which
        // become action codes.
        KeyEvent six = canvas.toKeyEvent(Canvas.KEY_NUM6);
        assertEquals(Canvas.KEY_NUM6, six.keyCode);
        assertEquals('6', six.keyChar);
        // -8 comes out as action code 8.
        assertEquals(8, canvas.toKeyEvent(-8).keyCode);
    }

    @Test
    public void anItalicFontIsItalicNotUnderlined() {
        // createFont wraps a MIDP Font kept in its private field font, read here for its style
        // flags.
        Font italic = Program.field(new FontRenderer().createFont(2, false, true, 0, true), "font");
        assertTrue(italic.isItalic());
        assertFalse(italic.isUnderlined());
    }

    static KeyEvent key(int code) {
        return new KeyEvent(code, (char) 0);
    }

    static Image paint(Widget w, int x, int y, int width, int height) {
        Image image = Image.createImage(width, height);
        // Mutable MIDP images start white, so any pixel the widget leaves unpainted reads
        // 0xFFFFFF.
        w.paint(new Canvas2(image.getGraphics()), x, y);
        return image;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops the alpha byte so results compare with plain 0xRRGGBB constants.
        return rgb[0] & 0xFFFFFF;
    }

    /** A panel 100x40 holding six 14-pixel rows, each of which takes the focus. */
    static ScrollPanel panel() {
        ScrollPanel panel = new ScrollPanel(0, 0, 100, 40, false);
        for (int i = 0; i < 6; i++) {
            panel.appendChild(new TruncatedLabel(0, 0, 90, font, "row " + i, null, 0));
        }
        // Focusing the panel puts the focus on its first row.
        panel.setFocused(true);
        return panel;
    }

    @Test
    public void focusMovesDownAndThePanelScrollsToTheFocusedRow() {
        ScrollPanel panel = panel();
        assertEquals(0, panel.indexOfChild(panel.getFocusedLeaf()));
        for (int i = 0; i < 4; i++) {
            assertEquals(-2, panel.dispatchEvent(key(2)));
        }
        Widget focused = panel.getFocusedLeaf();
        assertEquals(4, panel.indexOfChild(focused));
        Rect view = panel.viewport.bounds;
        // Six 14-pixel rows make 84 pixels of content for a 40-pixel view, so focusing row 4 has
        // to move the view down.
        assertTrue("row 4 is in view", focused.posY >= view.y && focused.posY + focused.height <= view.y + view.height);
        // After 5000 ms of animation scrollY has reached the view; it holds 8 fraction bits, so a
        // view at 44 gives 11264.
        panel.animateAll(5000);
        assertEquals(view.y << 8, panel.scrollY);

        for (int i = 0; i < 4; i++) {
            panel.dispatchEvent(key(1));
        }
        assertEquals(0, panel.indexOfChild(panel.getFocusedLeaf()));
        assertEquals(0, panel.viewport.bounds.y);
    }

    @Test
    public void thePanelStopsAtItsEnds() {
        ScrollPanel panel = panel();
        assertEquals("nothing above the first row", -1, panel.dispatchEvent(key(1)));
        // Ten DOWNs are more than the five moves available, so the focus stops on row 5.
        for (int i = 0; i < 10; i++) {
            panel.dispatchEvent(key(2));
        }
        assertEquals(5, panel.indexOfChild(panel.getFocusedLeaf()));
        Rect view = panel.viewport.bounds;
        // The view's bottom edge meets the end of the content and goes no further.
        assertEquals(panel.viewport.contentBounds.height, view.y + view.height);
    }

    static ListBox menu() {
        ListBox menu = new ListBox(font, null, font, 0, 0, 0, 4, 6);
        menu.insertItem(CommandType.create("a", CommandType.OK, 1), new Character('1'), 0);
        // Item b has no shortcut character.
        menu.insertItem(CommandType.create("b", CommandType.OK, 1), null, 1);
        menu.insertItem(CommandType.create("c", CommandType.OK, 1), new Character('3'), 2);
        return menu;
    }

    @Test
    public void menuKeysWrapAroundAndSkipDisabledItems() {
        ListBox menu = menu();
        assertEquals(-2, menu.getKeyAction(key(1)));
        assertEquals("up from the first wraps to the last", 2, menu.selectedIndex);
        assertEquals(-2, menu.getKeyAction(key(2)));
        assertEquals("down from the last wraps to the first", 0, menu.selectedIndex);

        // Disables a, then after one DOWN disables b, leaving c the only enabled item.
        menu.disableItem(menu.getSelectedItem());
        menu.getKeyAction(key(2));
        menu.disableItem(menu.getSelectedItem());
        menu.getKeyAction(key(2));
        assertEquals(2, menu.selectedIndex);
        // With a and b disabled, DOWN from c wraps past both and lands on c again.
        menu.getKeyAction(key(2));
        assertEquals("both disabled items are skipped", 2, menu.selectedIndex);
        // Action 7, fire, chooses the selected item.
        assertEquals(-3, menu.getKeyAction(key(7)));
    }

    @Test
    public void anInsertedItemKeepsTheSelectionAndAnEmptyMenuIgnoresTheArrows() {
        ListBox menu = menu();
        menu.selectItem(1);
        // Inserting at index 1 shifts b to index 2, and the selection follows it.
        menu.insertItem(CommandType.create("x", CommandType.OK, 1), null, 1);
        assertEquals("b", menu.getSelectedItem().label);

        ListBox empty = new ListBox(font, null, font, 0, 0, 0, 4, 6);
        assertEquals(-1, empty.getKeyAction(key(1)));
        assertEquals(-1, empty.getKeyAction(key(2)));
    }

    @Test
    public void menuShortcutCharacterPicksItsItem() {
        ListBox menu = menu();
        // The character '3' selects c, the item with that shortcut, and chooses it.
        assertEquals(-3, menu.getKeyAction(new KeyEvent('3', '3')));
        assertEquals("c", menu.getSelectedItem().label);
        // No item has '9', so nothing is chosen and the selection stays on c.
        assertEquals(-1, menu.getKeyAction(new KeyEvent('9', '9')));
        assertEquals(2, menu.selectedIndex);
    }

    @Test
    public void textWrapsAtWordsWithinTheWidth() {
        // At width 54 the expected lines fit 6 pixels a character: "one two" takes 42, "one two
        // three" 78, and three lines of 10 give the height 30.
        TextLabel label = new TextLabel(0, 0, 54, font, "one two three four");
        assertArrayEquals(new String[] {"one two", "three", "four"}, label.lines);
        assertEquals(30, label.height);
        // With 18 in place of 0 the first line holds only "one" and the second takes "two three".
        assertArrayEquals(new String[] {"one", "two three", "four"}, Draw.wrapText(54, 9, font, "one two three four", 18, true));
        assertArrayEquals("a word longer than the width is cut", new String[] {"abcdefghij", "klm"},
                Draw.wrapText(60, 9, font, "abcdefghijklm", 0, false));
        // The newline forces a break even where both parts would fit together.
        assertArrayEquals("a newline ends a line", new String[] {"ab", "cd"}, Draw.wrapText(60, 9, font, "ab\ncd", 0, true));
    }

    @Test
    public void textTruncatesWithAnEllipsis() {
        // Text too long for 36 pixels is cut so the kept letters plus "..." fit; text that fits
        // comes back unchanged.
        assertEquals("abc...", TextWrapper.truncateText("abcdefghij", font, 36, "..."));
        assertEquals("abc", TextWrapper.truncateText("abc", font, 36, "..."));
        // With true, the first line is the text truncated to 48 pixels with "...".
        TextLabel label = new TextLabel(0, 0, 48, font, "abcdefghijklm", true);
        assertEquals("abcde...", label.lines[0]);
    }

    @Test
    public void dropdownBoxLaysOutItsLinesWithPadding() {
        // An arrow 5 wide and 8 high that draws nothing, enough for layout.
        GlyphStrip arrow = new GlyphStrip() {
            public boolean hasGlyph(char c) { return true; }
            public int getGlyphHeight(char c) { return 8; }
            public int getGlyphWidth(char c) { return 5; }
            public boolean drawGlyph(char c, Canvas2 canvas, int x, int y) { return true; }
        };
        DropdownBox box = new DropdownBox(0, 0, 120, 0, font, "first\nsecond", false, arrow);
        // Two lines of 10 pixels plus text padding on both sides.
        assertEquals(2 * BoxElement.getTextPadding() + 2 * 10, box.height);

        TextRenderer[] fonts = {null, font};
        // fonts gives one font per line, so the first line, with a null font, adds no height.
        DropdownBox skipping = new DropdownBox(0, 0, 120, 0, font, "first\nsecond", false, arrow, 0, fonts, null);
        assertEquals("a null line font takes no height", 2 * BoxElement.getTextPadding() + 10, skipping.height);
        CellRow row = new CellRow(0, 0, 120, 0, font, "first\nsecond", arrow, 0, fonts, null);
        // A focused CellRow with the same per-line fonts lays out to the same one-line height.
        row.setFocused(true);
        assertEquals(2 * BoxElement.getTextPadding() + 10, row.height);
    }

    @Test
    public void paintingReachesTheGraphicsThroughCanvas2() {
        ListBox menu = menu();
        menu.borderColor = 0x123456;
        Image image = paint(menu, 10, 5, 120, 80);
        // The border pixel at 10, 5 shows the origin passed to paint is applied.
        assertEquals("border", 0x123456, pixel(image, 10, 5));
        assertEquals("background", 0xFFFFFF, pixel(image, 12, 7));
        assertEquals("outside the menu", 0xFFFFFF, pixel(image, 5, 5));
    }

    @Test
    public void tabBarPaintsItsScrollArrowsWhereItIsPlaced() {
        TabBar tabs = new TabBar(0, 0, 60, 50, font, false);
        java.util.Vector items = new java.util.Vector();
        for (int i = 0; i < 3; i++) {
            items.addElement(new Canvas2(new ScrollPanel(0, 0, 40, 20, false), "tab " + i, font));
        }
        tabs.setItems(items);
        tabs.selectedIndex = 2;
        // Both keys go through getKeyRepeat with the last tab selected, before painting.
        tabs.getKeyRepeat(key(3));
        tabs.getKeyRepeat(key(4));
        Image image = paint(tabs, 30, 0, 100, 60);
        // Painted at x 30, the bar and its arrows must leave every pixel of row 2 left of 30
        // white.
        for (int x = 0; x < 30; x++) {
            assertEquals("left of the bar at x " + x, 0xFFFFFF, pixel(image, x, 2));
        }
    }
}
