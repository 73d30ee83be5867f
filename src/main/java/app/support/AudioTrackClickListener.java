/*
 * Click handler bound to one audio track index. It closes the activity's settings panel, clearing
 * both the flag and the view, and then switches the player to that track.
 */
package app.support;

import android.view.View;

import com.zalvanor.wifi.Home2Activity;

public final class AudioTrackClickListener implements View.OnClickListener {
   public final Home2Activity activity;
   public final int trackIndex;

   public AudioTrackClickListener(Home2Activity activity, int trackIndex) {
      this.activity = activity;
      this.trackIndex = trackIndex;
   }

   @Override
   public final void onClick(View v) {
      this.activity.settingsOpen = false;
      this.activity.settingsLayout.setVisibility(View.GONE);
      this.activity.player.setAudioTrack(this.trackIndex);
   }
}
