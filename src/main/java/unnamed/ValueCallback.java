/*
 * Receives one result value together with the command key it belongs to.
 */
package unnamed;

public interface ValueCallback {
   void onResult(CommandType key, Object value);
}
