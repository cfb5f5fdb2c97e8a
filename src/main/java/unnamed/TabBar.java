/*
 * Draws and drives a horizontal row of tabs above an outlined content box. Each element of items
 * is a Canvas2 whose width sizes its tab and whose panel is the content shown when that tab is
 * selected. Key codes 3 and 4, or setSelected, change selectedIndex and call updateScroll.
 * updateScroll makes the selected panel the only child and computes scrollTarget and scrollMode.
 * animate then eases animOffset toward the target, and paint shifts the tabs by animOffset and
 * picks scroll arrows from scrollMode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TabBar extends OutlinedBox {
	private static final int WHITE = 0xffffff;
	private static final int DARK_GRAY = 0x999c9f;

	/**
	 * Outline colors for unselected tabs. paint swaps them in with setOutlineColors and restores
	 * the box's own colors after each tab.
	 */
	private static final int[] tabColors = { 0xff2a4568, DARK_GRAY, DARK_GRAY, DARK_GRAY };

	/**
	 * 3x3 pixel patterns for a tab's top-left corner, mirrored to the top-right in paint. White
	 * entries are skipped, which rounds the corner.
	 */
	private static final int[][] selectedColors = { { WHITE, WHITE, WHITE }, { WHITE, WHITE, DEFAULT_OUTLINE_COLORS[0] }, { WHITE, DEFAULT_OUTLINE_COLORS[0], DEFAULT_OUTLINE_COLORS[1] } };
	private static final int[][] idleColors = { { WHITE, WHITE, WHITE }, { WHITE, WHITE, tabColors[0] }, { WHITE, tabColors[0], tabColors[1] } };

	private final int boxSize;
	private final int barHeight;
	public final TextRenderer font;

	/**
	 * Fixed-point horizontal shift of the tabs. paint converts it with Draw.fromFixed, and animate
	 * moves it.
	 */
	private int animOffset = 0;
	private Vector items; // <Canvas2>
	/**
	 * Pixel shift the tabs should reach. updateScroll stores the negated scroll amount here, so
	 * the value is zero or negative.
	 */
	private int scrollTarget = 0;
	/**
	 * Chooses arrows in paint. 0 draws only the right-edge arrow, 1 only the left-edge one, 2
	 * both, and 3 none.
	 */
	private int scrollMode;
	public int selectedIndex;

	public final int getInnerHeight() {
		return height - OUTLINE_STEPS * 2 - barHeight;
	}

	public final int getBorderWidth() {
		return OUTLINE_STEPS + barHeight;
	}

	/**
	 * @see unnamed.OutlinedBox#paint(unnamed.Canvas2, int, int)
	 */
	public final void paint(Canvas2 g, int x, int y) {
		g.setColor(this.outlineColors[OUTLINE_STEPS]);
		g.fillRect(x, y + this.barHeight, this.width, this.height - this.barHeight);

		int i;
		for (i = 0; i < OUTLINE_STEPS; i++) {
			g.setColor(this.outlineColors[i]);
			g.drawRect(x + i, y + i + this.barHeight, this.width - (i * 2), this.height - this.barHeight - (i * 2));
		}

		i = 0;

		/**
		 ** This renders the tabs...
		 */
		int tabOffset = x + Draw.fromFixed(this.animOffset);

		// Each tab is advanced by its width plus a 4-pixel gap. updateScroll uses the same
		// spacing, so the two must change together.
		for (; i < this.items.size(); i++) {
			int width = tabWidth(i);
			int bgColor = (i == this.selectedIndex ? -1 : DARK_GRAY);

			g.setColor(bgColor);
			g.fillRect(tabOffset, y + OUTLINE_STEPS, width, this.barHeight - OUTLINE_STEPS);

			if (i == this.selectedIndex) {
				Draw.fillGradient(g, DARK_GRAY, -1, tabOffset + OUTLINE_STEPS, y, width - (OUTLINE_STEPS * 2), this.barHeight / 2);
			} else {
				g.fillRect(tabOffset + OUTLINE_STEPS, y, width - (OUTLINE_STEPS * 2), this.barHeight);
			}
			int[][] colors;

			if (i == this.selectedIndex) {
				colors = selectedColors;
			} else {
				colors = idleColors;
			}

			int[] oc = this.outlineColors;

			// Unselected tabs draw their edges in tabColors. oc restores the box colors right
			// after.
			setOutlineColors(i == this.selectedIndex ? oc : tabColors);
			int c;
			for (c = 0; c < 3; c++) {
				for (int d = 0; d < 3; d++) {
					if (colors[c][d] == 0xffffff) { // white
						continue;
					}
					g.setColor(colors[c][d]);
					g.fillRect(tabOffset + d, y + c, 1, 1);
					g.fillRect(tabOffset + width - d, y + c, 1, 1);
				}
				g.setColor(this.outlineColors[c]);
				// On the selected tab the inset is 3, 2 and 1 for c = 0, 1 and 2, so the outer
				// rings reach further down to meet the body. Unselected tabs stop 4 pixels short.
				int inset = 3 - c;
				if (i != this.selectedIndex) {
					inset = 4;
				}
				g.drawLine(tabOffset + c, y + OUTLINE_STEPS, tabOffset + c, y + OUTLINE_STEPS + this.barHeight - inset);
				g.drawLine(tabOffset + OUTLINE_STEPS, y + c, tabOffset + width - OUTLINE_STEPS, y + c);
				g.drawLine(tabOffset + width - c, y + OUTLINE_STEPS, tabOffset + width - c, y + OUTLINE_STEPS + this.barHeight - inset);
			}

			if (i == this.selectedIndex) {
				g.setColor(-1);
				// Paints over the body's top outline under the selected tab, so the tab and the
				// content appear joined.
				g.fillRect(tabOffset + OUTLINE_STEPS, y + this.barHeight, width - (OUTLINE_STEPS * 2) + 1, OUTLINE_STEPS);
			}
			setOutlineColors(oc);
			g.setColor(i != this.selectedIndex ? 0xa9bac2 : 0xd4f2ff);

			g.fillRect(tabOffset + OUTLINE_STEPS, y + 1, width - (OUTLINE_STEPS * 2), 1);
			// tab title color: black when selected, light grey otherwise
			this.font.setStyle(i == this.selectedIndex ? 0xff000000 : 0xffededed);
			// Centers the label in its tab. For example, tab width 60 and label width 40 place it
			// at tabOffset+10.
			final int m = tabOffset + (width - ((Canvas2) this.items.elementAt(i)).getWidth()) / 2;
			g.setFont(this.font);
			((Canvas2) this.items.elementAt(i)).paint(g, m, y + 4);

			if (this.showIcons) {
				// On the selected tab, a left-edge mark appears when a tab exists before it and a
				// right-edge mark when one exists after it.
				if (i > 0 && i == this.selectedIndex) {
					drawEdgeArrow(g, tabOffset, y + this.barHeight, width, false);
				}
				if (i + 1 < this.items.size() && i == this.selectedIndex) {
					drawEdgeArrow(g, tabOffset, y + this.barHeight, width, true);
				}
			}
			tabOffset += width + 4;
		}

		switch (this.scrollMode) {
		case 0:
			drawScrollArrows(g, x, y, true);
			break;
		case 1:
			drawScrollArrows(g, x, y, false);
			break;
		case 2:
			drawScrollArrows(g, x, y, true);
			drawScrollArrows(g, x, y, false);
			break;
		default:
			break;
		}

		super.paintWithClip(g, x, y);
	}

	private void drawScrollArrows(Canvas2 g, int x, int y, boolean left) {
		if (!left) {
			drawScrollArrow(g, x, y, left);
		} else {
			// Positions the arrow box, which is boxSize/2+4 wide, so that it ends at the bar's
			// right edge.
			drawScrollArrow(g, x + this.width - this.boxSize / 2 - 2 - 2, y, left);
		}
	}

	private void drawScrollArrow(Canvas2 g, int x, int y, boolean left) {
		g.setColor(-1);
		g.fillRect(x, y, this.boxSize / 2 + 4, this.boxSize + 4);
		g.setColor(0xff000000);
		g.drawRect(x, y, this.boxSize / 2 + 4, this.boxSize + 4);
		g.setColor(this.outlineColors[1]);
		g.drawRect(x + 1, y + 1, this.boxSize / 2 + 4 - 2, this.boxSize + 4 - 2);
		g.setColor(0xff2a4568);
		// Vertical lines of half-height i, centered in the box, form a triangle. The tip is at
		// x+boxSize/2 and widens leftward when left is true, and sits at x and widens rightward
		// otherwise.
		y += this.boxSize / 2 + 2;
		x += 2;
		for (int i = 0; i < this.boxSize / 2 - 1; i++) {
			g.drawLine(x + (left ? -i : i) + (left ? this.boxSize / 2 : 0), y + i, x + (left ? -i : i) + (left ? this.boxSize / 2 : 0), y - i);
		}
	}

	private void drawEdgeArrow(Canvas2 g, int x, int y, int width, boolean left)
	{
		g.setColor(0xff000000);
		if (!left) {
			x += OUTLINE_STEPS + 2;
		} else {
			x += width - OUTLINE_STEPS - 2;
		}
		y -= this.font.getHeight2() / 2 + OUTLINE_STEPS;
		for (int i = 0; i < 3; i++)
			g.drawLine(x + (left ? -i : i), y + i, x + (left ? -i : i), y - i);
	}

	// shows the selected panel and scrolls the tabs so the selected one is in view
	private void updateScroll() {
		// items must have an element at selectedIndex, or elementAt throws.
		Widget panel = ((Canvas2) this.items.elementAt(this.selectedIndex)).panel;

		removeAllChildren();
		addChild(panel);
		panel.setFocused(true);

		int fullWidth = 0;
		int selLeft = 0;
		for (int i = 0; i < this.items.size(); i++) {
			if (i < this.selectedIndex) {
				selLeft += 4 + tabWidth(i);
			}
			fullWidth += 4 + tabWidth(i);
		}

		// Drops the gap counted after the last tab. For example, widths 50 and 60 give a total of
		// 114.
		fullWidth -= 4;
		int selCenter = (selLeft + (selLeft + tabWidth(this.selectedIndex))) / 2;

		if (fullWidth >= this.width) {
			int scroll;

			// Centers the selected tab unless that would pass the strip's end. Example with width
			// 100 and fullWidth 300: selCenter 120 gives scroll 70 and mode 2, 40 gives scroll 0
			// and mode 0, and 260 gives scroll 200 and mode 1.
			if (selCenter + this.width / 2 < fullWidth) {
				scroll = Math.max(0, selCenter - this.width / 2);
				if (scroll == 0) {
					this.scrollMode = 0;
				} else {
					this.scrollMode = 2;
				}
			} else {
				scroll = fullWidth - this.width;
				this.scrollMode = 1;
			}

			int width = 0;
			// scroll lies between 0 and fullWidth - width, so some tab's span plus its gap
			// contains it, and scrollTarget becomes -scroll.
			for (int i = 0; i < this.items.size(); i++) {
				int currWidth = tabWidth(i);
				if (scroll >= width && scroll < width + currWidth + 4) {
					this.scrollTarget = (-scroll);
					break;
				}

				width += currWidth + 4;
			}
		} else {
			// All tabs fit, so there is no shift and no arrows.
			this.scrollTarget = 0;
			this.scrollMode = 3;
		}
	}

	public final void setItems(Vector items) {
		// Stores a copy, so later changes to the caller's Vector do not reach the bar. Selection
		// and scroll are not recomputed here.
		Vector v = new Vector();
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			v.addElement(e.nextElement());
		}
		this.items = v;
	}

	public final Vector getItems() {
		Vector items = new Vector();
		for (Enumeration e = this.items.elements(); e.hasMoreElements();) {
			items.addElement(e.nextElement());
		}
		return items;
	}

	private boolean showIcons;

	public TabBar(int x, int y, int width, int height, TextRenderer _font, boolean showIcons) {
		super(x, y, width, height);

		this.font = _font;
		// One font line plus the outline above and below. boxSize, derived from it, sizes the
		// scroll-arrow boxes.
		this.barHeight = (this.font.getHeight2() + (OUTLINE_STEPS * 2));
		this.boxSize = this.barHeight - 4;
		this.items = new Vector();
		this.showIcons = showIcons;
	}

	private int tabWidth(int i) {
		// Label width, plus the outline on both sides, 4 pixels of padding, and 8 more when icons
		// are shown.
		return ((Canvas2) this.items.elementAt(i)).getWidth() + (OUTLINE_STEPS * 2) + 4 + (this.showIcons ? 8 : 0);
	}

	public final Widget getSelectedPanel() {
		return ((Canvas2) this.items.elementAt(this.selectedIndex)).panel;
	}

	public final Widget getFirstChild() {
		Widget widget;

		if (this.getChildCount() > 0) {
			widget = this.getChild(0);
		} else {
			widget = null;
		}
		return widget;
	}

	/**
	 * Moves animOffset toward the fixed-point scroll target for elapsed, returning true while it has
	 * not yet arrived.
	 */
	public final boolean animate(int elapsed) {
		// scrollTarget is in pixels, so it is converted to fixed point before it is compared with
		// animOffset.
		int targetOffset = Draw.toFixed(this.scrollTarget);
		boolean b;

		if (this.animOffset != targetOffset) {
			b = true;
			this.animOffset = Draw.moveToward(this.animOffset, targetOffset, elapsed);
		} else {
			b = false;
		}

		return b;
	}

	public final int getKeyRepeat(KeyEvent event) {
		int repeatRate;

		switch (event.keyCode) {
		case 3:
			if (this.selectedIndex > 0) {
				this.selectedIndex--;
				updateScroll();
			}
			// Keys 3 and 4 return -2 whether or not the selection moved. All other keys return -1.
			repeatRate = -2;
			break;
		case 4:
			if (this.selectedIndex < this.items.size() - 1) {
				this.selectedIndex++;
				updateScroll();
			}
			repeatRate = -2;
			break;
		default:
			repeatRate = -1;
			break;
		}

		return repeatRate;
	}

	public final void setSelected(int i) {
		// There is no range check. i must index items, because updateScroll reads that element.
		this.selectedIndex = i;
		updateScroll();
	}

	public final boolean isSelectable() {
		return true;
	}
}
