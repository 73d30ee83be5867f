package core;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.zalvanor.wifi.CapituloSigActivity;

/**
 * The wait of the next-episode screen: fills its progress bar over 10 s, then answers -2 (play the
 * next episode) unless the screen was already left.
 */
public final class PostLoadThread extends Thread {
   public final CapituloSigActivity activity;

   public PostLoadThread(CapituloSigActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      while (this.activity.progress < 100 && !this.activity.isFinishing()) {
         SystemClock.sleep(100L);
         this.activity.progress++;
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               activity.progressBar.setProgress(activity.progress);
            }
         });
      }

      this.activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (!activity.isFinishing()) {
               Intent intent = new Intent();
               intent.putExtra("result", -2L);
               activity.setResult(Activity.RESULT_OK, intent);
               activity.finish();
            }
         }
      });
   }
}
