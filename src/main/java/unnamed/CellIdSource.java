package unnamed;

/**
 * Reads the radio cell the phone is in from the phone's own properties.
 */
public interface CellIdSource {
    CellId get();
}
