/*
 * Plays one HLS video passed in the launching intent once a server account check allows it.
 * onCreate reads the profile and other ids from the application object, wires the subtitle and
 * audio buttons and starts AccountCheckTask, whose background step posts JSON and returns the
 * reply text. Its main-thread step parses that reply and either shows an account status message or
 * stores the stream URL and calls loadStream, which builds the track selector, player and source
 * and seeks to startPosition. The player listener and the shared handler reload after source
 * errors and nudge idle playback, while the stop, back and destroy callbacks report the position
 * through setResult.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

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

import app.support.VideoItem;
import app.support.AuthDataSourceFactory;

public class PlayerActivity extends Activity {

    /**
     * The profile id is compared with this in onCreate; a profile id of 0 closes the screen before
     * any request is made.
     */
    public static final int defaultValue = 0;
    public HlsMediaSource hlsSource;
    /**
     * Stays null until loadStream runs, which happens only after a successful account check, so
     * onStop and onBackPressed test it before reading the position.
     */
    public SimpleExoPlayer player = null;

    public String logTag = "debug";
    public PlayerView playerView;
    public ImageButton subtitlesButton, audioButton;
    public DefaultTrackSelector trackSelector;
    public View subtitlesView;
    public LinearLayout codeLayout, subtitleLayout;
    public TextView titleText, subtitleText, ctaText, codeText, secondsText;
    public VideoItem movie;
    /**
     * Playback position in milliseconds: it starts from the "inicio" extra (0 when absent) and is
     * overwritten with the current position before every re-prepare and error reload.
     */
    public Long startPosition;
    /**
     * Set to 1 only when playback reaches the end; onDestroy writes a position result only then.
     */
    public int finishRequested = 0;
    /**
     * accountNumber copies appData.profileId; the next season and episode ids come from the
     * "temsig" and "epsig" reply fields and go back to the caller when playback ends.
     */
    public int accountNumber, nextSeasonId, nextEpisodeId;
    /**
     * Filled from the account check reply: a count of 0 hides the matching button, and an audio
     * count of exactly 1 makes loadStream set language preferences.
     */
    public int audioTrackCount;
    public int subtitleTrackCount;
    /**
     * A value of 1 makes loadStream start with subtitles shown; any other value starts them
     * hidden.
     */
    public int subtitlesEnabled;
    /**
     * 0 means the "esp" audio preference is current and 1 means "fre"; the audio button flips it.
     */
    public int audioLanguageIndex = 0;
    /**
     * 1 while subtitlesView is visible and 0 while it is hidden; the button and loadStream keep
     * the two in step.
     */
    public int subtitleState = 0;
    public int stbId;
    /**
     * Created in onCreate on the main thread; it carries the one-second error reloads and
     * progressRunnable, and onDestroy clears everything pending on it.
     */
    public Handler handler;
    public datos appData;
    public HlsMediaSource pendingSource;
    public int uniqueId;


    /**
     * Request code 1 is the subtitle chooser and 2 the audio chooser; each returns a string extra
     * ("sub" or "aud") parsed as an int, so a missing or non-numeric extra throws
     * NumberFormatException.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity para los subtitulos
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the icon changes here; subtitlesView and subtitleState keep their values.
                int result = Integer.parseInt(data.getStringExtra("sub"));
                if (result == 1) {
                    subtitlesButton.setImageResource(R.drawable.subtitulos8);
                } else {
                    subtitlesButton.setImageResource(R.drawable.subtitulos9);
                }
            }
        }
        // Activity para los audios
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                int result = Integer.parseInt(data.getStringExtra("aud"));

                HlsMediaSource.Factory factory;
                Uri uri;
                // A value of 1 rebuilds the source from movie.videoUrl; any other value prepares a
                // source for the literal uri "nada". Both branches keep the current position.
                if (result == 1) {
                    audioButton.setImageResource(R.drawable.speakere2);
                    uri = Uri.parse(movie.videoUrl);
                    factory = new HlsMediaSource.Factory(null);
                    MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                    mediaItemBuilder.setUri(uri);
                    mediaItemBuilder.setMimeType("application/x-mpegURL");
                    MediaItem mediaItem = mediaItemBuilder.build();
                    pendingSource = factory.createMediaSource(mediaItem);
                    // The position is read before prepare so that seekTo can restore it after the
                    // new source is set.
                    startPosition = player.getCurrentPosition();
                    player.prepare(pendingSource);
                    player.seekTo(startPosition);
                } else {
                    audioButton.setImageResource(R.drawable.speakeri);
                    uri = Uri.parse("nada");
                    factory = new HlsMediaSource.Factory(null);
                    MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                    mediaItemBuilder.setUri(uri);
                    mediaItemBuilder.setMimeType("application/x-mpegURL");
                    MediaItem mediaItem = mediaItemBuilder.build();
                    pendingSource = factory.createMediaSource(mediaItem);
                    startPosition = player.getCurrentPosition();
                    player.prepare(pendingSource);
                    player.seekTo(startPosition);
                }


            }
        }


    }


    /**
     * Views are looked up before the profile check, so an early finish leaves the buttons unwired;
     * the account request is the last step and starts playback only through its result.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast succeeds only when the application object is a datos; otherwise it throws
        // ClassCastException.
        appData = (datos) getApplicationContext();

        handler = new Handler();

        setContentView(R.layout.activity_player);


        DefaultTimeBar timeBar = findViewById(R.id.exo_progress);
        timeBar.setKeyTimeIncrement(60000); // Avanza 60 segundos (puede ser modificado)

        codeLayout = findViewById(R.id.p_codigoP);
        subtitleLayout = findViewById(R.id.p_subtitulo);
        playerView = findViewById(R.id.player_view);
        subtitlesView = findViewById(R.id.exo_subtitles);
        titleText = findViewById(R.id.titulo_video);
        subtitleText = findViewById(R.id.subtitulo_video);
        ImageButton btnBack = findViewById(R.id.exo_rew);

        subtitlesButton = findViewById(R.id.subtitulos);

        audioButton = findViewById(R.id.audios);

        ctaText = findViewById(R.id.ctaP);
        codeText = findViewById(R.id.codigoP);
        secondsText = findViewById(R.id.segundosP);

        codeLayout.setVisibility(View.GONE);
        playerView.setVisibility(View.VISIBLE);
        subtitlesView.setVisibility(View.GONE);


        // stbId and uniqueId take appData's duration and position fields as they stand and are
        // sent in every account check body.
        accountNumber = appData.profileId;
        stbId = appData.duration;
        uniqueId = appData.position;
        // With no profile the screen closes at once; the account check below is not sent.
        if (accountNumber == defaultValue) {
            finish();
            return;
        }

        // Toggles only the subtitle view and icon; the track selector is not touched.
        subtitlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subtitleState == 0) {
                    subtitlesButton.setImageResource(R.drawable.subtitulos8);
                    subtitleState = 1;
                    subtitlesView.setVisibility(View.VISIBLE);

                } else {
                    subtitlesButton.setImageResource(R.drawable.subtitulos9);
                    subtitleState = 0;
                    subtitlesView.setVisibility(View.GONE);
                }
            }
        });
        // Both branches keep "en" as the preferred text language and change only the preferred
        // audio language and the icon, so each click swaps between "fre" and "esp".
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (audioLanguageIndex == 0) {
                    // Cambiar a francés
                    audioButton.setImageResource(R.drawable.speakeri);
                    DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
                    parameters.d();
                    parameters.setPreferredTextLanguage("en");
                    parameters.setPreferredAudioLanguage("fre");
                    trackSelector.setParameters(parameters);
                    audioLanguageIndex = 1;
                } else {
                    // Cambiar a español
                    audioButton.setImageResource(R.drawable.speakere2);
                    DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
                    parameters.d();
                    parameters.setPreferredTextLanguage("en");
                    parameters.setPreferredAudioLanguage("esp");
                    trackSelector.setParameters(parameters);
                    audioLanguageIndex = 0;
                }
            }
        });


        Intent intent = getIntent();
        // The intent must carry a VideoItem under "Movie"; its title is read at once, so a missing
        // extra throws NullPointerException here.
        movie = (VideoItem) intent.getSerializableExtra("Movie");
        startPosition = intent.getLongExtra("inicio", 0);
        titleText.setText(movie.title);

        // A positive season marks an episode: season 2, episode 5 shows "Temp. 2 Cap. 5" and
        // reveals the subtitle layout; season 0 leaves the layout as inflated.
        if (movie.season > 0) {
            subtitleText.setText("Temp. " + movie.season + " Cap. " + movie.episode);
            subtitleLayout.setVisibility(View.VISIBLE);

        }

        subtitlesButton.setImageResource(R.drawable.subtitulos9);

        //Desactiva que se apague la pantalla
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Revisar información de la cuenta
        AccountCheckTask accountCheckTask = new AccountCheckTask(movie.videoId, movie.type);
        // doInBackground runs off the main thread and onPostExecute back on it, so the views and
        // loadStream are touched only from the main thread.
        accountCheckTask.execute();



    }


    /**
     * Runs after a successful account check and again one second after each source error; every
     * call replaces trackSelector, hlsSource and player with new instances built for
     * activity.movie.videoUrl.
     */
    public static void loadStream(PlayerActivity activity) {
        Uri uri = Uri.parse(activity.movie.videoUrl);
        activity.trackSelector = new DefaultTrackSelector(activity);
        // Only a reply with exactly one audio track sets preferences here; other counts keep the
        // selector's defaults and leave audioLanguageIndex as it was.
        if (activity.audioTrackCount == 1) {
            DefaultTrackSelector.ParametersBuilder parameters = activity.trackSelector.buildUponParameters();
            parameters.d();
            parameters.setPreferredTextLanguage("en");
            parameters.setPreferredAudioLanguage("esp");
            activity.trackSelector.setParameters(parameters);
            activity.audioLanguageIndex = 0;
        }

        // The true argument lets requests follow redirects that switch between http and https.
        DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(ExoPlayerLibraryInfo.DEFAULT_USER_AGENT, true);
        // The value is "Basic " followed by appData.credential exactly as stored. Nothing is encoded
        // here.
        String credential = "Basic " + activity.appData.credential;

        // The same factory backs both hlsSource and the player's DefaultMediaSourceFactory, so
        // both are built from the credential string above.
        AuthDataSourceFactory dataSourceFactory = new AuthDataSourceFactory(httpFactory, credential);


        activity.hlsSource = new HlsMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(activity);
        // The audio button changes parameters on this same selector, so its preference changes act
        // on the current player.
        playerBuilder.setTrackSelector(activity.trackSelector);
        playerBuilder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));

        activity.player = playerBuilder.build();
        activity.playerView.setPlayer(activity.player);
        activity.playerView.setShowBuffering(true);

        // Configura el listener onPlayerError() en el reproductor
        activity.player.addListener(activity.playerListener);
        // Prepare, then seek: startPosition is 0 or the "inicio" extra on the first load and the
        // position saved in onPlayerError on a reload.
        activity.player.prepare(activity.hlsSource);
        activity.player.seekTo(activity.startPosition);
        activity.player.setPlayWhenReady(true);

        // The reply's subtitlesEnabled sets the starting subtitle view, icon and state together,
        // replacing the icon set in onCreate.
        if (activity.subtitlesEnabled == 1) {
            activity.subtitlesView.setVisibility(View.VISIBLE);
            activity.subtitlesButton.setImageResource(R.drawable.subtitulos8);
            activity.subtitleState = 1;

        } else {
            activity.subtitlesView.setVisibility(View.GONE);
            activity.subtitlesButton.setImageResource(R.drawable.subtitulos9);
            activity.subtitleState = 0;
        }

    }

    /**
     * Each player built by loadStream gets this same instance, so it keeps working across error
     * reloads.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // The end sends the next season and episode ids back and closes the screen.
            // finishRequested makes onDestroy write a result too.
            if (playbackState == Player.STATE_ENDED) {

                // Set before finish so onDestroy, which runs later, sees it.
                finishRequested = 1;
                Intent resultIntent = new Intent();
                // The result holds 0 under "result", true under "c" and the next season and
                // episode ids taken from the account check reply.
                resultIntent.putExtra("result", 0);
                resultIntent.putExtra("c", true);
                resultIntent.putExtra("temsig", nextSeasonId);
                resultIntent.putExtra("epsig", nextEpisodeId);
                setResult(Activity.RESULT_OK, resultIntent);
                finish();


            }
            if (playbackState == 32)
                Toast.makeText(PlayerActivity.this, "next", Toast.LENGTH_SHORT).show();
            if (playbackState == 16)
                Toast.makeText(PlayerActivity.this, "previous", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {

            // Idle with a position past 0 schedules a new progressRunnable after 3 s.
            // Removing it first keeps only one pending.
            if (playbackState == Player.STATE_IDLE && player.getCurrentPosition() > 0) {
                handler.removeCallbacks(progressRunnable);
                handler.postDelayed(progressRunnable, 3_000);


            }

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            int type = error.type;
            // A source error's cause must be an IOException, or getSourceException throws.
            if (type == ExoPlaybackException.TYPE_SOURCE) {
                Log.e(logTag, "TYPE_SOURCE: 3 " + error.getSourceException().getMessage());

                // The position is saved before release so the reload one second later resumes from
                // it. Every source error schedules another reload.
                startPosition = player.getCurrentPosition();
                // The old player is released now; loadStream assigns a new one to the field when
                // the delayed reload runs.
                player.release();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Cargar nuevamente el video
                        loadStream(PlayerActivity.this);
                    }
                }, 1000);
            } else if (type == ExoPlaybackException.TYPE_UNEXPECTED) {
                // An unexpected error's cause must be a RuntimeException.
                RuntimeException exception = error.getUnexpectedException();
                Log.e(logTag, "TYPE_UNEXPECTED: " + exception.getMessage());
            } else if (type == ExoPlaybackException.TYPE_RENDERER) {
                Exception exception = error.getRendererException();
                Log.e(logTag, "TYPE_RENDERER: " + exception.getMessage());
            }

        }
    };

    /**
     * Sends the account check for one content item off the main thread and applies the reply on
     * it; contentType 1 or 2 chooses the endpoint and the body fields.
     */
    public class AccountCheckTask extends AsyncTask<Void, Void, String> {
        public final PlayerActivity activity = PlayerActivity.this;
        public int contentId;
        public int contentType;


        public AccountCheckTask(int contentId, int contentType) {
            this.contentId = contentId;
            this.contentType = contentType;
        }

        @Override
        public String doInBackground(Void... voids) {
            try {
                String urlString = "";
                int id = appData.profileId;
                // Any type other than 1 or 2 leaves the string empty; new URL("") then throws
                // MalformedURLException and the task returns null.
                if (contentType == 1) {
                    urlString = appData.baseUrl + "xml5/ChecarCuentaEWP-2.php";
                } else if (contentType == 2) {
                    urlString = appData.baseUrl + "xml5/ChecarCuentaEWSP-2.php";

                }

                URL url = new URL(urlString);
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; utf-8");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true);

                JSONObject jsonParam = new JSONObject();

                if (contentType == 1) {
                    // Integer division drops the last digit: an accountNumber of 12345 is sent as
                    // 1234.
                    jsonParam.put("num", accountNumber / 10);
                    jsonParam.put("stb", stbId);
                    jsonParam.put("unico", uniqueId);
                    // Type 1 sends the id as "video" plus the type; type 2 below sends it as
                    // "serie" with the item's season and episode instead.
                    jsonParam.put("video", contentId);
                    jsonParam.put("tipo", contentType);
                    jsonParam.put("c", appData.avatarName);
                } else if (contentType == 2) {
                    jsonParam.put("num", accountNumber / 10);
                    jsonParam.put("stb", stbId);
                    jsonParam.put("unico", uniqueId);
                    jsonParam.put("serie", contentId);
                    jsonParam.put("temporada", movie.season);
                    jsonParam.put("episodio", movie.episode);
                    jsonParam.put("c", appData.avatarName);
                }


                String jsonInputString = jsonParam.toString();

                // The body is written and its stream closed before getInputStream sends the
                // request; an HTTP error status makes getInputStream throw IOException, so the
                // task returns null.
                try (OutputStream os = con.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    // Each line is trimmed and joined with no separator: lines "{" and "
                    // "status": 0}" become "{"status": 0}".
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    return response.toString();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // A null result from a failed request throws here. The catch below says so, and
                // nothing loads.
                JSONObject json = new JSONObject(result);
                int status = json.getInt("status");
                String message = json.getString("mensaje");
                String email = json.getString("email");
                String video = json.getString("video");
                String subtitle = json.getString("subtitulo");
                nextSeasonId = (json.getInt("temsig"));
                nextEpisodeId = json.getInt("epsig");
                audioTrackCount = json.getInt("audios");
                subtitleTrackCount = json.getInt("subtitulos");
                subtitlesEnabled = json.getInt("subtituloactivado");


                // Statuses 11, 12 and 13 swap the player for the status panel with the account
                // number and the reply's email, then post a runnable built with this task 5 s
                // later; each status uses its own runnable class.
                if (status == 11) {
                    // Cuenta desligada
                    codeLayout.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
                    secondsText.setVisibility(View.VISIBLE);
                    codeText.setVisibility(View.VISIBLE);
                    ctaText.setVisibility(View.VISIBLE);
                    // For accountNumber 12345 this reads "Cuenta 12345 Desligada": the full
                    // number, not the value divided by 10 that was sent.
                    ctaText.setText("Cuenta " + accountNumber + " Desligada");
                    secondsText.setText("Contactar en");
                    codeText.setText(email);
                    // A new local Handler rather than the activity's field, so onDestroy's
                    // removeCallbacksAndMessages does not clear this post.
                    Handler handler = new Handler();
                    handler.postDelayed(new ActivityFinisher(this), 5000);
                } else if (status == 12) {
                    // Cuenta desactivada
                    codeLayout.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
                    secondsText.setVisibility(View.VISIBLE);
                    codeText.setVisibility(View.VISIBLE);
                    ctaText.setVisibility(View.VISIBLE);
                    ctaText.setText("Cuenta " + accountNumber + " Desactivada");
                    secondsText.setText("Contactar en");
                    codeText.setText(email);
                    Handler handler = new Handler();
                    handler.postDelayed(new FinishPlayerRunnable(this), 5000);
                } else if (status == 13) {
                    // Cuenta expirada
                    codeLayout.setVisibility(View.VISIBLE);
                    playerView.setVisibility(View.GONE);
                    secondsText.setVisibility(View.VISIBLE);
                    codeText.setVisibility(View.VISIBLE);
                    ctaText.setVisibility(View.VISIBLE);
                    ctaText.setText("Cuenta " + accountNumber + " Expirada");
                    secondsText.setText("Contactar en");
                    codeText.setText(email);
                    Handler handler = new Handler();
                    handler.postDelayed(new FinishActivityRunnable(this), 5000);
                } else {

                    // Any other status plays only when the reply's video is not the literal
                    // "nada"; otherwise the screen stays as onCreate left it.
                    if (!video.equals("nada")) {
                        codeLayout.setVisibility(View.GONE);
                        playerView.setVisibility(View.VISIBLE);
                        // loadStream reads movie.videoUrl, so this URL replaces the one the
                        // intent's item carried.
                        movie.videoUrl = video;
                        movie.subtitleUrl = subtitle;

                        //desabilita y habilita el boton audio/subtitulos segun la cantidad de pistas
                        if (audioTrackCount == 0) {
                            audioButton.setVisibility(View.GONE);
                        } else {
                            audioButton.setVisibility(View.VISIBLE);
                        }
                        if (subtitleTrackCount == 0) {
                            subtitlesButton.setVisibility(View.GONE);
                        } else {
                            subtitlesButton.setVisibility(View.VISIBLE);
                        }
                        // Called after the button visibility is set; anything it throws also ends
                        // in the catch below.
                        loadStream(PlayerActivity.this);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(PlayerActivity.this, "No se pudo cargar el video", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When playback is not running, it seeks to an even whole second 3 or 4 s past the current
     * whole second: 10500 ms gives 10, even, so 14000 ms; 11200 ms gives 11, odd, so 14000 ms too.
     */
    public Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!player.isPlaying()) {
                int progress = (int) Math.floor(player.getCurrentPosition() / 1000);

                if (progress % 2 == 0) {
                    progress = (progress * 1000) + 4000;
                } else {
                    progress = (progress * 1000) + 3000;
                }

                Long seekTime = (long) progress;
                // Establecer la posición de reproducción del video al milisegundo correspondiente
                player.seekTo(seekTime);
            }

        }
    };

    @Override
    public void onStop() {
        super.onStop();
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", player != null ? player.getCurrentPosition() : 0L);
        setResult(Activity.RESULT_OK, resultIntent);

        if (player != null) {
            player.release();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("result", player != null ? player.getCurrentPosition() : 0L);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A reload that a source error scheduled must not build a player after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        // A result holding the player's position is written here only after playback reached the
        // end.
        if (finishRequested == 0) {
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("result", player.getCurrentPosition());
            setResult(Activity.RESULT_OK, resultIntent);
        }
        if (player != null) {
            player.release();
        }
    }
}
