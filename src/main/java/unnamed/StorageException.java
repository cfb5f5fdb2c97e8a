package unnamed;

/**
 * A storage failure with its code.
 */
public final class StorageException extends RuntimeException {
    public final long code;

    public StorageException(String message, int code) {
        super(message);
        this.code = code;
    }
}
