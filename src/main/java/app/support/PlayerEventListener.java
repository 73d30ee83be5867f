package app.support;

import android.view.View;

import com.zalvanor.wifi.HomeActivity;

import org.videolan.libvlc.MediaPlayer;

public final class PlayerEventListener implements MediaPlayer.EventListener {
   public final HomeActivity activity;

   public PlayerEventListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onEvent(MediaPlayer.Event event) {
      switch(event.type) {
      // 258 is libvlc's Opening event; it shows the loading bar.
      case 258:
         this.activity.progressBar2.setVisibility(View.VISIBLE);
         // falls through
      case 259:
         break;
      // 260 is Playing; the loading bar is hidden once playback starts.
      case 260:
         this.activity.progressBar2.setVisibility(View.GONE);
         break;
      // 262 is Stopped. The bar is shown again and playRunnable is posted to run 4000 ms later.
      case 262:
         this.activity.progressBar2.setVisibility(View.VISIBLE);
         this.activity.h.postDelayed(this.activity.mRunnable3, 4000L);
      }

   }
}
