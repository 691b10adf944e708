/*
 * Counts down while a connection is awaited. On each tick it asks the owner's session controller,
 * when there is one, to run GenerateKeysAction asynchronously. When time runs out it clears the
 * owner's waiting flag and reloads its content.
 */
package app.capture3;

import android.os.CountDownTimer;

public final class TickCountDownTimer extends CountDownTimer {
   public final MCFragment owner;

   @Override
   public void onTick(long millisUntilFinished) {
      MCFragment fragment = this.owner;
      MCSessionManager view = fragment.getViewModel().mcController;
      // The controller can be null, in which case the tick does nothing.
      if(view != null) {
         view.doAsync(new GenerateKeysAction(view));
      }

   }

   @Override
   public void onFinish() {
      MCFragment fragment = this.owner;
      fragment.setWaitingForConnection(false);
      fragment.loadContent();
   }

   public TickCountDownTimer(MCFragment owner, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.owner = owner;
   }
}
