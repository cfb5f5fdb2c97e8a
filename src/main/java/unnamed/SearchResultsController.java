/*
 * Drives a paged list of search results, where each page is a Route holding up to ten Placemark
 * blocks and the pages sit in a history Vector at their type-group index. onSelect builds the
 * popup list from the current model, and formatResult produces each entry's text. That text is
 * also how handleKeyEvent, navigateForward and removeFromTrail match a focused widget back to its
 * result index. Key presses move the selection, or change page after a confirming second press at
 * a page edge. Pages not yet held are requested through host.send with an offset of ten per page.
 * setModelInternal persists each new model through saveSearch, and loadSavedSearch reads it back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

// ===========================================================================
// SearchResultsController
//  defines the behavior for the results list screen
// ===========================================================================
public class SearchResultsController extends SearchResultScreen {
	// variables
	private static final String LABEL;

	// color scheme for framed result entries
	private static final int[][] FRAME_GRADIENT = {{16777213, 16711669, 16580584}, {16711669, 15987904, 14274940},
			{16580584, 14143355, 15197102}};
	/**
	 * One value per row of FRAME_GRADIENT. All five tables go together to setFrameData for the
	 * framed entries built in onSelect.
	 */
	private static final int[] FRAME_FILL = {16515038, 13747822, 16448223};
	private static final int[][] FRAME_EDGE = {{16383962, 16383706}, {13616237, 10588748}, {16317147, 16052932}};
	private static final int[][] FRAME_SHADE = {{16449251, 11510878, 13813650}, {16645875, 14803628, 11379549},
			{16777213, 16382700, 15659986}};
	private static final int[] FRAME_TEXT = {16052938, 10457163, 15594695};

	/**
	 * Route pages indexed by type group. pushSearch's setSize can leave null slots, which
	 * showPreviousPage treats as pages still to be requested.
	 */
	private final Vector history;
	/**
	 * Current page in history, or -1 when history is empty; getSearch with -1 throws from
	 * elementAt.
	 */
	private int historyIndex = -1;
	/**
	 * Mode saved by updateMode before a page change so that setModelInternal reopens the new page
	 * in the same mode; -1 means choose from the result count.
	 */
	private byte savedMode = -1;
	/**
	 * Set by the first prev/next press at a page edge; the next such press clears it and performs
	 * the page change.
	 */
	private boolean awaitingConfirm = false;
	/**
	 * Route kept by captureCurrent and restored by closeMenu while in mode 3; every page change
	 * clears it through shouldReloadKml.
	 */
	private Route pendingSearch;

	static {
		// Resolved once at class load and returned unchanged by getHotKeyCaption.
		LABEL = App.getString(212);
	}//static

	public SearchResultsController(
			Controller eventSink,
			Display2 uiManager,
			Canvas2 mapControl,
			NavScreen screenController,
			EventSink frontEnd) {
		// The superclass receives all collaborators first; the history Vector must exist before
		// RouteRegistry can reach this instance.
		super(eventSink, uiManager, mapControl, screenController, frontEnd);
		this.history = new Vector();
		this.awaitingConfirm = false;

		// register listener
		RouteRegistry.register(this);
	}

	public final void captureCurrent() {
		// Requires a current page: with an empty history historyIndex is -1 and elementAt throws.
		this.pendingSearch = getSearch(historyIndex);
	}

	/**
	 * Always reports true; the paging methods call it only to drop the pending search and ignore
	 * the result.
	 */
	public final boolean shouldReloadKml() {
		this.pendingSearch = null;
		return true;
	}

	public final String getHotKeyCaption() {
		return LABEL;
	}

	/**
	 * Can return null for a slot padded by pushSearch.
	 */
	private Route getSearch(int idx) {
		return (Route) this.history.elementAt(idx);
	}

	public void resetAll() {
		super.resetAll();
		this.history.removeAllElements();
		this.historyIndex = -1;
		this.savedMode = -1;
	}

	/**
	 * Stores a page at its own type-group slot and makes it current.
	 */
	public final void pushSearch(Route search) {
		int group = search.getTypeGroup();
		// Truncates every later page and pads any gap with nulls. For example, pushing group 2
		// onto an empty history gives [null, null, route], and pushing group 1 onto five pages
		// drops pages 2 to 4, so showNextPage will request them again.
		history.setSize(group + 1);
		history.setElementAt(search, group);
		this.historyIndex = group;
	}

	/**
	 * Wraps one place in a new Route, stores it as a page and shows it selected.
	 */
	public final void addSearch(
			String title, String name, String category, String phone,
			LatLng location, int width, int height) {
		// Zero means unspecified, so the span of the map's view is used.
		Bounds view = this.layoutCalc.getViewport();
		// For example, a viewport spanning minLng 100 to maxLng 400 gives a width of 300.
		if (width == 0) width = view.maxLng - view.minLng;
		if (height == 0) height = view.maxLat - view.minLat;
		Placemark place = new Placemark(location, title, name, category, phone, (byte) 1);
		// The path starts at the place and carries the map's current zoom and satellite flag.
		Route route = new Route(new Placemark[] {place}, new ShapePath(place.getPosition(), this.layoutCalc.getZoom(), this.layoutCalc.isSatellite()), width, height);
		this.pushSearch(route);
		this.showSearch(route, true);
	}

	private boolean hasNextPage() {
		Route route = getSearch(this.historyIndex);
		// Because getRemaining() >= 10 implies more than zero, this reduces to "at least ten
		// results and the first block is not a summary": ten plain results give true, nine give
		// false.
		return (route.getRemaining() <= 0 || !((Placemark) route.getBlock(0)).isSummary()) && route.getRemaining() >= 10;
	}

	private boolean hasPreviousPage() {
		// Does not check that the earlier slot is filled; showPreviousPage requests the page when
		// it is null.
		return this.historyIndex > 0;
	}

	private boolean hasPendingSearch() {
		// Only mode 3 with a captured route counts as a pending search.
		return this.model.readByte() == 3 && this.pendingSearch != null;
	}

	public CommandType getLeftCommand() {
		// Shows the cancel command in mode 2 or when a pending search can be restored.
		if (this.model.readByte() != 2 && !hasPendingSearch()) return super.getLeftCommand();
		return SlotTable.cancelCommand9;
	}

	/**
	 * Rebuilds the popup for the current Route: a source label, an optional version label, the
	 * query text, the page link, a divider, one widget per result, then page and modify commands.
	 */
	public final void onSelect() {
		this.selection = NavScreen.createFramedPopup(false, true);
		// Every later widget is appended to this scroll panel inside the framed popup.
		this.activeContainer = (ScrollPanel) this.selection.getFirstChild();

		Route route = (Route) this.model;
		DropdownBox currentSelection = null;

		// add label for info
		String info = describeSource(route);
		Widget label = new TextLabel(4, 0,
			this.widthOf(this.activeContainer),
			App.getInstance().getFontFactory().createFont(2, true, false, 0, true),
			info, true);
		label.added = true;
		this.activeContainer.appendChild(label);

		// add label for version
		String version = null;
		// Only versions 0, 1, 4 and 8 get a label; any other value adds none.
		switch (route.version) {
			case 0 :
				version = App.getString(186);
				break;
			case 1 :
				version = App.getString(184);
				break;
			case 4 :
				version = App.getString(185);
				break;
			case 8 :
				version = App.getString(183);
				break;
		}

		if (version != null) {
			TextRenderer versionFont = App.getInstance().getFontFactory().createFont(this.fontStyle, true, false, -11842741, true);
			createLabelWithFont(versionFont, version, this.activeContainer);
		}

		// add description of query
		String query = route.notes;
		if (!TextUtil.isEmpty(query)) {
			String desc = TextUtil.formatWith1(SearchResultScreen.linkScheme, query);
			createLabelWithFont(this.dimFont, desc, this.activeContainer);
		}

		// add URL to webpage associated with query
		String webpage = route.getName2();
		if (!TextUtil.isEmpty(webpage)) {
			createLabelWithFont(this.dimFont, Placemark.stripUrl(webpage), this.activeContainer);
		}

		// now add a separator
		DropdownBox divider = this.createCommandAt(this.headerKey, this.activeContainer, 4);
		divider.setColors(-5636096, -5636096);

		// now add all query results
		for (int i = 0; i < this.model.getRemaining(); i++) {
			DropdownBox box;

			Placemark byteBuffer = (Placemark) this.model.getBlock(i);
			if (byteBuffer.isSpecialKind() && TextUtil.isEmpty(byteBuffer.getTextOrEmpty())) {
				box = null;
			}
			else {
				String name = formatResult(i);

				TextRenderer[] fonts;
				Placemark place = (Placemark) this.model.getBlock(i);
				if (!place.isKindThree()) {
					if (place.isSpecialKind()) {
						String text = place.getDisplayName();
						// The fonts follow the lines of formatResult. When the display name is
						// empty or equals the text, the second line is the "more" label, which is
						// drawn dim. Kind-three entries get four fonts for the info line, text,
						// title and snippet.
						if (TextUtil.isEmpty(text) || place.getTextOrEmpty().equals(text)) fonts = new TextRenderer[] {this.highlightFont, this.dimFont, this.dimFont};
						else fonts = new TextRenderer[] {this.highlightFont, this.normalFont, this.dimFont};
					}
					else fonts = new TextRenderer[] {this.highlightFont, this.normalFont, this.normalFont};
				}
				else fonts = new TextRenderer[] {this.normalFont, this.highlightFont, this.normalFont, this.normalFont};

				// Framed entries are appended but leave box null, so they never become
				// currentSelection.
				if (byteBuffer.isKindThree()) {
					// framed entries are never selected initially
					box = null;
					DropdownBox framedItem = this.createItem(name, this.activeContainer, 1, fonts, byteBuffer.icon);
					framedItem.framed = true;
					framedItem.setFrameData(FRAME_GRADIENT, FRAME_FILL, FRAME_EDGE, FRAME_SHADE, FRAME_TEXT);
				}
				else box = this.createItem(name, this.activeContainer, 0, fonts, null);
			}

			// Keeps the first widget built, then replaces it with the widget at the selected index
			// if that one exists. With selection 3, box 0 is taken first and box 3 replaces it; if
			// entry 3 had no widget, box 0 stays.
			if ((this.model.readShort() == i && box != null) || (currentSelection == null && box != null)) currentSelection = box;
		}//for i

		// add page navigation triggers
		if (hasNextPage() || hasPreviousPage() || isValidPlace()) this.getDivider();
		if (hasNextPage()) this.createCommandAt(this.nextPageKey, this.activeContainer, 4);
		if (hasPreviousPage()) this.createCommandAt(this.previousPageKey, this.activeContainer, 4);
		if (isValidPlace()) {
			DropdownBox displayMapButton = this.createCommandAt(this.modifySearchKey, this.activeContainer, 4);
			// Lets the '9' key fire this command; handleKeyEvent also stores the mode in Config on
			// '9' when the place is valid.
			displayMapButton.setTrigger('9', true);
		}

		// if necessary select the current line
		if (currentSelection != null && hasNonEmptyEntries(this.model)) this.activeContainer.setFocusedChild(currentSelection);
		this.activeContainer.animateAll(5000);
	}

	/**
	 * False for a buffer with no blocks or with only empty texts.
	 */
	private static boolean hasNonEmptyEntries(ByteBuffer byteBuffer) {
		for (int i = 0; i < byteBuffer.getRemaining(); i++) {
			String text = ((Placemark) byteBuffer.getBlock(i)).getTextOrEmpty();
			if (!TextUtil.isEmpty(text)) return true;
		}

		return false;
	}

	/**
	 * Chooses the header text in priority order: a cache key, a hint for http addresses, a
	 * numbered range when paging is possible, else the plain address message.
	 */
	public final String describeSource(Route query) {
		if (!TextUtil.isEmpty(query.cacheKey)) return query.cacheKey;
		else if (query.address.startsWith("http:")) return SearchResultScreen.hintLabel;
		else if (hasPreviousPage() || hasNextPage()) {
			int startNumber = 1;
			if (this.historyIndex > 0) {
				int page = this.historyIndex;
				// Pages hold ten results, so historyIndex 2 starts the numbering at 21.
				startNumber = 1 + 10 * page;
			}

			int endNumber = 0;
			for (int i = 0; i < this.model.getRemaining(); i++) {
				Placemark place = (Placemark) model.getBlock(i);
				if (!place.isKindThree()) {
					endNumber++;
				}
			}

			// Kind-three entries are not counted. Ten countable entries on page 2 give an end of
			// (10 - 1) + 21 = 30; zero countable entries give start - 1.
			endNumber = (endNumber - 1) + startNumber;
			return TextUtil.formatMessage(App.getString(197), new String[] {String.valueOf(startNumber), String.valueOf(endNumber), query.address});
		}
		else {
			return TextUtil.formatWith1(App.getString(192), query.address);
		}
	}

	/**
	 * Builds the small popup for the selected entry; the selected index must point at an existing
	 * block.
	 */
	public final OutlinedBox createSelectionCursor() {
		TextRenderer[] fonts;
		int layoutType;
		String[] content;

		int currentSelection = this.model.readShort();
		Placemark stringBuffer = (Placemark) this.model.getBlock(currentSelection);

		String actionKey = App.getString(78);
		String firstLine = stringBuffer.getTextOrEmpty();
		// content and fonts stay parallel arrays of equal length; only kind-three entries use
		// layout 1.
		if (stringBuffer.isKindThree()) {
			String infoLine = App.getString(245);
			content = new String[] {infoLine, firstLine, actionKey};
			fonts = new TextRenderer[] {this.normalFont, this.highlightFont, this.normalFont};
			layoutType = 1;
		}
		else if (stringBuffer.isSpecialKind()) {
			if (!TextUtil.isEmpty(firstLine)) {
				content = new String[] {firstLine, SearchResultScreen.moreLabel, actionKey};
				fonts = new TextRenderer[] {this.highlightFont, this.dimFont, this.normalFont};
			}
			else {
				content = new String[] {SearchResultScreen.moreLabel, actionKey};
				fonts = new TextRenderer[] {this.dimFont, this.normalFont};
			}
			layoutType = 0;
		}
		else {
			content = new String[] {firstLine, actionKey};
			fonts = new TextRenderer[] {this.highlightFont, this.normalFont};
			layoutType = 0;
		}

		return NavScreen.createTextPopup(content, fonts, layoutType);
	}

	/**
	 * Picks a plain DropdownBox for the simple UI, else a CellRow, and appends it to the container
	 * before returning it.
	 */
	public DropdownBox createItem(String text, ScrollPanel container, int layoutType, TextRenderer[] fonts, IconImage link) {
		DropdownBox item;
		if (App.isSimpleUi()) {
			item = new DropdownBox(0, 0, this.widthOf(container), 4, this.normalFont, text, false, NavScreen.getInlineIcons(), layoutType, fonts, link);
		}
		else {
			item = new CellRow(0, 0, this.widthOf(container), 4, this.normalFont, text, NavScreen.getInlineIcons(), layoutType, fonts, link);
		}
		item.added = true;
		container.appendChild(item);
		return item;
	}

	/**
	 * The text must stay identical to the widget captions, because key handling, navigateForward
	 * and removeFromTrail find entries by comparing labels with this output.
	 */
	public final String formatResult(int i) {
		Placemark stringBuffer = (Placemark) this.model.getBlock(i);
		StringBuffer stringBuilder = new StringBuffer();
		if (stringBuffer.isKindThree()) stringBuilder.append(App.getString(245) + "\n");

		// first line, name of place
		stringBuilder.append(stringBuffer.getTextOrEmpty());
		// Special entries show the display name only when it differs from the text, then the
		// "more" label. Plain entries show up to two address lines. Kind-three entries add a title
		// and snippet below the info line added above.
		if (stringBuffer.isSpecialKind()) {
			String displayName = stringBuffer.getDisplayName();
			if (!TextUtil.isEmpty(displayName) && !stringBuffer.getTextOrEmpty().equals(displayName)) {
				TextLabel.appendIfNotEmpty(stringBuilder, "\n", displayName);
			}
			TextLabel.appendIfNotEmpty(stringBuilder, "\n", SearchResultScreen.moreLabel);
		}
		else if (!stringBuffer.isKindThree()) {
			// address
			TextLabel.appendIfNotEmpty(stringBuilder, "\n", stringBuffer.getFirstAddressLine());
			TextLabel.appendIfNotEmpty(stringBuilder, "\n", stringBuffer.getSecondAddressLine());
		}
		else {
			TextLabel.appendIfNotEmpty(stringBuilder, "\n", stringBuffer.getTitle());
			TextLabel.appendIfNotEmpty(stringBuilder, "\n",stringBuffer.getSnippet());
		}

		// Any traffic summary becomes the last line.
		if (stringBuffer.hasEstimate()) {
			String offset = stringBuffer.getTrafficSummary();
			TextLabel.appendIfNotEmpty(stringBuilder, "\n", offset);
		}

		return stringBuilder.toString();
	}

	/**
	 * Sets the renderer's arrow flag each paint, so it tracks the large-screen and message state.
	 */
	public final void paintScrollArrows(Canvas2 g) {
		// Arrows are drawn only on large screens with no message showing; otherwise the status
		// flag is cleared.
		if (App.isLargeScreen() && !this.messageBar.isShowingMessage()) {
			this.renderer.showsPageArrows = true;

			// nextArrow is active when a previous page exists, when the selection is past the
			// first entry, or in mode 0. prevArrow is active when a next page exists or the
			// selection is before the last entry.
			this.nextArrow.active = (hasPreviousPage() || this.model.readShort() > 0 || this.model.readByte() == 0);
			this.prevArrow.active = (hasNextPage() || this.model.readShort() < this.model.getRemaining() - 1);
			this.prevArrow.drawIfVisible(g, 0, 0);
			this.nextArrow.drawIfVisible(g, 0, 0);
		}
		else {
			this.renderer.showsPageArrows = false;
		}
	}

	/**
	 * Returns the paging hint text, or null when no hint applies.
	 */
	public final String getSelectedId() {
		// offer page navigation hint
		if (App.isSimpleUi()) {
			// The simple UI shows a hint only while a page change awaits confirmation; which
			// message depends on whether the first entry is selected.
			if (this.awaitingConfirm) {
				String message;
				if (this.model.readShort() == 0) message = App.getString(181);
				else message = App.getString(150);

				message = message.replace('4', '{');
				message = message.replace('6', '}');
				return message;
			}

			return null;
		}
		else if (this.model.getRemaining() != 1 && !hasActiveSelection()) {
			if (this.awaitingConfirm) {
				int currentKey = this.model.readShort();
				if (currentKey == 0) {
					return App.getString(181);
				}

				return App.getString(150);
			}

			StringBuffer tmpInfo = new StringBuffer();
			int currentKey = this.model.readShort();
			// At the first entry with no earlier page, or at the last entry with no later page,
			// only one direction hint applies; otherwise both are shown.
			if (currentKey == 0 && !hasPreviousPage()) {
				tmpInfo.append(App.getString(193));
			}
			else if (currentKey == this.model.getRemaining() - 1 && !hasNextPage()) {
				tmpInfo.append(App.getString(195));
			}
			else {
			tmpInfo.append(App.getString(206));
			tmpInfo.append("   ");//space
			tmpInfo.append(App.getString(204));
			}

			if (tmpInfo.length() > 0) {
				tmpInfo.append("\n");
			}
			// This line always closes the hint.
			tmpInfo.append(App.getString(11));
			return tmpInfo.toString();
		}

		return null;
	}

	/**
	 * Returns true when the key was consumed. The '#' key switches between list and map views; the
	 * remaining keys handle details, selection steps and paging.
	 */
	public final boolean handleKeyEvent(KeyEvent keyEvent) {
		boolean handled = false;

		if (keyEvent.keyChar == '#') {
			// In mode 3, finds the result whose text matches the focused widget and centres the
			// map on it without animation before switching to map mode.
			if (this.model.readByte() == 3) {
				logEvent("m", "#");
				String currentLabel = this.getSelectedText();
				for (int i = 0; i < this.model.getRemaining(); i++) {
					String text = this.formatResult(i);
					if (currentLabel.equals(text)) {
						this.jumpTo(i);
						this.selectCurrent(false);
						break;
					}
				}

				this.enterMapMode();
				this.updateCursor();
				return true;
			}

			if (this.model.readByte() == 2) {
				logEvent("l", "#");
				this.enterMapMode();
			}
			else {
				logEvent("l", "#");
				this.enterListMode();
				// After entering list mode, refocuses the widget of the selected result.
				this.removeFromTrail();
			}
			return true;
		}
		// Stores the current mode and then falls through to normal handling.
		if (this.isValidPlace() && keyEvent.keyChar == '9') Config.setMode(this.model.readByte());

		Placemark item = (Placemark) this.getCurrentItem();
		if (this.model != null && item != null) {
			// overview
			if (keyEvent.keyCode == 8 && this.model.readByte() == 2) {
				this.enterMapMode();
				handled = true;
				this.updateCursor();
			}
			else {
				boolean currentInfo = false;
				if (!item.isSummary()) {
					// Summaries, and items whose mode is 1, 2, 6, 10, 11, 12 or 14, can open
					// details with keyCode 7, but only in mode 1.
					switch (item.mode) {
						case 0 :
							currentInfo = false;
							break;
						case 1 :
						case 2 :
						case 6 :
						case 10 :
						case 11 :
						case 12 :
						case 14 :
							currentInfo = true;
							break;
						case 13 :
							currentInfo = false;
							break;
						default :
							currentInfo = false;
							break;
					}
				}
				else currentInfo = true;

				if (currentInfo && keyEvent.keyCode == 7) {
					if (this.model.readByte() == 1) {
						this.enterDetailsMode();
						EventLog.logEventWithData((short) 5, "0", String.valueOf(this.model.readShort()));
						this.updateCursor();
						handled = true;
					}
				}
			}
		}

		if (!handled) {
			byte mode = this.model.readByte();
			char keyChar = keyEvent.keyChar;
			int currentKey = this.model.readShort();

			boolean moved = false;
			boolean moveToPage = false;

			// In mode 3, prev and next keys only change page, and moved is set for every key, so
			// the method returns true.
			if (mode == 3) {
				if (keyChar != this.prevKeyCode || !hasPreviousPage()) {
					if (keyChar == this.nextKeyCode && hasNextPage()) showNextPage();
				}
				else {
					showPreviousPage();
				}
				moved = true;
			}
			else {
				if (!this.awaitingConfirm) {
					// In modes other than 0, the first press at a page edge only arms the
					// confirmation and writes mode 0. moved stays false, so the method returns
					// false unless keyCode 12 applies.
					if (((keyChar == this.prevKeyCode && currentKey == 0 && hasPreviousPage()) || (keyChar == this.nextKeyCode && currentKey == this.model.getRemaining() - 1 && hasNextPage())) && mode != 0) {
						this.awaitingConfirm = true;
						this.model.writeByte((byte)0);
					}
					else if (keyChar == this.prevKeyCode || keyChar == this.nextKeyCode) moveToPage = true;
				}
				else {
					// The confirming press at a page edge changes page but leaves moved false as
					// well. Any other prev/next press steps within the page and switches to map
					// mode.
					this.awaitingConfirm = false;

					if (keyChar == this.prevKeyCode && currentKey == 0) showPreviousPage();
					else if (keyChar == this.nextKeyCode && currentKey != 0) showNextPage();
					else if (keyChar == this.prevKeyCode || keyChar == this.nextKeyCode) {
						moveToPage = true;
						this.enterMapMode();
					}
				}

				if (moveToPage) {
					// determine relative position
					if (mode != 0 || currentKey == -1) {
						if (keyChar == this.prevKeyCode) currentKey--;
						else currentKey++;
					}
					// trim
					if (currentKey < 0) currentKey = 0;
					// Clamps to the last entry: with five results, an index stepped to 5 becomes
					// 4. With no results the value is -1 and the range check below skips the move.
					int currentAlign = Math.min(currentKey, this.model.getRemaining() - 1);
					// align
					if (currentAlign >= 0 && currentAlign < this.model.getRemaining()) {
						moved = true;
						this.jumpTo(currentAlign);
						this.selectCurrent(true);
					}
				}
			}

			int keyCode = keyEvent.keyCode;
			if (!moved) {
				if (keyCode == 12 && hasActiveSelection()) {
					this.navigateForward();
				} else return false;
			}
		}//if !handled

		return true;
	}

	/**
	 * Marker kind 0 gives no offset and kind 12 uses the marker size; any other kind lifts the
	 * cursor by the item height minus one.
	 */
	public final int getCursorOffsetY(ByteProvider clickedElement) {
		if (clickedElement.getMarkerKind() == 0) {
			return 0;
		}
		else if (clickedElement.getMarkerKind() == 12) {
			return -NavScreen.markerWidth(clickedElement.getMarkerKind());
		}

		return 1 - this.getItemHeight(clickedElement);
	}

	public final int getCursorOffsetX(ByteProvider clickedElement) {
		if (clickedElement.getMarkerKind() == 0) {
			return 0;
		}
		else if (clickedElement.getMarkerKind() == 12) {
			return -NavScreen.markerHeight(clickedElement.getMarkerKind()) / 2;
		}

		int offset = this.getItemWidth(clickedElement);
		// For example, an item 40 wide gives an offset of 10.
		return offset / 4;
	}

	public final void onInit() {
		if (this.model.readByte() == 3) {
			// Only a real selection (not -1) moves focus, to the child one past the selected
			// index.
			if (this.model.readShort() != -1) {
				this.activeContainer.setFocusedChild(this.activeContainer.getChild(this.model.readShort() + 1));
			}
		}
	}

	/**
	 * After the base update, records command 33 in mode 1 and 34 in other non-zero modes, through
	 * handleCommand.
	 */
	public final void updateCursor() {
		super.updateCursor();

		if (this.getCurrentItem() != null) {
			byte mode = this.model.readByte();
			if (mode != 0) {
				int command;
				if (mode == 1) {
					command = 33;
				} else {
					command = 34;
				}

				this.handleCommand((short) command);
			}
		}
	}

	/**
	 * For example, logEvent("m", "#") logs the fields v=m and s=# under type 5 with tag "v".
	 */
	private static void logEvent(String eventName, String eventData) {
		String[] param1 = new String[] {"v=" + eventName, "s=" + eventData};
		String data = EventLog.joinFields(param1);
		EventLog.logEventWithData((short) 5, "v",data);
	}

	/**
	 * Makes the route the model. When selectCurrent is set, it also restores the route's viewport
	 * and picks the entry to select.
	 */
	public final void showSearch(Route route, boolean selectCurrent) {
		this.setModel(route);
		if (selectCurrent) {
			Display2 controller = this.layoutCalc;
			controller.setViewport(route.bearing, route.index);

			if (route.getRemaining() != 1 && hasNonEmptyEntries(route)) {
				// re-center display on location
				this.host.moveTo(route.getLocation());
				// If no entry lies at the route's location and the first block has geometry depth
				// 3, entry 0 is chosen; otherwise -1 is passed on.
				int currentKey = this.findItemAt(route.getLocation());
				if (currentKey == -1 && route.getRemaining() > 0 && ((Placemark) route.getBlock(0)).geometry.getDepth() == 3) currentKey = 0;
				this.jumpTo(currentKey);
			}
			else {
				// single address or not results found, so automatically select the one result
				this.jumpTo(0);
				this.selectCurrent(true);
			}
		}
	}

	/**
	 * true animates the host to the item; false centres the map directly. Does nothing when no
	 * item is current.
	 */
	private void selectCurrent(boolean equals) {
		Placemark currentItem = (Placemark) this.getCurrentItem();
		if (currentItem != null) {
			if (equals) this.host.moveTo(currentItem.getPosition());
			else this.layoutCalc.setCenter(currentItem.getPosition());
		}
	}

	public final boolean showPreviousPage() {
		// check if we have previous page
		if (!hasPreviousPage()) return false;

		// Saves the leaving page's mode before the model changes, so the shown page opens in the
		// same mode.
		updateMode();
		shouldReloadKml();
		Route prevSearch = getSearch(this.historyIndex);
		// The index is decremented even when the slot is empty; the page that later arrives sets
		// it again through pushSearch.
		Route search = getSearch(--this.historyIndex);
		if (search != null) {
			showSearch(search, true);
			// Coming back from a later page, the last entry is selected unless the saved mode is
			// 3.
			if (this.savedMode != 3) {
				this.jumpTo(search.getRemaining() - 1);
				selectCurrent(true);
			}
		}
		else {
			// request the previous page
			Route search2 = prevSearch.withIndex(10 * this.historyIndex);
			// The offset is ten per page: moving from page 3 to page 2 requests offset 20.
			this.host.send(search2);
		}

		return true;
	}

	public final boolean showNextPage() {
		// check if we have next page
		if (!hasNextPage()) return false;

		updateMode();
		shouldReloadKml();
		// At the newest stored page the next page is requested with the index unchanged. For
		// example, historyIndex 1 requests offset 20. Otherwise the stored page is shown.
		if (this.historyIndex >= this.history.size() - 1) {
			// request the next page
			Route search1 = getSearch(this.historyIndex).withIndex(10 * (this.historyIndex + 1));
			host.send(search1);
		}
		else this.showSearch(getSearch(++this.historyIndex), true);
		return true;
	}

	/**
	 * Collapses the history to the current page. pushSearch puts it back at its own group slot, so
	 * earlier slots become null and are requested again when reached.
	 */
	public final void invoke() {
		super.invoke();
		if (history.size() != 0) {
			Route search = getSearch(this.historyIndex);
			history.removeAllElements();
			this.shouldReloadKml();
			this.pushSearch(search);
		}
	}

	private void updateMode() {
		byte mode = getSearch(this.historyIndex).state;
		// State 0 is stored as 1, so a page in state 0 reopens in mode 1.
		if (mode == 0) mode = 1;
		this.savedMode = mode;
	}

	/**
	 * Resolves the back action in order: leave details in mode 2 after navigateForward set
	 * pendingUpdate, otherwise restore a pending search, otherwise commit.
	 */
	public final void closeMenu() {
		logEvent("b", "");
		if (this.model.readByte() == 2 && this.pendingUpdate) {
			this.enterListMode();
			this.removeFromTrail();
		}
		else if (hasPendingSearch()) {
			// resetAll clears the history and savedMode before the pending route becomes the only
			// page. shouldReloadKml runs after setModel because pendingSearch is still needed as
			// the argument.
			this.resetAll();
			this.pushSearch(this.pendingSearch);
			setModel(this.pendingSearch);
			shouldReloadKml();
			Config.setMode((byte) 3);
		}
		else this.onCommit();
	}

	/**
	 * Selects the result under the map centre and enters map mode; when no result is there, writes
	 * mode 0 instead.
	 */
	public final void onCommit() {
		int clickTarget = this.findItemAt(this.layoutCalc.getCenter());
		if (clickTarget != -1) {
			this.enterMapMode();
			this.model.setSelectedIndex(clickTarget);
		}
		else this.model.writeByte((byte)0);
		this.updateCursor();
	}
	
	/**
	 * Opens details for the result whose text matches the focused widget. The pendingUpdate flag
	 * lets closeMenu return to the list later; with no match, the superclass handles the action.
	 */
	public void navigateForward() {
		String currentLabel = this.getSelectedText();
		for (int i = 0; i < this.model.getRemaining(); i++) {
			String text = this.formatResult(i);
			if (currentLabel.equals(text)) {
				logEvent("m", String.valueOf(i));
				this.jumpTo(i);
				this.selectCurrent(false);
				this.enterDetailsMode();
				this.pendingUpdate = true;
				return;
			}
		}

		super.navigateForward();
		return;
	}

	/**
	 * Focuses the first BoxElement whose caption equals the selected result's text; does nothing
	 * when no result is selected.
	 */
	private void removeFromTrail() {
		int currentKey = this.model.readShort();
		if (currentKey != -1) {
			String firstLine = this.formatResult(currentKey);

			for (int i = 0; i < this.activeContainer.getChildCount(); i++) {
				Widget child = this.activeContainer.getChild(i);
				if (child instanceof BoxElement) {
					BoxElement boxElement = (BoxElement) child;
					if (boxElement.getCaption().equals(firstLine)) {
						this.activeContainer.setFocusedChild(child);
						this.activeContainer.animateAll(5000);
						return;
					}
				}
			}
		}
	}

	/**
	 * Delegates to the Route model and returns false when there is none; the model must be a
	 * Route.
	 */
	public final boolean handleCommand(short command) {
		if (this.model != null) {
			return ((Route) this.model).recordAction(command);
		}
		return false;
	}

	/**
	 * Persists the current Route as two records: the route itself and its leg path.
	 */
	public void saveSearch() {
		Storage store = App.getInstance().getStorage();

		Route toSave;
		if (this.model instanceof Route) {
			toSave = (Route) this.model;
		}
		else {
			toSave = null;
		}

		// Only version 2 routes are written; both records are needed by loadSavedSearch.
		if (toSave != null && toSave.version == 2) {
			try {
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				toSave.writeLegacy(new DataOutputStream(output));
				store.saveBytes(output.toByteArray(), "PROTO_SAVED_SEARCH_DB");

				// save the path as well
				ByteArrayOutputStream terminal = new ByteArrayOutputStream();
				ShapePath.writePath(toSave.leg, new DataOutputStream(terminal));
				store.writeBytes("SAVED_SEARCH_INFO", terminal.toByteArray());
			}
			catch (OutOfMemoryError e4) {
				// Memory errors are reported; IOException is ignored and any record not yet
				// written keeps its old bytes.
				EventLog.reportError("UI-SL save", e4);
			} catch (IOException e5) {
			}
		}
		else {
			// if nothing to save, then clear old stuff
			store.deleteQuietly("PROTO_SAVED_SEARCH_DB");
			store.deleteQuietly("SAVED_SEARCH_INFO");
		}
	}

	/**
	 * Clears the layers before swapping the model. The model is saved only when it changes by
	 * identity.
	 */
	public final void setModelInternal(ByteBuffer model) {
		this.context.setLayers((MapLayer[]) null);
		boolean b = this.model != model;
		this.model = model;
		if (b) {
			this.saveSearch();
		}

		if (model != null) {
			this.host.setController(this);
			// Without a saved mode, a single result or results with no text open in map mode, and
			// the rest open in the list.
			if (this.savedMode == -1) {
				if (model.getRemaining() == 1 || !hasNonEmptyEntries(model)) {
					this.enterMapMode();
				}
				else {
					this.enterListMode();
				}
			}
			else {
				this.enterMode(this.savedMode);
			}

			this.updateCursor();
			this.refresh();
			// The layers are set only after the mode and cursor are updated; the model must be a
			// Route.
			this.context.setLayers(((Route) model).getExtensionItems());
		}
	}

	/**
	 * Restores the saved route only when both records exist. When the current route reports a new
	 * version, the legacy keys are cleared first.
	 */
	public final void loadSavedSearch() {
		Storage store = App.getInstance().getStorage();

		if (Route.getCurrent().isNewVersion()) {
			store.writeBytes("SAVED_SEARCH_1", null);
			store.deleteQuietly("SAVED_SEARCH_1_DB");
		}

		// load from storage
		DataInput searchData = RouteRegistry.read(store, "PROTO_SAVED_SEARCH_DB");
		if (searchData != null) {
			byte[] stateData = store.readBytes("SAVED_SEARCH_INFO");
			if (stateData != null) {
				try {
					DataInputStream input = new DataInputStream(new ByteArrayInputStream(stateData));
					Route search = Route.fromStream(searchData);
					search.leg = ShapePath.readPath(input);
					// Routes without places are decoded but not shown; the rest are handed to the
					// dispatcher to run later.
					if (search.hasPlaces()) {
						AppState.dispatcher.runLater(new FontRenderer(this, search));
					}
				}
				catch (IOException e3) {
					EventLog.logError("UI-SL load", e3);
				}
			}
		}
	}
}
