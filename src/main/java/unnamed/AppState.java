package unnamed;

/**
 * The program's shared state: the UI thread's queue and the page link that a place page last
 * asked for, which the controller follows on its next tick.
 */
public final class AppState {
    public static GameCanvas dispatcher;
    public static String lastRequested;
}
