package unnamed;

/**
 * An immutable command. toString returns the label, so the label is what gets displayed.
 */
public final class CommandType {

    public final String label;
    public final int priority;
    public final int type;

    public static int BACK = 2;
    public static int CANCEL = 3;
    public static int OK = 4;
    public static int HELP = 5;
    public static int EXIT = 7;
    public static int ITEM = 8;
    
    private CommandType(String label, int priority, int type) {
        this.label = label;
        this.priority = priority;
        this.type = type;
    }

    public static CommandType create(String label, int priority, int type)  {
        return new CommandType(label, priority, type);
    }

    public final String toString() {
        return label;
    }
}
