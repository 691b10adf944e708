package app.capture3;

import android.content.Context;

import com.instacart.library.truetime.TrueTime;

/**
 * TimeSource backed by TrueTime (NTP time from 0.pool.ntp.org, cached in shared preferences).
 */
public final class TrueTimeSource implements TimeSource {
   public final Context context;

   @Override
   public boolean isInitialized() {
      return TrueTime.isInitialized();
   }

   /**
    * Blocking: call it off the main thread (TimeProviderService does). Up to three attempts; a
    * failure leaves the source uninitialized.
    */
   @Override
   public void initialize() {
      // Returns early once initialized, so repeated calls do not start another synchronization.
      for (int attempt = 0; attempt < 3 && !TrueTime.isInitialized(); attempt++) {
         try {
            TrueTime.build()
                    .withSharedPreferencesCache(context)
                    .withConnectionTimeout(60_000)
                    .withNtpHost("0.pool.ntp.org")
                    .initialize();
         } catch (Throwable ignored) {
            // Failures to synchronize the time are ignored; the next attempt or call retries.
         }
      }
   }

   @Override
   public long currentTimeMillis() {
      // This method makes no initialized check of its own: TrueTime.now() throws until then.
      return TrueTime.now().getTime();
   }

   public TrueTimeSource(Context context) {
      this.context = context;
   }
}
