/*
 * Drives the program end to end through its place page, then checks the HTML pieces beneath it on
 * their own. The first three tests start a Program, search and open a place's second tab through
 * openPage, then inspect the painted screen and the widget tree. The rest build pages with load or
 * style trees with node, and check layout, cascade and URL resolution directly. Tree queries go
 * through find, which walks the widget tree depth-first; boxes and texts filter its result by
 * element tag or read each text box's private text field. The program field is shared between a
 * test and stop, which destroys whatever program the test started.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * The place page: a place whose details are a page (stubs/places.txt: Old Gallery, and
 * Harbour Cafe with malformed markup) shows it on its second tab, with the image and style sheet
 * that the server sends with the place; then the parser, style engine
 * and layout the page rests on.
 */
public class PlacePageTest {
    Program program;

    /**
     * Runs after every test, failed ones included; the cascade test never starts a Program and
     * leaves program null, hence the check.
     */
    @After
    public void stop() throws Exception {
        if (program != null) {
            program.stop();
        }
    }

    /**
     * Asks the canvas for the key code of a game action, so presses follow the device's key layout
     * instead of fixed codes.
     */
    int key(int gameAction) {
        return program.canvas().getKeyCode(gameAction);
    }

    /**
     * Reads the controller's private controller field by reflection; it can be null before results
     * are shown, which current checks for.
     */
    ScreenController results() {
        return Program.field(program.controller(), "controller");
    }

    /** The name of the place the results show, or null. */
    String current() {
        // waitFor polls this repeatedly, so it must not throw: no results or any non-Placemark
        // item (null included) gives null and the condition stays false.
        ByteProvider item = results() == null ? null : results().getCurrentItem();
        return item instanceof Placemark ? ((Placemark) item).getTextOrEmpty() : null;
    }

    /** The open place's tabs. */
    TabBar tabs() {
        // Only valid once results().selection is a TabBar; openPage waits for that before calling
        // it.
        return (TabBar) results().selection;
    }

    /** Starts the program, searches as the user does (menu, search, a typed query), opens the place and its second tab. */
    HtmlDocument openPage(String query, String place) throws Exception {
        program = new Program();
        NavScreen screens = program.screens();
        // Keys pressed before the startup screen is active would reach another screen, so the flow
        // starts only once it shows.
        program.waitFor(() -> screens.activeScreen == screens.startupScreen, 5000);
        // Fire, key code -6, down and fire should land on the menu's second item; the assertSame
        // below confirms the sequence reached the search dialog.
        program.key(key(Canvas.FIRE));
        program.key(-6);
        program.key(key(Canvas.DOWN));
        program.key(key(Canvas.FIRE));
        SearchDialog dialog = Program.field(screens, "searchDialog");
        assertSame("the menu's second item opens the search", dialog, screens.activeScreen);
        program.key(key(Canvas.FIRE));
        // The text entry is a separate Displayable, so whether it shows is read from the MIDlet's
        // display, not from the program's screens.
        DisplayAccess display = MIDletBridge.getMIDletAccess(program.midlet).getDisplayAccess();
        program.waitFor(() -> display.getCurrent() instanceof TextBox, 3000);
        SearchTest.enter(program, query);
        program.waitFor(() -> display.getCurrent() == program.canvas(), 3000);
        program.key(key(Canvas.FIRE));
        program.waitFor(() -> place.equals(current()), 5000);
        // Fire on the wanted result opens its details, whose selection becomes a TabBar; right
        // then moves to index 1, the second tab.
        program.key(key(Canvas.FIRE));
        program.waitFor(() -> results().selection instanceof TabBar, 3000);
        program.key(key(Canvas.RIGHT));
        program.waitFor(() -> tabs().selectedIndex == 1, 3000);
        // The tab's first child is a scroll panel whose first child must be the document; the
        // assertion fails readably instead of with a ClassCastException.
        ScrollPanel details = (ScrollPanel) tabs().getFirstChild();
        assertTrue("the tab shows the page", details.getChildCount() > 0 && details.getChild(0) instanceof HtmlDocument);
        return (HtmlDocument) details.getChild(0);
    }

    /**
     * Masks off the alpha byte so only RGB is compared: a pixel 0xFFCC0000 matches rgb 0xCC0000.
     * True if any pixel of the screen has that colour.
     */
    static boolean shows(Image screen, int rgb) {
        return IntStream.of(SearchTest.pixels(screen)).anyMatch(pixel -> (pixel & 0xFFFFFF) == rgb);
    }

    /** The widgets under root of the type, in tree order. */
    static <T extends Widget> List<T> find(Widget root, Class<T> type) {
        // Pre-order: root is added before its children's results, so the list follows document
        // order and get(0) is the first in the page.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; i < root.getChildCount(); i++) {
            found.addAll(find(root.getChild(i), type));
        }
        return found;
    }

    static List<TableCellBox> boxes(Widget root, String tag) {
        // Compares tagName with equals, so the tag must be given in the case the parser stores;
        // every caller passes lower case.
        return find(root, TableCellBox.class).stream().filter(box -> box.element.tagName.equals(tag)).toList();
    }

    static List<String> texts(Widget root) {
        // Text split across inline tags gives several strings, one per WrapTextBox, as the
        // malformed-markup test shows.
        return find(root, WrapTextBox.class).stream().map(box -> Program.<String>field(box, "text")).toList();
    }

    static HtmlDocument load(String base, String page) throws IOException {
        // Builds a document 160 wide from the page's UTF-8 bytes, with the given base for
        // resolving URLs; the table test's numbers are fractions of this 160.
        return new HtmlDocument(160, null, base).load(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void aPlaceWithHtmlDetailsShowsItsSecondTabWithStyledTextATableAndAnImage() throws Exception {
        HtmlDocument page = openPage("gallery", "Old Gallery");
        // Painted once the tab is open; each colour comes from one rule of the stub page, so
        // finding it shows that rule reached the screen.
        Image screen = program.paint();
        assertTrue("the page's h1 rule paints the heading red", shows(screen, 0xCC0000));
        assertTrue("its .price rule fills the price cell", shows(screen, 0xFFFF00));
        assertTrue("the linked gallery.css fills the th", shows(screen, 0xCCCCFF));
        assertFalse("the #visit paragraph lies below the view", shows(screen, 0x008000));

        // Width 100% makes table.width equal page.width; the second td starts where the first ends
        // and ends at the table's right edge, so the two cells fill it without a gap.
        TableCellBox table = boxes(page, "table").get(0);
        TableCellBox heading = boxes(table, "th").get(0);
        List<TableCellBox> cells = boxes(table, "td");
        assertEquals("width 100%", page.width, table.width);
        assertEquals("colspan 2 spans both columns", table.width, heading.width);
        assertEquals("width 50%", table.width / 2, cells.get(0).width);
        assertEquals(cells.get(0).width, cells.get(1).posX);
        assertEquals(table.width, cells.get(1).posX + cells.get(1).width);
        assertTrue(cells.get(0).posY >= heading.posY + heading.height);
        assertEquals(List.of("Tickets"), texts(heading));
        assertEquals(List.of("8 EUR"), texts(cells.get(1)));

        // icon://k: the program draws its inline glyph k for the page (the strips are blank placeholders)
        ImageItem2 image = find(page, ImageItem2.class).get(0);
        // Both sizes are compared with glyph k's, so the image must be the program's inline glyph
        // rather than a fetched picture.
        assertFalse(image.isEmptyImage());
        assertEquals(NavScreen.getInlineIcons().getGlyphWidth('k'), image.width);
        assertEquals(NavScreen.getInlineIcons().getGlyphHeight('k'), image.height);
        assertTrue("the table follows the image", table.posY >= image.parent.posY + image.height);
        ImageItem2 blank = find(page, ImageItem2.class).get(1);
        assertEquals("blank.png from the place's resources, at its 16 by 16", List.of(16, 16), List.of(blank.width, blank.height));
    }

    @Test
    public void aLinkInThePageMovesToItsTarget() throws Exception {
        openPage("gallery", "Old Gallery");
        ScrollPanel details = (ScrollPanel) tabs().getFirstChild();
        // viewport's bounds.y is the scroll offset; it stays 0 until a link moves the view.
        Draw view = Program.field(details, "viewport");
        assertEquals("the first link has the focus", List.of("Visit"), texts(details.getFocusedLeaf()));
        program.key(key(Canvas.FIRE));
        program.waitFor(() -> shows(program.paint(), 0x008000), 3000);
        assertTrue("#visit scrolled the page", view.bounds.y > 0);

        // Up is pressed until the view is back at the top, at most five times so a stuck scroll
        // cannot loop forever; down then moves the focus to the second link.
        for (int i = 0; i < 5 && view.bounds.y > 0; i++) {
            program.key(key(Canvas.UP));
        }
        program.key(key(Canvas.DOWN));
        assertEquals(List.of("Cafes"), texts(details.getFocusedLeaf()));
        program.key(key(Canvas.FIRE)); // search:cafe goes to the program, which searches
        // The current result becoming Harbour Cafe shows the link went through the program's
        // search instead of staying in the page.
        program.waitFor(() -> "Harbour Cafe".equals(current()), 5000);
    }

    @Test
    public void aPageWithMalformedMarkupShowsWhatTheRelaxedParserReads() throws Exception {
        // <p align=center>Coffee & <b>cake<br>by the <i>water</p><p>Open till 6
        HtmlDocument page = openPage("cafe", "Harbour Cafe");
        // The expected strings show the relaxed reading: a bare & stays literal, br becomes a
        // newline inside the text, and the unclosed b and i end at the next p.
        assertEquals(List.of("Coffee & ", "cake\nby the ", "water", "Open till 6"), texts(page));
        TableCellBox first = boxes(page, "p").get(0);
        assertEquals("the unquoted align", 603, first.element.style.getProperty(6));
        assertTrue("</p> closed b and i", boxes(page, "p").get(1).element.parent.tagName.equals("body"));

        // An XML declaration naming an encoding the runtime lacks must raise an IOException whose
        // message names that encoding.
        try {
            load("", "<?xml version=\"1.0\" encoding=\"x-unknown\"?><p>a</p>");
            fail("an encoding the phone lacks");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("x-unknown"));
        }
        assertEquals("html without body: its content is the body", List.of("Hi"),
                texts(load("", "<html><head><title>Cafe</title></head><p>Hi</p></html>")));
    }

    /**
     * Attributes come as name, value pairs, so they must be even in count; the node is linked into
     * parent only when one is given, so a null parent makes a root.
     */
    static XmlNode node(XmlNode parent, String tag, String... attributes) {
        XmlNode node = new XmlNode(null, parent, tag);
        for (int i = 0; i < attributes.length; i += 2) {
            node.setAttribute(attributes[i], attributes[i + 1]);
        }
        if (parent != null) {
            parent.addChild(node);
        }
        return node;
    }

    @Test
    public void theStyleCascadeGoesFromAttributesByTagClassIdToTheStyleAttributeAndInherits() {
        Draw styles = new Draw();
        styles.parseStyle("#n { color: #00f } /* ids first, yet they win */ .c{color:#0f0;background-color:yellow}"
                + " @media print { em { color: red } } p{color:red;text-align:center} span{font-weight:bold}");
        XmlNode body = node(null, "body");
        XmlNode plain = node(body, "p", "align", "right", "bgcolor", "#ff00ff");
        XmlNode classed = node(body, "p", "class", "x c");
        XmlNode both = node(body, "p", "class", "c", "id", "n");
        XmlNode styled = node(body, "p", "class", "c", "id", "n", "style", "color: #123; font-weight: bold !important");
        XmlNode span = node(classed, "span");
        XmlNode em = node(classed, "em");
        XmlNode cell = node(body, "th");
        // applyStyles runs once over the whole tree after every node exists, so span and em
        // inherit from their parents' final styles.
        styles.applyStyles(body);

        // Colours come back with full alpha: #00f reads as 0xFF0000FF and #123 doubles each digit
        // into 0xFF112233.
        assertEquals("a tag rule beats the align attribute", 603, plain.style.getProperty(6));
        assertEquals("bgcolor, no rule over it", 0xFFFF00FF, plain.style.getProperty(0));
        assertEquals(".c beats p", 0xFF00FF00, classed.style.getProperty(1));
        assertEquals(0xFFFFFF00, classed.style.getProperty(0));
        assertEquals("#n beats .c", 0xFF0000FF, both.style.getProperty(1));
        assertEquals("the style attribute beats #n", 0xFF112233, styled.style.getProperty(1));
        assertEquals(1, styled.style.getProperty(4));
        assertEquals(102, classed.style.getProperty(2));

        assertEquals("colour and alignment inherit", 0xFF00FF00, span.style.getProperty(1));
        assertEquals(603, span.style.getProperty(6));
        assertEquals("background and display do not", 0, span.style.getProperty(0));
        assertEquals(101, span.style.getProperty(2));
        assertEquals("a rule inside @media is not applied", 0xFF00FF00, em.style.getProperty(1));
        assertEquals("the program's own th: a bold centred cell", 113, cell.style.getProperty(2));
        assertEquals(1, cell.style.getProperty(4));
        assertEquals(603, cell.style.getProperty(6));
        assertEquals(2, cell.style.getStyleLength(29));
    }

    @Test
    public void theRelaxedParserAnHttpsBaseRootAndAScreenAndPrintStyleSheet() throws Exception {
        program = new Program();
        HtmlDocument page = load("https://m.example.org/place/", "<?xml version=\"1.0\"?><html><head>"
                + "<style media=\"screen, print\">p{color:#ff0000}</style><style media=\"print\">p{font-weight:bold}</style>"
                + "</head><body><p>Tea&nbsp;&amp; cake</body>");
        // &nbsp; becomes U+00A0 and &amp; a plain &, and the p left open ends with the body.
        assertEquals("relaxed: the p closes at the body's end", List.of("Tea\u00A0& cake"), texts(page));
        XmlNode p = boxes(page, "p").get(0).element;
        assertEquals("the screen, print sheet applies", 0xFFFF0000, p.style.getProperty(1));
        assertEquals("the print one does not", 0, p.style.getProperty(4));
        // isMediaMatch accepts null, meaning no media attribute, and a padded, capitalised
        // handheld, and rejects a list with neither.
        assertTrue(HtmlDocument.isMediaMatch(null));
        assertTrue(HtmlDocument.isMediaMatch(" Handheld "));
        assertFalse(HtmlDocument.isMediaMatch("print, tv"));

        // A root-relative path keeps only the base's scheme and host, a relative one joins the
        // base's directory, and a URL with its own scheme such as tel: passes unchanged.
        assertEquals("the constructor's base", "https://m.example.org/x.png", page.resolveUrl("/x.png"));
        assertEquals("https://m.example.org/place/y.png", page.resolveUrl("y.png"));
        assertEquals("tel:123", page.resolveUrl("tel:123"));
        HtmlDocument based = load("", "<html><head><base href=\"https://www.example.com/a/b.html\"/></head><body/></html>");
        assertEquals("https://www.example.com/c", based.resolveUrl("/c"));
        assertEquals("http://h/c", load("http://h", "<p/>").resolveUrl("/c"));
    }

    @Test
    public void aTableSharesItsWidthByPercentAndColspan() throws Exception {
        program = new Program();
        HtmlDocument page = load("", "<table width=\"100%\"><tr><td width=\"25%\">a</td><td>b</td><td>c</td></tr>"
                + "<tr><td colspan=\"2\">wide</td><td rowspan=\"2\">d</td></tr><tr><td>e</td><td>f</td></tr></table>"
                + "<table width=\"50%\"><tr><td>g</td></tr></table>");
        List<TableCellBox> tables = boxes(page, "table");
        List<TableCellBox> cells = boxes(page, "td");
        // Pairs are x and width of each td in tree order on a 160-wide page: 25% gives 40, b and c
        // share the other 120 as 60 each, colspan 2 spans 40 + 60 = 100, and the 50% table's
        // single cell is 80.
        int[][] expected = {{0, 40}, {40, 60}, {100, 60}, {0, 100}, {100, 60}, {0, 40}, {40, 60}, {0, 80}};
        for (int i = 0; i < expected.length; i++) {
            assertEquals("x of " + texts(cells.get(i)), expected[i][0], cells.get(i).posX);
            assertEquals("width of " + texts(cells.get(i)), expected[i][1], cells.get(i).width);
        }
        // Cell d spans from the top of wide's row to the bottom of e's row, so its height is that
        // distance.
        assertEquals("the rowspan cell is as tall as its two rows", cells.get(5).posY + cells.get(5).height - cells.get(3).posY,
                cells.get(4).height);
        assertEquals("a narrower table is centred", 80, tables.get(1).width);
        // (160 - 80) / 2 = 40 centres the 80-wide table.
        assertEquals(40, tables.get(1).posX);

        // The first column takes all 160, so b and c both start at x 160 with no width left.
        List<TableCellBox> full = boxes(load("", "<table width=\"100%\"><tr><td width=\"100%\">a</td><td>b</td><td>c</td></tr></table>"), "td");
        assertEquals("a fixed column that fills the table leaves the free ones no width", List.of(160, 160),
                List.of(full.get(1).posX, full.get(2).posX));
    }

    @Test
    public void aLinkInATableCellTakesTheFocus() throws Exception {
        program = new Program();
        HtmlDocument page = load("", "<p>Hours</p><table><tr><td><a href=\"#top\">Top</a></td></tr></table>");
        // The link sits inside a td, so findFocusable must descend through the table boxes to
        // return it.
        assertEquals(List.of("Top"), texts(page.findFocusable(2)));
    }

    @Test
    public void aWrappedTextsLastLineIsDrawnOnTheRowItShares() throws Exception {
        program = new Program();
        // The long run wraps to two lines with the big X beside the second; vertical-align bottom
        // should put that last line at the box's foot.
        HtmlDocument page = load("", "<p style=\"vertical-align:bottom\">aaaa bbbb cccc dddd eeee ffff aaaa hhhh iiii jjjj kkkk<big>X</big></p>");
        WrapTextBox text = find(page, WrapTextBox.class).get(0);
        assertEquals("two lines, the second beside the big X", 2, text.getLineCount());
        Image image = ToolkitTest.paint(text, 0, 0, text.width, text.height);
        int lineHeight = text.getFont().getHeight2();
        // Column x 2 is scanned for its first non-white pixel from the top, and again from one
        // line height down, finding where each line's ink begins.
        int first = IntStream.range(0, text.height).filter(y -> ToolkitTest.pixel(image, 2, y) != 0xFFFFFF).findFirst().getAsInt();
        int last = IntStream.range(lineHeight, text.height).filter(y -> ToolkitTest.pixel(image, 2, y) != 0xFFFFFF).findFirst().getAsInt();
        // With the last line at the box's foot, its ink starts text.height - lineHeight below the
        // first line's ink.
        assertEquals("the last line at the foot of the box, as low as the X", first + text.height - lineHeight, last);
    }
}
