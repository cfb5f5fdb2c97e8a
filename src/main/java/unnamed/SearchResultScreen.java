package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// The view to display for a particular search result.
public abstract class SearchResultScreen extends ScreenController {
  /** Format for the phone search command. */
  private static final String searchPrefix = App.getString(14);

  private static final String dirToValue = App.getString(44);
  
  private static final String dirFromValue = App.getString(43);

  private static final String nearbyValue = App.getString(223);

  /** Format for the KML command with a route note and a count. */
  public static final String distanceTag = App.getString(127);

  /** Format for the KML command with a count only. */
  public static final String kmlTag = App.getString(128);

  public static final String moreLabel = App.getString(129);

  public static final String hintLabel = App.getString(130);
  
  /** Format for the publisher line. */
  public static final String linkScheme = App.getString(126);

  public final String headerKey = App.getString(221);
  
  public final String nextPageKey = App.getString(194);
  
  public final String previousPageKey = App.getString(196);
  
  public final String modifySearchKey = App.getString(144);

  /**
   * Create this controller and set its parent.
   */
  public SearchResultScreen(
    Controller parent, Display2 display, Canvas2 root, NavScreen screen, EventSink owner) {
    super(parent, display, root, screen, owner);
  }
  
  public final int getItemHeight(ByteProvider item) {
    return ((Placemark) item).getIconHeight();
  }

  public final int getItemWidth(ByteProvider item) {
    return ((Placemark) item).getIconWidth();
  }

  /** Caption of the hot key command. */
  public abstract String getHotKeyCaption();
  
  /** Get the currently selected placemark. */
  public final Placemark getSelectedPlacemark() {
    return (Placemark) getCurrentItem();
  }

  /** Whether the current placemark allows the modify search command. */
  public final boolean isValidPlace() {
    Placemark placemark = (Placemark) getCurrentItem();
    return placemark != null
      && placemark.mode != 6 && !placemark.isKindFive();
  }

  /** Return whether I make a phone call in the middle pane or not. */
  public final boolean callsFromInfoWindow() {
    if (Config.getMode() == 2) {
      // If this thing has a phone link, make a call from the infoWindow.
      String url = getLinkUrl();
      if (url != null && url.startsWith("tel:")) {
        return true;
      }
    }
    return false;
  }
  
  /** Does nothing by default. */
  public void onSelect() {}

  /** Do nothing, default. */
  public boolean showNextPage() {
    return false;
  }
  
  /** Default, don't adjust the kml menu item. */
  public boolean shouldReloadKml() {
    return false;
  }
  
  /** Do nothing, default. */
  public boolean showPreviousPage() {
    return false;
  }
  
  /** Handle the header command, otherwise defer to the default. */
  public void navigateForward() {
    if (headerKey.equals(getSelectedText())) {
      enterMapMode();
      updateCursor();
    } else {
      super.navigateForward();
    }
  }
  
  /** Split text holding a URL into the URL, its host and the text after it. */
  public static String[] splitUrl(String url) {
    String[] parts = new String[3];  // url, host, trailing text
    
    int start = url.indexOf("http://");
    if (start != -1) {
      url = url.substring(start);
      int end = (url.indexOf(' ') == -1) ? url.length() : url.indexOf(' ');

      parts[0] = url.substring(0, end);
      parts[1] = parts[0].substring("http://".length());
      if (parts[1].indexOf('/') != -1) {  // Skip the path.
        parts[1] = parts[1].substring(0, parts[1].indexOf('/'));
      }

      if (end != url.length()) {
        parts[2] = url.substring(end + 1);
      }
    }
    
    return parts;
  }

  /**
   * Add a resource to an InfoWindow's document.
   */
  public final void loadResource(HtmlDocument doc, String res, int type) {
    switch (type) {
      case 1:
        AppState.lastRequested = res;
        break;

      case 2:
        if (res.startsWith("icon://")) {
          // icon:// resources are drawn by the describer and cached.
          if (iconCache == null) iconCache = new Hashtable();
          IconImage cached = (IconImage) iconCache.get(res);
          
          // Check if this is a reference to a valid wrapped icon.
          if (cached == null &&
            res.length() == "icon://".length() + 1) {
            GlyphStrip describable = NavScreen.getInlineIcons();
            char seek = res.charAt(res.length() - 1);
            if (describable.hasGlyph(seek)) {
              cached = App.getInstance().getImageFactory().createImage(
                describable.getGlyphWidth(seek),
                describable.getGlyphHeight(seek));
              describable.drawGlyph(seek, cached.getGraphics(), 0, 0);
              iconCache.put(res, cached);
            }
          }
          if (cached != null) {
            doc.putResource(res, cached);
            break;
          }
          break;
        }
          
      case 3:
        // Other resources, images and style sheets, come from the data of the current
        // placemark's entries.
        Placemark placemark = (Placemark) getCurrentItem();
        App[] styles = placemark.getSubEntries();
        
        for (int i = 0; i < styles.length; i++) {
          if (styles[i].resourceName.equals(res)) {
            byte[] data = styles[i].data;
            if (data != null && data.length > 0) {
              doc.putResource(res, type == 3 ? (Object) new String(data)
                : App.getInstance().getImageFactory().createImage(data, 0, data.length));
            }
            break;  // Found it.
          }
        }
        break;
    }
  }

  /**
   * Return the link for the selected item of the first panel, or null
   * if it has none.
   */
  public final String getLinkUrl() {
    Widget first = ((ScrollPanel) selection.getFirstChild()).getFocusedLeaf();

    if (first instanceof TruncatedLabel) {
      return ((TruncatedLabel) first).tooltip;
    } else if (first instanceof DropdownBox) {
      DropdownBox item = (DropdownBox) first;
      String text = item.getCaption();
      Placemark place = getSelectedPlacemark();
      String phone = place.getPhone();
            
      if (!phone.equals("") && text.indexOf(phone) != -1) {
        // Return a "tel:" link, if this one is a phone number.
        return "tel:" + place.getDialablePhone();
      } else if (text.equals(dirFromValue) ||
            text.equals(dirToValue)) {
        String[] names = place.getDisplayLines();

        StringBuffer buffer = new StringBuffer();
        if (!text.equals(dirFromValue)) {
          buffer.append("dirto:");
        } else {
          buffer.append("dirfrom:");
        }
        buffer.append(names[0]);
        buffer.append('\u0003');
        buffer.append(names[1]);
        if (!TextUtil.isEmpty(place.getTextOrEmpty())) {
          buffer.append('\u0003');
          buffer.append(place.getTextOrEmpty());
        }

        return buffer.toString();
      } else if (text.equals(getHotKeyCaption())) {
        return "hotkey:";
      } else if (text.equals(nearbyValue)) {
        return "nearby:";
      } else if (text.equals(nextPageKey)) {
        showNextPage();
        return null;
      } else if (text.equals(previousPageKey)) {
        showPreviousPage();
        return null;
      } else if (text.equals(modifySearchKey)) {
        return "modifysearch:" + Config.getMode();
      } else if (place.isKindTwo() && (text.indexOf(kmlTag) != -1 ||
        text.indexOf(place.getRouteNote()) != -1)) {
        EventLog.logEvent((short) 2, "kml");
        shouldReloadKml();
        return "kmlload:" + place.getLocationName();
      }
    }
    return null;
  }
  
  /** Build the tab bar showing the details of the current placemark. */
  public void onDeselect() {
    Placemark mark = (Placemark) getCurrentItem();
    
    // Remember the focus of each tab and the selected tab.
    int[] index = {-1, -1, -1};
    int tabGroup = 0;
    
    if (selection != null && Config.getMode() == 2) {
      tabGroup = ((TabBar) selection).selectedIndex;
      // Record the focus of each tab too.
      Vector all = ((TabBar) selection).getItems();
      for (int i = 0; i < all.size(); ++i) {
        Widget w = ((Canvas2) all.elementAt(i)).panel;
        index[i] =  w.getFocusIndex();
      }
    }

    // Create the new tab bar.
    FontFactory factory = App.getInstance().getFontFactory();
    TextRenderer specialFont =
      factory.createFont(1, false, false, 0xFF000000, true);
    TabBar tabs = new TabBar(NavScreen.marginX, NavScreen.marginY, NavScreen.contentWidth(),
      NavScreen.popupHeight(false), specialFont, false);

    if (mark.isKindThree()) {
      tabs.setOutlineColors(COLORS);
    }

    Vector panels = new Vector();
    ScrollPanel sub = NavScreen.createFrame(tabs);
    FontFactory fontFactory = App.getInstance().getFontFactory();
    TextRenderer normalFont =
      fontFactory.createFont(1, false, false, 0xFF000000, true);
    TextRenderer smallDimGrey =
      fontFactory.createFont(1, false, false, 0xFF4B4B4B, true);
    
    if (mark.isKindThree()) {
      createLabelWithFont(normalFont, App.getString(245), sub);
    }

    // Only kind-three placemarks show their image beside the title.
    IconImage icon = mark.isKindThree() ? mark.icon : null;

    LinearLayout titles = new LinearLayout(true, 5);
    int textWidth = widthOf(sub);
    if (icon != null) {
      titles.appendChild(new ImageItem2(0, 0, icon));
      textWidth -= icon.getWidth() + 5;
    }

    String firstLine = mark.getTextOrEmpty();
    createLabel(fontFactory.createFont(2, true, false, 0xFF000000, true),
      firstLine, titles, textWidth);
    sub.appendChild(titles);

    if (mark.isKindThree()) {
      createLabelWithFont(normalFont, mark.getTitle() + " " + mark.getSnippet(), sub);
      createDivider(sub);
    }
    if (!firstLine.equals(mark.getFirstAddressLine())) {
      createLabelWithFont(normalFont, mark.getFirstAddressLine(), sub);
    }
    if (!firstLine.equals(mark.getSecondAddressLine()) ||
      !TextUtil.isEmpty(mark.getFirstAddressLine())) {
      createLabelWithFont(normalFont, mark.getSecondAddressLine(), sub);
    }
    if (mark.isSpecialKind()) {
      String note = mark.getBreadcrumb();
      if (!TextUtil.isEmpty(note)) {
        createLabelWithFont(normalFont, note, sub);
      }

      note = mark.getStreetAddress();
      if (!TextUtil.isEmpty(note) && !firstLine.equals(note)) {
        createLabelWithFont(normalFont, note, sub);
      }

      createLabelWithFont(smallDimGrey, moreLabel, sub);
    }
    if (mark.hasEstimate()) {
      createLabelWithFont(normalFont, mark.getTrafficSummary(), sub);
    }
    
    // Don't take focus until the very end.
    Widget focusable = null;
    
    // Add the header command.
    DropdownBox centerable = createCommandAt(headerKey, sub, 4);
    centerable.setColors(0xFFAA0000, 0xFFAA0000);
    int height = centerable.textOffset;

    // The phone search command takes the focus first.
    if (mark.getPhone() != null &&
      mark.getPhone().length() > 0) {
      focusable = createCommandAt(
        TextUtil.formatWith1(searchPrefix, mark.getPhone()), sub, height);
    }
    
    TruncatedLabel instruction = null;
    
    if (mark.isKindThree() &&
      !TextUtil.isEmpty(mark.getDescription())) {
      if (!TextUtil.isEmpty(mark.getNote())) {
        instruction = addLabel(mark.getNote(),
          mark.getDescription(), sub);
      }
    }

    if (Route.isFeatureOn()) {
      createCommandAt(dirToValue, sub, height);

      createCommandAt(dirFromValue, sub, height);
    }

    int points = mark.geometry.getDepth();
    if (points == 1 || points == 4) {
      createCommandAt(getHotKeyCaption(), sub, height);
    }

    createCommandAt(nearbyValue, sub, height);

    // Show the KML load command, if possible.
    if (mark.isKindTwo() && !TextUtil.isEmpty(mark.getLocationName())) {
      String summary = mark.getRouteNote();
      int duration = mark.getDuration();
      if (duration > 1) {
        if (!TextUtil.isEmpty(summary)) {
          createCommandAt(TextUtil.formatWith2(
            distanceTag, summary, "" + duration), sub, height);
        } else {
          createCommandAt(TextUtil.formatWith1(
            kmlTag, "" + duration), sub, height);
        }
      }
    }

    if ((mark.isKindOne() || mark.mode == 2) && isValidPlace()) {
      DropdownBox editable = createCommandAt(modifySearchKey, sub, height);
      // Allow the user to modify his search.
      editable.setTrigger('9', true);
    }

    if (focusable == null) {
      if (instruction == null) {
        focusable = sub.getFocusableAt(0);
      } else {
        focusable = instruction;
      }
    }

    // Focus the chosen widget if it fits.
    if (focusable != null && sub.fitsIn(focusable)) {
      sub.setFocusedChild(focusable);
    }

    // Restore the previous focus.
    if (index[0] != -1) {
      sub.setFocusedChild(sub.getChild(index[0]));
    }

    Canvas2 root =
      new Canvas2(sub, App.getString(2), specialFont);
    panels.addElement(root);

    if (mark.hasDetails()) {
      ScrollPanel details;
      if (mark.isSpecialKind()) {
        details = NavScreen.createFrame(tabs);

        String primary = mark.getCity();
        String publisher = mark.getTimeText();
        String path = mark.getHostForDisplay();

        if (!TextUtil.isEmpty(primary) || !TextUtil.isEmpty(publisher) ||
          !TextUtil.isEmpty(path)) {
          String[] parts;
          
          if (!primary.toLowerCase().startsWith("http://")) {
            // Inline XML is rendered as an HTML document.
            if (primary.startsWith("<?xml")) {
              HtmlDocument doc = new HtmlDocument(
                details.getViewWidth(), this, "");
              
              try {
                long then = System.currentTimeMillis();
                doc.load(
                  new ByteArrayInputStream(primary.getBytes("UTF-8")));
                EventLog.logEventWithData((short) 22, "html",
                  "" + (System.currentTimeMillis() - then));
                
                if (doc.getChildCount() != 1 || doc.getChild(0).getChildCount() != 1 ||
                  !(doc.getChild(0).getChild(0) instanceof ImageItem2) ||
                  ((ImageItem2) doc.getChild(0).getChild(0)).isEmptyImage()) {
                  details.appendChild(doc);
                }
              } catch (IOException ex) {
                EventLog.reportError("HTML", ex);
              }
              
            } else {
              createLabelWithFont(normalFont, primary, details);
            }
          } else {
            // A leading URL becomes a link, followed by any remaining text.
            parts = splitUrl(primary);
            addLabel(parts[1], parts[0], details);
            if (!TextUtil.isEmpty(parts[2])) {
              createLabelWithFont(normalFont, parts[2], details);
            }
          }
      
          // Add a divider only if there was something above it.
          if ((!TextUtil.isEmpty(publisher) || !TextUtil.isEmpty(path))
            && details.getChildCount() > 0) {
            createDivider(details);
          }

          if (!TextUtil.isEmpty(publisher)) {
            createLabelWithFont(dimFont,
              TextUtil.formatWith1(linkScheme, publisher), details);
          }
          if (!TextUtil.isEmpty(path)) {
            createLabelWithFont(dimFont, path, details);
          }
        }
      } else {
        details = NavScreen.createFrame(tabs);

        String description = mark.getPrimaryLabel();
        if (!TextUtil.isEmpty(description)) {
          addLabel(Placemark.stripUrl(description),
            mark.getPrimaryLabel(), details);
        }
        addLabel(mark.getRegion(), mark.getHours(), details);

        // Add the fields of each entry.
        App[] style = mark.getEntries();
        for (int j = 0; j < style.length; j++) {
          App entry = style[j];
          Hashtable values = entry.values;
          String[] keys = entry.keys;

          for (int k = 0; k < keys.length; k++) {
            String key = keys[k];
            description = (String) values.get(key);
            if (!description.equals(mark.getPrimaryLabel())) {
              if (!description.startsWith("http://")) {
                LabelRow widget = new LabelRow(4, 0,
                  widthOf(details), new TextRenderer[] {
                    highlightFont, normalFont },
                  new String[] { key + ": ", description });
                widget.added = true;
                details.appendChild(widget);
              } else {
                addLabel(key, description, details);
              }
            }
          }
          addLabel(entry.displayName, entry.resourceName, details);
        }
      }

      // Restore the previous focus.
      if (index[1] != -1) {
        details.setFocusedChild(details.getChild(index[1]));
      }

      root = new Canvas2(details, App.getString(40), specialFont);
      panels.addElement(root);
    }

    tabs.setItems(panels);
    tabs.setSelected(tabGroup);
    
    selection = tabs;
    activeContainer = sub;
    selection.setFocused(true);
  }
  
  /** Icons drawn for icon:// resources, by resource name. */
  private static Hashtable iconCache;
}
