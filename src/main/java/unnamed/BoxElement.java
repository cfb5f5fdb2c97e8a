/*
 * A widget holding a font, a caption and a text offset. setOffsetAndRefresh stores a new offset,
 * then passes the current caption to onCaptionChanged, an empty hook that subclasses can override.
 */
package unnamed;

public class BoxElement extends Widget {
	public final TextRenderer font;
	public String caption;
	public int textOffset;

	public BoxElement(int x, int y, int width,
			int height, int textOffset, TextRenderer font) {
		super(x, y, width, height);
		this.font = font;
		this.textOffset = textOffset;
	}

	public String getCaption() {
		return this.caption;
	}

	public final void setOffsetAndRefresh(int value) {
		textOffset = value;
		onCaptionChanged(caption);
	}

	public boolean isSelectable() {
		return true;
	}

	public void onCaptionChanged(String value) {
	}

	public static int getTextPadding() {
		if (!App.isHighRes()) {
			return 2;
		}
		return 8;
	}

	public int getTextWidth() {
		// Width left for text after the offset and a margin of 2: a width of 100 with offset 10
		// gives 88.
		return width - textOffset - 2;
	}

	public boolean isEditable() {
		return true;
	}
}
