/*
 * Shows a route as a scrollable popup list and as map markers, keeping the list selection and the
 * map cursor in step. The model is either a Directions (leaf) or a TransitDirections (group) and
 * drives every branch. setModelInternal installs the model and builds map overlays, onSelect fills
 * the popup through buildItemCell, and key handling and navigateForward switch between list and
 * map mode through selectIndex. onModelUpdated fits the viewport to a new model and picks its
 * starting item. The model's readByte value gates behaviour, with 3 blocking step keys and 0
 * producing the empty hint.
 */
package unnamed;

public final class ItemListView extends ScreenController {
   /**
    * Every label and format below is fetched once, at class load, from the App string table by
    * index.
    */
   private static final String pathLabel = App.getString(47);
   private static final String sizeLabel = App.getString(6);
   private static final String emptyText = App.getString(202);
   private static final String indentPrefix = App.getString(206);
   private static final String lastChildPrefix = App.getString(207);
   private static final String middlePrefix = App.getString(272);
   private static final String nextHint = App.getString(204);
   private static final String leafEmptyText = App.getString(205);
   private static final String groupEmptyText = App.getString(270);
   private static final String footerHint = App.getString(10);
   private static final String unknownTitle = App.getString(56);
   private static final String defaultTitle = App.getString(276);
   private static final String fieldTitleA = App.getString(247);
   private static final String fieldTitleB = App.getString(66);
   private static final String rangeFormat = App.getString(124);
   private static final String noteLabel = App.getString(34);
   private static final String footerKey = App.getString(5);
   private static final String headerKey = App.getString(95);
   private static final String hashKey = App.getString(203);
   private static final String descriptionFormat = App.getString(42);
   private static final String titleFormat = App.getString(273);
   private static final String pathFormat = App.getString(268);
   private static final String altFormat = App.getString(252);
   private static final String stepFormat = App.getString(251);
   private static final String countFormat = App.getString(38);
   private static final String cacheKey = App.getString(134);
   private static final String countLabel = App.getString(267);
   private static final String ellipsis = App.getString(7);
   private static final String tagLabel = App.getString(58);
   /**
    * The widest step label's width in pixels, taken from measureLabelWidth. buildItemCell sizes
    * the label column to this value plus one.
    */
   private int widestLabelWidth = 0;
   /**
    * Route length that onSelect read from a leaf model that has a duration. needsRefresh compares
    * the model's current value against it to detect a stale popup.
    */
   private int routeLength;
   /**
    * Last command added by onSelect, captioned with the model's display text. needsRefresh
    * re-captions it and getLinkUrl matches its text.
    */
   public DropdownBox modelCommand;
   public TextLabel titleLabel;

   public final int getItemHeight(ByteProvider item) {
      return NavScreen.markerHeight(item.getMarkerKind());
   }

   public final int getItemWidth(ByteProvider item) {
      return NavScreen.markerWidth(item.getMarkerKind());
   }

   public final int getCursorOffsetX(ByteProvider item) {
      // A third of the width. For example, a width of 30 gives 10.
      return this.getItemWidth(item) / 3;
   }

   /**
    * Negated half height, rounded toward zero. For example, a height of 21 gives -10.
    */
   public final int getCursorOffsetY(ByteProvider item) {
      return -this.getItemHeight(item) / 2;
   }

   /**
    * Map position of one item. selectIndex uses it to scroll or to center the map.
    */
   private LatLng itemAt(int index) {
      return this.model.getBlock(index).getPosition();
   }

   public final ByteBuffer getModel() {
      return this.model;
   }

   private boolean isLeafModel() {
      return this.model instanceof Directions;
   }

   private boolean isGroupModel() {
      return this.model instanceof TransitDirections;
   }

   private Directions asLeafModel() {
      return (Directions) this.model;
   }

   private TransitDirections asGroupModel() {
      return (TransitDirections) this.model;
   }

   public final OutlinedBox createSelectionCursor() {
      // Builds the cell for the currently selected index at the full content width, with wrapping
      // on.
      return NavScreen.createWidgetPopup(this.buildItemCell(this.model.readShort(), NavScreen.contentWidth(), true));
   }

   public ItemListView(Controller host, Display2 map, Canvas2 messageBar, NavScreen ui, EventSink mapContext) {
      super(host, map, messageBar, ui, mapContext);
   }

   public final void paintItems(Canvas2 canvas) {
   }

   public final void onDeselect() {
   }

   public static void logDebug(String message) {
      // Debug events go out with event type 4 under the "da" tag.
      EventLog.logEventWithData((short)4, "da", message);
   }

   private static void logPair(String key, String value) {
      // Logs a key and a value as joined "v=" and "s=" fields under event type 4.
      EventLog.logEventWithData((short)4, "v", EventLog.joinFields(new String[]{"v=" + key, "s=" + value}));
   }

   public final String getLinkUrl() {
      String selected = this.getSelectedText();
      TextElement element = (TextElement)this.model;
      // A link exists only when the selected text equals the model's display text, which is the
      // caption of modelCommand. Any other selection returns null.
      if(element != null && element.getDisplayText().equals(selected)) {
         return "hotkey:" + element.getTextOrEmpty();
      }
      return null;
   }

   public final CommandType getLeftCommand() {
      // Mode 3 is the only mode that offers the exit command as the left command.
      if(this.model.readByte() == 3) {
         return SlotTable.exitCommand36;
      }
      return null;
   }

   public final void paintSelected(Canvas2 canvas) {
      ByteProvider header = this.model.getSelectedItem();
      // All three conditions must hold. A missing header or a zero marker kind paints nothing.
      if(header != null && this.model.readByte() == 1 && header.getMarkerKind() != 0) {
         this.paintCursor(canvas, header);
      }
   }

   private int measureLabelWidth() {
      // Starts at 0, so a model with no items yields a width of 0.
      int maxWidth = 0;

      for(int index = 0; index < this.model.getRemaining(); ++index) {
         // Labels are formatted exactly as buildItemCell formats them, so the measured width
         // matches the width of the drawn column.
         String label = ((Route2)this.model).formatLabel(index, NavScreen.getExtraIcons());
         int width = this.normalFont.stringWidth(label);
         if(width > maxWidth) {
            maxWidth = width;
         }
      }

      return maxWidth;
   }

   private boolean openSelectedItem() {
      // The focus index is shifted down by one before being treated as an item index. This mirrors
      // the +1 that handleKeyEvent adds when it focuses an item row.
      int index = this.getSelectedIndex() - 1;
      if(this.model != null) {
         int count = this.model.getRemaining();
         // An out-of-range index, or a null model, returns false without changing the selection or
         // the mode.
         if(index >= 0 && index < count) {
            ItemListView.logPair("m", String.valueOf(index));
            this.selectIndex(index, true, false);
            this.enterMapMode();
            return true;
         }
      }

      return false;
   }

   public final void onCommit() {
      if(this.model != null) {
         // Selects the item under the map center without moving the map. When no item lies there,
         // mode byte 0 is written instead.
         int index = this.findItemAt(this.layoutCalc.getCenter());
         if(index >= 0) {
            this.selectIndex(index, false, false);
            return;
         }
         this.model.writeByte((byte)0);
      }
   }

   public final void closeMenu() {
      // A transit model's current index is reset to -1 so that it is not reused after the menu
      // closes.
      if(this.model instanceof TransitDirections) {
         ((Route2)this.model).setCurrentIndex(-1);
      }

      // The model is detached before the controller and the field are cleared, because detach
      // needs the model.
      this.host.detach((BoxSource)this.model);
      this.host.setController((ScreenController)null);
      this.model = null;
   }

   public final boolean needsRefresh() {
      if(this.model != null && this.modelCommand != null) {
         TextElement element = (TextElement)this.model;
         // Setters run only when the caption or the title actually differs. titleLabel must exist
         // whenever modelCommand does, since onSelect creates both.
         if(!element.getDisplayText().equals(this.modelCommand.getCaption()) || !this.getTitleText().equals(this.titleLabel.text)) {
            this.modelCommand.onCaptionChanged(element.getDisplayText());
            this.titleLabel.setText(this.getTitleText());
         }
      }

      // Only a leaf model can report staleness. A change in its route length since onSelect asks
      // the caller to rebuild.
      if(this.model instanceof Directions && this.asLeafModel().getRouteLength() != this.routeLength) {
         return true;
      }
      return false;
   }

   public final String getSelectedId() {
      // Compact layout never shows this hint text.
      if(!App.compactLayout) {
         StringBuffer text = new StringBuffer();
         if(this.model.readByte() != 0) {
            if(this.model.readByte() == 3) {
               return null;
            }

            int index = this.model.readShort();
            // For example, with 3 items, index 1 gets the indent prefix followed by the next hint.
            // Index 2 is last, so a leaf model gets the last-child prefix and no hint.
            boolean isLast = index == this.model.getRemaining() - 1;

            if(index > 0) {
               String prefix;
               if(isLast) {
                  if(!this.isLeafModel()) {
                     prefix = ItemListView.middlePrefix;
                  } else {
                     prefix = ItemListView.lastChildPrefix;
                  }
               } else {
                  prefix = ItemListView.indentPrefix;
               }

               text.append(prefix);
            }

            // Index 0 has no prefix, so the empty buffer gets the leaf or the group hint instead
            // of the next hint.
            if(!isLast) {
               if(text.length() <= 0) {
                  String hint;
                  if(this.isLeafModel()) {
                     hint = ItemListView.leafEmptyText;
                  } else {
                     hint = ItemListView.groupEmptyText;
                  }

                  text.append(hint);
               } else {
                  text.append("   ");
                  text.append(ItemListView.nextHint);
               }
            }
         } else {
            text.append(ItemListView.emptyText);
         }

         // The footer hint always ends the text, in every mode except 3.
         text.append("\n").append(ItemListView.footerHint);
         return text.toString();
      }

      return null;
   }

   private Widget buildItemCell(int index, int width, boolean wrap) {
      if(this.model instanceof TransitDirections) {
         // The draw cache key is swapped for this class's key while the row is built, and the
         // previous key is restored before returning.
         String previousKey = Draw.getCacheKey();

         Draw.setCacheKey(ItemListView.cacheKey);
         String label = this.asGroupModel().formatLabel(index, NavScreen.getExtraIcons());
         // The label column is one pixel wider than the widest label. For example, a width of 240
         // with a widest label of 40 gives a 41-pixel label column and a 183-pixel detail column
         // after the 16-pixel margin.
         int labelWidth = this.widestLabelWidth + 1;
         LinearLayout row = new LinearLayout(true, 4);

         TextLabel labelView = new TextLabel(0, 2, labelWidth, this.normalFont, label);

         labelView.alignment = 2;
         row.appendChild(labelView);

         ShapePath step = (ShapePath)this.asGroupModel().getBlock(index);
         TextLabel detailView = new TextLabel(0, 1, width - 16 - labelWidth, this.normalFont, this.buildDetailText(step));
         if(wrap) {
            // The wrap value is the popup height divided by the font's line height.
            detailView.setWrapWidth(NavScreen.defaultPopupHeight() / this.normalFont.getHeight2());
         }

         // The label is shrunk to its longest line, so short text does not fill the column.
         detailView.setWidth(detailView.getMaxLineWidth());
         // Pair steps get a different text color from all other steps.
         if(step.isPair()) {
            detailView.color = -7566196;
         } else {
            detailView.color = -14006936;
         }

         row.appendChild(detailView);

         Draw.setCacheKey(previousKey);
         return row;
      }

      ShapePath step = (ShapePath)this.model.getBlock(index);
      // A leaf row is a single label that joins the formatted step label and the short text with a
      // space, 12 pixels narrower than the given width.
      TextLabel cell = new TextLabel(0, 0, width - 12, this.normalFont,
              this.asLeafModel().formatLabel(index, NavScreen.getExtraIcons()) + " " + this.buildShortText(step));
      if(wrap) {
         cell.setWrapWidth(NavScreen.defaultPopupHeight() / this.normalFont.getHeight2());
      }

      cell.setWidth(cell.getMaxLineWidth());
      cell.color = -14006936;
      return cell;
   }

   private String getTitleText() {
      if(this.model instanceof TransitDirections) {
         TransitDirections group = this.asGroupModel();
         String format = ItemListView.titleFormat;
         String name;
         if(!TextUtil.isEmpty(group.getTextOrEmpty())) {
            // The trailing space separates the route name from the index. trim removes it again
            // when the format leaves nothing after the name.
            name = group.getTextOrEmpty() + " ";
         } else {
            name = ItemListView.defaultTitle;
         }

         // The shown number is one-based. For example, a current index of 0 shows 1.
         return TextUtil.formatWith2(format, name, String.valueOf(((Route2)this.asGroupModel()).currentIndex + 1)).trim();
      }

      Directions route = this.asLeafModel();
      if(!TextUtil.isEmpty(route.getTextOrEmpty())) {
         return route.getTextOrEmpty();
      }
      return ItemListView.unknownTitle;
   }

   public final void navigateForward() {
      String selected = this.getSelectedText();
      // The selected row's text picks the action: the map command, the footer command, the header
      // command, or otherwise an item row.
      if(ItemListView.hashKey.equals(selected)) {
         ItemListView.logPair("m", "#");
         this.enterMapMode();
         this.updateCursor();
      } else if(ItemListView.footerKey.equals(selected)) {
         ItemListView.logDebug("av");
         this.host.showRoute((Route2)this.model);
      } else if(ItemListView.headerKey.equals(selected)) {
         ItemListView.logDebug("r");
         Route2 route = (Route2)this.model;
         // The new request is built with the end leg passed before the start leg.
         FontRenderer request = new FontRenderer(route.endLeg, route.startLeg);
         Route2 copy;
         // Only the transit copy carries the original timestamp and time type.
         if(route instanceof TransitDirections) {
            copy = new TransitDirections(request, NavScreen.getExtraIcons());
            copy.timestamp = route.timestamp;
            copy.timeType = route.timeType;
         } else {
            copy = new Directions(request);
         }

         // The controller and the model are cleared before openRoute, so the old model is not used
         // while the copy opens.
         this.host.setController((ScreenController)null);
         this.model = null;
         this.host.openRoute(copy, true);
      } else {
         this.openSelectedItem();
         super.navigateForward();
      }
   }

   public final boolean handleKeyEvent(KeyEvent event) {
      // Any key other than '#' is handled only as a next or previous step, and never in mode 3.
      if(event.keyChar != '#') {
         if(this.model.readByte() != 3) {
            int keyCode = event.keyCode;
            if(keyCode == this.nextKeyCode || keyCode == this.prevKeyCode) {
               int index = this.model.readShort();
               if(this.isInteractive()) {
                  if(keyCode == this.nextKeyCode) {
                     // The index is clamped to the list. For example, with 5 items, next at index
                     // 4 stays at 4 and previous at 0 stays at 0. A non-interactive view reselects
                     // the same index.
                     index = Math.min(index + 1, this.model.getRemaining() - 1);
                  } else {
                     index = Math.max(index - 1, 0);
                  }
               }

               this.selectIndex(index, true, true);
               return true;
            }
         }

         return false;
      }

      // Outside mode 3, '#' switches to the list and focuses the row of the current item, one
      // child past its index.
      if(this.model.readByte() != 3) {
         ItemListView.logPair("m", "#");
         this.enterListMode();
         int next = this.model.readShort() + 1;
         this.activeContainer.setFocusedChild(this.activeContainer.getChild(next));
         return true;
      }

      ItemListView.logPair("m", "#");
      // In mode 3, '#' opens the selected row when it is an item. Otherwise it switches to map
      // mode. Either way the key is consumed.
      if(!this.openSelectedItem()) {
         this.enterMapMode();
         this.updateCursor();
         return true;
      }
      return true;
   }

   private void selectIndex(int newIndex, boolean updateUI, boolean animate) {
      BoxSource source = (BoxSource)this.model;
      // Map movement and logging need a valid index and updateUI. The model's selected index is
      // set in every case, even when the index is out of range.
      if(newIndex >= 0 && newIndex < this.model.getRemaining() && updateUI) {
         if(animate) {
            int fromLevel = 0;
            int current = this.model.readShort();
            int toLevel = 0;
            // With no current selection (-1), both levels stay 0, so the map centers instead of
            // animating.
            if(current != -1) {
               fromLevel = source.getDimension(current);
               toLevel = source.getDimension(newIndex);
            }

            if(fromLevel != toLevel) {
               // When the two items lie on different levels, the animation covers the levels and
               // uses the index distance as the step count.
               this.host.animateLevels(source.getLayoutItems(), fromLevel, toLevel, Math.abs(current - newIndex));
            } else {
               this.host.centerOn(this.itemAt(newIndex), false);
            }
         } else {
            this.layoutCalc.scrollTo(this.itemAt(newIndex));
         }

         EventLog.logEventWithData((short)18, "dd", String.valueOf(newIndex));
      }

      this.model.setSelectedIndex(newIndex);
      this.updateCursor();
   }

   public final void onModelUpdated(ByteBuffer updated) {
      // A refresh of the model that is already shown, while a popup is open, only moves the
      // cursor.
      if(updated == this.model && this.host.getPopup() != null) {
         this.updateCursor();
      } else {
         this.host.pendingItem = null;
         Route2 route = (Route2)updated;
         // An updated model with no items is ignored, apart from clearing the pending item.
         if(updated.getRemaining() != 0) {
            boolean recenter = true;
            if(this.model instanceof Directions) {
               // When the previous leaf model was still pending, the map is not recentered and the
               // item nearest the map center is selected instead of item 0.
               recenter = !((Directions)this.model).isPending();
            }

            this.setModel(updated);
            int nearest;
            if(!recenter) {
               nearest = this.findItemAt(this.layoutCalc.getCenter());
            } else {
               nearest = 0;
            }

            BoxSource source = (BoxSource)updated;
            Bounds bounds = new Bounds(source.getLayoutItems());
            // The viewport is refit when the route does not fit inside it, or when the zoom is
            // below 14.
            boolean zoomedOut = this.layoutCalc.getViewport().zoom < 14;
            if(bounds.exceeds(this.layoutCalc.getViewport()) || zoomedOut) {
               this.layoutCalc.fitBounds(bounds);
            }

            int pending = ((Route2)source).version;
            // A version of -1 means there is no requested index. Any other version is an index
            // that is selected in map mode without animation.
            if(pending == -1) {
               if(nearest >= 0) {
                  this.selectIndex(nearest, recenter, true);
               }
            } else {
               this.enterMapMode();
               this.selectIndex(pending, recenter, false);
            }

            // The version is reset so that a later update does not select the same index again.
            route.version = -1;
         }
      }
   }

   public final void setModelInternal(ByteBuffer model) {
      this.model = model;
      // A null model only clears the field, and the overlays are left as they are.
      if(model != null) {
         this.host.setController(this);
         this.updateCursor();
         this.updateScrollArrows();
         // Widths are measured here because buildItemCell depends on widestLabelWidth.
         this.widestLabelWidth = this.measureLabelWidth();
         ShapeLayer[] overlays;
         if(this.isGroupModel()) {
            TransitDirections group = (TransitDirections)this.model;
            if(group != null) {
               int segmentCount = group.getRemaining();
               // A group with n segments gets n-1 overlays, each spanning segment i to i+1. For
               // example, 4 segments give 3 overlays.
               overlays = new ShapeLayer[segmentCount - 1];

               // one overlay per segment boundary
               for(int i = 0; i < segmentCount - 1; ++i) {
                  overlays[i] = new Canvas2(group, Canvas2.styleOf(group.getBlock(i)), i, i + 1);
                  ((Canvas2)overlays[i]).markers = Canvas2.pointsOf(group.getBlock(i));
               }
            } else {
               overlays = null;
            }
         } else {
            Directions route = (Directions)this.model;
            overlays = new ShapeLayer[1];
            overlays[0] = new EventSink(route);
         }

         this.context.setOverlays(overlays);
         // A model with no requested index opens in list mode.
         if(((Route2)model).version == -1) {
            this.enterListMode();
         }
      }
   }

   public final void onSelect() {
      // The width is measured again because the model may have changed since setModelInternal.
      this.widestLabelWidth = this.measureLabelWidth();
      this.selection = NavScreen.createFramedPopup(false, true);
      this.activeContainer = (ScrollPanel)this.selection.getFirstChild();
      BoxSource source = (BoxSource)this.model;
      // The popup rows are added in this order: title, the two point labels, model-specific
      // summary lines, the map command, one frame per item, the optional footer command, the
      // header command, and finally modelCommand.
      this.titleLabel = this.createLabelWithFont(App.getInstance().getFontFactory().createFont(2, true, false, 0, true), this.getTitleText(), this.activeContainer);
      this.createPlainLabel(TextUtil.formatWith1(ItemListView.fieldTitleA, DirectionsWizard.describePoint(source.getInnerBox())), this.activeContainer);
      this.createPlainLabel(TextUtil.formatWith1(ItemListView.fieldTitleB, DirectionsWizard.describePoint(source.getOuterBox())), this.activeContainer);
      ScrollPanel container = this.activeContainer;
      if(this.isLeafModel()) {
         Directions route = this.asLeafModel();
         if(route.hasDistance()) {
            String distance = DistanceFormatter.format(route.getDistance(), ((Route2)route).distanceUnits);
            this.createPlainLabel(TextUtil.formatWith1(ItemListView.pathLabel, distance), container);
         }

         if(route.hasDuration()) {
            this.createPlainLabel(TextUtil.formatWith1(ItemListView.tagLabel, TimeFormat.format(route.getDuration())), container);
            this.routeLength = route.getRouteLength();
            // A route length of -1 shows an ellipsis placeholder and 0 shows no line. needsRefresh
            // later rebuilds when the value changes.
            if(this.routeLength != -1) {
               if(this.routeLength > 0) {
                  this.createPlainLabel(TextUtil.formatWith1(ItemListView.countLabel, TimeFormat.format(this.routeLength)), container);
               }
            } else {
               this.createPlainLabel(TextUtil.formatWith1(ItemListView.countLabel, TextUtil.formatWith1(ItemListView.ellipsis, "...")), container);
            }
         }
      } else if(this.isGroupModel()) {
         TransitDirections group = this.asGroupModel();
         this.createPlainLabel(group.buildTitle(), container);
         ProtoMessage status = group.timeMessage;
         // The note line is added only when a time message exists and carries a note, and it uses
         // the highlight font.
         if(status != null && TimeFormat.hasNote(status)) {
            this.createLabelWithFont(this.highlightFont, TextUtil.formatWith1(ItemListView.noteLabel, TimeFormat.describeNote(status)), container);
         }
      }

      this.createCommand(ItemListView.hashKey, this.activeContainer).setColors(-5636096, -5636096);
      ScrollPanel list = this.activeContainer;

      for(int index = 0; index < this.model.getRemaining(); ++index) {
         this.createFrame(this.buildItemCell(index, ScreenController.widthOf(list), false), list);
      }

      if(((Route2)source).hasTransitions()) {
         this.createCommand(ItemListView.footerKey, this.activeContainer);
      }

      this.createCommand(ItemListView.headerKey, this.activeContainer);
      this.modelCommand = this.createCommand(((TextElement)this.model).getDisplayText(), this.activeContainer);
      this.activeContainer.selectFirst();
      this.activeContainer.updateMinSize();
   }

   /**
    * Builds the detail text of a transit step from its parent's data, chosen by the step's point
    * count. A step with no parent yields an empty string.
    */
   private String buildDetailText(ShapePath step) {
      ShapePath info = step.parent;
      if(info != null) {
         StringBuffer text = new StringBuffer();
         // Single and empty steps open with the parent's name, with its title when present, and
         // add a description line when there is one.
         if(step.isSingle() || step.isEmpty()) {
            if(!TextUtil.isEmpty(info.getTitle())) {
               text.append(TextUtil.formatWith2(ItemListView.pathFormat, info.getName(), info.getTitle()));
            } else {
               text.append(info.getName());
            }

            if(!TextUtil.isEmpty(info.getDescription())) {
               text.append('\n');
               text.append(TextUtil.formatWith1(ItemListView.descriptionFormat, info.getDescription()));
            }
         }

         switch(step.pointCount) {
            case 1: {
               String footer = TimeFormat.formatTime(info.getDetails());
               // Point count 1 falls back to the count when no detail time formats.
               if(TextUtil.isEmpty(footer) && info.hasCount()) {
                  footer = TextUtil.formatWith1(ItemListView.countFormat, TimeFormat.format(info.getCount()));
               }

               if(!TextUtil.isEmpty(footer)) {
                  text.append('\n');
                  text.append(TextUtil.formatWith1(ItemListView.altFormat, footer));
               }
               break;
            }
            case 2: {
               String header = TimeFormat.formatTime(info.getExtras());
               if(TextUtil.isEmpty(header) && info.hasStatus()) {
                  header = TextUtil.formatWith1(ItemListView.sizeLabel, TimeFormat.format(info.getStatus()));
               }

               // Point count 2 shows either a time header or, failing that, a positive distance. A
               // newline follows only when something was written before the title.
               if(TextUtil.isEmpty(header)) {
                  if(info.getCategory() > 0) {
                     String distance = DistanceFormatter.format(info.getCategory(), ((Route2)this.asGroupModel()).distanceUnits);
                     text.append(TextUtil.formatWith1(ItemListView.pathLabel, distance));
                  }
               } else {
                  text.append(TextUtil.formatWith1(ItemListView.stepFormat, header));
               }

               if(text.length() > 0) {
                  text.append('\n');
               }

               text.append(info.getTitle());
               break;
            }
            case 3: {
               text.append(info.getTitle());
               break;
            }
            default: {
               // Any other point count shows the status time when present, otherwise a positive
               // distance, each on a new line.
               if(!info.hasStatus()) {
                  if(info.getCategory() > 0) {
                     text.append('\n');
                     text.append(DistanceFormatter.format(info.getCategory(), ((Route2)this.asGroupModel()).distanceUnits));
                  }
                  break;
               }

               text.append('\n');
               text.append(TimeFormat.format(info.getStatus()));
               break;
            }
         }

         return text.toString();
      }

      return "";
   }

   /**
    * A triangle step shows its parent's title. Other steps show the name, plus the distance when
    * the category is positive. A step with no parent yields an empty string.
    */
   private String buildShortText(ShapePath step) {
      ShapePath info = step.parent;
      if(info != null) {
         StringBuffer text = new StringBuffer();
         if(!step.isTriangle()) {
            if(info.getCategory() > 0) {
               int flags = ((Route2)this.asLeafModel()).distanceUnits;
               text.append(TextUtil.formatWith2(ItemListView.rangeFormat, info.getName(), DistanceFormatter.format(info.getCategory(), flags)));
            } else {
               text.append(info.getName());
            }
         } else {
            text.append(info.getTitle());
         }

         return text.toString();
      }

      return "";
   }
}
