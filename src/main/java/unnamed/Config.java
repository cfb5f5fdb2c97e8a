package unnamed;

/**
 * The mode of the results view where the user last asked to change the search (1 on the map,
 * 2 a place's details, 3 the list).
 */
public final class Config {
    private static byte mode;

    public static int getMode() {
        return mode;
    }

    public static void setMode(byte newMode) {
        mode = newMode;
    }
}
