package unnamed;

public interface FontFactory {

  /**
   * Creates a renderer for the given size, style, weight and text-size flags.
   */
  TextRenderer createFont(int size, boolean isSerif, boolean outlined, int weight, boolean largeText);

}
