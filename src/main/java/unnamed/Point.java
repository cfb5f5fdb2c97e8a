package unnamed;

/**
 * A point on the screen.
 */
public final class Point {
    public int x;
    public int y;

    public final void set(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
