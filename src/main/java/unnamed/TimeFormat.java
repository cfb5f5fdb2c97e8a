package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats durations, clock times and days, and builds the time messages of transit requests: 1 the
 * seconds since 1970, 2 the offset of the phone's zone in minutes.
 */
public final class TimeFormat {
  /**
   * A duration in seconds as hours and minutes, e.g. 3900 gives "1:05"; a negative one gives "".
   */
  public static String format(int seconds) {
    if (seconds < 0) return "";
    int minutes = (seconds + 30) / 60;
    return minutes / 60 + ":" + twoDigits(minutes % 60);
  }

  /**
   * The clock time of the message in its own zone; "" without a message.
   */
  public static String formatTime(ProtoMessage time) {
    return time == null ? "" : formatClock(toCalendar(time));
  }

  public static String formatClock(Calendar calendar) {
    return calendar.get(Calendar.HOUR_OF_DAY) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
  }

  /**
   * The day as year-month-day, e.g. 2009-07-14.
   */
  public static String formatDay(Calendar calendar) {
    return calendar.get(Calendar.YEAR) + "-" + twoDigits(calendar.get(Calendar.MONTH) + 1) + "-"
        + twoDigits(calendar.get(Calendar.DAY_OF_MONTH));
  }

  /**
   * The clock time and the day of now.
   */
  public static String[] formatNow() {
    Calendar now = Calendar.getInstance();
    return new String[] {formatClock(now), formatDay(now)};
  }

  /**
   * The offset of the phone's zone from UTC now, in milliseconds.
   */
  public static int getTimeZoneOffset() {
    Calendar now = Calendar.getInstance();
    int millis = ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60
        + now.get(Calendar.SECOND)) * 1000;
    return TimeZone.getDefault().getOffset(1, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
        now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_WEEK), millis);
  }

  public static ProtoMessage toTimeMessage(Date date) {
    ProtoMessage time = new ProtoMessage(ProtoField.TIME);
    time.setLong(1, date.getTime() / 1000L);
    time.setInt(2, getTimeZoneOffset() / 60000);
    return time;
  }

  /**
   * Whether the time falls on another day than today, which the route list notes.
   */
  public static boolean hasNote(ProtoMessage time) {
    return !formatDay(toCalendar(time)).equals(formatDay(toCalendar(toTimeMessage(new Date()))));
  }

  public static String describeNote(ProtoMessage time) {
    return formatDay(toCalendar(time));
  }

  // The fields of the time in the zone the message names.
  private static Calendar toCalendar(ProtoMessage time) {
    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    calendar.setTime(new Date(time.getLong(1) * 1000L + time.getInt(2) * 60000L));
    return calendar;
  }

  private static String twoDigits(int value) {
    return value < 10 ? "0" + value : String.valueOf(value);
  }
}
