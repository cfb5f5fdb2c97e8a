/*
 * Drives the whole program by key presses on the emulated phone, then checks the results model,
 * the controller's private fields and painted pixels. Each test begins on the map, past the start
 * screen, with a colour-painting strip swapped into the shared static NavScreen.searchMarkers,
 * which stop puts back. The static helpers build on each other: choose walks the options menu,
 * enter fills the text box, search uses both, page waits for the reply that replaces the model,
 * and restart relaunches on the saved record stores. StartTest reuses choose, started and restart.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

/** A search, its markers, list, details tabs and pages, an empty result, the last search after a restart. */
public class SearchTest {
    /**
     * The colour Solid fills marker cells with; a screen pixel of exactly this value counts as a
     * painted marker.
     */
    static final int MARKER = 0xFF0000;
    Program p;
    /**
     * The strip NavScreen held before the test, kept so stop can restore the static field for the
     * tests that follow.
     */
    GlyphStrip blankMarkers;

    @Before
    public void start() throws Exception {
        p = started(new Program());
        blankMarkers = NavScreen.searchMarkers;
        // Wraps rather than replaces, so hasGlyph and the glyph sizes still come from the shipped
        // strip and marker placement is unchanged.
        NavScreen.searchMarkers = new Solid(blankMarkers, MARKER);
    }

    @After
    public void stop() throws Exception {
        NavScreen.searchMarkers = blankMarkers;
        p.stop();
    }

    /** The shipped icon strips are blank: this one paints each glyph's cell in one colour and notes where. */
    static final class Solid implements GlyphStrip {
        final GlyphStrip strip;
        final int colour;
        /**
         * One "c x,y" entry per drawGlyph call, giving the glyph and its top-left corner; tests
         * clear it before a repaint and then look entries up.
         */
        final java.util.List<String> drawn = new java.util.ArrayList<>();
        Solid(GlyphStrip strip, int colour) { this.strip = strip; this.colour = colour; }
        public boolean hasGlyph(char c) { return strip.hasGlyph(c); }
        public int getGlyphHeight(char c) { return strip.getGlyphHeight(c); }
        public int getGlyphWidth(char c) { return strip.getGlyphWidth(c); }
        /**
         * Fills the glyph's whole width and height from x, y, so any pixel inside the cell reads
         * back as colour.
         */
        public boolean drawGlyph(char c, Canvas2 g, int x, int y) {
            drawn.add(c + " " + x + "," + y);
            g.setColor(colour);
            g.fillRect(x, y, getGlyphWidth(c), getGlyphHeight(c));
            return true;
        }
    }

    /** Leaves the start screen as the user does (fire), which also brings back what was saved. */
    static Program started(Program p) throws Exception {
        // Polls up to 5000 ms so the fire press lands while the start screen is active.
        p.waitFor(() -> p.screens().activeScreen == p.screens().startupScreen, 5000);
        p.key(p.canvas().getKeyCode(Canvas.FIRE));
        return p;
    }

    /** Stops the program and starts it again on the same phone and descriptor, keeping what it stored. */
    static Program restart(Program p) throws Exception {
        // The phone and its record store manager outlive the stopped program, so the stores read
        // next still hold what it saved.
        p.stop();
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = phone.getRecordStoreManager();
        // Program clears the stores for a fresh phone; this once it finds them put back instead.
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            public void deleteStores() {
                phone.setRecordStoreManager(stores);
            }
        });
        // Reuses the old descriptor lines, so a program started with extra attributes comes back
        // with the same ones.
        return started(new Program(p.jadLines));
    }

    static int key(Program p, int gameAction) {
        return p.canvas().getKeyCode(gameAction);
    }

    /** Chooses the command in the options menu with the keys. */
    static void choose(Program p, CommandType command) {
        p.key(-6);
        // The menu's list sits behind two private fields, reached by name through Program.field.
        ListBox form = Program.field(Program.field(p.controller(), "menu"), "form");
        // At most 12 DOWN presses from wherever the menu opens, so a command missing from the menu
        // fails the assertion below instead of looping.
        for (int i = 0; i < 12 && p.onUi(form::getSelectedItem) != command; i++) p.key(key(p, Canvas.DOWN));
        assertSame(command, p.onUi(form::getSelectedItem));
        p.key(key(p, Canvas.FIRE));
    }

    /** Opens the options menu with the left soft key and gives its labels, each followed by ';'. */
    static String menu(Program p) {
        p.key(-6);
        ListBox form = Program.field(Program.field(p.controller(), "menu"), "form");
        StringBuilder labels = new StringBuilder();
        // A menu with rows A and B gives "A;B;", so callers can look for a whole label with its
        // ';'.
        for (int i = 0; i < form.itemCount(); i++) labels.append(form.getItemLabel(i)).append(';');
        return labels.toString();
    }

    /** Puts the text into the text entry that shows and presses its OK command. */
    static void enter(Program p, String text) {
        DisplayAccess display = Program.field(p, "display");
        p.onUi(() -> {
            TextBox box = (TextBox) display.getCurrent();
            box.setString(text);
            // Displayable's commands are only reachable through its non-public getCommands, so it
            // is called by reflection with access forced.
            Method commands = Displayable.class.getDeclaredMethod("getCommands");
            commands.setAccessible(true);
            for (Object c : (Vector<?>) commands.invoke(box)) {
                // Every command whose label equals itemCommand162's is fired through the display
                // as if pressed; others are left alone.
                if (((Command) c).getLabel().equals(SlotTable.itemCommand162.label)) display.commandAction((Command) c, box);
            }
            return null;
        });
    }

    /** Opens search, types the query (new query row, text entry) and sends it (fire on it). */
    static void search(Program p, String query) {
        choose(p, OptionsMenu2.searchCommand);
        p.key(key(p, Canvas.FIRE));
        enter(p, query);
        p.key(key(p, Canvas.FIRE));
    }

    static SearchResultsController results(Program p) {
        return Program.field(p.controller(), "results");
    }

    /** The page of results shown in place of the one before, once the reply came. */
    static Route page(Program p, ByteBuffer before) throws Exception {
        // Both must hold: no request outstanding and a model other than before; passing null waits
        // for the first page of a search.
        p.waitFor(() -> p.controller().pendingItem == null && results(p).model != before, 5000);
        return (Route) results(p).model;
    }

    /** Presses a key until the focused row of the results' popup has the text. */
    void focus(String text) {
        // Presses only DOWN, at most 20 times, so the row must be reachable by moving down.
        for (int i = 0; i < 20 && !p.onUi(() -> results(p).getSelectedText()).equals(text); i++) p.key(key(p, Canvas.DOWN));
        assertEquals(text, p.onUi(() -> results(p).getSelectedText()));
    }

    static int[] pixels(javax.microedition.lcdui.Image screen) {
        // Row-major with scanlength equal to the width, so pixel x, y sits at y * width + x.
        int[] rgb = new int[screen.getWidth() * screen.getHeight()];
        screen.getRGB(rgb, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        return rgb;
    }

    static String names(Route page) {
        StringBuilder names = new StringBuilder();
        // getRemaining serves as the row count; two places A and B give "A;B;".
        for (int i = 0; i < page.getRemaining(); i++) names.append(((Placemark) page.getBlock(i)).getTextOrEmpty()).append(';');
        return names.toString();
    }

    @Test
    public void aQueryShowsTheMatchingPlacesAsMarkersOnTheMap() throws Exception {
        search(p, "pizza");
        Route page = page(p, null);
        // The next-page test finds an eleventh pizza, so a full first page holds exactly ten.
        assertEquals("ten to a page", 10, page.getRemaining());
        assertFalse(names(page).contains("Museum"));
        assertEquals("the query joined the recent ones", "pizza", MruMemory.getInstance("queryMemory").getItems()[0]);
        assertSame(results(p), p.controller().getCurrentView());
        // readByte gives the page's display mode, 3 for the open list, and readShort the selected
        // row, 0 for the nearest.
        assertEquals("the list, on the nearest", 3, page.readByte());
        assertEquals(0, page.readShort());
        // '#' closes the list and shows the map, centred on the first result.
        p.key('#');
        Display2 map = Program.field(p.controller(), "map");
        assertEquals("the map is on it", page.getBlock(0).getPosition().toString(), map.getCenter().toString());
        Solid markers = (Solid) NavScreen.searchMarkers;
        // Cleared so entries from earlier painting cannot satisfy the checks below.
        markers.drawn.clear();
        boolean seen = false;
        for (int i = 0; i < page.getRemaining(); i++) {
            Point at = map.toScreen(page.getBlock(i).getPosition());
            // y above 2 keeps the probe two rows up, read next, inside the screen.
            assertTrue(at.x + "," + at.y + " on the screen", at.x > 0 && at.x < 176 && at.y > 2 && at.y < 208);
            // seen needs a red pixel at one place only, while the draw record is checked for each
            // place.
            seen |= p.pixel(at.x, at.y - 2) == MARKER;
            // The 'M' glyph's top-left is 10 left of and 24 above the place's screen point: a
            // place at 88, 104 gives "M 78,80".
            assertTrue("a marker at " + i, markers.drawn.contains("M " + (at.x - 10) + "," + (at.y - 24)));
        }
        assertTrue("markers show", seen);
        String menu = menu(p);
        assertTrue(menu, menu.contains("#106;") && !menu.contains("#237;")); // clear the results, not show them
    }

    @Test
    public void theListOpensOnHashAndFireOnARowOpensItsDetailsTabs() throws Exception {
        search(p, "pizza");
        Route page = page(p, null);
        SearchResultsController results = results(p);
        assertEquals("the list", 3, page.readByte());
        p.key('#');
        // '#' toggles between the open list (3) and the map with markers (1).
        assertEquals("# closes it", 1, page.readByte());
        p.key('#');
        assertEquals("# opens it", 3, page.readByte());
        focus(results.formatResult(2));
        p.key(key(p, Canvas.FIRE));
        // Fire on row 2 switches the page to details mode, 2, with readShort naming the chosen
        // row.
        assertEquals("the details", 2, page.readByte());
        assertEquals(2, page.readShort());
        // In details mode the results' selection is a TabBar; RIGHT moves it to the second tab and
        // -8 returns to the list on the same row.
        TabBar tabs = (TabBar) results.selection;
        assertEquals("place and details tabs", 2, tabs.getItems().size());
        p.key(key(p, Canvas.RIGHT));
        assertEquals(1, tabs.selectedIndex);
        p.key(-8);
        assertEquals("back to the list, on the row", 3, page.readByte());
        assertEquals(results.formatResult(2), p.onUi(results::getSelectedText));
        p.key('#');
        assertEquals("# closes the list onto the row's marker", 1, page.readByte());
        assertEquals(2, page.readShort());
    }

    @Test
    public void nextKeyStepsThroughTheRowsAndAtTheLastLoadsTheNextPagePrevKeyGoesBack() throws Exception {
        search(p, "pizza");
        Route first = page(p, null);
        p.key('#');
        // '6' moves one result on: nine presses from row 0 reach row 9, the last of ten, with the
        // list closed.
        for (int i = 0; i < 9; i++) p.key('6');
        assertEquals("on the last row", 9, first.readShort());
        assertEquals(1, first.readByte());
        // At the edge this press leaves the model as it was; only the second press brings a new
        // page.
        p.key('6');
        assertSame("the first press at the edge only asks", first, results(p).model);
        p.key('6');
        Route second = page(p, first);
        assertEquals("the eleventh pizza", 1, second.getRemaining());
        // The second page's single name, with its ';', must not occur among the first page's
        // names.
        assertFalse(names(first).contains(names(second)));
        assertTrue(names(second).startsWith("Pizza"));
        // Two '4' presses from the second page bring back the very same first Route object from
        // history.
        p.key('4');
        p.key('4');
        assertSame("back from the history", first, results(p).model);
        assertEquals("onto its last row", 9, first.readShort());
    }

    /** Slips: onSelect gave the next-page row the modify-search text; setModelInternal took the mode for a row. */
    @Test
    public void theListsPageRowsLoadThePagesAsListsAndNineModifiesTheSearch() throws Exception {
        search(p, "pizza");
        Route first = page(p, null);
        SearchResultsController results = results(p);
        // nextPageKey is the text of the list row that loads the next page.
        focus(results.nextPageKey);
        p.key(key(p, Canvas.FIRE));
        Route second = page(p, first);
        assertEquals("the next page shows as the list", 3, second.readByte());
        // focus only moves down, so it passes row 0 of the new page before reaching the
        // previous-page row.
        focus(results.formatResult(0));
        focus(results.previousPageKey);
        p.key(key(p, Canvas.FIRE));
        assertSame(first, results.model);
        assertEquals(3, first.readByte());
        // '9' opens the options menu to modify the search and must not load a page.
        p.key('9');
        p.waitFor(() -> p.screens().activeScreen == Program.field(p.screens(), "optionsMenu"), 3000);
        assertSame("no page was asked for", first, results.model);
    }

    @Test
    public void aPlaceOfKindTwosCommandSearchesForItsLocationAndShowsTheAnswer() throws Exception {
        // This query matches one place, so fire on the first page opens its details.
        search(p, "walk");
        Route walk = page(p, null);
        p.key(key(p, Canvas.FIRE)); // the one place's details
        // The row's text is kmlTag formatted with "3"; firing it searches for the place's
        // location, whose reply page replaces walk.
        focus(TextUtil.formatWith1(SearchResultScreen.kmlTag, "3"));
        p.key(key(p, Canvas.FIRE));
        assertEquals("City Museum;", names(page(p, walk)));
    }

    @Test
    public void aQueryThatMatchesNothingShowsTheNotFoundAlert() throws Exception {
        search(p, "xyzzy");
        // No new model appears here, so only pendingItem clearing shows the reply was handled.
        p.waitFor(() -> p.controller().pendingItem == null, 5000);
        // The alert is App's string 19, held in the controller's alert field.
        assertEquals(App.getString(19), Program.field(p.controller(), "alert"));
        assertNull("no results view", results(p).model);
        // Captured with the alert up; after the key the repaint must give different pixels.
        int[] before = pixels(p.paint());
        p.key('#');
        assertNull("a key takes the alert away", Program.field(p.controller(), "alert"));
        assertFalse("the alert showed", java.util.Arrays.equals(before, pixels(p.paint())));
    }

    @Test
    public void theLastSearchIsBackAfterARestart() throws Exception {
        search(p, "pizza");
        Route first = page(p, null);
        // restart keeps the record stores, so the saved search comes back with no new query.
        p = restart(p);
        p.waitFor(() -> results(p).model != null, 5000);
        Route back = (Route) results(p).model;
        assertEquals(names(first), names(back));
        Display2 map = Program.field(p.controller(), "map");
        // The map returns to the saved page's location and zoom level.
        assertEquals(first.getLocation().toString(), map.getCenter().toString());
        assertEquals(first.leg.scale.level, map.getZoom().level);
        assertSame(results(p), p.controller().getCurrentView());
        assertEquals("in its list", 3, back.readByte());
    }

    /** Slip: addSearch showed its one-place page without pushSearch, so the list threw on the page history. */
    @Test
    public void aPlaceSearchedAtAPointOpensItsListToo() throws Exception {
        NavScreen locator = Program.field(p.controller(), "locator");
        // Calls the locator's point search directly on the UI thread; the model is read right
        // after, with no reply to wait for.
        p.onUi(() -> locator.searchAt(new CellCache(3), "here", "The centre", null, 0, 0));
        Route page = (Route) results(p).model;
        assertEquals("here", ((Placemark) page.getBlock(0)).getTextOrEmpty());
        p.key('#');
        assertEquals(3, page.readByte());
        assertNotNull(results(p).selection);
    }

    /** Slip: indexOf(".google.") < 15 held when the text was absent (-1). */
    @Test
    public void onlyAGoogleHostMakesAGmfUrl() {
        // A host with .google. and a /gmf/ path qualifies; dropping either one fails.
        assertTrue(Placemark.isGmfUrl("http://a.google.b/gmf/x"));
        assertFalse(Placemark.isGmfUrl("http://example.com/gmf/x"));
        assertFalse(Placemark.isGmfUrl("http://a.google.b/x"));
    }
}
