package unnamed;

/**
 * Integer helpers of the path code.
 */
public final class MathUtil {
    /**
     * The value rounded up to a multiple of step.
     */
    public static int roundUp(int value, int step) {
        return (value + step - 1) / step * step;
    }

    /**
     * The value, at most limit.
     */
    public static int limit(int value, int limit) {
        return Math.min(value, limit);
    }

    /**
     * The product of a 16.16 fixed-point factor and a value.
     */
    public static int multiplyFixed(int factor, int value) {
        return (int) ((long) factor * value >> 16);
    }
}
