/*
 * Runs the whole program through a Program harness and checks directions by car and by transit as
 * a user reaches them. Each test starts a fresh program, leaves the start screen with fire, then
 * presses keys, reads private fields by reflection and waits for screens to change. The helpers
 * build on one another: openForm reaches the directions form, choose and type fill its rows
 * through the text entry's first command, ask adds the go row, and shownRoute or shownAlternatives
 * wait for the answer. Transit replies can also be built as protocol messages (reply, step) and
 * fed to readState, so the route list can be checked without asking the server.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import javax.microedition.lcdui.*;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;

/** Directions as a user asks for them: the form, the request to the stand-in, the steps on the map, the alternatives. */
public class DirectionsTest {
    /**
     * Both ends and the route line of every reply built here sit at this point, and the car tests
     * compare the route's start with its lat and lng.
     */
    static final LatLng STATION = new LatLng(52525083, 13369402); // Central Station in stubs/places.txt
    Program p;
    NavScreen screens;
    DirectionsWizard form;

    @Before
    public void start() throws Exception {
        // A new Program for each test, so nothing shown or saved by one test is seen by the next,
        // except where a test restarts it on purpose.
        p = new Program();
        leaveStartScreen();
    }

    @After
    public void stop() throws Exception {
        // Stops whichever Program p holds last, which is the restarted one in openList with
        // descriptor lines and in the restart test.
        p.stop();
    }

    /**
     * Rebinds screens and form to the current Program, which is why openList and the restart test
     * call it again after replacing p.
     */
    void leaveStartScreen() throws Exception {
        screens = p.screens();
        form = screens.directionsWizard;
        // The start screen comes up after the program starts, so the test waits up to 5000 ms for
        // it to be active before fire goes on.
        p.waitFor(() -> screens.activeScreen == screens.startupScreen, 5000);
        p.key(key(Canvas.FIRE));
    }

    int key(int gameAction) {
        // p.key takes raw key codes, so game actions are turned into the canvas's own codes first.
        return p.canvas().getKeyCode(gameAction);
    }

    /** The options menu's directions command opens the form; then the tab of the mode (1 car, 2 transit). */
    void openForm(int mode) {
        p.key(-6);
        ListBox menu = Program.field(Program.field(p.controller(), "menu"), "form");
        // Steps down at most 12 times until the directions command is selected; the bound ends the
        // loop if it is never reached, and the assertSame below then fails.
        for (int i = 0; i < 12 && menu.getSelectedItem() != OptionsMenu2.directionsCommand; i++) p.key(key(Canvas.DOWN));
        p.key(key(Canvas.FIRE));
        assertSame(form, screens.activeScreen);
        // The form keeps the tab it had, so a sideways key is pressed only when it differs: LEFT
        // for 1, RIGHT for 2.
        if (Program.<Integer>field(form, "mode") != mode) p.key(key(mode == 1 ? Canvas.LEFT : Canvas.RIGHT));
        assertEquals(mode, (int) Program.<Integer>field(form, "mode"));
    }

    /** Fire on the focused row of the form, then down its list to the row of the caption, and fire. */
    void choose(String caption) {
        p.key(key(Canvas.FIRE));
        // The selected value is read on the UI thread, where the list changes; after 20 downs
        // without the caption it fires anyway, so a wrong caption shows up in a later assertion.
        for (int i = 0; i < 20 && !caption.equals(p.onUi(() -> form.getSelectedValue(Program.field(form, "scrollPanel")))); i++)
            p.key(key(Canvas.DOWN));
        p.key(key(Canvas.FIRE));
    }

    /** Enters an address on the focused row: the text entry gets the text and its OK command. */
    void type(String text) throws Exception {
        // Picks the row with caption App.getString(69), which leaves a TextBox as the display's
        // current screen.
        choose(App.getString(69));
        TextBox box = (TextBox) p.onUi(() -> Display.getDisplay(p.midlet).getCurrent());
        // The text is set and the command run in one UI-thread call, so the listener sees the text
        // when it answers.
        p.onUi(() -> {
            box.setString(text);
            return ok(box);
        });
    }

    /** Presses the screen's first command, as its soft key does. */
    static Object ok(Displayable screen) throws Exception {
        // Displayable keeps its commands and listener private; reflection reaches both, and
        // element 0 of the command vector is taken as the first command. Returning null lets it
        // serve as the value of p.onUi.
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        Field listener = Displayable.class.getDeclaredField("listener");
        commands.setAccessible(true);
        listener.setAccessible(true);
        ((CommandListener) listener.get(screen)).commandAction((Command) ((Vector<?>) commands.invoke(screen)).elementAt(0), screen);
        return null;
    }

    /** Types both ends and fires the go row, where the focus then is. */
    void ask(String from, String to) throws Exception {
        type(from);
        type(to);
        p.key(key(Canvas.FIRE));
    }

    Route2 shownRoute() throws Exception {
        // The route is the model of the ItemListView the controller shows; the wait ends only once
        // that view is current.
        p.waitFor(() -> p.controller().getCurrentView() instanceof ItemListView, 5000);
        return (Route2) ((ItemListView) p.controller().getCurrentView()).getModel();
    }

    Route2 shownAlternatives(Route2 before) throws Exception {
        DirectionsScreen list = screens.directionsScreen;
        // Passing the route shown before makes the wait end only on a new one, so a test can wait
        // for a second answer; with null any route in mode 1 ends it.
        p.waitFor(() -> screens.activeScreen == list && list.currentRoute != before && list.mode == 1, 5000);
        return list.currentRoute;
    }

    LatLng mapCentre() {
        return ((Display2) Program.field(p.controller(), "map")).getCenter();
    }

    /** The usage log's last entry of the event code, as "what=value". */
    String lastLogged(int code) throws Exception {
        // Each entry after the 10 skipped bytes is a short event code, a skipped short and two UTF
        // strings. A later match overwrites an earlier one, so the newest entry wins; null when
        // the code was never logged.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(p.onUi(() -> App.getInstance().getStorage().readBytes("EVENT_LOG"))));
        in.skipBytes(10);
        String found = null;
        while (in.available() > 0) {
            int entry = in.readShort();
            in.readShort();
            String what = in.readUTF() + "=" + in.readUTF();
            if (entry == code) found = what;
        }
        return found;
    }

    /** A transit reply as readState takes it: the result code, both ends found and, with walk, one route of one stretch and the steps. */
    static DataInputStream reply(int code, boolean walk, ProtoMessage... steps) throws Exception {
        ProtoMessage reply = new ProtoMessage(ProtoField.DIRECTIONS_RESPONSE);
        // The code goes in field 1: 0 for the listed routes, 6 in the no-earlier test.
        reply.setInt(1, code);
        reply.setInt(2, 1);
        for (String name : new String[] {"Central Station", "Platform 9"}) {
            ProtoMessage end = reply.createGroup(5);
            end.addMessage(7, Route.toNode(Route.fromNamedPoint(name, STATION)));
            reply.addMessage(5, end);
        }
        // Without walk no routes group is added, giving a reply that carries no route at all.
        if (walk) {
            ProtoMessage route = new ProtoMessage(ProtoField.ROUTE);
            ProtoMessage line = route.createGroup(7);
            line.setMessage(8, Route.buildLocationNode(STATION));
            line.setBytes(9, new byte[] {0, 50, 0, 50});
            route.addMessage(7, line);
            for (ProtoMessage step : steps) route.addMessage(10, step);
            ProtoMessage routes = reply.createGroup(8);
            routes.addMessage(9, route);
            reply.addMessage(8, routes);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The serialized size goes first as an int, the same framing the later-test request is
        // read back with (readInt, then readFrom).
        new DataOutputStream(bytes).writeInt(reply.getSerializedSize());
        reply.writeTo(bytes);
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** A step of a route: its way (2 walking), its icon and 500 metres. */
    static ProtoMessage step(int way, long icon) {
        ProtoMessage step = new ProtoMessage(ProtoField.ROUTE_STOP);
        step.setInt(4, way);
        step.setLong(12, icon);
        step.setInt(5, 500);
        return step;
    }

    /** The list of a transit reply's routes, as its reply would open it; with descriptor lines, in a program started with them. */
    TransitDirections openList(String jadLines, ProtoMessage... steps) throws Exception {
        // An empty jadLines keeps the running program; otherwise it is stopped and a new one
        // started with those lines, and leaveStartScreen rebinds screens and form.
        if (!jadLines.isEmpty()) {
            p.stop();
            p = new Program(jadLines);
            leaveStartScreen();
        }
        // Built without the form or a request: readState fills it from a code 0 reply, and
        // openRoute runs on the UI thread as for a real answer.
        TransitDirections route = new TransitDirections(new FontRenderer(Route.fromName("Central Station"), Route.fromName("Platform 9")),
                NavScreen.getExtraIcons());
        route.readState(reply(0, true, steps));
        p.onUi(() -> {
            p.controller().openRoute(route, false);
            return null;
        });
        assertSame(route, screens.directionsScreen.currentRoute);
        return route;
    }

    @Test
    public void byCarFromATypedAddressToAPointPickedOnTheMapTheRouteShowsOnTheMapWithItsSteps() throws Exception {
        openForm(1);
        // Opening the driving tab logs event 4 as "q=md".
        assertEquals("the driving tab is logged as such", "q=md", lastLogged(4));
        type("Central Station");
        choose(App.getString(232)); // pick on the map: a crosshair over it
        // The map is moved before fire, and the centre read after the move is what the route's end
        // is compared with.
        p.key(key(Canvas.RIGHT));
        LatLng picked = mapCentre();
        p.key(key(Canvas.FIRE));
        // The pick ends when the form's state is back to 0; firing earlier would not reach the go
        // row.
        p.waitFor(() -> Program.<Integer>field(form, "state") == 0, 5000);
        p.key(key(Canvas.FIRE));
        Route2 route = shownRoute();
        assertTrue(route instanceof Directions);
        assertEquals(STATION.lat, route.startLeg.location.lat);
        assertEquals(picked.lng, route.endLeg.location.lng);
        assertEquals("two turns and the arrival", 3, route.getRemaining());
        assertEquals("the last step is the destination", DirectionsWizard.describePoint(route.endLeg), route.getInstruction(2).getTitle());

        p.key(Canvas.KEY_POUND); // from the step list to the map
        // '#' turns the step list into the map: the route's state byte becomes 1 and the map
        // centres on the start.
        assertEquals(1, route.readByte());
        assertEquals(STATION.lng, mapCentre().lng);
        p.key(Canvas.KEY_NUM6); // next step
        assertEquals(1, route.readShort());
        // The centre is not moved at once, so the test waits up to 3000 ms for it to reach step 1.
        p.waitFor(() -> mapCentre().lng == route.getBlock(1).getPosition().lng, 3000);
        Image screen = p.paint();
        // Counts pixels of colour 0x3366CC on the painted screen; more than 100 is taken as the
        // route's line.
        int line = 0;
        for (int x = 0; x < screen.getWidth(); x++)
            for (int y = 0; y < screen.getHeight(); y++)
                if (ToolkitTest.pixel(screen, x, y) == 0x3366CC) line++;
        assertTrue("the route's line is drawn", line > 100);
        String menu = SearchTest.menu(p);
        assertTrue(menu, menu.contains("#140;") && !menu.contains("#209;")); // clear the route, not directions
    }

    @Test
    public void byTransitTheAlternativesListOpensAndLaterAsksAgain() throws Exception {
        openForm(2);
        ask("Central Station", "City Museum");
        Route2 first = shownAlternatives(null);
        assertEquals(3, first.legCount);
        ScrollPanel rows = Program.field(screens.directionsScreen, "itemList");
        // With 3 legs the loop stops on selectable row 4, one past the alternatives, at most 8
        // downs.
        for (int i = 0; i < 8 && rows.indexOfSelectable(rows.getFocusedLeaf()) != first.legCount + 1; i++) p.key(key(Canvas.DOWN));
        p.key(key(Canvas.FIRE)); // the row "later"
        Route2 asked = (Route2) p.controller().pendingItem;
        assertEquals(28, asked.getRequestType());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The request's content is read by writing its state: an int size, then the message, whose
        // field 8 is 1 for later.
        asked.writeState(new DataOutputStream(bytes));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ProtoMessage request = new ProtoMessage(ProtoField.DIRECTIONS_REQUEST);
        request.readFrom(in, in.readInt());
        assertEquals("later", 1, request.getInt(8));
        assertSame(asked, shownAlternatives(first));
        // setCurrentIndex picks which alternative getDepartureTime reads, so each of the three
        // pairs is compared: the later answer leaves 1800 seconds after the first.
        for (int i = 0; i < 3; i++) {
            first.setCurrentIndex(i);
            asked.setCurrentIndex(i);
            assertEquals("the stand-in's routes half an hour on", first.getDepartureTime().getLong(1) + 1800, asked.getDepartureTime().getLong(1));
        }
    }

    @Test
    public void byTransitAChosenAlternativeShowsOnTheMapWithItsSteps() throws Exception {
        openForm(2);
        ask("Central Station", "City Museum");
        Route2 routes = shownAlternatives(null);
        p.key(key(Canvas.DOWN));
        p.key(key(Canvas.FIRE)); // the second alternative
        assertSame(routes, shownRoute());
        // Choosing one of the loaded alternatives sends nothing, and one DOWN makes index 1
        // current.
        assertNull("nothing asked again", p.controller().pendingItem);
        assertEquals(1, routes.currentIndex);
        assertTrue(routes.getRemaining() > 1);
        // Painting the route must run without an exception.
        p.paint();
    }

    @Test
    public void directionsToAndFromASearchResultOpenTheFormWithThePlaceAsItsEndOrItsStart() throws Exception {
        SearchTest.search(p, "pizza");
        Placemark place = (Placemark) SearchTest.page(p, null).getBlock(0);
        SearchResultsController results = SearchTest.results(p);
        // For each link the place's row is fired to open its details, then the link's row; link 44
        // fills the form's nextNode and 43 its currentNode, compared by position text.
        for (int link : new int[] {44, 43}) { // directions to, directions from
            for (String row : new String[] {results.formatResult(0), App.getString(link)}) { // the place's row, its details' row
                for (int i = 0; i < 20 && !row.equals(p.onUi(results::getSelectedText)); i++) p.key(key(Canvas.DOWN));
                p.key(key(Canvas.FIRE));
            }
            p.waitFor(() -> screens.activeScreen == form, 3000); // the link is followed on the timer's tick
            FontRenderer ends = Program.field(form, "routes");
            assertEquals(place.getPosition().toString(), (link == 44 ? ends.nextNode : ends.currentNode).location.toString());
            // Back leaves the form and '#' returns to the list, so the next link starts from the
            // place's row again.
            p.key(-7); // the form's back
            p.key('#'); // the list again
        }
    }

    @Test
    public void anAddressTheStandInCannotFindShowsNotFoundOnItsRow() throws Exception {
        openForm(1);
        ask("Central Station", "Nowhere Lane");
        // The form comes back with no request pending; its message is string 16 formatted with the
        // address, and focus is on the end's row.
        p.waitFor(() -> screens.activeScreen == form && p.controller().pendingItem == null, 5000);
        Canvas2 message = Program.field(form, "messageCanvas");
        assertEquals(TextUtil.formatWith1(App.getString(16), "Nowhere Lane"), Program.field(message, "text"));
        assertTrue(message.isShowingMessage());
        assertSame(Program.field(form, "endItem"), form.content.getChild(form.content.getFocusIndex()));

        // With neither end found, UP reaches the start row; after another unknown place the
        // message names it and focus stays there.
        p.key(key(Canvas.UP)); // neither end found: the start's row says so
        type("Atlantis");
        p.key(key(Canvas.FIRE));
        p.waitFor(() -> TextUtil.formatWith1(App.getString(16), "Atlantis").equals(Program.field(message, "text")), 5000);
        assertSame(Program.field(form, "startItem"), form.content.getChild(form.content.getFocusIndex()));
    }

    @Test
    public void theLastDirectionsAreBackAfterARestart() throws Exception {
        openForm(1);
        ask("Central Station", "City Museum");
        shownRoute();
        p.stop(); // saves, as the phone closing the program does
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = phone.getRecordStoreManager();
        // The proxy passes every call to the emulator's store manager except deleteStores, so the
        // new program finds the saved stores; InvocationTargetException is unwrapped so callers
        // see the real exception.
        phone.setRecordStoreManager((RecordStoreManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {RecordStoreManager.class}, (proxy, method, args) -> {
                    try { // the same phone: its stores stay
                        return method.getName().equals("deleteStores") ? null : method.invoke(stores, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
        try {
            p = new Program();
        } finally {
            // The real manager is put back in finally, even when the program fails to start.
            phone.setRecordStoreManager(stores);
        }
        leaveStartScreen();
        Route2 route = shownRoute();
        assertEquals("Central Station", route.startLeg.query);
        assertEquals("City Museum", route.endLeg.query);
        assertEquals(3, route.getRemaining());
    }

    @Test
    public void aRouteOfOneStretchWithNoStepsIsListedAndEndsAtTheDestination() throws Exception {
        TransitDirections walk = new TransitDirections(new FontRenderer(Route.fromName("Central Station"), Route.fromName("Platform 9")),
                NavScreen.getExtraIcons());
        walk.readState(reply(0, true));
        walk.setCurrentIndex(0);
        // One route of one line and no steps gives a single point, the arrival, titled with the
        // end's name.
        assertEquals("only the arrival", 1, walk.getPointCount());
        assertEquals("Platform 9", walk.getInstruction(0).getTitle());
        walk.setCurrentIndex(-1);
        p.onUi(() -> {
            p.controller().openRoute(walk, false); // as its reply would: the list builds its summary row
            return null;
        });
        assertSame(screens.directionsScreen, screens.activeScreen);
        assertSame(walk, screens.directionsScreen.currentRoute);
    }

    @Test
    public void whenNoEarlierRouteComesTheListKeepsItsRoutesAndSaysWhichWasAsked() throws Exception {
        openForm(2);
        ask("Central Station", "City Museum");
        Route2 first = shownAlternatives(null);
        // The selection menu's model; the route is named "Commute" and stored in slot 3 before the
        // earlier request is made.
        CellCache places = Program.field(Program.field(screens, "selectionMenu"), "model");
        p.onUi(() -> {
            first.setText("Commute");
            return places.setHotkey(first, 3); // the fourth saved place: the earlier one keeps its name
        });
        // With the server stopped, key 4's request gets no answer, so the test gives it a code 6
        // reply without routes and calls onDataRequest itself.
        p.server.stop(); // no answer: the one below stands for it
        p.key(Canvas.KEY_NUM4); // earlier
        Route2 earlier = (Route2) p.controller().pendingItem;
        // An earlier request carries timeAdjust -1 and the name of the route it came from.
        assertEquals(-1, earlier.timeAdjust);
        assertEquals("Commute", earlier.getTextOrEmpty());
        earlier.readState(reply(6, false));
        p.onUi(() -> {
            p.controller().onDataRequest(earlier);
            return null;
        });
        assertSame("the list, not the form", screens.directionsScreen, screens.activeScreen);
        assertSame(first, screens.directionsScreen.currentRoute);
        // The shown route keeps slot 3, so the saved place still points at it.
        assertEquals("the saved place stays with it", 3, first.slot);
        assertEquals(App.getString(152), Program.field(Program.field(screens.directionsScreen, "messageCanvas"), "text"));
    }

    @Test
    public void byTransitArrivingAtAPickedTimeTheFirstRouteArrivesThen() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // toTimeMessage keeps the zone offset in minutes: this zone's 19,800,000 ms gives 330,
        // which checks that the half hour is not dropped. The default zone is set for the whole
        // JVM, so finally restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the phone's zone, half an hour off the hour
        try {
            openForm(2);
            p.key(key(Canvas.DOWN));
            p.key(key(Canvas.DOWN));
            p.key(key(Canvas.FIRE)); // the time row: Now, Depart, Arrive, the time, and the row that applies them
            Canvas2 group = Program.field(form, "timeCanvas");
            assertEquals(0, group.getSelectedIndex());
            p.key(key(Canvas.FIRE)); // the time: the date picker
            Form picker = (Form) p.onUi(() -> Display.getDisplay(p.midlet).getCurrent());
            // Tomorrow at 9:40:00.000, so the arrival falls on another day and hasNote is true.
            Calendar when = Calendar.getInstance();
            when.add(Calendar.DAY_OF_MONTH, 1);
            when.set(Calendar.HOUR_OF_DAY, 9);
            when.set(Calendar.MINUTE, 40);
            when.set(Calendar.SECOND, 0);
            when.set(Calendar.MILLISECOND, 0);
            Thread.sleep(1100); // the picker takes no command in its first second
            p.onUi(() -> {
                ((DateField) picker.get(0)).setDate(when.getTime());
                return ok(picker);
            });
            // UP from the row below the time reaches Arrive, index 2 of the group; the two downs
            // and fire then reach the row that applies the choices.
            p.key(key(Canvas.UP));
            p.key(key(Canvas.FIRE)); // Arrive
            assertEquals(2, group.getSelectedIndex());
            assertFalse("one box of the group is checked", Program.<Boolean>field(group.getItem(0), "checked"));
            p.key(key(Canvas.DOWN));
            p.key(key(Canvas.DOWN));
            p.key(key(Canvas.FIRE));
            assertEquals(0, (int) Program.<Integer>field(form, "state"));

            ask("Central Station", "City Museum");
            Route2 routes = shownAlternatives(null);
            routes.setCurrentIndex(0);
            ProtoMessage arrival = routes.getCurrentLeg().extraNode2;
            // toCalendar adds field 2's minutes to the seconds and reads the fields in GMT, so the
            // arrival prints as the local "9:40" on the picked day.
            assertEquals(when.getTimeInMillis() / 1000, arrival.getLong(1));
            assertEquals("9:40", TimeFormat.formatTime(arrival));
            assertTrue("another day than today", TimeFormat.hasNote(arrival));
            assertEquals(TimeFormat.formatDay(when), TimeFormat.describeNote(arrival));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aRouteListedShowsEachLongWalkWithItsOwnIcon() throws Exception {
        // Steps with ways 2, 0 and 2 and icons 101 to 103; the first FixedItem row is the route's
        // row, and its first child's last label holds the summary.
        TransitDirections route = openList("", step(2, 101), step(0, 102), step(2, 103));
        ScrollPanel rows = Program.field(screens.directionsScreen, "itemList");
        Widget row = rows.getChild(0);
        for (int i = 1; !(row instanceof FixedItem); i++) row = rows.getChild(i);
        Widget texts = row.getChild(0);
        App icons = route.resource;
        String then = " " + NavScreen.iconText('a') + " ";
        // Each step's glyph is joined by NavScreen.iconText('a') with a space on each side.
        assertEquals("walk, ride, walk", NavScreen.iconText(icons.glyphFor(101)) + then + NavScreen.iconText(icons.glyphFor(102)) + then
                + NavScreen.iconText(icons.glyphFor(103)), ((TextLabel) texts.getChild(texts.getChildCount() - 1)).text);
    }

    @Test
    public void withoutALineTheOptionsRowOfTheListOpensTheOptions() throws Exception {
        // The descriptor line makes the program start with extra routing options; the route has no
        // steps, so one DOWN leaves its row for the options row.
        openList("SupportsExtraRoutingOptions: true\n");
        p.key(key(Canvas.DOWN)); // from the route to the options
        p.key(key(Canvas.FIRE));
        assertEquals(2, screens.directionsScreen.mode);
        assertNull("no earlier route asked", p.controller().pendingItem);
    }
}
