/*
 * Keeps the source text and a derived array of lines, which setText rebuilds when the wrap width,
 * the truncation flag or the width changes. A wrapWidth of 1 is single-line mode: the text becomes
 * one line, cut to the current width with "..." if truncation is on, and the label's width is set
 * to that line's width. Any other wrapWidth passes the text to Draw.wrapText. paintContent draws
 * the lines top down with the chosen alignment and stops once it passes the label's height.
 */
package unnamed;

// A text label that breaks its text into lines or, as a single
// line, can truncate it with "...".
public final class TextLabel extends Widget {

  public TextRenderer font;
  public String text;
  public String[] lines;
  /**
   * Added only to the first line: when painting left-aligned, and when measuring in
   * getMaxLineWidth and getLastLineWidth.
   */
  private int firstLineIndent;
  public int color = 0xff000000;
  private boolean truncateOverflow;
  // 0 - left, 1 - center, 2 - right
  public int alignment;
  /**
   * A wrapWidth of 1 selects single-line mode in setText and onResize; lineHeight is the font
   * height taken at construction and used for both layout and painting.
   */
  private int wrapWidth, lineHeight;

  public final String toString() {
    return super.toString();
  }

  public final int getLineCount() {
    return lines.length;
  }

  /**
   * setText rebuilds the lines and the height; if the text is null, it returns and nothing
   * changes.
   */
  public final void setWrapWidth(int wrapWidth) {
    this.wrapWidth = wrapWidth;
    setText(this.text);// update this component
  }

  public final void setTruncate(boolean truncate) {
    this.truncateOverflow = truncate;
    setText(this.text);
  }

  // Breaks the text into lines of the given width.
  public TextLabel(int x, int y, int width, int labelWidth, TextRenderer font, String text) {
    super(x, y, width, 0);
    this.text = text;
    this.lines = Draw.wrapText(width, labelWidth, font, text, 0, true);
    this.setHeight(lines.length * font.getHeight2());
    this.font = font;
    this.wrapWidth = labelWidth;
    this.lineHeight = font.getHeight2();
    this.alignment = 0;
  }

  // Same as the previous constructor, but sets the labelWidth to
  // infinity
  public TextLabel(int x, int y, int width, TextRenderer font, String text) {
    super(x, y, width, 0);
    this.text = text;
    this.lines = Draw.wrapText(width, Integer.MAX_VALUE, font, text, 0, true);
    this.setHeight(lines.length * font.getHeight2());
    this.font = font;
    this.wrapWidth = Integer.MAX_VALUE;
    this.lineHeight = font.getHeight2();
    this.alignment = 0;
  }

  // Same as the first one but indents the first line
  public TextLabel(int x, int y, int width, int labelWidth, TextRenderer font, String text, int firstLineIndent) {
    this.text = text;
    this.lines = Draw.wrapText(width, labelWidth, font, text, firstLineIndent, true);
    // The bounds are set after wrapping because the height depends on the number of lines.
    this.setBounds(x, y, width, lines.length * font.getHeight2());
    this.font = font;
    this.wrapWidth = labelWidth;
    this.firstLineIndent = firstLineIndent;
    this.lineHeight = font.getHeight2();
    this.alignment = 0;
  }

  // A simple version of label with autosize and assumption that text is not overflowing
  public TextLabel(int x, int y, TextRenderer font, String text) {
    super(x, y, font.stringWidth(text), font.getHeight2());
    this.text = text;
    this.lines = new String[]{text};
    this.font = font;
    this.wrapWidth = 1;
    this.lineHeight = font.getHeight2();
    this.alignment = 0;
  }

  public TextLabel(int x, int y, int width, TextRenderer font, String text, boolean dotted) {
    super(x, y, width, font.getHeight2());
    this.font = font;
    this.wrapWidth = 1;
    // The flag is set before setText so the first layout is already truncated to the width.
    this.truncateOverflow = dotted;
    this.lineHeight = font.getHeight2();
    this.setText(text);
  }

  public final void paintContent(Canvas2 canvas, int dx, int dy) {
    int y2 = dy + height;
    int saved = font.getBaseline();
    font.setStyle(color);
    canvas.setColor(color);
    // The dy < y2 check skips lines that start below the label's height.
    for (int i = 0; i < lines.length && dy < y2; dy += lineHeight, i++) {
      int ddx = dx;
      switch (alignment) {
        case 1:
          ddx = dx + (width >> 1) - (font.stringWidth(lines[i]) >> 1);
          break;
        case 2:
          ddx = dx + width - font.stringWidth(lines[i]);
          break;
      }
      // Only a left-aligned first line is shifted by the indent; centered and right-aligned lines
      // ignore it.
      if (i == 0) {
        switch (alignment) {
          case 0:
            drawLine(canvas, lines[i], ddx + firstLineIndent, dy);
            break;
          default:
            drawLine(canvas, lines[i], ddx, dy);
            break;
        }
      } else {
        drawLine(canvas, lines[i], ddx, dy);
      }
    }
    font.setStyle(saved);
  }

  public final int getMaxLineWidth() {
    int max = 0;
    for (int i = 0; i < lines.length; i++) {
      int lineWidth = TextWrapper.measureChars(font, lines[i], null)[0];
      int add = i == 0 ? firstLineIndent : 0;
      lineWidth += add;
      if (lineWidth > max) {
        max = lineWidth;
      }
    }
    return max;
  }

  public final int getLastLineWidth() {
    // With one line, that line is also the first, so the indent counts; with several lines, the
    // last line gets no indent.
    return lines.length != 1 ? font.stringWidth(lines[lines.length - 1]) : (font.stringWidth(lines[0]) + firstLineIndent);
  }

  public final void onResize(int oldX, int oldWidth) {
    // The text is laid out again only if the width changed and the layout depends on it, in wrap
    // mode or with truncation.
    if (oldWidth != width && (this.wrapWidth > 1 || truncateOverflow)) {
      setText(this.text);
    }
  }
  // Substitute the truncated version in case of "..." usage

  public final void setText(String newText) {
    if (newText == null) {
      return;
    }
    this.text = newText;
    if (wrapWidth == 1) {// single-liner
      // The case of truncated string
      if (truncateOverflow) {
        int allowed = width;
        if (font.stringWidth(newText) > allowed) {
          // Finds the shortest prefix wider than this space and keeps one character less before
          // "...". For example, if the 5-character prefix is the first too wide, 4 characters are
          // kept. Since z starts at 2, at least one character remains.
          int labelWidth = allowed - font.stringWidth("...");
          for (int z = 2; z < newText.length(); z++) {
            if (font.substringWidth(newText, 0, z) > labelWidth) {
              newText = newText.substring(0, z - 1) + "...";
              break;
            }
          }
        }
      }
      int wd = font.stringWidth(newText);
      this.lines = new String[]{newText};
      // In single-line mode the label's width follows the final text, so a label with truncated
      // text keeps its width.
      this.setWidth(wd);
    } else {
      this.lines = Draw.wrapText(width, this.wrapWidth, font, this.text, firstLineIndent, true);
    }
    this.setHeight(lines.length * lineHeight);
    this.invalidate();
  }

  // Appends the given data in the form of attribute to the given
  // StringBuffer only when actual (nonzero length) data available
  public static void appendIfNotEmpty(StringBuffer soFar, String title, String data) {
    if (data != null && data.length() > 0) {
      soFar.append(title).append(data);
    }
  }

  private void drawLine(Canvas2 canvas, String lineText, int x, int y) {
    font.drawString(canvas, lineText, x, y);
  }
}
