package unnamed;

public class BoxElement extends Widget {
	public final TextRenderer font;
	public String caption;
	public int scrollOffset;

	public BoxElement(int width, int height, int horizontalPadding,
			int verticalPadding, int defaultHeight, TextRenderer font) {
		super(width, height, horizontalPadding, verticalPadding);
		this.font = font;
		this.scrollOffset = defaultHeight;
	}

	public String getCaption() {
		return this.caption;
	}

	/**
	 * Passes the current caption again so subclasses can recompute with the new offset.
	 */
	public final void setOffsetAndRefresh(int value) {
		scrollOffset = value;
		onCaptionChanged(caption);
	}

	public boolean isSelectable() {
		return true;
	}

	public void onCaptionChanged(String value) {
	}

	public static int findPrimarySource() {
		if (!App.isHighRes()) {
			return 2;
		}
		return 8;
	}

	/**
	 * Can be negative when the offset is close to the width.
	 */
	public int getMaxScroll() {
		return width - scrollOffset - 2;
	}

	public boolean isEditable() {
		return true;
	}
}
