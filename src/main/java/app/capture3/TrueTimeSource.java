package app.capture3;

import android.content.Context;

import cb.k0_2;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class TrueTimeSource implements TimeSource {
   public final Context context;

   @Override
   public boolean isInitialized() {
      return f8.d_2.a();
   }

   @Override
   public void initialize() {
      // Returns early once initialized, so repeated calls do not start another synchronization.
      if(f8.d_2.a()) {
         return;
      }

      try {
         f8.e_2 instance = f8.e_2.e;
         synchronized (instance) {
            f8.c_2.a = false;
         }

         Context context = this.context;
         synchronized (instance) {
            f8.a_2 cacheClient = f8.d_2.b;
            Objects.requireNonNull(cacheClient);
            // Mode 0 is Context.MODE_PRIVATE.
            cacheClient.a = context.getSharedPreferences("com.instacart.library.truetime.shared_preferences", 0);
         }

         xa.c_2 source = instance.c("0.pool.ntp.org").j(3);
         TimeUnit unit = TimeUnit.MINUTES;
         Objects.requireNonNull(source);
         xa.g_2 scheduler = lb.a_2.a().a;
         // A one-minute timer is combined with the request.
         k0_2 timer = new k0_2<>(1L, unit, null, scheduler);
         xa.c_2 scheduled = xa.c_2.a(new cb.i_2<>(source.d, timer)).l(lb.a_2.b());
         Objects.requireNonNull(scheduled);
         new ib.a_2<>(scheduled).a();
      } catch (Throwable ignored) {
         // Failures to start the time synchronization are ignored.
      }
   }

   @Override
   public long currentTimeMillis() {
      // This method makes no initialized check of its own.
      return f8.d_2.b().getTime();
   }

   public TrueTimeSource(Context context) {
      this.context = context;
   }
}
