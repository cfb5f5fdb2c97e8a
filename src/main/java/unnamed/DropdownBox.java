package unnamed;

// A focusable text box that can show an arrow with a label, use
// a separate font for each line and draw an image inline on one line.
// Lines that do not fit are truncated with "...".
public class DropdownBox extends BoxElement
{
	private int[][] cornerColors; private int[] cornerXs;
	private int[][] borderColors; private int[][] borderXs;
	private int[] borderYs;
	public boolean framed;
	public int topColor, bottomColor;
	private int textColor = 0xFF025EC6, backColor;
	private boolean keepOpen;
	public String[] lines, lineCache; 
	private Canvas2 singleLineView;
	private final int arrowWidth;
	private char triggerChar;
	public final boolean showArrow;
	private final GlyphStrip arrowIcon;
	public final IconImage inlineImage;
	public final int imageLine;
	private final TextRenderer[] lineFonts;
	private boolean enabled = true;
	
	public final boolean isCyclic() {
		return triggerChar != 0;
	}
	/**
	 * The elapsed time is ignored; every frame repaints while focused with a scrolling single-line
	 * view.
	 */
	public final boolean animate(int elapsed) {
		return isTextOverflowing();
	}
	public final boolean isSelectable() {
		return enabled;
	}
	public final boolean isEditable() {
		return enabled;
	}
	public final String getCaption() {
		return caption;
	}
	public final void setFrameData(int[][] cornerColors, int[] cornerXs, int[][] borderColors, int[][] borderXs, int[] borderYs) {
		this.cornerColors = cornerColors; this.cornerXs = cornerXs;
		this.borderColors = borderColors; this.borderXs = borderXs; this.borderYs = borderYs;
	}
	public final void setTrigger(char val, boolean b) {
		this.triggerChar = val;
		this.keepOpen = b;
	}
	public final void setColors(int a, int b) {
		this.textColor = a; this.backColor = b;
	}
	/**
	 * Rebuilds the line split and the scrolling view so they match the new width; an unchanged
	 * width skips the work.
	 */
	public final void onResize(int oldX, int oldWidth) {
		if (oldWidth != width) {
			onCaptionChanged(caption);
		}
	}
	/**
	 * The trigger character gives the box the focus; a box that has it keeps it.
	 */
	private void takeFocus() {
		requestFocus();
	}
	private boolean isTextOverflowing() {
		return focused && singleLineView != null;
	}
	// Returns the total width taken by the arrow and its label
	private int arrowAreaWidth() {
		// The arrow glyph, 8 + 4 pixels of spacing and the label from App.getString(61); 0 when no
		// arrow is shown.
		return showArrow ? (this.arrowWidth + 8 + 4 + font.stringWidth(App.getString(61))) : 0;
	}
	public DropdownBox(int x, int y, int w, int textOffset, TextRenderer font, String initValue, boolean showArrow, GlyphStrip arrowIcon) {
		// imageLine is 0 but no image is passed, so no line gets an image.
		this(x, y, w, textOffset, font, initValue, showArrow, arrowIcon, 0, null, null);
	}
	// The constructor with per-line fonts and an inline image
	public DropdownBox(int x, int y, int w, int textOffset, TextRenderer font, String initValue, boolean showArrow, GlyphStrip arrowIcon, int imageLine, TextRenderer[] lineFonts, IconImage imageOnLine) {
		// The starting height fits one line of the base font; recomputeHeight replaces it once the
		// lines are known.
		super(x, y, w, font.getHeight2() + getTextPadding() * 2, textOffset, font);
		this.backColor = 0xFF000000;
		this.topColor = 0xFFFFF581;
		this.bottomColor = 0xFFFFF9DD;
		this.showArrow = showArrow;
		this.arrowIcon = arrowIcon;
		this.imageLine = imageLine;
		this.lineFonts = lineFonts; 
		this.inlineImage = imageOnLine;
		// arrowIcon is used here even when showArrow is false, so it must not be null.
		this.arrowWidth = arrowIcon.getGlyphWidth('>');
		// Must run after arrowWidth and showArrow are set, because arrowAreaWidth reads them, and
		// before recomputeHeight, which reads lines.
		this.onCaptionChanged(initValue);
		this.recomputeHeight();
	}
	// Recomputes the layout with fonts
	public void recomputeHeight() {
		// Lines past the end of lineFonts use the base font. Example: 3 lines with one line font
		// give padding*2 + h(lineFonts[0]) + 2*h(font). A null line font takes no height, as in
		// paintContent.
		int t = getTextPadding()*2; // padding at the top and the bottom
		for (int i = 0; i < lines.length; i++) {
			if (lineFonts != null && i < lineFonts.length) {
				t += lineFonts[i] != null ? lineFonts[i].getHeight2() : 0;  
			} else {
				t += font.getHeight2();
			}
		}
		setHeight(t);
	}
	public void onFocusChanged(boolean f) {
		// Cached truncations were computed against a limit that depends on focus, because the
		// arrow is only drawn when focused. Clearing them forces recomputation.
		int len = lineCache.length;
		for (int i = 0; i < len; i++) {
			lineCache[i] = null;
		}
		super.onFocusChanged(f);
	}
	// Splits the text into lines; a single overflowing line gets a scrolling view
	public final void onCaptionChanged(String text) {
		this.caption = text;
		this.lines = TextUtil.split(text, '\n');
		// A fresh all-null cache, so every line is truncated again on the next paint.
		this.lineCache = new String[lines.length];
		// Only a single line wider than getTextWidth gets a scrolling view. Its width leaves out
		// the arrow area.
		if (lines.length == 1 && font.stringWidth(lines[0]) > getTextWidth()) {
			singleLineView = new Canvas2(font, this.caption, getTextWidth() - arrowAreaWidth(), 0xFF2A4568);
		} else {
			singleLineView = null;
		}
	}
	// Handles the trigger character and special keys, returns the handling code
	public final int getKeyRepeat(KeyEvent input) {
		if (triggerChar != 0 && input.keyChar == triggerChar) {
			// The state is read before the box takes the focus. If it was focused already, or
			// keepOpen is set, the result is -3.
			boolean open = focused; takeFocus();
			if (keepOpen || open) {
				return -3;
			} else {
				return -2;
			}
		} else if (focused) {
			// Only types 4, 11 and 7 produce a code here; everything else falls through to -1.
			switch (input.keyCode) {
				case 4:
				case 11:
					if (showArrow) {
						return -4;
					}
					break;
				case 7:
					return -3;
			}
		}
		return -1;
	}
	public TextRenderer getLineFont(int index) {
		if (lineFonts == null || index >= lineFonts.length) {
			return font;
		} else {
			return lineFonts[index];
		}
	}
	// Draw the contents (Text)
	public final void paintContent(Canvas2 canvas, int dx, int dy) {
		// The width left for text. It shrinks for the arrow and, from the image line onward, for
		// the image. It is never restored for later lines.
		int limit = getTextWidth();
		int va = getTextPadding();
		int w2 = width;
		int h2 = height;
		if (focused) {
			// Draw the frame itself
			if (framed) {
				Draw.drawGradientBox(canvas, dx, dy, w2, h2, cornerColors, cornerXs, borderColors, borderXs, borderYs);
				Draw.fillGradient(canvas, bottomColor, topColor, dx + 3, dy + 3, w2 - 6, h2 - 6);
			} else {
				Draw.drawFocus(canvas, dx, dy, this);
			}
			// Draw the arrow
			   if (showArrow) {
				   font.setStyle(backColor);
				   int ar = arrowAreaWidth();
				   // Text may run 2 pixels into the arrow area. For example, ar = 50 lowers the
				   // limit by 48.
				   limit -= (ar-2);
				   font.drawString(canvas, App.getString(61), dx + width - ar, dy + va);
				   this.arrowIcon.drawGlyph('>', canvas, (dx + width - this.arrowWidth - 4), dy + (height - this.arrowIcon.getGlyphHeight('>')) / 2);
			   }
		} else {
			// Non-focused state
			if (!framed) {
				if (singleLineView != null) {
					// An unfocused, unframed box restarts its scroll animation. A framed box keeps
					// its scroll position.
					singleLineView.reset();
				}
			} else {
				Draw.fillGradient(canvas, topColor, bottomColor, dx, dy, w2, h2);
			}
		}
		// Draw the content		
		font.setStyle(enabled ? textColor : 0xffC8C8C8);
		// The unshifted origin is kept so the image clip covers the box itself, not the scrolled
		// position.
		int originX = dx, originY = dy;
		dx += textOffset;
		dy += va;
		// singleLineView exists only for one overflowing line, so this branch never has more than
		// one line to draw.
		if (lines.length == 1 && isTextOverflowing()) {// draw single-line animation
			singleLineView.paint(canvas, dx, dy);
		} else {// draw multi-line text
			for (int i = 0; i < lines.length; i++) {
				// Line containing the image to draw inline
				if (i == imageLine && inlineImage != null) {
					// Save the clip, draw the image clipped to the box, then restore the clip
					int ox = canvas.getClipX();
					int oy = canvas.getClipY();
					int ow = canvas.getClipWidth();
					int oh = canvas.getClipHeight();
					canvas.clipRect(originX, originY, w2, h2);
					canvas.drawImage(inlineImage, dx, dy);
					canvas.setClip(ox, oy, ow, oh);
					// The image and a 4-pixel gap push this line and every later line to the
					// right.
					int excess = inlineImage.getWidth() + 4;
					dx += excess;
					limit -= excess;
				}
				// Shadows the field. The style set above applies only to the base font, so
				// per-line fonts draw in their own current style.
				TextRenderer font = getLineFont(i);
				if (font != null) {// conditional protect from null'ed fonts
					// Draw the text line if needed
					if (lineCache[i] == null) {
						// Compute truncated version of the text
						lineCache[i] = TextWrapper.truncateText(lines[i], font, limit, "...");
					}
					font.drawString(canvas, lineCache[i], dx, dy);					
					// A line whose font is null takes no vertical space.
					dy += font.getHeight2();
				}
			}
		}
		// Reset the style
		this.font.setStyle(0);
	}
}
