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
      // Opening shows the loading bar.
      case MediaPlayer.Event.Opening:
         this.activity.progressBar2.setVisibility(View.VISIBLE);
         // falls through
      case MediaPlayer.Event.Buffering:
         break;
      // The loading bar is hidden once playback starts.
      case MediaPlayer.Event.Playing:
         this.activity.progressBar2.setVisibility(View.GONE);
         break;
      // On Stopped the bar is shown again and replayRunnable is posted to run 4000 ms later.
      case MediaPlayer.Event.Stopped:
         this.activity.progressBar2.setVisibility(View.VISIBLE);
         this.activity.playerHandler.postDelayed(this.activity.replayRunnable, 4000L);
      }

   }
}
