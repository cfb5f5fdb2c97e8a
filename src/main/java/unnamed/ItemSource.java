/*
 * Supplies a root position and a depth value to its callers.
 */
package unnamed;

public interface ItemSource {
   LatLng getRoot();

   int getDepth();
}
