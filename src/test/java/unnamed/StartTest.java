/*
 * Starts a fresh Program per test and checks, through key presses, controller fields and screen
 * pixels, the way from the start screen to the map and its options menu, and the about screen with
 * a descriptor-supplied image that is fetched once and then read from storage after a restart.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StartTest {
    Program program;

    @Before
    public void start() throws Exception {
        program = new Program();
    }

    @After
    public void stop() throws Exception {
        program.stop();
    }

    /** Whether the screen shows a stand-in map tile (its two colours, stubs/TileAnswer) at x, y. */
    boolean tileAt(int x, int y) {
        int colour = program.pixel(x, y);
        return colour == 0xF2EFE9 || colour == 0xE8F0E0;
    }

    @Test
    public void theStartScreenLeadsToTheMapWhoseOptionsMenuOpensAndGoesBack() throws Exception {
        NavScreen screens = program.screens();
        Controller controller = program.controller();
        // No fire is pressed in start here, so the test sees the start screen itself.
        program.waitFor(() -> screens.activeScreen == screens.startupScreen, 5000);
        assertTrue("the start asks to go on", screens.startupScreen.modal);
        assertFalse(controller.isMapShown());
        assertEquals("the start screen covers the map", 0xFFFFFF, program.pixel(100, 100));

        program.key(program.canvas().getKeyCode(Canvas.FIRE));
        assertTrue(controller.isShown());
        LatLng centre = ((Display2) Program.field(controller, "map")).getCenter();
        assertEquals(Route.getDefaultLatLon().lat, centre.lat);
        assertEquals(Route.getDefaultLatLon().lng, centre.lng);
        // Tiles arrive after the map shows, so the check at 20, 100 is polled for up to 5000 ms.
        program.waitFor(() -> tileAt(20, 100), 5000);
        assertSame("the left soft key opens the menu", SlotTable.itemCommand142, Program.field(controller, "leftKey"));

        // -6 opens the menu and hides the map controller; the right key then holds the back
        // command.
        program.key(-6);
        OptionsMenu2 menu = Program.field(controller, "menu");
        assertTrue(menu.isMenuVisible());
        assertFalse(controller.isShown());
        assertSame(SlotTable.backCommand15, Program.field(controller, "rightKey"));
        assertEquals("the menu over the map", 0xFFFFFF, program.pixel(20, 100));

        // -7 closes the menu, bringing back the map and its left key.
        program.key(-7);
        assertFalse(menu.isMenuVisible());
        assertTrue(controller.isShown());
        assertSame(SlotTable.itemCommand142, Program.field(controller, "leftKey"));
        assertTrue(tileAt(20, 100));
    }

    /** The about screen's panel once it shows: help in the options menu, then fire on the help text. */
    ScrollPanel about() {
        SearchTest.choose(program, OptionsMenu2.commandKeyHelp);
        // Fire on the focused help text opens the memory screen.
        program.key(program.canvas().getKeyCode(Canvas.FIRE));
        MemoryScreen about = Program.field(program.screens(), "memoryScreen");
        assertSame(about, program.screens().activeScreen);
        return Program.field(about, "panel");
    }

    @Test
    public void theCobrandingImageIsFetchedOnceAndShownOnTheAboutScreenWhoseDownKeyReachesItsLastLine() throws Exception {
        // The default program is stopped so one with these descriptor lines starts in its place;
        // @After then stops this one.
        program.stop();
        program = SearchTest.started(new Program("DistributionChannel: ms-vodafone-test\nCobrandingImage: blank.png\n"));
        program.waitFor(() -> CellCache.loadCache("blank.png") != null, 5000);
        // Exactly one request of kind 9 reached the server for the image.
        assertEquals(1, program.server.recorded(9).size());
        ScrollPanel panel = about();
        assertTrue("the image beside the vendor line", panel.getChild(3).getLastChild() instanceof ImageItem2);
        assertFalse(panel.fitsIn(panel.getLastChild()));
        // DOWN is pressed at most 30 times, until the last line fits in the view.
        for (int i = 0; i < 30 && !panel.fitsIn(panel.getLastChild()); i++) program.key(program.canvas().getKeyCode(Canvas.DOWN));
        assertTrue("the last line shows", panel.fitsIn(panel.getLastChild()));
        program.key(program.canvas().getKeyCode(Canvas.FIRE));
        assertTrue("fire closes it", program.controller().isShown());

        program = SearchTest.restart(program);
        assertTrue("from storage", about().getChild(3).getLastChild() instanceof ImageItem2);
        // With no request of kind 9 recorded, the image shown after the restart came from storage.
        assertTrue("no second request", program.server.recorded(9).isEmpty());
    }
}
