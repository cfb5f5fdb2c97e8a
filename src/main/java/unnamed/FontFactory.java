package unnamed;

public interface FontFactory {

  /**
   * Creates a renderer for the given size and style; with useColor set it draws in color.
   */
  TextRenderer createFont(int size, boolean bold, boolean italic, int color, boolean useColor);

}
