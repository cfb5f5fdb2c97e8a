/*
 * Receives index selections with a sticky flag, and item update notifications.
 */
package unnamed;

public interface SelectionListener {
   void onSelect(int index, boolean sticky);

   void onUpdate(Savable item);
}
