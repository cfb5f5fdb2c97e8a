/*
 * Turns a distance into a short localized string with a unit label, in metric or imperial form.
 * format picks the system; formatMetric and formatImperial share divideRound for rounding to one
 * decimal digit. Unit names, the decimal separator and the default system come from App strings,
 * read once when the class loads. A one-decimal form is used below a size cutoff, and a whole
 * number above it.
 */
package unnamed;

public final class DistanceFormatter {
    public static String unitMiles = App.getString(52);
    public static String unitFeet = App.getString(48);
    public static String unitKm = App.getString(49);
    public static String unitMeters = App.getString(51);
    public static String separator = App.getString(55);
    /**
     * Metric is the default unless string 54 is exactly "imperial"; format uses this only when
     * units is neither 1 nor 2.
     */
    public static boolean metric = !App.getString(54).equals("imperial"); //$NON-NLS-1$

    private static String formatImperial(int value) {
        // length is the input times 32808, and the feet figure shown is length / 10000, rounded
        // half up. For example, 100 gives 3280800, so 328 feet.
        long length = 32808L * value;
        if (length < 5020000L)
            return TextUtil.formatWith1(unitFeet, Integer.toString((int)length / 10000 + (length % 10000 < 5000 ? 0 : 1)));
        // 50160000 is 9.5 times 5280000, so any shorter length rounds to at most "0.9"; from here
        // to 52800000 the result is fixed at "1.0".
        if (length >= 50160000L) {
            if (length > 52800000L) {
                long magnitude = length / 52800000L;
                long frac = length % 52800000L;
                long digit;
                // From 100 upward the decimal is dropped, so a fraction of at least half
                // (26400000) rounds the whole number up. Example: 2000 gives length 65616000,
                // which is magnitude 1 and fraction 12816000; the fraction rounds to digit 2, so
                // "1.2".
                if (magnitude >= 100L && frac >= 26400000L) {
                    digit = 0L;
                    magnitude++;
                }
                else {
                    digit = divideRound(frac, 5280000);
                    if (digit == 10) {
                        digit = 0;
                        magnitude++;
                    }
                }
                if (magnitude < 100) {
                    String s = magnitude + String.valueOf(separator) + digit;
                    return TextUtil.formatWith1(unitMiles, s);
                }
                return TextUtil.formatWith1(unitMiles, Long.toString(magnitude));
            }
            
            return TextUtil.formatWith1(unitMiles, "1" + separator + "0"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Example: 1000 gives length 32808000, and divideRound(32808000, 5280000) is 6, so "0.6".
        String s2 = "0" + separator + divideRound(length, 5280000); //$NON-NLS-1$
        return TextUtil.formatWith1(unitMiles, s2);
    }

    /**
     * Below 95 the value is shown as is; below 950 it becomes "0.x" with x rounded, so 420 gives
     * "0.4"; from 950 to 1000 it is "1.0".
     */
    private static String formatMetric(int value) {
        if (value < 95)
            return TextUtil.formatWith1(unitMeters, Integer.toString(value));
        if (value < 950) {
            String s3 = "0" + separator + divideRound(value, 100); //$NON-NLS-1$
            return TextUtil.formatWith1(unitKm, s3);
        }
        if (value <= 1000)
            return TextUtil.formatWith1(unitKm, "1" + separator + "0"); //$NON-NLS-1$ //$NON-NLS-2$

        // The last three digits of the decimal text are the remainder and the rest is the whole
        // number, so 12345 splits into 12 and 345 and gives "12.3". A remainder of 960 rounds to
        // 10, which carries into the whole number.
        String text = Integer.toString(value);
        int k = text.length() - 3;
        int digit;
        int km = Integer.parseInt(text.substring(0, k));
        int remainder = Integer.parseInt(text.substring(k));
        if (km >= 100 && remainder >= 500) {
            digit = 0;
            km++;
        } else {
            digit = divideRound(remainder, 100);
            if (digit == 10) {
                digit = 0;
                km++;
            }
        }
        // The decimal is kept for whole numbers up to and including 100; above that only the whole
        // number is shown.
        if (km <= 100) {
            String s2 = km + String.valueOf(separator) + digit;
            return TextUtil.formatWith1(unitKm, s2);
        }
        return TextUtil.formatWith1(unitKm, Integer.toString(km));
    }

    private static int divideRound(long dividend, int divisor) {
        // Rounds dividend / divisor to the nearest integer, halves up, using 8 fraction bits: half
        // a divisor (divisor << 7) is added before dividing. Example: (250 << 8 plus 12800) / 100
        // is 768, and 768 >> 8 gives 3, so 2.5 rounds to 3.
        return (int)(((dividend << 8) + (divisor << 7)) / divisor >> 8);
    }

    /**
     * A negative distance gives an empty string. units 1 forces metric and 2 forces imperial. Any
     * other value falls back to the metric flag.
     */
    public static String format(int distance, int units) {
        if (distance < 0)
            return ""; //$NON-NLS-1$
        switch (units) {
            case 1:
                return formatMetric(distance);
            case 2:
                return formatImperial(distance);
        }
        if (!metric) {
            return formatImperial(distance);
        }
        return formatMetric(distance);
    }
}
