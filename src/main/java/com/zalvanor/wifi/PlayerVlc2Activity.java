/*
 * Runs full-screen LibVLC playback of a movie or series episode after a server account check, with
 * remote-control buttons and an audio and subtitle track menu. onCreate reads the VideoItem and
 * the inicio extra from the intent and account values from the datos application object, wires the
 * views and listeners, then calls initVlc and starts CheckAccountTask. That task posts a JSON
 * request, and its onPostExecute either shows an account message or hands the returned link to
 * playMedia, which sets the media, starts playback and creates the PlaybackMonitor and
 * PlayerEventListener. Controls appear on DPAD center and hide 5 s after the last interaction
 * through hideHandler and hideControlsTask, while progressUpdater refreshes the clock and seek bar
 * once a second. Back and onActivityResult send the position and the season and episode to the
 * caller through a result intent.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import app.support.VideoItem;
import common.PlaybackMonitor;
import common.PlayerEventListener;
import app.support.VideoSeenTask;

public class PlayerVlc2Activity extends Activity {
    /**
     * libVlc and mediaPlayer are replaced together by initVlc; onDestroy and the -2 result release
     * the player before the LibVLC instance it was built from.
     */
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    public LinearLayout controlsLayout, buttonsLayout, settingsLayout;
    public TextView totalTimeView, currentTimeView, titleView, subtitleView;
    public SeekBar seekBar;
    public ProgressBar progressBar, countdownBar;
    public LinearLayout codeLayout;
    public FrameLayout nextLayout;
    public TextView secondsView, codeView, ctaView;
    /**
     * hideHandler delays hideControlsTask, progressHandler runs progressUpdater and is replaced
     * each time showControls runs, and playHandler is created in playMedia.
     */
    public Handler playHandler, progressHandler, hideHandler;
    public Runnable progressUpdater, hideControlsTask;

    /**
     * Read here only in onBackPressed: when countdownActive is true, back cancels this timer and
     * reports the next episode instead of a position.
     */
    public CountDownTimer countdownTimer;
    public PlaybackMonitor playbackMonitor;
    public Button[] subtitleButtons;
    public Button[] audioButtons;
    public datos appData;
    public VideoItem movie;
    /**
     * Taken from the inicio intent extra; 0 is the case in which onCreate sends VideoSeenTask, and
     * the -2 result sets it back to 0.
     */
    public Long startTime;
    /**
     * cuenta, stbId and uniqueId copy datos.profileId, duration and position in onCreate and go
     * into every account request; nextSeason and nextEpisode come from the temsig and epsig keys
     * of the last response.
     */
    public int uniqueId, season, episode, cuenta, nextSeason, nextEpisode, stbId;
    /**
     * Filled by buildTrackMenu from the player; each entry gives a button label and the id passed
     * back to setAudioTrack or setSpuTrack.
     */
    public MediaPlayer.TrackDescription[] audioTracks, subtitleTracks;
    public ImageButton rewindButton, forwardButton, moreButton, pauseButton;
    public boolean needsLoad, menuOpen, returnedFromPlayer, ready, countdownActive;
    public int resumeFlag, pendingCount;

    // Checks the account state on the server and, if allowed, starts playback of the returned video.
    public final class CheckAccountTask extends AsyncTask<Void, Void, String> {
        public final PlayerVlc2Activity activity = PlayerVlc2Activity.this;
        public int itemId;
        /**
         * mediaType picks both endpoint and body: 1 builds the movie request, 2 the series
         * request; any other value leaves the URL empty, new URL throws MalformedURLException, and
         * the task returns null.
         */
        public int mediaType;

        public CheckAccountTask(int itemId, int mediaType) {
            this.itemId = itemId;
            this.mediaType = mediaType;
        }

        @Override
        public final String doInBackground(Void... params) {
            try {
                String reqURL = "";
                if(this.mediaType == 1) {
                    reqURL = appData.baseUrl + "xml5/ChecarCuentaEWPeliculas.php";
                } else if(this.mediaType == 2) {
                    reqURL = appData.baseUrl + "xml5/ChecarCuentaEWSeries.php";
                }

                URL url = new URL(reqURL);
                HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                JSONObject jsonObject = new JSONObject();
                if(this.mediaType == 1) {
                    // num is cuenta under integer division, so a cuenta of 1234 is sent as 123;
                    // stb, unico and c are the same in both bodies.
                    jsonObject.put("num", cuenta / 10);
                    jsonObject.put("stb", stbId);
                    jsonObject.put("unico", uniqueId);
                    jsonObject.put("video", this.itemId);
                    jsonObject.put("tipo", this.mediaType);
                    jsonObject.put("c", appData.avatarName);
                } else if(this.mediaType == 2) {
                    jsonObject.put("num", cuenta / 10);
                    jsonObject.put("stb", stbId);
                    jsonObject.put("unico", uniqueId);
                    jsonObject.put("serie", this.itemId);
                    jsonObject.put("temporada", season);
                    jsonObject.put("episodio", episode);
                    jsonObject.put("c", appData.avatarName);
                }
                String jsonInputString = jsonObject.toString();

                // The body is written as UTF-8 bytes and the stream closed before getInputStream,
                // which sends the request and waits for the reply; an HTTP error status shows up
                // there as an IOException.
                try (OutputStream outputStream = urlConnection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    outputStream.write(input, 0, input.length);
                }

                try (BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();

                    String responseLine;
                    // Each line is trimmed and joined with no separator, so the lines { and
                    // "status": 1 } arrive as {"status": 1 }.
                    while((responseLine = reader.readLine()) != null) {
                        response.append(responseLine.trim());
                    }

                    return response.toString();
                }
            } catch (MalformedURLException malformedUrlException) {
                malformedUrlException.printStackTrace();
            } catch (ProtocolException protocolException) {
                protocolException.printStackTrace();
            } catch (IOException ioException) {
                ioException.printStackTrace();
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            // Reached after any caught exception, which is only printed; onPostExecute then
            // receives null.
            return null;

        }

        /**
         * Runs on the main thread, so it may change the views directly.
         */
        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A null result from a failed request fails here. So does a missing key; the catch
                // below says so, and nothing plays.
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                json.getString("mensaje");
                String linkURL = json.getString("email");

                String linkVideo = json.getString("video");
                // nextSeason and nextEpisode are stored before status is checked, so they change
                // even when an account branch stops playback; back during a countdown and the -2
                // result read them.
                nextSeason = json.getInt("temsig");
                nextEpisode = json.getInt("epsig");

                // 11, 12 and 13: account unlinked, disabled or expired
                if(status == 11) {
                    // Each account branch reuses the code panel: the label shows cuenta, codeView
                    // shows the email value, and a runnable is posted to run 5000 ms later.
                    codeLayout.setVisibility(View.VISIBLE);
                    ctaView.setText("Cuenta " + cuenta + " Desligada");
                    secondsView.setText("Contactar en");
                    codeView.setText(linkURL);
                    (new Handler()).postDelayed(new UnlinkedAccountRunnable(this), 5000L);
                } else if(status == 12) {
                    codeLayout.setVisibility(View.VISIBLE);
                    ctaView.setText("Cuenta " + cuenta + " Desactivada");
                    secondsView.setText("Contactar en");
                    codeView.setText(linkURL);
                    (new Handler()).postDelayed(new DisabledAccountRunnable(this), 5000L);
                } else if(status == 13) {
                    codeLayout.setVisibility(View.VISIBLE);
                    ctaView.setText("Cuenta " + cuenta + " Expirada");
                    secondsView.setText("Contactar en");
                    codeView.setText(linkURL);
                    (new Handler()).postDelayed(new ExpiredAccountRunnable(this), 5000L);
                } else if(!linkVideo.equals("nada")) {
                    // Playback starts only here: status other than 11, 12 or 13 and a video other
                    // than the literal nada. For example, status 1 with video nada shows nothing
                    // and leaves the progress bar hidden.
                    progressBar.setVisibility(View.VISIBLE);
                    playMedia(PlayerVlc2Activity.this, linkVideo);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(PlayerVlc2Activity.this, "No se pudo cargar el video", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Static and given the activity explicitly; it needs initVlc to have run, since it uses that
     * libVlc and mediaPlayer.
     */
    public static void playMedia(PlayerVlc2Activity activity, String mediaUrl) {
        // Only spaces are escaped, so a b.mp4 becomes a%20b.mp4; other characters reach Uri.parse
        // unchanged.
        String escapedUrl = mediaUrl.replaceAll(" ", "%20");
        Uri uri = Uri.parse(escapedUrl);
        Media media = new Media(activity.libVlc, uri);
        // A datos.retryCount of 1 turns hardware decoding off; any other value turns it on without
        // forcing it.
        if(activity.appData.retryCount == 1) {
            media.setHWDecoderEnabled(false, false);
        } else {
            media.setHWDecoderEnabled(true, false);
        }

        activity.mediaPlayer.setMedia(media);
        // setMedia keeps its own reference to the media, so the local one is released at once.
        media.release();
        activity.mediaPlayer.play();
        // The handler must exist before playbackMonitor.run(), because the monitor is built with this
        // activity and its first run happens right here.
        activity.playHandler = new Handler();
        activity.playbackMonitor = new PlaybackMonitor(activity);
        activity.playbackMonitor.run();
        activity.mediaPlayer.setEventListener(new PlayerEventListener(activity));
    }

    public final void initVlc() {
        // Builds a fresh LibVLC instance and player; earlier ones must be released first, as the
        // -2 result does.
        this.libVlc = new LibVLC(this);
        this.mediaPlayer = new MediaPlayer(this.libVlc);
        VLCVideoLayout videoLayout = findViewById(R.id.videoLayout);
        // Passes no display manager and false for the subtitle surface and TextureView options.
        this.mediaPlayer.attachViews(videoLayout, null, false, false);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 is handled; result is 0 when the extra is absent, which matches
        // neither branch and so changes nothing.
        if(requestCode == 3) {
            this.returnedFromPlayer = true;
            long result = data.getLongExtra("result", 0L);
            // -1 ends this player too, passing 0 and the unchanged season and episode to this
            // activity's own caller.
            if(result == -1L) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", 0L);
                resultIntent.putExtra("ep2", this.episode);
                resultIntent.putExtra("tem2", this.season);
                this.setResult(Activity.RESULT_OK, resultIntent);
                this.finish();
            } else if(result == -2L) {
                // Recreate the player and load the next episode
                this.mediaPlayer.release();
                this.libVlc.release();
                this.initVlc();
                // Resets startTime and the flags as onCreate does, and the subtitle line shows the
                // next episode taken from the last account response.
                this.startTime = 0L;
                this.ready = true;
                this.needsLoad = true;
                this.subtitleView.setText("Temp. " + this.nextSeason + " Cap. " + this.nextEpisode);
                (new CheckAccountTask(this.movie.videoId, this.movie.type)).execute(new Void[0]);
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_player_vlc2);
        this.menuOpen = false;
        this.ready = true;
        // The VideoItem under the Movie extra supplies title, type, video id, season and episode.
        this.movie = (VideoItem)this.getIntent().getSerializableExtra("Movie");
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.startTime = this.getIntent().getLongExtra("inicio", 0L);
        this.resumeFlag = 0;
        this.needsLoad = true;
        this.countdownActive = false;
        this.returnedFromPlayer = true;
        // The application object must be a datos; the cast fails at startup otherwise.
        this.appData = (datos)this.getApplicationContext();
        this.cuenta = this.appData.profileId;
        this.stbId = this.appData.duration;
        this.uniqueId = this.appData.position;
        if(this.cuenta == 0) {
            this.finish();
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.controlsLayout = this.findViewById(R.id.controles);
        this.settingsLayout = this.findViewById(R.id.lsettings);
        this.buttonsLayout = this.findViewById(R.id.lbotones);
        this.totalTimeView = this.findViewById(R.id.fin);
        this.currentTimeView = this.findViewById(R.id.inicio);
        this.titleView = this.findViewById(R.id.titulo);
        this.subtitleView = this.findViewById(R.id.subtitulo);
        this.seekBar = this.findViewById(R.id.vlc_seekbar);
        this.progressBar = this.findViewById(R.id.progressBar);
        this.countdownBar = this.findViewById(R.id.progressBar2vlc);
        this.nextLayout = this.findViewById(R.id.lnextvlc);
        this.codeLayout = this.findViewById(R.id.p_codigoPvlc);
        this.codeLayout.setVisibility(View.GONE);
        this.secondsView = this.findViewById(R.id.segundosPvlc);
        this.codeView = this.findViewById(R.id.codigoPvlc);
        this.ctaView = this.findViewById(R.id.ctaPvlc);
        // Type 1 hides the subtitle line; any other type shows season and episode, so season 2
        // episode 5 gives Temp. 2 Cap. 5.
        if(this.movie.type == 1) {
            this.titleView.setText(this.movie.title);
            this.subtitleView.setVisibility(View.GONE);
        } else {
            this.titleView.setText(this.movie.title);
            this.subtitleView.setText("Temp. " + this.movie.season + " Cap. " + this.movie.episode);
        }

        // These two thumbs are swapped by the seek bar focus listener below.
        final Drawable defaultThumb = this.getResources().getDrawable(R.drawable.thumb);
        final Drawable focusedThumb = this.getResources().getDrawable(R.drawable.thumb2);
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user changes seek, so the setProgress calls from progressUpdater arrive
                // with fromUser false and do not move the player. Progress is in milliseconds, the
                // same unit progressUpdater writes.
                if(fromUser) {
                    mediaPlayer.setTime(progress);
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000L);
                }

            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // hideControlsTask reads progressHandler and progressUpdater when it runs, so it stops
        // whichever updater showControls started last.
        this.hideHandler = new Handler();
        this.progressHandler = new Handler();
        this.hideControlsTask = new Runnable() {
            public void run() {
                controlsLayout.setVisibility(View.GONE);
                progressHandler.removeCallbacks(progressUpdater);
            }
        };
        this.rewindButton = this.findViewById(R.id.irewind);
        this.forwardButton = this.findViewById(R.id.iforward);
        this.moreButton = this.findViewById(R.id.imore);
        this.pauseButton = this.findViewById(R.id.exo_pause);
        // Pauses and opens the settings panel; menuOpen makes back close the panel and resume
        // instead of leaving.
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                menuOpen = true;
                controlsLayout.setVisibility(View.GONE);
                mediaPlayer.pause();
                settingsLayout.setVisibility(View.VISIBLE);
                // Before buildTrackMenu has listed an audio track there is no button to focus.
                if(audioButtons != null) {
                    audioButtons[0].requestFocus();
                }
            }
        });
        this.pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The icon shows the action now on offer: play while paused, pause while playing.
                // Every press restarts the 5 s hide delay.
                if(mediaPlayer.isPlaying()) {
                    pauseButton.setImageResource(R.drawable.exo_controls_play);
                    mediaPlayer.pause();
                } else {
                    pauseButton.setImageResource(R.drawable.exo_controls_pause);
                    mediaPlayer.play();
                }
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000L);
            }
        });
        this.forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Moves 30000 ms, 30 s, from the current time; rewind below subtracts the same
                // amount.
                mediaPlayer.setTime(mediaPlayer.getTime() + 30000L);
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000L);
            }
        });
        this.rewindButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mediaPlayer.setTime(mediaPlayer.getTime() - 30000L);
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000L);
            }
        });
        // Shows thumb2 while the seek bar has focus and thumb otherwise.
        this.seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    seekBar.setThumb(focusedThumb);
                } else {
                    seekBar.setThumb(defaultThumb);
                }

            }
        });
        // These three focus listeners restart the hide delay on both focus gain and loss, so
        // moving along the control row keeps it visible.
        this.moreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000L);
            }
        });
        this.rewindButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000L);
            }
        });
        this.pauseButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                hideHandler.removeCallbacks(hideControlsTask);
                hideHandler.postDelayed(hideControlsTask, 5000L);
            }
        });
        // Forward also turns gray while focused and transparent when focus leaves; here only
        // gaining focus restarts the delay.
        this.forwardButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    forwardButton.setBackgroundResource(R.color.gris);
                    hideHandler.removeCallbacks(hideControlsTask);
                    hideHandler.postDelayed(hideControlsTask, 5000L);
                } else {
                    forwardButton.setBackgroundResource(R.color.transparente);
                }

            }
        });
        // season and episode are seeded from the item only for type 2; other types leave them
        // unset here.
        if(this.movie.type == 2) {
            this.season = this.movie.season;
            this.episode = this.movie.episode;
        }

        // VideoSeenTask is sent only when startTime is 0: type 2 passes 2 with season and episode,
        // any other type passes 1 and two zeros.
        if(this.movie.type == 2) {
            if(this.startTime == 0L) {
                (new VideoSeenTask(this.appData.profileId, this.movie.videoId, 0L, 2, this.season, this.episode, this.appData.baseUrl)).execute();
            }
        } else if(this.startTime == 0L) {
            (new VideoSeenTask(this.appData.profileId, this.movie.videoId, 0L, 1, 0, 0, this.appData.baseUrl)).execute();
        }

        // initVlc must come before CheckAccountTask, whose onPostExecute calls playMedia on this
        // libVlc and mediaPlayer.
        this.initVlc();
        (new CheckAccountTask(this.movie.videoId, this.movie.type)).execute(new Void[0]);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event still goes on to the default handling.
        if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // showControls puts focus on the pause button and starts progress updates; the hide
            // task ends both after 5 s.
            this.showControls();
            this.hideHandler.removeCallbacks(this.hideControlsTask);
            this.hideHandler.postDelayed(this.hideControlsTask, 5000L);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call creates a new progressHandler and progressUpdater and runs the first update at
     * once; the updater then reposts itself every 1000 ms until hideControlsTask removes it.
     */
    public final void showControls() {
        this.controlsLayout.setVisibility(View.VISIBLE);
        this.pauseButton.requestFocus();
        this.progressHandler = new Handler();
        this.progressUpdater = new Runnable() {
            public void run() {
                if(mediaPlayer != null) {
                    // For 3725000 ms the split gives 1 hour, 125000 ms left for 2 minutes, and
                    // 3725 s mod 60 for 5 seconds, shown as 01:02:05; the int cast holds times up
                    // to about 596 hours.
                    int currentMs = (int)mediaPlayer.getTime();
                    int hours = currentMs / 3600000;
                    int minutes = currentMs % 3600000 / 60000;
                    int secs = currentMs / 1000 % 60;
                    String formatted = String.format("%02d:%02d:%02d", hours, minutes, secs);
                    currentTimeView.setText(formatted);
                    seekBar.setProgress(currentMs);
                }

                progressHandler.postDelayed(progressUpdater, 1000L);
            }
        };
        this.progressUpdater.run();
    }

    /**
     * Rebuilds the whole panel each call: removeAllViews first, then an Audios section and a
     * Subtitulos section, each added only when the player reports tracks of that kind.
     */
    public final void buildTrackMenu() {
        this.buttonsLayout.removeAllViews();
        if(this.mediaPlayer.getAudioTracksCount() > 0) {
            this.audioTracks = this.mediaPlayer.getAudioTracks();
            TextView audioHeader = new TextView(this);
            audioHeader.setText("Audios");
            audioHeader.setTextColor(Color.parseColor("#ffffff"));
            this.buttonsLayout.addView(audioHeader);
            // The buttons are sized from audioTracks, read just above from the player. The count
            // check above only decides whether the section appears.
            this.audioButtons = new Button[this.audioTracks.length];

            for(int i = 0; i < this.audioTracks.length; ++i) {
                this.audioButtons[i] = new Button(this);
                String trackName = this.audioTracks[i].name;
                final int trackId = this.audioTracks[i].id;
                this.audioButtons[i].setText(trackName);
                this.audioButtons[i].setTextColor(this.getResources().getColor(R.color.white));
                Drawable background = this.getResources().getDrawable(R.drawable.bg3);
                this.audioButtons[i].setBackground(background);
                Drawable selectedIcon = this.getResources().getDrawable(R.drawable.check1);
                // The track in use gets check2 and the rest check1; with audio ids 1 and 2 and
                // getAudioTrack returning 2, only the second button gets check2.
                if(trackId == this.mediaPlayer.getAudioTrack()) {
                    selectedIcon = this.getResources().getDrawable(R.drawable.check2);
                }

                // setCompoundDrawables draws nothing without bounds, so each icon is fixed at 30
                // by 30 pixels.
                selectedIcon.setBounds(0, 0, 30, 30);
                this.audioButtons[i].setCompoundDrawables(selectedIcon, null, null, null);
                this.audioButtons[i].setCompoundDrawablePadding(10);
                this.audioButtons[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.audioButtons[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                this.audioButtons[i].setPadding(10, 10, 10, 0);
                this.audioButtons[i].setOnClickListener(new View.OnClickListener() {
                    // Picking a track closes the menu, switches the track, resumes playback and
                    // rebuilds the list so the check icons follow the new choice.
                    public void onClick(View v) {
                        menuOpen = false;
                        settingsLayout.setVisibility(View.GONE);
                        mediaPlayer.setAudioTrack(trackId);
                        mediaPlayer.play();
                        buildTrackMenu();
                    }
                });
                this.buttonsLayout.addView(this.audioButtons[i]);
            }
        }

        if(this.mediaPlayer.getSpuTracksCount() > 0) {
            this.subtitleTracks = this.mediaPlayer.getSpuTracks();
            TextView subtitleHeader = new TextView(this);
            subtitleHeader.setText("Subtitulos");
            subtitleHeader.setTextColor(Color.parseColor("#ffffff"));
            this.buttonsLayout.addView(subtitleHeader);
            this.subtitleButtons = new Button[this.subtitleTracks.length];

            // Laid out like the audio buttons but driven by getSpuTracks and getSpuTrack.
            for(int i = 0; i < this.subtitleTracks.length; ++i) {
                this.subtitleButtons[i] = new Button(this);
                String trackName = this.subtitleTracks[i].name;
                final int trackId = this.subtitleTracks[i].id;
                this.subtitleButtons[i].setText(trackName);
                this.subtitleButtons[i].setTextColor(this.getResources().getColor(R.color.white));
                Drawable background = this.getResources().getDrawable(R.drawable.bg3);
                this.subtitleButtons[i].setBackground(background);
                Drawable selectedIcon = this.getResources().getDrawable(R.drawable.check1);
                if(trackId == this.mediaPlayer.getSpuTrack()) {
                    selectedIcon = this.getResources().getDrawable(R.drawable.check2);
                }

                selectedIcon.setBounds(0, 0, 30, 30);
                this.subtitleButtons[i].setCompoundDrawables(selectedIcon, null, null, null);
                this.subtitleButtons[i].setCompoundDrawablePadding(10);
                this.subtitleButtons[i].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                this.subtitleButtons[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                this.subtitleButtons[i].setPadding(10, 10, 10, 0);
                this.subtitleButtons[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        menuOpen = false;
                        settingsLayout.setVisibility(View.GONE);
                        mediaPlayer.setSpuTrack(trackId);
                        mediaPlayer.play();
                        buildTrackMenu();
                    }
                });
                this.buttonsLayout.addView(this.subtitleButtons[i]);
            }
        }

    }

    @Override
    public final void onBackPressed() {
        // With the menu open, back only closes it and resumes; otherwise it stops progress updates
        // and returns a result.
        if(this.menuOpen) {
            this.menuOpen = false;
            this.settingsLayout.setVisibility(View.GONE);
            this.mediaPlayer.play();
        } else {
            this.progressHandler.removeCallbacks(this.progressUpdater);
            Long position = 0L;
            // During a countdown the reported position is 0 and season and episode advance to
            // nextSeason and nextEpisode; otherwise the current player time in milliseconds is
            // sent with the current season and episode.
            if(this.countdownActive) {
                this.countdownTimer.cancel();
                this.nextLayout.setVisibility(View.GONE);
                this.season = this.nextSeason;
                this.episode = this.nextEpisode;
            } else {
                position = this.mediaPlayer.getTime();
            }

            // result, ep2 and tem2 are the same keys the -1 branch of onActivityResult writes.
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", position);
            resultIntent.putExtra("ep2", this.episode);
            resultIntent.putExtra("tem2", this.season);
            this.setResult(Activity.RESULT_OK, resultIntent);
            this.finish();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The player goes first, then the LibVLC instance it was created from.
        this.mediaPlayer.release();
        this.libVlc.release();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Playback stops and the video layout is detached whenever the activity leaves the screen;
        // the objects are freed only in onDestroy.
        this.mediaPlayer.stop();
        this.mediaPlayer.detachViews();
    }
}
