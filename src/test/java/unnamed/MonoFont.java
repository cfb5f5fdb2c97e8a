package unnamed;

/** Test font: every character 6 pixels wide and a line 10 high; it draws each character as a 5x7 block. */
final class MonoFont implements TextRenderer {
    int color;

    public void setStyle(int style) { color = style; }
    public int charWidth(char c) { return 6; }
    public int stringWidth(String text) { return 6 * text.length(); }
    public int substringWidth(String text, int start, int length) { return 6 * length; }
    public int getHeight2() { return 10; }
    public int getBaseline() { return 8; }

    public void drawString(Canvas2 canvas, String text, int x, int y) {
        canvas.setColor(color);
        for (int i = 0; i < text.length(); i++) {
            canvas.fillRect(x + 6 * i, y + 1, 5, 7);
        }
    }
}
