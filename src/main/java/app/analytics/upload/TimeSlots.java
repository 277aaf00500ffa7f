/*
 * Splits local time into six-minute slots, ten per hour and 240 per day. It gives a slot number
 * counted from the start of 1970, the milliseconds left in the current slot, and a same-day test,
 * with all calendar fields in the default time zone.
 */
package app.analytics.upload;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeSlots {
  public static final int FORMAT_VERSION = 1;

  private static final int MODE_NONE = 1000;
  private static final int MODE_MINUTE_END = MODE_NONE + 1;
  private static final int MODE_SLOT_END = MODE_NONE + 2;

  public static String getSlotId(long timestamp) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(timestamp);
    int hour = c.get(Calendar.HOUR_OF_DAY);

    int min = c.get(Calendar.MINUTE);
    final int minSlot = 6;
    // ten 6-minute slots per hour, 240 per day
    int slot = 10 * hour + min / minSlot + 1;
    long days = getDaysSinceEpoch(timestamp);

      // The +1 and -1 cancel, so 13:47 on day d gives 130 + 7 + 240d = 137 + 240d.
      return String.valueOf(slot - 1 + days * 240L);
  }

  private static long getDaysSinceEpoch(long timestamp) {
    long days = 0;

    long dayDurationInMillis = 86400000;

    try {
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
      Date reference = sdf.parse("1970");
      long referenceTime = reference.getTime();
      // Parsing "1970" yields local midnight on the first of January. Any remainder rounds the day
      // count up, so 1.5 days later gives 2, and a parse failure leaves 0.
      days = (timestamp - referenceTime) / dayDurationInMillis;

      long modInterval = (timestamp - referenceTime) % dayDurationInMillis;
      if (modInterval > 0) {
        days++;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return days;
  }

  public static long millisToSlotEdge(long timestamp) {
    return slotMillisRemaining(timestamp, MODE_MINUTE_END);
  }

  public static long millisToSlotEnd(long timestamp) {
    return slotMillisRemaining(timestamp, MODE_SLOT_END);
  }

  private static long slotMillisRemaining(long timestamp, int mode) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(timestamp);

    int hour = c.get(Calendar.HOUR_OF_DAY);
    int min = c.get(Calendar.MINUTE);
    int sec = c.get(Calendar.SECOND);

    final int minSlot = 6;
    final int secsInSlot = 60 * minSlot;
    int slot = 10 * hour + min / minSlot + 1;

    int secs;

    if (mode == MODE_SLOT_END) {
      min = min % minSlot;
      // Example 13:47:20: min % 6 is 5, so 360 - 320 = 40 seconds, returned as 40000 ms; the
      // milliseconds of the current second are ignored.
      secs = secsInSlot - (min * 60 + sec);
    } else if (mode == MODE_MINUTE_END) {
      secs = 60 - (sec % 60);

      // Here slot is one-based, so at 13:47:20 slot is 138, which is divisible by 6, and the
      // result is 40 + 60 = 100 seconds.
      if (slot % minSlot == 0) {
        secs += 60;
      }
    } else {
      secs = 0;
    }

    return secs * 1000;
  }

  
  public static boolean isSameDay(long timestamp1, long timestamp2) {
    // A day lasts at most 25 hours, and one day of the month comes back only weeks later.
    return getDayOfMonth(timestamp1) == getDayOfMonth(timestamp2)
        && Math.abs(timestamp1 - timestamp2) < 25 * 3600 * 1000L;
  }

  private static int getDayOfMonth(long timestamp) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(timestamp);
    return c.get(Calendar.DAY_OF_MONTH);
  }
}
