/*
 * Stores the last heartbeat time per tag in SharedPreferences and reports whether a new one falls
 * on a different calendar day.
 */
package app.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HeartBeatStorage {

  /**
   * The day key is day/month/year plus the zone name, in the default zone and locale, so
   * comparison is per calendar day rather than per 24 hours.
   */
  public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy z");
  public final SharedPreferences preferences;
  public static HeartBeatStorage instance;

  public HeartBeatStorage(final Context context) {
    preferences =
        context.getSharedPreferences("FirebaseAppHeartBeat", Context.MODE_PRIVATE);
    context.getSharedPreferences("FirebaseAppHeartBeatStorage", Context.MODE_PRIVATE);
  }

  /**
   * A same-day call returns false and keeps the older timestamp. For example, a stored 10:00 time
   * stays when 23:00 of the same day arrives.
   */
  public synchronized boolean recordHeartBeat(String str, long j) {
    if (preferences.contains(str)) {
      Date date = new Date(preferences.getLong(str, -1L));
      Date date2 = new Date(j);
      if (!DATE_FORMAT.format(date).equals(DATE_FORMAT.format(date2))) {
        preferences.edit().putLong(str, j).apply();
        return true;
      }
      return false;
    }
    // A tag seen for the first time is always stored and reported as new.
    preferences.edit().putLong(str, j).apply();
    return true;
  }
}
