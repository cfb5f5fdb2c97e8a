package unnamed;

/**
 * Measures and draws text in one font; setStyle sets the colour that drawString uses.
 */
public interface TextRenderer {
    void setStyle(int style);

    int charWidth(char c);

    int stringWidth(String text);

    /**
     * Width of the characters from start, taking length characters.
     */
    int substringWidth(String text, int start, int length);

    int getHeight2();

    int getBaseline();

    void drawString(Canvas2 canvas, String text, int x, int y);
}
