package unnamed;

/**
 * Callback
 *
 * A parameterless callback.
 */
public interface Callback {

    /**
     * No checked exceptions are declared, so implementations must handle their own failures.
     */
    public void invoke();
}
