package common;

import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;

import com.zalvanor.wifi.CapituloSigActivity;
import com.zalvanor.wifi.PlayerVlc2Activity;

import org.videolan.libvlc.MediaPlayer;

/**
 * Checks PlayerVlc2Activity's player once a second. When the media's length is first known it sets
 * the seek bar and total time, seeks to the start position and builds the track menu. For a series
 * with a next episode it counts down over the last 15 s and then opens the next-episode screen
 * (request code 3, handled in the activity's onActivityResult).
 */
public final class PlaybackMonitor implements Runnable {
   public final PlayerVlc2Activity activity;

   public PlaybackMonitor(PlayerVlc2Activity activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      // A newer monitor replaces this one when the next episode loads; leaving the screen ends it.
      if (this.activity.playbackMonitor != this || this.activity.isFinishing()) {
         return;
      }

      MediaPlayer player = this.activity.mediaPlayer;
      long length = player.getLength();
      if (this.activity.needsLoad && length > 0L) {
         this.activity.needsLoad = false;
         this.activity.seekBar.setMax((int)length);
         int secs = (int)(length / 1000L);
         this.activity.totalTimeView.setText(String.format("%02d:%02d:%02d", secs / 3600, secs % 3600 / 60, secs % 60));
         if (this.activity.startTime.longValue() > 0L) {
            player.setTime(this.activity.startTime.longValue());
         }

         this.activity.buildTrackMenu();
      }

      if (this.activity.ready && this.activity.movie.type == 2 && this.activity.nextEpisode > 0 && length > 0L && length - player.getTime() <= 15000L) {
         this.activity.ready = false;
         this.activity.countdownActive = true;
         this.activity.nextLayout.setVisibility(View.VISIBLE);
         this.activity.countdownTimer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
               activity.countdownBar.setProgress((int)(millisUntilFinished / 1000L));
            }

            @Override
            public void onFinish() {
               // The player moves on to the next episode; the next-episode screen answers -1
               // (stop) or -2 (play it).
               activity.countdownActive = false;
               activity.nextLayout.setVisibility(View.GONE);
               activity.season = activity.nextSeason;
               activity.episode = activity.nextEpisode;
               Intent intent = new Intent(activity, CapituloSigActivity.class);
               intent.putExtra("Movie", activity.movie);
               intent.putExtra("tem2", activity.season);
               intent.putExtra("ep2", activity.episode);
               activity.startActivityForResult(intent, 3);
            }
         }.start();
      }

      this.activity.playHandler.postDelayed(this, 1000L);
   }
}
