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
      // 258 is libvlc's Opening event; it shows the loading bar.
      case 258:
         this.activity.progressBar.setVisibility(View.VISIBLE);
         break;
      // 260 is Playing; the loading bar is hidden once playback starts.
      case 260:
         this.activity.progressBar.setVisibility(View.GONE);
      }

   }
}
