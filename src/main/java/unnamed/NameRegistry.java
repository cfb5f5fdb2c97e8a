package unnamed;

import java.util.Hashtable;

// Registry of instances looked up by name.
public final class NameRegistry {
	public static Hashtable registry;
	static {
		registry = new Hashtable();
	}
	/**
	 * Returns null when no entry has this name.
	 */
	public static NameRegistry find(String name) {
		return (NameRegistry) registry.get(name);
	}
}
