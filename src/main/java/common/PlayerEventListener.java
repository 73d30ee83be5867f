package common;

import android.view.View;

import com.zalvanor.wifi.PlayerVlc2Activity;

import org.videolan.libvlc.MediaPlayer;

/**
 * VLC events of PlayerVlc2Activity: the loading bar shows while the media opens and hides once it
 * plays.
 */
public final class PlayerEventListener implements MediaPlayer.EventListener {
   public final PlayerVlc2Activity activity;

   public PlayerEventListener(PlayerVlc2Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void onEvent(MediaPlayer.Event event) {
      switch(event.type) {
      case MediaPlayer.Event.Opening:
         this.activity.progressBar.setVisibility(View.VISIBLE);
         break;
      case MediaPlayer.Event.Playing:
         this.activity.progressBar.setVisibility(View.GONE);
      }

   }
}
