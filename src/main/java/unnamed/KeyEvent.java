package unnamed;

/**
 * One key press: keyCode is the action (1-4 up, down, left, right, 7 fire, 8 back, 9 and 10 the
 * previous and next keys), keyChar the typed character or 0.
 */
public final class KeyEvent {
    public final int keyCode;
    public final char keyChar;

    public KeyEvent(int keyCode, char keyChar) {
        this.keyCode = keyCode;
        this.keyChar = keyChar;
    }
}
