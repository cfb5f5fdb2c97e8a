package unnamed;

import static org.junit.Assert.*;
import static unnamed.SearchTest.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The nine saved places on the number keys. */
public class SavedPlacesTest {
    static final int STAR = 0x00FF00;
    Program p;
    Field starIcons;
    GlyphStrip blankStars;

    @Before
    public void start() throws Exception {
        p = started(new Program());
        starIcons = NavScreen.class.getDeclaredField("starIcons");
        starIcons.setAccessible(true);
        blankStars = (GlyphStrip) starIcons.get(null);
        starIcons.set(null, new Solid(blankStars, STAR));
    }

    @After
    public void stop() throws Exception {
        starIcons.set(null, blankStars);
        p.stop();
    }

    SelectionMenu menu() {
        return p.screens().selectionMenu;
    }

    /** Waits for the timed save that ends in the menu closing. */
    void saved() throws Exception {
        p.waitFor(() -> p.screens().activeScreen == null, 5000);
    }

    /** The '*' list's row of the slot (0-8). */
    Widget slotRow(int slot) {
        ScrollPanel form = Program.field(menu(), "mainForm");
        return form.getChild((Integer) Program.field(menu(), "baseOffset") + slot);
    }

    DropdownBox row(int slot) {
        return (DropdownBox) slotRow(slot);
    }

    /** Searches for the one place and saves it with its details' save command. */
    Placemark saveResult(String query) throws Exception {
        search(p, query);
        Route page = page(p, null);
        p.key(key(p, Canvas.FIRE));
        SearchResultsController results = results(p);
        for (int i = 0; i < 10 && !p.onUi(results::getSelectedText).equals(results.getHotKeyCaption()); i++) p.key(key(p, Canvas.DOWN));
        p.key(key(p, Canvas.FIRE));
        p.waitFor(() -> p.screens().activeScreen == menu(), 3000);
        saved();
        return (Placemark) page.getBlock(0);
    }

    @Test
    public void aResultSavedToSlot3ShowsInTheListAndAsAStarAndChoosingItGoesThere() throws Exception {
        for (int slot = 0; slot < 2; slot++) {
            p.key('*');
            p.key('*');
            assertTrue("the crosshair", menu().isScrollable());
            p.key(key(p, Canvas.FIRE));
            saved();
            LatLng centre = ((Display2) Program.field(p.controller(), "map")).getCenter();
            assertEquals("the map centre is saved", centre.toString(), ((Placemark) menu().getItem(slot)).getPosition().toString());
        }
        Placemark museum = saveResult("museum");
        assertSame("the first free slot", museum, menu().getItem(2));
        Display2 map = Program.field(p.controller(), "map");
        p.key(key(p, Canvas.LEFT));
        assertNotEquals(museum.getPosition().toString(), map.getCenter().toString());
        p.key('*');
        assertEquals("\u00013 City Museum", row(2).getCaption());
        p.key(key(p, Canvas.DOWN));
        p.key(key(p, Canvas.DOWN));
        assertSame("slot 3 has the focus", row(2), p.onUi(() -> ((OutlinedBox) Program.field(menu(), "formHost")).getFocusedLeaf()));
        p.key('3');
        assertNull("the digit of the focused slot chooses it", p.screens().activeScreen);
        assertEquals(museum.getPosition().toString(), map.getCenter().toString());
        Solid stars = (Solid) starIcons.get(null);
        stars.drawn.clear();
        Point at = map.toScreen(museum.getPosition());
        assertEquals("a star on the map", STAR, p.pixel(at.x - 12, at.y - 2));
        assertTrue(stars.drawn.contains("S " + (at.x - 15) + "," + (at.y - 16)));
    }

    /** Opens the '*' list and a slot's form (the right key on it). */
    void openSlot(int slot) {
        p.key('*');
        for (int i = 0; i < 9 && p.onUi(() -> ((OutlinedBox) Program.field(menu(), "formHost")).getFocusedLeaf()) != row(slot); i++) {
            p.key(key(p, Canvas.DOWN));
        }
        p.key(key(p, Canvas.RIGHT));
        assertEquals("the slot's form", 2, (int) Program.field(menu(), "state"));
    }

    /** Focuses the row of the slot's form with the text and presses fire. */
    void press(String text) {
        ScrollPanel form = Program.field(menu(), "detailForm");
        for (int i = 0; i < 4 && !((DropdownBox) p.onUi(form::getFocusedLeaf)).getCaption().equals(text); i++) p.key(key(p, Canvas.DOWN));
        p.key(key(p, Canvas.FIRE));
    }

    @Test
    public void renamingAndMovingASlotAreKeptAfterARestart() throws Exception {
        Placemark museum = saveResult("museum");
        assertSame(museum, menu().getItem(0));
        p.key(key(p, Canvas.LEFT));
        openSlot(0);
        press(App.getString(120));
        enter(p, "Museum Island");
        assertNull("the menu closes on the text entry's OK", p.screens().activeScreen);
        assertEquals("#121", Program.field(Program.field(p.controller(), "messageBar"), "text"));
        assertEquals("on the renamed place", museum.getPosition(), ((Display2) Program.field(p.controller(), "map")).getCenter());
        OutlinedBox callout = p.onUi(() -> ((ScreenController) p.controller().getCurrentView()).cursor);
        assertEquals("its callout has the new name", "Museum Island", ((TextLabel) ((ScrollPanel) callout.getFirstChild()).getChild(0)).text);
        openSlot(0);
        press(App.getString(116));
        p.key('3');
        assertNull(p.screens().activeScreen);
        assertNull(menu().getItem(0));
        p = restart(p);
        assertNull(menu().getItem(0));
        Placemark back = (Placemark) menu().getItem(2);
        assertEquals("Museum Island", back.getTextOrEmpty());
        assertEquals(museum.getPosition().toString(), back.getPosition().toString());
        p.key('*');
        assertEquals("\u00013 Museum Island", row(2).getCaption());
    }

    @Test
    public void deletingASlotFreesIt() throws Exception {
        saveResult("museum");
        openSlot(0);
        press(App.getString(110));
        assertNull(p.screens().activeScreen);
        assertNull(menu().getItem(0));
        assertEquals(0, menu().model.firstFreeSlot());
        p.key('*');
        assertEquals("an empty row", "\u00011 " + App.getString(63), ((TextLabel) slotRow(0)).text);
        assertNull("no star", p.onUi(() -> menu().getBlock(0)));
    }

    @Test
    public void aSavedRouteOpensItsSteps() throws Exception {
        ItemListView steps = Program.field(p.controller(), "steps");
        p.onUi(() -> {
            p.controller().showDirections(new FontRenderer(Route.fromNamedPoint("Central Station", null),
                    Route.fromNamedPoint("City Museum", null)), true);
            return null;
        });
        p.waitFor(() -> p.controller().getCurrentView() == steps, 5000);
        Directions route = (Directions) steps.getModel();
        // the first '#' on a route just shown leaves its list shut (ItemListView); the second opens it
        for (int i = 0; i < 2 && route.readByte() != 3; i++) p.key('#');
        for (int i = 0; i < 20 && !p.onUi(steps::getSelectedText).equals(route.getDisplayText()); i++) p.key(key(p, Canvas.DOWN));
        p.key(key(p, Canvas.FIRE));
        p.waitFor(() -> p.screens().activeScreen == menu(), 3000);
        saved();
        assertSame(route, menu().getItem(0));
        p.key('#');
        search(p, "museum");
        page(p, null);
        p.key('*');
        assertTrue("a route's row", row(0).getCaption().startsWith("\u00011 \u0001r "));
        p.key('1');
        p.waitFor(() -> p.controller().getCurrentView() == steps && p.controller().pendingItem == null, 5000);
        assertSame(route, steps.getModel());
        assertTrue("its steps", route.loaded && route.getRemaining() > 1);
        // SavedPlacesController:87 took the slot's block as a Placemark, which a route is not
        SavedPlacesController stars = Program.field(p.controller(), "stars");
        assertEquals(0, menu().selectedIndex);
        assertNotNull(p.onUi(stars::createSelectionCursor));
    }

    /** Slips: CellCache.readFrom dropped signal and cacheName; the older hotkey records are read as they were. */
    @Test
    public void storedLocationsAndOlderHotkeyRecordsReadBack() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        LatLng.write(new LatLng(52500000, 13400000), out);
        out.writeInt(1);
        out.writeInt(77);
        out.writeUTF("Berlin");
        CellCache location = CellCache.readFrom(new java.io.DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(77, location.signal);
        assertEquals("Berlin", location.cacheName);
        assertEquals(1, location.dropCount);

        bytes.reset();
        out.writeShort(1024);
        out.writeShort(0b101); // slots 1 and 3
        out.writeByte(1); // old directions
        out.writeByte(0);
        out.writeUTF("Central Station");
        out.writeUTF("City Museum");
        for (int i = 0; i < 3; i++) out.writeUTF("");
        out.writeByte(1);
        out.writeUTF("Head east");
        LatLng.write(new LatLng(52525083, 13369402), out);
        out.writeShort(2000);
        LatLng.write(new LatLng(52525083, 13369402), out);
        out.writeShort(1);
        out.writeShort(100);
        out.writeShort(-50);
        out.writeUTF("To the museum");
        out.writeByte(2); // old placemark
        out.writeUTF("Old Museum");
        LatLng.write(new LatLng(52521800, 13397700), out);
        out.writeUTF("Bodestrasse 1");
        out.writeUTF("10178 Berlin");
        out.writeUTF("+49 30 266424242");
        out.writeByte(0);
        out.writeUTF("");
        out.writeUTF("");
        CellCache hotkeys = p.onUi(() -> {
            App.getInstance().getStorage().saveBytes(bytes.toByteArray(), "HOTKEYS");
            return new CellCache(NavScreen.getExtraIcons());
        });
        Directions directions = (Directions) hotkeys.getHotkey(0);
        assertEquals("To the museum", directions.getTextOrEmpty());
        assertNull(hotkeys.getHotkey(1));
        Placemark place = (Placemark) hotkeys.getHotkey(2);
        assertEquals("Old Museum", place.getTextOrEmpty());
        assertEquals("a star", 6, place.mode);
        assertEquals("52521800,13397700", place.getPosition().toString());
    }
}
