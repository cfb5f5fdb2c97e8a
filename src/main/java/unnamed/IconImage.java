/*
 * Wraps a MIDP Image, passing size and pixel reads through and wrapping its Graphics in a Canvas2
 * for drawing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Wrapper for an Image.
 */
public final class IconImage {
  public final Image image;

  public IconImage(Image image) {
    this.image = image;
  }

  /** Wrap the image's graphics. */
  public Canvas2 getGraphics() {
    // MIDP gives a Graphics only for mutable images and throws IllegalStateException for immutable
    // ones.
    return new Canvas2(image.getGraphics());
  }

  public int getHeight() {
    return image.getHeight();
  }

  public int getWidth() {
    return image.getWidth();
  }
  
  public void getRgb(int[] rgbData, int offset, int scanlength, int x, int y, int width,
    int height) {
    image.getRGB(rgbData, offset, scanlength, x, y, width, height);
  }
}
