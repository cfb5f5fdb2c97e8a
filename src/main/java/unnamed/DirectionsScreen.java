/*
 * Shows a transit route as a scrolling popup whose content depends on mode: 1 lists the route's
 * legs, 2 is an options page, 3 waits for an earlier or later route, 4 has one leg chosen, and 0
 * follows leaving the leg list. setMode stores the mode and calls rebuild, which recreates the
 * popup and all its widgets, but only while the screen is active. handleKey records per-page
 * focus, then turns the back key, the next and previous keys and list selections into mode changes
 * or subroute requests. setRoute takes replies and merges a result code 6 reply into the route
 * saved by pushSubroute. saveDirections persists the current route, and loadSavedDirections reads
 * it back.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DirectionsScreen extends Screen {
   public static final String LABEL_OPTIONS = App.getString(143);
   public static final String LABEL_MODES = App.getString(271);
   public static final String LABEL_START;
   public static final String LABEL_END;
   public static final String LABEL_TRANSFER;
   public static final String TITLE_ROUTE;
   public static final String STATUS_TEXT;
   private static final String LABEL_FROM;
   private static final String LABEL_TO;
   private static final String LABEL_ERROR_MSG;
   private static final String LABEL_ROUTE_ERROR;
   public static final String[] TRANSPORT_MODES;
   private final Canvas2 messageCanvas;
   private final Controller errorReporter;
   private final ItemListView routeStore;
   private final TextRenderer textStyleDefault;
   private final TextRenderer textStyleHeader;
   private final TextRenderer textStyleSmall;
   /**
    * Read from the "NextKey" and "PrevKey" settings, with 54 and 52 as defaults. Either key asks
    * for a later or an earlier route without going through the list.
    */
   private final int nextKeyCode;
   private final int prevKeyCode;
   /**
    * Holds the route being extended while a copy is out for an earlier or later request. It is
    * null at all other times.
    */
   private Route2 savedRoute;
   /**
    * Index of the focused selectable row on the options page, restored by rebuild.
    */
   private int optionsFocus;
   /**
    * Index of the focused selectable row in the leg list. onActivate also sets it to the chosen
    * leg.
    */
   private int legListFocus;
   private OutlinedBox frame;
   private ScrollPanel itemList;
   private TextLabel refreshLabel;
   /**
    * When the status label was last refreshed. onTick compares it with the clock.
    */
   private long lastUpdateTime;
   public Route2 currentRoute;
   public int mode;

   static {
      TITLE_ROUTE = App.getString(26);
      LABEL_START = App.getString(274);
      LABEL_END = App.getString(275);
      LABEL_TRANSFER = App.getString(279);
      STATUS_TEXT = App.getString(28);
      LABEL_FROM = App.getString(247);
      LABEL_TO = App.getString(66);
      LABEL_ERROR_MSG = App.getString(152);
      LABEL_ROUTE_ERROR = App.getString(155);
      TRANSPORT_MODES = new String[]{"Bus", "Plane", "Subway", "Train"};
   }

   /**
    * The fonts are built once here. Mode starts at 1, but no widgets exist until rebuild runs
    * while the screen is active.
    */
   public DirectionsScreen(NavScreen host, NavScreen locator, ItemListView routes, Canvas2 messageCanvas, Controller reporter) {
      super(host, null, locator);
      this.messageCanvas = messageCanvas;
      this.errorReporter = reporter;
      App app = App.getInstance();
      this.nextKeyCode = app.getIntSetting("NextKey", 54);
      this.prevKeyCode = app.getIntSetting("PrevKey", 52);
      this.routeStore = routes;
      this.textStyleDefault = App.getInstance().getFontFactory().createFont(1, false, false, 0, true);
      this.textStyleHeader = App.getInstance().getFontFactory().createFont(2, true, false, 0, true);
      this.textStyleSmall = App.getInstance().getFontFactory().createFont(1, true, false, 0, true);
      this.mode = 1;
   }

   /**
    * Fills the status template with the current time, so each call shows a fresh time.
    */
   private static String getStatusText() {
      return TextUtil.formatMessage(STATUS_TEXT, TimeFormat.formatNow());
   }

   public final void paint(Canvas2 canvas) {
      // The message is drawn second so its text sits on top of the list.
      this.frame.paint(canvas, 0, 0);
      this.messageCanvas.paint(canvas);
   }

   /**
    * Flags the widget as added before appending it to the list, which every row helper here relies
    * on.
    */
   private void addOverlay(Widget widget) {
      widget.added = true;
      this.itemList.appendChild(widget);
   }

   /**
    * Changing the mode always rebuilds, so the widget tree matches the mode right after this
    * returns.
    */
   private int setMode(int newMode) {
      this.mode = newMode;
      this.rebuild();
      return newMode;
   }

   /**
    * Drops the widget tree. rebuild creates a new one on the next mode change while the screen is
    * active.
    */
   public final void onDeactivate() {
      this.frame = null;
      this.itemList = null;
   }

   private static void logEvent(String text) {
      EventLog.logEventWithData((short)4, "sa", text);
   }

   private DividerWidget addDivider() {
      DividerWidget divider = new DividerWidget(0, 0, this.getRowWidth(), true, -1184275, 2);
      this.addOverlay(divider);
      return divider;
   }

   private TextLabel addLabel(TextRenderer font, int color, String text, boolean truncate) {
      TextLabel label = new TextLabel(4, 0, this.getRowWidth(), font, text, truncate);
      label.color = color;
      this.addOverlay(label);
      return label;
   }

   private DropdownBox addHeaderLabel(String text, boolean keepOpen) {
      DropdownBox box = new DropdownBox(4, 0, this.getRowWidth(), 4, this.textStyleDefault, text, keepOpen, NavScreen.getInlineIcons());
      this.addOverlay(box);
      return box;
   }

   /**
    * Taken from the scroll panel, so itemList must already have been built by rebuild.
    */
   private int getRowWidth() {
      return this.itemList.getViewWidth();
   }

   /**
    * Whether the screen closed on a route to ask for: an earlier or later one (mode 3), or the
    * options page's choice (mode 2). A chosen leg (mode 4) is already on the map.
    */
   public final boolean isAccepted() {
      return this.mode == 2 || this.mode == 3;
   }

   private void finishRoute() {
      this.currentRoute.clearLoaded();
   }

   /**
    * Mode 4 is set first. Its rebuild creates an empty popup, and then the chosen leg becomes the
    * route's current index before the route is handed to the route store.
    */
   private void selectStep(int index) {
      this.setMode(4);
      this.currentRoute.setCurrentIndex(index);
      this.routeStore.setModel(this.currentRoute);
   }

   /**
    * Keeps the current route so setRoute can merge a result code 6 reply into it. The copy does
    * not carry the time message or its time type, so they are set here. extraValue is -1 for earlier
    * and 1 for later. The current route must be a TransitDirections or the cast throws.
    */
   private void pushSubroute(int extraValue) {
      this.savedRoute = this.currentRoute;
      this.currentRoute = ((TransitDirections)this.savedRoute).copy();
      this.currentRoute.timeMessage = this.savedRoute.timeMessage;
      this.currentRoute.replyTimeType = this.savedRoute.replyTimeType;
      this.currentRoute.timeAdjust = extraValue;
      this.setMode(3);
   }

   /**
    * With result code 6 and a pending subroute, the reply is attached to the saved route and that
    * route stays current. A non-negative extra picks the route error text. The saved route is
    * always cleared, and both pages' focus go back to the top.
    */
   public final void setRoute(Route2 route) {
      // A loaded route first clears any errors shown by the reporter.
      if (route.loaded) {
         this.errorReporter.clearErrors(null);
      }

      if (route.resultCode == 6) {
         int extra = route.timeAdjust;
         if (this.savedRoute != null) {
            route.attachTo(this.savedRoute);
            route = this.savedRoute;
         }

         if (extra >= 0) {
            this.messageCanvas.setText(LABEL_ROUTE_ERROR);
         } else {
            this.messageCanvas.setText(LABEL_ERROR_MSG);
         }
      }

      this.savedRoute = null;
      this.currentRoute = route;
      this.legListFocus = 0;
      this.optionsFocus = 0;
   }

   /**
    * When the screen is inactive and the store has no model, the saved record is deleted.
    * Otherwise the current route is serialized into memory and stored under the same key. An
    * OutOfMemoryError during that save is reported to the event log.
    */
   public final void saveDirections() {
      Storage storage = App.getInstance().getStorage();
      if (!this.active && !this.routeStore.hasModel()) {
         storage.deleteQuietly("PROTO_SAVED_DIRECTIONS_DB");
      } else {
         try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            this.currentRoute.write(out);
            storage.saveBytes(buffer.toByteArray(), "PROTO_SAVED_DIRECTIONS_DB");
         } catch (IOException e) {
            // a failed write is ignored
         } catch (OutOfMemoryError e) {
            EventLog.reportError("UI-DL save", e);
         }
      }

   }

   /**
    * When Route.getCurrent reports a new version, the older-format entries are cleared first. Only
    * Directions routes get finalizeLoad after reading. Returns null when nothing is stored or the
    * read throws an IOException, which is logged.
    */
   public static Route2 loadSavedDirections(App app) {
      Storage storage = App.getInstance().getStorage();
      if (Route.getCurrent().isNewVersion()) {
         storage.writeBytes("SAVED_DIRECTIONS", (byte[])null);
         storage.deleteQuietly("SAVED_DIRECTIONS_DB");
      }

      DataInput in = RouteRegistry.read(storage, "PROTO_SAVED_DIRECTIONS_DB");
      if (in != null) {
         try {
            Route2 route = Route2.readRoute(in, app);
            if (route instanceof Directions) {
               route.finalizeLoad();
            }

            return route;
         } catch (IOException e) {
            EventLog.logError("UI-TDW", e);
         }
      }

      return null;
   }

   /**
    * Both bounds are strict: a distance of 481 or a duration of 667 counts as long, while 480 and
    * 666 do not.
    */
   private static boolean isLongWalk(int distance, int duration) {
      return distance > 480 || duration > 666;
   }

   /**
    * Same modes as isAccepted: the options page and a pending earlier or later request.
    */
   public final boolean isEditingRoute() {
      return this.mode == 2 || this.mode == 3;
   }

   /**
    * True for mode 0, a pending earlier or later request, and a chosen leg.
    */
   public final boolean isCancelable() {
      return this.mode == 0 || this.mode == 3 || this.mode == 4;
   }

   /**
    * The leg list and the options page show a cancel command. Other modes show none.
    */
   public final CommandType getRightCommand() {
      switch(this.mode) {
      case 1:
      case 2:
         return SlotTable.cancelCommand9;
      default:
         return null;
      }
   }

   /**
    * The options page shows OK. Every other mode shows the item command.
    */
   public final CommandType getLeftCommand() {
      switch(this.mode) {
      case 2:
         return SlotTable.okCommand280;
      default:
         return SlotTable.itemCommand230;
      }
   }

   /**
    * Only in the leg list, the status label is refreshed at most once every 10 seconds. Math.abs
    * lets a clock moved backwards by more than 10 seconds also trigger a refresh.
    */
   public final boolean onTick(boolean redraw) {
      if (this.mode == 1 && this.refreshLabel != null && Math.abs(System.currentTimeMillis() - this.lastUpdateTime) > 10000L) {
         this.lastUpdateTime = System.currentTimeMillis();
         this.refreshLabel.setText(getStatusText());
      }

      return this.advanceTime(this.frame);
   }

   /**
    * Index 0 uses selectFirst. Any other index focuses the focusable row at that position.
    */
   private void scrollTo(int index) {
      if (index != 0) {
         this.itemList.setFocusedChild(this.itemList.getFocusableAt(index));
      } else {
         this.itemList.selectFirst();
      }
   }

   /**
    * Keeps focus across the rebuild by remembering the focused index and refocusing the child at
    * that index in the new list.
    */
   public final void rebuildIfActive() {
      if (this.active) {
         int index = -1;
         if (this.itemList != null) {
            index = this.itemList.getFocusIndex();
         }

         this.rebuild();
         if (index != -1) {
            this.itemList.setFocusedChild(this.itemList.getChild(index));
         }
      }

   }

   /**
    * A current index of -1 means no leg is chosen. A Directions route then opens leg 0 directly,
    * and any other route shows the leg list. A chosen leg is focused in the list and reopened in
    * mode 4.
    */
   public final void onActivate() {
      int i = this.currentRoute.currentIndex;
      if (i == -1) {
         if (this.currentRoute instanceof Directions) {
            this.hide();
            this.selectStep(0);
         } else {
            this.setMode(1);
         }

      } else {
         this.legListFocus = i;
         this.hide();
         this.selectStep(i);
      }
      // The directions shown are the ones a restart shows again.
      this.saveDirections();
   }

   /**
    * Clears the message first, then stores the focused row for the page being left. Returns 1 once
    * the key has been acted on here, and 3 after the list has handled it.
    */
   public final int handleKey(KeyEvent event) {
      this.messageCanvas.setText(null);
      int index = this.itemList.indexOfSelectable(this.itemList.getFocusedLeaf());
      switch(this.mode) {
      case 1:
         this.legListFocus = index;
         break;
      case 2:
         this.optionsFocus = index;
      }

      // Back leaves the leg list to mode 0 and returns 1 at once. Every other mode goes back to
      // the leg list, and the same key is then passed to the freshly built list.
      if (event.keyCode == 8) {
         int newMode;
         switch(this.mode) {
         case 1:
            newMode = 0;
            break;
         case 2:
            newMode = 1;
            break;
         default:
            newMode = 1;
         }

         this.setMode(newMode);
         logEvent("b");
         if (this.mode == 0) {
            return 1;
         }
      }

      // Key code 6 on the options page finishes the route.
      if (event.keyCode == 6 && this.mode == 2) {
         this.finishRoute();
         return 1;
      } else {
         int keyCode = event.keyCode;
         // Any key other than next and previous goes to the list first. A result of -3 means the
         // focused row was selected.
         if (keyCode != this.nextKeyCode && keyCode != this.prevKeyCode) {
            int result = this.itemList.dispatchEvent(event);
            // In the leg list, the first legCount selectable rows are legs and the next three are
            // the start, end and options boxes. With 3 legs, index 3 asks for an earlier route, 4
            // for a later one, and 5 opens options. Without geometry the start and end boxes are
            // not added, so the options row follows the legs.
            if (result == -3) {
               Widget widget = this.itemList.getFocusedLeaf();
               index = this.itemList.indexOfSelectable(widget);
               switch(this.mode) {
               case 1:
                  if (index < this.currentRoute.legCount) {
                     logEvent(String.valueOf(index));
                     this.selectStep(index);
                     return 1;
                  }

                  switch(index - this.currentRoute.legCount + (this.currentRoute.hasGeometry() ? 0 : 2)) {
                  case 0:
                     this.pushSubroute(-1);
                     return 1;
                  case 1:
                     this.pushSubroute(1);
                     return 1;
                  case 2:
                     this.setMode(2);
                  }
                  break;
               case 2:
                  // On the options page only the transfer box finishes the route. Any other row
                  // falls through to return 3.
                  DropdownBox box = (DropdownBox)this.itemList.getFocusedLeaf();
                  if (LABEL_TRANSFER.equals(box.getCaption())) {
                     this.finishRoute();
                     return 1;
                  }
               }
            }

            return 3;
         } else {
            String text;
            if (keyCode == this.nextKeyCode) {
               text = "l";
            } else {
               text = "e";
            }

            logEvent(text);
            // Next asks for a later route (1) and previous asks for an earlier one (-1), matching
            // the leg list's earlier and later rows.
            this.pushSubroute(keyCode == this.nextKeyCode ? 1 : -1);
            return 1;
         }
      }
   }

   /**
    * Builds a new popup on every call, and its first child is the scroll panel. Mode 1 adds the
    * title, from, to, status and optional label rows, then the leg rows when the result code is 0,
    * then the start, end and options boxes. Mode 2 adds the options page. Other modes leave the
    * list empty.
    */
   private void rebuild() {
      if (this.active) {
         this.frame = NavScreen.createFramedPopup(false, true);
         this.itemList = (ScrollPanel)this.frame.getFirstChild();
         switch(this.mode) {
         case 1:
            this.addLabel(this.textStyleHeader, -16777216, TITLE_ROUTE, false);
            this.addLabel(this.textStyleDefault, -16777216, TextUtil.formatWith1(LABEL_FROM, DirectionsWizard.describePoint(this.currentRoute.startLeg)), true);
            this.addLabel(this.textStyleDefault, -16777216, TextUtil.formatWith1(LABEL_TO, DirectionsWizard.describePoint(this.currentRoute.endLeg)), true);
            // Kept so onTick can refresh the time shown in this row.
            this.refreshLabel = this.addLabel(this.textStyleDefault, -7566196, getStatusText(), false);
            this.lastUpdateTime = System.currentTimeMillis();
            String label = this.currentRoute.label;
            if (!TextUtil.isEmpty(label)) {
               TextLabel labelWidget = new TextLabel(4, 0, this.getRowWidth(), this.textStyleDefault, label);
               labelWidget.color = -65536;
               this.addOverlay(labelWidget);
            }

            if (this.currentRoute.resultCode == 0) {
               for(int stepIndex = 0; stepIndex < this.currentRoute.legCount; ++stepIndex) {
                  // Building each leg moves the route's current index, so the index in use before
                  // is restored once the row is built.
                  int originalIndex = this.currentRoute.currentIndex;
                  LinearLayout itemRow = new LinearLayout(false, 4);
                  this.currentRoute.setCurrentIndex(stepIndex);
                  TextLabel header = new TextLabel(0, 0, this.getRowWidth() - 12, this.textStyleSmall, this.currentRoute.buildTitle());
                  header.color = -14006936;
                  if (!TextUtil.isEmpty(header.text)) {
                     itemRow.appendChild(header);
                  }

                  // one-line summary of the leg's events
                  int walkDistance = 0;
                  StringBuffer summary = new StringBuffer();
                  this.currentRoute.setCurrentIndex(stepIndex);
                  // Events from 0 up to lastEvent - 1 are read. The index lastEvent only marks
                  // where the walk flush happens.
                  int lastEvent = this.currentRoute.getPointCount() - 1;
                  int walkDuration = 0;
                  long pendingWalk = 0L;
                  int eventIndex = 0;
                  boolean needsSeparator = false;

                  // Walks (type 2) are merged. Their first timestamp is kept and their distances
                  // and durations are summed. Any other event is shown as its own entry while the
                  // summed walk is not long. Once it is long (for example a duration of 700), the
                  // kept timestamp is shown, it and the sums reset, and the same event is checked
                  // again.
                  // A timestamp of 0 adds nothing. The last event itself is never read; past it, the
                  // kept timestamp is shown once when nothing else was.
                  do {
                     // Trace with lastEvent 3: walks of duration 300 and 400 at 0 and 1 keep the
                     // first walk's timestamp and sum to 700. At 2, the bus sees a long walk, so
                     // the walk is shown and the sums reset. The loop condition holds, the bus at
                     // 2 is read again and shown, and the index reaches 3. The walk is not long
                     // and an entry exists, so the loop ends.
                     long transitStart = 0L;
                     String stepLabel = null;
                     if (eventIndex < lastEvent) {
                        ShapePath step = this.currentRoute.getInstruction(eventIndex);
                        if (step.getType() == 2) {
                           if (pendingWalk == 0L) {
                              pendingWalk = step.getTimestamp();
                           }

                           walkDuration += step.getStatus();
                           ++eventIndex;
                           walkDistance += step.getCategory();
                        } else if (!isLongWalk(walkDistance, walkDuration)) {
                           transitStart = step.getTimestamp();
                           stepLabel = step.getSummary();
                           ++eventIndex;
                        } else {
                           walkDistance = 0;
                           transitStart = pendingWalk;
                           pendingWalk = 0L;
                           walkDuration = 0;
                        }
                     } else {
                        walkDuration = 0;
                        transitStart = pendingWalk;
                        walkDistance = 0;
                        ++eventIndex;
                     }

                     // A nonzero timestamp produces an entry. The 'a' icon separates each entry
                     // from the previous one, and the first entry needs no separator.
                     if (transitStart != 0L) {
                        if (needsSeparator) {
                           summary.append(" ").append(NavScreen.iconText('a')).append(" ");
                        } else {
                           needsSeparator = true;
                        }

                        summary.append(NavScreen.iconText(this.currentRoute.resource.glyphFor(transitStart)));
                        if (!TextUtil.isEmpty(stepLabel)) {
                           summary.append(" ").append(stepLabel);
                        }
                     }
                  } while(eventIndex < lastEvent || eventIndex == lastEvent && !needsSeparator || isLongWalk(walkDistance, walkDuration));

                  String summaryText = summary.toString();
                  // This font draws the inline icons produced by NavScreen.iconText in the
                  // summary.
                  TextRenderer summaryFont = new TextElement(this.textStyleDefault, NavScreen.getInlineIcons());
                  TextLabel summaryLabel = new TextLabel(0, 0, this.getRowWidth() - 12, summaryFont, summaryText);
                  summaryLabel.color = -13599807;
                  itemRow.appendChild(summaryLabel);
                  // The leg row is wrapped and flagged as added by hand rather than through
                  // addOverlay, because addOverlay takes a Widget.
                  FixedItem rowItem = new FixedItem(0, 0, this.getRowWidth(), itemRow);
                  rowItem.added = true;
                  this.itemList.appendChild(rowItem);
                  this.addDivider();
                  this.currentRoute.setCurrentIndex(originalIndex);
               }
            }

            // Added only when the route has geometry, which is why handleKey shifts its index by 2
            // without it.
            if (this.currentRoute.hasGeometry()) {
               this.addHeaderLabel(LABEL_START, false);
               this.addHeaderLabel(LABEL_END, false);
            }

            // The options box depends on the "SupportsExtraRoutingOptions" setting, which defaults
            // to off.
            if (App.getInstance().getBoolean("SupportsExtraRoutingOptions", false)) {
               this.addHeaderLabel(LABEL_OPTIONS, false);
            }

            this.itemList.updateMinSize();
            break;
         case 2:
            this.addLabel(this.textStyleHeader, -16777216, LABEL_OPTIONS, false);
            this.addLabel(this.textStyleSmall, -16777216, LABEL_MODES, false);

            // One option row for each of the four transport modes, in array order.
            for(int modeIndex = 0; modeIndex < TRANSPORT_MODES.length; ++modeIndex) {
               String modeName = TRANSPORT_MODES[modeIndex];
               OptionItem item = new OptionItem(0, 0, this.getRowWidth(), this.textStyleDefault, modeName);
               item.textColor = -14006936;
               this.addOverlay(item);
            }

            this.addDivider();
            this.addHeaderLabel(LABEL_TRANSFER, false);
            this.itemList.updateMinSize();
         }

         // Restores the focus stored for the page just built. Other modes keep the panel's default
         // focus.
         switch(this.mode) {
         case 1:
            this.scrollTo(this.legListFocus);
            break;
         case 2:
            this.scrollTo(this.optionsFocus);
            return;
         }
      }

   }
}
