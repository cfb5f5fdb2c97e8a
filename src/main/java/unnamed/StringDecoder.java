package unnamed;

public final class StringDecoder {
    /**
     * The program's strings are kept by id; this gives the marker of the id.
     */
    public static String decode(int id) {
        return "#" + id;
    }
}
