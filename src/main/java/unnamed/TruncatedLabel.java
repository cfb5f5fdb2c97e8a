package unnamed;

public final class TruncatedLabel extends Widget {

  private final TextRenderer font;

  public final String tooltip;

  public final String text;

  private final int indent;

  private Canvas2 cachedPanel;

  // constructors
  public TruncatedLabel(int x, int y, int width, TextRenderer font,  String label, String tooltip, int indent) {
    super(x, y, width, font.getHeight2() + BoxElement.getTextPadding() * 2);
    this.font = font;
    this.tooltip = tooltip;
    this.text = label;
    this.indent = indent;
    this.buildCachedPanel();
  }

  // static methods
  public static int measureSampleWidth(TextRenderer font) {
    return font.stringWidth("XX"); //$NON-NLS-1$
  }

  private int getTextEnd() {
    return this.width - this.indent - 2;
  }

  // implemented methods
  public final boolean animate(int elapsed) {
    return this.hasCachedPanel();
  }

  public final boolean isEditable() {
    return true;
  }

  public final boolean isSelectable() {
    return true;
  }

  private boolean hasCachedPanel() {
    return this.focused && this.cachedPanel != null;
  }

  public final int getKeyRepeat(KeyEvent event) {
    if (this.focused) {
      switch (event.keyCode) {
        case 7:
          return -3;
      }
    }
    return -1;
  }

  public final void onResize(int oldX, int oldWidth) {
    if (oldWidth != this.width) {
      this.buildCachedPanel();
    }
  }

  public final void paintContent(Canvas2 g, int x, int y) {
    int availableWidth = this.getTextEnd();

    if (!this.focused) {
      if (this.cachedPanel != null) {
        this.cachedPanel.reset();
      }
    } else {
      Draw.drawFocus(g, x, y, this);
    }

    this.font.setStyle(0xff2a4568);

    String elipses;
    String text;

    if (!this.hasCachedPanel()) {
      final int maxWidth = availableWidth - this.font.stringWidth(" \u0001E"); //$NON-NLS-1$

      if (this.font.stringWidth(this.text) <= maxWidth) {
        text = this.text + " \u0001E"; //$NON-NLS-1$
      } else {
        final int elipsesWidth = this.font.stringWidth("..."); //$NON-NLS-1$
        elipses = this.text;

        final int maxTextWidth = maxWidth - elipsesWidth;

        find_truncation_point: {
          for (int i = 2; i < this.text.length(); ++i) {
            final int truncatedWidth = this.font.substringWidth(this.text, 0, i);
            if (truncatedWidth > maxTextWidth) {
              text = elipses.substring(0, i - 1) + "..." + " \u0001E"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
              break find_truncation_point;
            }
          }
          text = elipses + " \u0001E"; //$NON-NLS-1$
        }
      }

      this.font.drawString(g, text, x + this.indent, y + BoxElement.getTextPadding());
    } else {
      this.cachedPanel.paint(g, x + this.indent, y + BoxElement.getTextPadding());
    }
    this.font.setStyle(0xff000000);
  }

  private void buildCachedPanel() {
    if (this.font.stringWidth(this.text) > this.getTextEnd() - this.font.stringWidth(" \u0001E")) { //$NON-NLS-1$
      this.cachedPanel = new Canvas2(this.font, this.text + " \u0001E", this.getTextEnd(), 0xff2a4568); //$NON-NLS-1$
    } else {
      this.cachedPanel = null;
    }
  }
}
