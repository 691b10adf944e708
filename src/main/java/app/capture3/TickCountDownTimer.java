package app.capture3;

import android.os.CountDownTimer;

public final class TickCountDownTimer extends CountDownTimer {
   public final MCFragment.TickOwner owner;

   @Override
   public void onTick(long millisUntilFinished) {
      // Runs on every tick; skipped when the view model has no view.
      MCFragment fragment = this.owner.this$0;
      TrimModeDialog view = fragment.getViewModel().view;
      if(view != null) {
         view.execute(new GenerateKeysAction(view));
      }

   }

   @Override
   public void onFinish() {
      MCFragment fragment = this.owner.this$0;
      // Waiting is cleared before loadContent runs.
      fragment.waitingForConnection = false;
      fragment.loadContent();
   }

   public TickCountDownTimer(MCFragment.TickOwner owner, long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.owner = owner;
   }
}
