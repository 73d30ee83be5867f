/*
 * Counts down 100 seconds in one-second ticks and writes the whole seconds left into the
 * activity's countdown text. It closes the activity when the time runs out.
 */
package app.support;

import android.os.CountDownTimer;

import com.zalvanor.wifi.Main2Activity;

public final class LoadingCountdownTimer extends CountDownTimer {
   public final Main2Activity activity;

   public LoadingCountdownTimer(Main2Activity activity) {
      super(100000L, 1000L);
      this.activity = activity;
   }

   @Override
   public final void onTick(long millisUntilFinished) {
      this.activity.countdownText.setText("Segundos Faltantes: " + millisUntilFinished / 1000L);
   }

   @Override
   public final void onFinish() {
      this.activity.finish();
   }
}
