/*
 * Immutable label, type and priority triple, built only through create; toString returns the
 * label.
 */
package unnamed;

public final class CommandType {

    public final String label;
    public final int commandType;
    public final int priority;

    public static int BACK = 2;
    public static int CANCEL = 3;
    public static int OK = 4;
    public static int HELP = 5;
    public static int EXIT = 7;
    public static int ITEM = 8;
    
    private CommandType(String label, int commandType, int priority) {
        this.label = label;
        this.commandType = commandType;
        this.priority = priority;
    }

    /**
     * Each call makes a new instance, and equals is not overridden, so two commands with equal
     * fields are still distinct.
     */
    public static CommandType create(String label, int commandType, int priority)  {
        return new CommandType(label, commandType, priority);
    }

    public final String toString() {
        return label;
    }
}
