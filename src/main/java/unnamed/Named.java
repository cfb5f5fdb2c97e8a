package unnamed;

/**
 * Named
 *
 * An object that has a name.
 */
public interface Named {

  public String getName();

}
