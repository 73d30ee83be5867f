/*
 * Runs a D-pad driven browsing screen with an embedded libVLC player. The side menu's buttons set
 * section and ask home2Fragment to load content, next to a half-size video box with a controls
 * overlay. Background HTTPS POST requests return JSON replies that update the favorite icon, the
 * guide texts and the decoder choice. setupPlayer builds vlc and player together and releasePlayer
 * tears them down. playUrl and playRunnable release and rebuild before playing, while
 * playCurrentUri reuses the existing pair, and pause, stop and destroy all release. A Stopped
 * event queues retryRunnable, whose task type 11 reply replays mediaUri, while two Handler timers
 * run alongside: a 5-second auto-hide for the controls and a 300-minute idle timer that opens
 * DialogoActivity.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import app.support.AudioTrackClickListener;
import app.support.SubtitleTrackClickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

public class Home2Activity extends Activity {
    public datos          appData;
    /**
     * Current screen, written only by the menu click handlers: 1 searchButton, 2 homeButton, 3
     * seriesButton, 4 moviesButton, 5 kidsButton, 7 liveTvButton, 8 settingsButton, 9
     * adultsButton, 10 sportsButton. Sections 7, 9 and 10 are handled apart: any key restarts the
     * idle timer, no poster is shown, and back hands focus to home2Fragment.
     */
    public int            section;
    /**
     * Display density factor from the resources, used to turn the menu widths 35 and 150 into
     * pixels; at density 2.0 they become 70 and 300.
     */
    public float          density;
    public TextView       titleText, descText, seasonsText, videoDescText;
    public TextView       program1Text, program2Text, program3Text, schedule1Text, schedule2Text, schedule3Text;
    public TextView       programTitle1Text, programTitle2Text, programTitle3Text, programSchedule1Text, programSchedule2Text, programSchedule3Text;
    public TextView       controlsTitleText, programText;
    public LinearLayout   posterLayout, menuLayout, guideLayout, programsLayout, contentLayout, settingsLayout, buttonsLayout;
    public ProgressBar    loadingBar;
    /**
     * The LayoutParams object of menuLayout, fetched once in onCreate; every width change edits it
     * and sets it back so the layout is redone.
     */
    public ViewGroup.LayoutParams menuLayoutParams;

    public ImageView      videoPoster;
    public ImageView      menuImage;

    public ConstraintLayout rowList;
    public ConstraintLayout fullScreenLayout;
    public ConstraintLayout controlsLayout;
    public ConstraintLayout loadingLayout;
    public ViewGroup.LayoutParams videoLayoutParams;
    public ConstraintLayout videoLayout;

    public Button searchButton, homeButton, seriesButton, moviesButton, kidsButton, guideButton, liveTvButton, settingsButton, adultsButton, sportsButton, favoritesButton, moreButton;
    /**
     * Rebuilt on each click of moreButton, one button per track the current player reports.
     */
    public Button[]       audioButtons;
    public Button[]       subtitleButtons;

    public Home2Fragment    home2Fragment;
    public VLCVideoLayout   videoView;
    public LibVLC           vlc;
    public MediaPlayer      player;
    public Media            media;
    public Uri              mediaUri;
    /**
     * Filled from the player when moreButton builds the track panel.
     */
    public MediaPlayer.TrackDescription[] audioTracks;
    public MediaPlayer.TrackDescription[] subtitleTracks;

    /**
     * Half the display size measured in onCreate; setupPlayer and the back handler restore the
     * video box to these dimensions.
     */
    public int    videoWidth, videoHeight;
    public String channelName;
    /**
     * Last address given to playUrl, replayed by onResume in sections 7 and 10; null until playUrl
     * is first called.
     */
    public String currentUrl;
    /**
     * Sent as desfase together with channelName by reloadRunnable through task type 3; 0 after
     * onCreate.
     */
    public int    delayOffset;
    public int    channelId;
    /**
     * 1 while favoritesButton shows estrella1, 2 while it shows estrella2. Task type 1 sends the
     * value held before its reply flips it; types 2 and 3 set it from the server's answer.
     */
    public int    favoriteState;
    public int    udpChannel;
    /**
     * In fullscreen, back first closes the track panel opened by moreButton, and only a second
     * back leaves fullscreen.
     */
    public boolean settingsOpen;
    public boolean fullscreen;
    /**
     * Address played by playRunnable; starts as the string set in onCreate.
     */
    public String  pendingUrl;
    /**
     * 1 for the expanded menu with labels, 2 for collapsed, 3 for hidden by setMenuHidden; 0
     * before any menu action, which onBackPressed handles like 3.
     */
    public int     menuState;
    /**
     * Set from the success field of task types 10 and 11; together with appData.retryCount == 1 it
     * turns hardware decoding off in playUrl and playCurrentUri.
     */
    public int     decoderFlag;

    /**
     * These four handlers are created in onCreate, so releasePlayer and stopPlayback, which use
     * retryHandler and playHandler, must not run before it.
     */
    public Handler playHandler;
    public Handler reloadHandler;
    public Handler retryHandler;
    public Handler controlsHandler;
    /**
     * Exists from construction and carries the idle timer that every removeCallbacks plus
     * postDelayed pair restarts.
     */
    public final Handler dialogHandler = new Handler();

    /**
     * Builds a fresh LibVLC and MediaPlayer pair and resets the video box to videoWidth by
     * videoHeight. It does not release an existing pair: playUrl and playRunnable call
     * releasePlayer first, and onCreate and the PIN result call it while player is null. vlc and
     * player are overwritten here.
     */
    public void setupPlayer() {
        // Runs on every setup, so a player rebuilt while fullscreen comes back at half size until
        // onResume widens the box again.
        videoLayoutParams = videoLayout.getLayoutParams();
        videoLayoutParams.width  = videoWidth;
        videoLayoutParams.height = videoHeight;
        videoLayout.setLayoutParams(videoLayoutParams);

        // Prefer the audio track tagged spa and turn deinterlacing off.
        ArrayList<String> options = new ArrayList<>();
        options.add("--audio-language=spa");
        options.add("--deinterlace=0");
        vlc = new LibVLC(this, options);

        // Same string for both user agent arguments: title, an underscore, then profileId; e.g.
        // title TV with profileId 5 gives TV_5.
        String userAgent = appData.title + "_" + appData.profileId;
        vlc.setUserAgent(userAgent, userAgent);

        player = new MediaPlayer(vlc);
        // Video renders into videoView, with no display manager and subtitles and texture view
        // left off.
        player.attachViews(videoView, null, false, false);

        System.out.println("INI");
        // Drives loadingBar: shown on Opening and on Stopped, hidden on Playing. Buffering and
        // EncounteredError only log, so after an error the bar keeps whatever state it had.
        player.setEventListener(new MediaPlayer.EventListener() {
            @Override
            public void onEvent(MediaPlayer.Event event) {
                switch (event.type) {
                    case MediaPlayer.Event.Opening:
                        loadingBar.setVisibility(View.VISIBLE);
                        System.out.println("Opening");
                        return;
                    case MediaPlayer.Event.Buffering:
                        System.out.println("Buffering");
                        return;
                    case MediaPlayer.Event.Playing:
                        System.out.println("Playing");
                        loadingBar.setVisibility(View.GONE);
                        return;
                    // A stop shows the bar and queues retryRunnable 4000 ms later on retryHandler.
                    case MediaPlayer.Event.Stopped:
                        System.out.println("Stopped");
                        loadingBar.setVisibility(View.VISIBLE);
                        retryHandler.postDelayed(retryRunnable, 4000);
                        return;
                    case MediaPlayer.Event.EncounteredError:
                        System.out.println("Encountered error " + player.isPlaying());
                        return;
                    default:
                }
            }
        });
    }

    /**
     * Full restart on a new address: tears down and rebuilds vlc and player, then plays url.
     * currentUrl and mediaUri both take this address, so a later retry through playCurrentUri and
     * a resume through onResume reuse it.
     */
    public void playUrl(String url) {
        releasePlayer();
        setupPlayer();
        currentUrl = url;

        System.out.println(url);
        mediaUri = Uri.parse(url);
        media = new Media(vlc, mediaUri);

        // Hardware decoding goes off only when appData.retryCount is 1 and the last ChecaUdp reply
        // set decoderFlag; e.g. retryCount 1 with decoderFlag 1 gives software decoding,
        // retryCount 1 with decoderFlag 0 keeps hardware. The second argument leaves the choice
        // unforced.
        if (appData.retryCount == 1 && decoderFlag != 0) media.setHWDecoderEnabled(false, false);
        else                                             media.setHWDecoderEnabled(true, false);

        player.setMedia(media);
        // After setMedia the player holds its own reference, so the local media reference is
        // released at once.
        media.release();
        player.play();
        // The Opening event that follows play shows loadingBar over the box until Playing hides
        // it.
        videoLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replays mediaUri on the existing vlc and player without rebuilding them or resizing the box,
     * so player must not be null; the task type 11 reply checks that before calling. Same decoder
     * rule as playUrl.
     */
    public void playCurrentUri() {
        media = new Media(vlc, mediaUri);

        if (appData.retryCount == 1 && decoderFlag != 0) media.setHWDecoderEnabled(false, false);
        else                                             media.setHWDecoderEnabled(true, false);

        player.setMedia(media);
        media.release();
        player.play();
    }

    /**
     * Delayed start of pendingUrl with a full rebuild; it is the one path here that hides
     * videoPoster as playback starts. stopPlayback and the live, sports and adults buttons remove
     * it, so a queued start is dropped on those section changes.
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            releasePlayer();
            setupPlayer();

            System.out.println("play  " + pendingUrl);
            mediaUri = Uri.parse(pendingUrl);
            media = new Media(vlc, mediaUri);

            // Here the decoder choice rests on appData.retryCount alone: retryCount 1 gives
            // software decoding whatever decoderFlag holds.
            if (appData.retryCount == 1) media.setHWDecoderEnabled(false, false);
            else                         media.setHWDecoderEnabled(true, false);

            player.setMedia(media);
            media.release();
            player.play();
            videoPoster.setVisibility(View.GONE);
            videoLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Runs 4 s after a Stopped event. It does not replay directly: task type 11 posts udpChannel
     * to ChecaUdp, and only the reply sets decoderFlag and calls playCurrentUri. A failed request
     * returns null and no replay follows.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            System.out.println("Retry " + mediaUri);
            new ApiRequestTask(11, "no", 0).execute();
        }
    };

    /**
     * Posted on controlsHandler with a 5000 ms delay; each caller removes the pending copy first,
     * so the 5 seconds count from the latest click or focus change.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controlsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Requests the guide for channelName with delayOffset through task type 3.
     */
    public Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            new ApiRequestTask(3, channelName, delayOffset).execute();
        }
    };

    /**
     * Fires after 300 * 60000 ms, that is 18,000,000 ms or 5 hours, unless restarted; opens
     * DialogoActivity for request code 2, whose result either finishes this activity or restarts
     * the timer.
     */
    public Runnable idleDialogRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Home2Activity.this, DialogoActivity.class);
            startActivityForResult(intent, 2);
        }
    };

    /**
     * Dispatches on the three request codes started in this class: 1 from TecladoActivity, 2 from
     * DialogoActivity, 3 from PinActivity. Android delivers this before onResume, so a player
     * built here for section 9 already exists when onResume runs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Entro  " + requestCode);

        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                resetMenu();
                // The returned text goes unchanged to loadVideos as its third argument, after the
                // menu is collapsed.
                String result = data.getStringExtra("result");
                System.out.println(result);
                home2Fragment.loadVideos(4, 1, result);
            }
        }
        else if (requestCode == 2) {
            // resultCode is not checked here: any value other than 2, including the default 0 when
            // the extra is absent, restarts the 300-minute timer.
            int finDialogo = data.getIntExtra("result", 0);
            System.out.println("fin " + finDialogo);

            if (finDialogo == 2) {
                System.out.println("cerrar");
                finish();
            }
            else {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);
            }
        }
        else if (requestCode == 3) {
            System.out.println("OK " + resultCode);

            if (resultCode == Activity.RESULT_OK) {
                String mensaje = data.getStringExtra("result");
                System.out.println("Msg " + mensaje);

                // Only an exact "entro" reply goes on; any other reply changes nothing.
                if (mensaje.equals("entro")) {
                    System.out.println("Cargar " + section);
                    // The adults button released the player and the pause while PinActivity was in
                    // front released it again, so a fresh pair is built here for section 9.
                    if (section == 9) setupPlayer();
                    home2Fragment.loadVideos(6, 16, "nada");
                }
            }
        }
    }

    /**
     * One POST to an endpoint chosen by taskType, with a JSON body built from activity fields when
     * doInBackground runs, and the reply applied on the UI thread in onPostExecute. In this class
     * type 1 comes from favoritesButton, 3 from reloadRunnable, 9 from onCreate and 11 from
     * retryRunnable.
     */
    public class ApiRequestTask extends AsyncTask<Void, Void, String> {
        public int    taskType;
        /**
         * Sent as canal for type 3; for type 10 it is the address playUrl plays once the reply
         * arrives.
         */
        public String argument;
        /**
         * Sent as desfase for type 3 only.
         */
        public int    delay;

        public ApiRequestTask(int taskType, String argument, int delay) {
            this.taskType = taskType;
            this.argument = argument;
            this.delay = delay;
        }

        @Override
        public String doInBackground(Void... params) {
            // Any other taskType leaves apiUrl empty, so new URL throws MalformedURLException, the
            // catch logs it and null is returned.
            String apiUrl   = "";
            String response = null;

            // Types 1, 2, 9, 10 and 11 go to paths under appData.getBaseUrl(); type 3 uses a fixed
            // absolute address.
            if      (taskType == 1) apiUrl = appData.getBaseUrl() + "xml5/AgregarMiListaTvP.php";
            else if (taskType == 2) apiUrl = appData.getBaseUrl() + "xml5/ChecarCanalTvP.php";
            else if (taskType == 3) apiUrl = "https://epg.example/programacion7.php";
            else if (taskType == 9) apiUrl = appData.getBaseUrl() + "xml5/RecabaModelos.php";
            else if (taskType == 10 || taskType == 11) apiUrl = appData.getBaseUrl() + "xml5/ChecaUdp.php";

            try {
                URL url = new URL(apiUrl);
                System.out.println(apiUrl);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                // Output must be enabled before getOutputStream so the JSON body can be sent with
                // the POST.
                connection.setDoOutput(true);

                String jsonInputString;

                // Keys are the server's field names; every body except type 3 carries
                // appData.getAvatarName() under c.
                JSONObject jsonObject = new JSONObject();

                if (taskType == 1) {
                    jsonObject.put("usuario", appData.getProfileId());
                    jsonObject.put("canal",   channelId);
                    jsonObject.put("tipo",    favoriteState);
                    jsonObject.put("c",       appData.getAvatarName());
                }
                else if (taskType == 3) {
                    jsonObject.put("canal",    argument);
                    jsonObject.put("desfase",  delay);
                    jsonObject.put("usuario",  appData.getProfileId());
                    jsonObject.put("canal2",   channelId);
                }
                else if (taskType == 2) {
                    jsonObject.put("usuario",  appData.getProfileId());
                    jsonObject.put("canal",    channelId);
                    jsonObject.put("c",        appData.getAvatarName());
                }
                else if (taskType == 9) {
                    jsonObject.put("usuario",  appData.getProfileId());
                    jsonObject.put("modelo",   appData.getModel());
                    jsonObject.put("reproductor", appData.getPlayerChoice());
                    jsonObject.put("c",        appData.getAvatarName());
                }
                else if (taskType == 10 || taskType == 11) {
                    jsonObject.put("canal",    udpChannel);
                    jsonObject.put("c",        appData.getAvatarName());
                }

                // Serializar el JSON a una cadena
                jsonInputString = jsonObject.toString();
                System.out.println("json = " + jsonInputString + "  " + appData.getPlayerChoice());

                // Writing the body sends the request; getInputStream then waits for the reply and
                // throws IOException on an HTTP error status, leaving response null.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Lines are trimmed and joined with no separator, so a reply split over lines
                // becomes one string; e.g. lines ' {"success":' and ' true}' give
                // {"success":true}.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    StringBuilder responseBuilder = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        responseBuilder.append(line.trim());
                    }
                    response = responseBuilder.toString();
                }
            }
            catch (MalformedURLException | ProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            // Every failure caught above, including a JSONException while filling the body,
            // reaches here with response still null.
            return response;
        }

        /**
         * Runs on the UI thread, so it may touch views and call playUrl. A reply missing a key
         * read with getBoolean or getJSONArray throws JSONException, which skips the rest of that
         * branch. A type 9 reply is parsed, but no branch acts on it.
         */
        @Override
        public void onPostExecute(String json) {
            super.onPostExecute(json);
            System.out.println("salida " + json + "  " + taskType);

            // No response when the request failed
            if (json == null) return;

            try {
                JSONObject jsonObject = new JSONObject(json);

                if (taskType == 1) {
                    boolean success = jsonObject.getBoolean("success");
                    System.out.println("yes " + success);

                    // The icon and favoriteState flip from their previous value once a reply with
                    // a success key arrives, and success itself is only logged; e.g. state 1 with
                    // estrella1 becomes 2 with estrella2.
                    if (favoriteState == 1) {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        favoriteState = 2;
                    }
                    else {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        favoriteState = 1;
                    }
                }
                else if (taskType == 3) {
                    // Shown before parsing, so the programs panel appears even when the rest of
                    // the reply then fails.
                    programsLayout.setVisibility(View.VISIBLE);
                    // activo sets the icon and favoriteState the same way success does for type 2.
                    boolean activo = jsonObject.getBoolean("activo");
                    System.out.println("yes " + activo);

                    if (activo) {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        favoriteState = 2;
                    }
                    else {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        favoriteState = 1;
                    }

                    // videos2 must hold at least three entries; with fewer, getJSONObject throws,
                    // the texts already set stay, and loadingLayout is not hidden.
                    JSONArray videosArray = jsonObject.getJSONArray("videos2");
                    JSONObject firstProgram = videosArray.getJSONObject(0);

                    String  titulo  = firstProgram.getString("titulo");
                    String  horario = firstProgram.getString("horario");
                    String  desc    = firstProgram.getString("desc");
                    // Title and schedule go through Html.fromHtml in bold for programText, while
                    // the other text views get the plain strings.
                    String  text    = "<b>" + titulo + "</b> Horario: <b>" + horario + "<b>";

                    programText.setText(Html.fromHtml(text));

                    // When desc is "no", videoDescText is left untouched, keeping any earlier text
                    // and visibility.
                    if (!desc.equals("no")) {
                        videoDescText.setVisibility(View.VISIBLE);
                        videoDescText.setText(desc);
                    }

                    // Each entry fills two pairs of views, the program and schedule texts and the
                    // programTitle and programSchedule texts.
                    program1Text.setText(titulo);
                    schedule1Text.setText(horario);
                    programTitle1Text.setText(titulo);
                    programSchedule1Text.setText(horario);

                    JSONObject secondProgram = videosArray.getJSONObject(1);
                    titulo  = secondProgram.getString("titulo");
                    horario = secondProgram.getString("horario");

                    program2Text.setText(titulo);
                    schedule2Text.setText(horario);
                    programTitle2Text.setText(titulo);
                    programSchedule2Text.setText(horario);

                    JSONObject thirdProgram = videosArray.getJSONObject(2);
                    titulo  = thirdProgram.getString("titulo");
                    horario = thirdProgram.getString("horario");

                    program3Text.setText(titulo);
                    schedule3Text.setText(horario);
                    programTitle3Text.setText(titulo);
                    programSchedule3Text.setText(horario);

                    loadingLayout.setVisibility(View.GONE);

                    // In fullscreen the controls overlay appears with focus on guideButton and
                    // hides after 5 s, as after a click on the video box.
                    if (fullscreen) {
                        controlsLayout.setVisibility(View.VISIBLE);
                        guideButton.requestFocus();
                        controlsHandler.removeCallbacks(hideControlsRunnable);
                        controlsHandler.postDelayed(hideControlsRunnable, 5000);
                    }
                }
                else if (taskType == 2) {
                    // success sets the state directly: true gives estrella2 and state 2, false
                    // estrella1 and state 1.
                    boolean success = jsonObject.getBoolean("success");
                    System.out.println("yes " + success);

                    if (success) {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        favoriteState = 2;
                    }
                    else {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        favoriteState = 1;
                    }
                }
                else if (taskType == 10) {
                    boolean success = jsonObject.getBoolean("success");
                    System.out.println("Udp " + success);

                    // decoderFlag must be set before playUrl so the decoder choice there sees this
                    // reply.
                    if (success) decoderFlag = 1;
                    else         decoderFlag = 0;

                    playUrl(argument);
                }
                else if (taskType == 11) {
                    // Unlike type 10, this replays mediaUri on the existing player instead of
                    // rebuilding it.
                    boolean success = jsonObject.getBoolean("success");
                    System.out.println("Udp " + success);

                    if (success) decoderFlag = 1;
                    else         decoderFlag = 0;

                    // The player may have been released while the check was on its way.
                    if (player != null) playCurrentUri();
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads imageUrl in the background, decodes it and shows it in videoPoster on the UI
     * thread, outside sections 7, 9 and 10.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        public String imageUrl;

        public ImageLoadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            Bitmap bmp = null;
            System.out.println("Poster  " + imageUrl);

            // An IOException leaves bmp null, and a stream BitmapFactory cannot decode also yields
            // null.
            try (InputStream in = new URL(imageUrl).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try {
                // Scaled to a fixed 1200 by 700 pixels without filtering. A null bitmap makes this
                // throw, and the catch then shows the camara2 drawable, under the same section
                // rule.
                bitmap = Bitmap.createScaledBitmap(bitmap, 1200, 700, false);

                // section is read when the image arrives, so moving to a live section during the
                // download keeps the poster hidden.
                if (section != 7 && section != 9 && section != 10) {
                    videoPoster.setImageBitmap(bitmap);
                    posterLayout.setVisibility(View.VISIBLE);
                    videoPoster.setVisibility(View.VISIBLE);
                }
            }
            catch (Exception e) {
                System.out.println("No Poster");

                if (section != 7 && section != 9 && section != 10) videoPoster.setImageResource(R.drawable.camara2);
            }
        }
    }

    /**
     * Order matters here: views and handlers exist before any listener can fire, and videoWidth
     * and videoHeight are computed before the closing setupPlayer, which sizes the box from them.
     * Nothing plays yet; a player is only prepared.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home2);
        // Starting state: home section 2, no fullscreen, no track panel, decoderFlag 0.
        decoderFlag   = 0;
        playHandler   = new Handler();
        reloadHandler = new Handler();
        retryHandler  = new Handler();
        pendingUrl    = "nada";
        settingsOpen  = false;
        fullscreen    = false;
        channelName   = "";
        delayOffset   = 0;
        titleText     = findViewById(R.id.tituloJ);
        descText      = findViewById(R.id.descJ);
        seasonsText   = findViewById(R.id.temporadasJ);
        // The application object is cast to datos; appData supplies ids, base URL and retryCount
        // to the player and the requests.
        appData       = (datos) getApplicationContext();
        section       = 2;
        videoPoster   = findViewById(R.id.imageViewJ);
        posterLayout  = findViewById(R.id.cuadro1J);
        menuLayout    = findViewById(R.id.menu6J);
        menuImage     = findViewById(R.id.imageView2J);
        rowList       = findViewById(R.id.rowlistJ);
        fullScreenLayout = findViewById(R.id.pantallacompleta);
        controlsLayout   = findViewById(R.id.controlesJ);
        // Hidden at start; a click on the video box or a type 3 reply in fullscreen shows it.
        controlsLayout.setVisibility(View.GONE);

        guideButton     = findViewById(R.id.iguideJ);
        favoritesButton = findViewById(R.id.ifavorites);
        moreButton      = findViewById(R.id.iMas);
        guideLayout     = findViewById(R.id.p_guiaJ);
        controlsHandler = new Handler();
        searchButton    = findViewById(R.id.boton1J);
        homeButton      = findViewById(R.id.boton2J);
        seriesButton    = findViewById(R.id.boton3J);
        moviesButton    = findViewById(R.id.boton4J);
        kidsButton      = findViewById(R.id.boton5J);
        liveTvButton    = findViewById(R.id.boton7J);
        settingsButton  = findViewById(R.id.boton8J);
        adultsButton    = findViewById(R.id.boton9J);
        sportsButton    = findViewById(R.id.boton10J);

        home2Fragment   = (Home2Fragment) getFragmentManager().findFragmentById(R.id.home2_fragment);
        program1Text    = findViewById(R.id.programa1J);
        program2Text    = findViewById(R.id.programa2J);
        program3Text    = findViewById(R.id.programa3J);
        schedule1Text   = findViewById(R.id.horario1J);
        schedule2Text   = findViewById(R.id.horario2J);
        schedule3Text   = findViewById(R.id.horario3J);
        programTitle1Text    = findViewById(R.id.programaTitulo1J);
        programTitle2Text    = findViewById(R.id.programaTitulo2J);
        programTitle3Text    = findViewById(R.id.programaTitulo3J);
        programSchedule1Text = findViewById(R.id.programaHorario1J);
        programSchedule2Text = findViewById(R.id.programaHorario2J);
        programSchedule3Text = findViewById(R.id.programaHorario3J);
        programsLayout  = findViewById(R.id.lprogramasJ);
        contentLayout   = findViewById(R.id.lcontenidosJ);
        settingsLayout  = findViewById(R.id.lsettings);
        buttonsLayout   = findViewById(R.id.lbotones);
        videoLayout     = findViewById(R.id.tv1J);
        videoView       = findViewById(R.id.vlc1J);
        loadingBar      = findViewById(R.id.progressBar2J);
        loadingLayout   = findViewById(R.id.lcargando);
        controlsTitleText = findViewById(R.id.tituloJ2);
        programText     = findViewById(R.id.programaJ);
        videoDescText   = findViewById(R.id.desc_videoJ);
        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Home, series, movies and kids share one pattern: release the player, hide poster, video
        // and program panel, show the content panel, collapse the menu and call loadVideos; only
        // section and the loadVideos arguments differ.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                section = 2;
                releasePlayer();
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                resetMenu();
                home2Fragment.loadVideos(0, 1, "nada");
            }
        });

        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                section = 3;
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                resetMenu();
                home2Fragment.loadVideos(2, 1, "nada");
            }
        });

        moviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                section = 4;
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                resetMenu();
                home2Fragment.loadVideos(1, 1, "nada");
            }
        });

        kidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                section = 5;
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                resetMenu();
                home2Fragment.loadVideos(1, 16, "nada");
            }
        });

        // Opens AjustesActivity without a result; the pause that follows also releases the player.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                section = 8;
                resetMenu();
                Intent intent = new Intent(Home2Activity.this, AjustesActivity.class);
                startActivity(intent);
            }
        });

        // Live TV, sports and adults share one pattern: release the player, restart the idle
        // timer, drop a queued playRunnable and show the program panel instead of the content
        // panel.
        liveTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);
                playHandler.removeCallbacks(playRunnable);
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                section = 7;
                resetMenu();
                home2Fragment.loadVideos(3, 16, "nada");
            }
        });

        sportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);
                playHandler.removeCallbacks(playRunnable);
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                section = 10;
                resetMenu();
                home2Fragment.loadVideos(7, 16, "nada");
            }
        });

        adultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                releasePlayer();
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);
                playHandler.removeCallbacks(playRunnable);
                videoPoster.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                programsLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                section = 9;
                resetMenu();
                Intent intent = new Intent(Home2Activity.this, PinActivity.class);
                // Adult rows load only after PinActivity returns "entro" through request code 3.
                startActivityForResult(intent, 3);
            }
        });

        // Only pauses; the switch to TecladoActivity then triggers onPause, which releases the
        // player. The search text comes back through request code 1.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    System.out.println("Pause");
                    player.pause();
                }

                section = 1;
                resetMenu();
                Intent intent = new Intent(Home2Activity.this, TecladoActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // A click on the video box restarts the idle timer and shows the controls with focus on
        // guideButton, hiding them 5 s after the latest interaction.
        videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Click Videos  " + fullscreen);

                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);

                controlsLayout.setVisibility(View.VISIBLE);
                guideButton.requestFocus();
                controlsHandler.removeCallbacks(hideControlsRunnable);
                controlsHandler.postDelayed(hideControlsRunnable, 5000);
            }
        });

        // The guide closes 5 s later through an anonymous runnable that
        // removeCallbacks(hideControlsRunnable) does not cancel; each click posts another one.
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);

                System.out.println("Guide");
                controlsLayout.setVisibility(View.GONE);
                guideLayout.setVisibility(View.VISIBLE);

                controlsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        guideLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        // Sends task type 1 with the current channelId and favoriteState; the icon changes only
        // when the reply arrives.
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Favoritos");
                controlsHandler.removeCallbacks(hideControlsRunnable);
                controlsHandler.postDelayed(hideControlsRunnable, 5000);

                new ApiRequestTask(1, "no", 0).execute();
            }
        });

        // Refills buttonsLayout with one button per audio track and per subtitle track, marking
        // the current one with check2 and the others with check1. removeAllViews comes first, so
        // opening the panel again does not stack duplicates.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingsOpen = true;
                System.out.println("Mas");
                controlsLayout.setVisibility(View.GONE);
                settingsLayout.setVisibility(View.VISIBLE);

                buttonsLayout.removeAllViews();

                // After a pause outside the live sections there is no player, and so no tracks.
                if (player != null && player.getAudioTracksCount() > 0) {
                    System.out.println("Se guarda " + player.getAudioTrack());
                    audioTracks = player.getAudioTracks();
                    TextView audioText = new TextView(Home2Activity.this);
                    audioText.setText("Audios");
                    audioText.setTextColor(Color.parseColor("#ffffff"));
                    buttonsLayout.addView(audioText);

                    audioButtons = new Button[audioTracks.length];

                    for (int i = 0; i < audioTracks.length; i++) {
                        System.out.println("Se crea boton audio");
                        audioButtons[i] = new Button(Home2Activity.this);
                        String trackName = audioTracks[i].name;
                        int id = audioTracks[i].id;

                        audioButtons[i].setText(trackName);
                        audioButtons[i].setTextColor(getResources().getColor(R.color.white));
                        Drawable bg3 = getResources().getDrawable(R.drawable.bg3);
                        audioButtons[i].setBackground(bg3);
                        Drawable checkIcon;

                        if (id == player.getAudioTrack()) checkIcon = getResources().getDrawable(R.drawable.check2);
                        else checkIcon = getResources().getDrawable(R.drawable.check1);

                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to 30 by 30 pixels; with empty bounds the icon would not show.
                        checkIcon.setBounds(0, 0, 30, 30);
                        audioButtons[i].setCompoundDrawables(checkIcon, null, null, null);
                        audioButtons[i].setCompoundDrawablePadding(10);
                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        audioButtons[i].setLayoutParams(params);
                        audioButtons[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        audioButtons[i].setPadding(10, 10, 10, 0);
                        // The listener receives the track id, not its index in audioTracks.
                        audioButtons[i].setOnClickListener(new AudioTrackClickListener(Home2Activity.this, id));

                        buttonsLayout.addView(audioButtons[i]);
                    }
                }

                if (player != null && player.getSpuTracksCount() > 0) {
                    subtitleTracks = player.getSpuTracks();

                    TextView subtitleText = new TextView(Home2Activity.this);
                    subtitleText.setText("Subtitulos");
                    subtitleText.setTextColor(Color.parseColor("#ffffff"));
                    buttonsLayout.addView(subtitleText);

                    subtitleButtons = new Button[subtitleTracks.length];
                    System.out.println("Subtitulos 1");

                    for (int i = 0; i < subtitleTracks.length; i++) {
                        System.out.println("Se crea boton subtitulo");
                        subtitleButtons[i] = new Button(Home2Activity.this);
                        String trackName = subtitleTracks[i].name;
                        int id = subtitleTracks[i].id;

                        System.out.println("Subtitulos 2 " + id);
                        System.out.println("spu " + player.getSpuTrack());
                        subtitleButtons[i].setText(trackName);
                        subtitleButtons[i].setTextColor(getResources().getColor(R.color.white));
                        Drawable bg3 = getResources().getDrawable(R.drawable.bg3);
                        subtitleButtons[i].setBackground(bg3);
                        Drawable checkIcon;

                        if (id == player.getSpuTrack()) checkIcon = getResources().getDrawable(R.drawable.check2);
                        else checkIcon = getResources().getDrawable(R.drawable.check1);

                        checkIcon.setBounds(0, 0, 30, 30);
                        subtitleButtons[i].setCompoundDrawables(checkIcon, null, null, null);
                        subtitleButtons[i].setCompoundDrawablePadding(10);

                        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        subtitleButtons[i].setLayoutParams(params);
                        subtitleButtons[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                        subtitleButtons[i].setPadding(10, 10, 10, 0);
                        System.out.println("Subtitulos 3");
                        subtitleButtons[i].setOnClickListener(new SubtitleTrackClickListener(Home2Activity.this, id));

                        buttonsLayout.addView(subtitleButtons[i]);
                    }
                }

                // Focus moves into the panel on the first audio button when there is one.
                if (audioButtons != null && audioButtons.length > 0) audioButtons[0].requestFocus();
            }
        });

        // Any focus change on the three control buttons, gained or lost, pushes the auto-hide back
        // to 5 s.
        guideButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                controlsHandler.removeCallbacks(hideControlsRunnable);
                controlsHandler.postDelayed(hideControlsRunnable, 5000);
            }
        });

        favoritesButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                controlsHandler.removeCallbacks(hideControlsRunnable);
                controlsHandler.postDelayed(hideControlsRunnable, 5000);
            }
        });

        moreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                controlsHandler.removeCallbacks(hideControlsRunnable);
                controlsHandler.postDelayed(hideControlsRunnable, 5000);
            }
        });

        density = getApplicationContext().getResources().getDisplayMetrics().density;
        menuLayoutParams = menuLayout.getLayoutParams();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width  = size.x;
        int height = size.y;

        // Half the display in each direction, e.g. 1920 by 1080 gives a 960 by 540 box.
        videoWidth  = width / 2;
        videoHeight = height / 2;

        System.out.println(appData.profileId);
        // Task type 9 reports profile, model and player choice at startup; onPostExecute does not
        // act on its reply.
        new ApiRequestTask(9, "no", 0).execute();

        setupPlayer();
    }

    /**
     * Right collapses the side menu and Left expands it, both only outside fullscreen; the key
     * then reaches the default handling in every case. In sections 7, 9 and 10 any key also
     * restarts the 5-hour idle timer.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        System.out.println("Click " + keyCode + "  " + fullscreen + " " + menuState);

        if (section == 7 || section == 9 || section == 10) {
            System.out.println("Mueve funcion");
            dialogHandler.removeCallbacks(idleDialogRunnable);
            dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                System.out.println("Right");

                if (!fullscreen) {
                    // Collapse acts only from state 1: labels are cleared and the width set to 35
                    // dp, e.g. 70 pixels at density 2.0.
                    if (menuState == 1) {
                        menuState = 2;
                        menuLayoutParams.width = (int) (35 * density);
                        menuLayout.setLayoutParams(menuLayoutParams);
                        menuImage.setVisibility(View.INVISIBLE);
                        searchButton.setText("");
                        homeButton.setText("");
                        seriesButton.setText("");
                        moviesButton.setText("");
                        kidsButton.setText("");
                        liveTvButton.setText("");
                        settingsButton.setText("");
                        sportsButton.setText("");

                        // adultsButton is shown only when appData.userId is not -1, in both the
                        // collapsed and the expanded menu.
                        if (appData.userId != -1) {
                            adultsButton.setVisibility(View.VISIBLE);
                            adultsButton.setText("");
                        }
                        else adultsButton.setVisibility(View.GONE);
                    }
                }

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                System.out.println("Left");

                if (!fullscreen) {
                    // Expansion acts only from state 2, so a hidden menu in state 3 ignores Left.
                    // Focus goes to the current section's button before the labels return, e.g.
                    // section 10 focuses sportsButton; 150 dp is 300 pixels at density 2.0.
                    if (menuState == 2) {
                        menuState = 1;
                        menuLayoutParams.width = (int)(150 * density);
                        menuLayout.setLayoutParams(menuLayoutParams);

                        if      (section == 2)  homeButton.requestFocus();
                        else if (section == 3)  seriesButton.requestFocus();
                        else if (section == 4)  moviesButton.requestFocus();
                        else if (section == 5)  kidsButton.requestFocus();
                        else if (section == 7)  liveTvButton.requestFocus();
                        else if (section == 1)  searchButton.requestFocus();
                        else if (section == 8)  settingsButton.requestFocus();
                        else if (section == 9)  adultsButton.requestFocus();
                        else if (section == 10) sportsButton.requestFocus();

                        menuImage.setVisibility(View.VISIBLE);
                        searchButton.setText("Buscar");
                        homeButton.setText("Home");
                        seriesButton.setText("Series");
                        moviesButton.setText("Peliculas");
                        kidsButton.setText("Kids");
                        liveTvButton.setText("Tv en Vivo");
                        settingsButton.setText("Ajustes");
                        sportsButton.setText("Deportes");

                        if (appData.userId != -1) {
                            adultsButton.setVisibility(View.VISIBLE);
                            adultsButton.setText("Adultos");
                        }
                        else adultsButton.setVisibility(View.GONE);

                        System.out.println("grande " + fullscreen);
                    }
                }

                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collapses the menu to 35 dp like DPAD_RIGHT but from any state, and leaves adultsButton's
     * visibility alone. It sets width and labels only, so a menuLayout hidden by setMenuHidden
     * stays GONE while menuState becomes 2.
     */
    public void resetMenu() {
        menuLayoutParams.width = (int) (35 * density);
        menuLayout.setLayoutParams(menuLayoutParams);
        menuImage.setVisibility(View.INVISIBLE);
        homeButton.setText("");
        seriesButton.setText("");
        moviesButton.setText("");
        kidsButton.setText("");
        liveTvButton.setText("");
        settingsButton.setText("");
        adultsButton.setText("");
        sportsButton.setText("");

        menuState = 2;
    }

    /**
     * Releases the player and drops a queued playRunnable; onPause, onStop and onDestroy all call
     * it.
     */
    public void stopPlayback() {
        releasePlayer();
        playHandler.removeCallbacks(playRunnable);
    }

    /**
     * player and vlc are created together in setupPlayer and released together here. The null
     * check makes repeated calls from onPause, onStop and onDestroy harmless. player is set to
     * null as the "no player" marker, while vlc keeps its stale reference and is only reached
     * through this guard. A queued retry is dropped with the player it would replay on.
     */
    public void releasePlayer() {
        retryHandler.removeCallbacks(retryRunnable);
        if (player != null) {
            player.stop();
            player.release();
            vlc.release();
            player = null;
        }
    }

    /**
     * stopPlayback runs before killProcess ends the app's process, so the player is released
     * first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("Destroy");
        stopPlayback();
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("Pause");
        // Every pause releases the player, also when another activity such as TecladoActivity or
        // PinActivity comes to the front; onResume or onActivityResult must rebuild it.
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the live TV and sports sections resume playback by themselves, using a full rebuild
        // through playUrl. The adults section shows neither video nor poster here.
        // currentUrl is still null when the section was left before its first channel played.
        if (section == 7 || section == 10) {
            if (currentUrl != null) playUrl(currentUrl);

            // playUrl has just reset the box to half size through setupPlayer. In fullscreen it is
            // widened again afterwards.
            if (fullscreen) {
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayout.setLayoutParams(videoLayoutParams);
            }
        }
        else if (section != 9) videoPoster.setVisibility(View.VISIBLE);

        System.out.println("Resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        System.out.println("Stop");
        stopPlayback();
    }

    /**
     * Back works in layers. In fullscreen it closes the track panel, then leaves fullscreen.
     * Outside it, an expanded menu (1) asks before exiting, and a collapsed menu (2) outside a
     * live section expands. A live section hands focus back to home2Fragment, and anything else
     * resets the fragment's adapter. E.g. menuState 0 right after start in section 2 reaches
     * setAdapter.
     */
    @Override
    public void onBackPressed() {
        System.out.println("Atras " + menuState);

        if (fullscreen) {
            if (settingsOpen) {
                settingsOpen = false;
                settingsLayout.setVisibility(View.GONE);
            }
            else {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 300 * 60000);
                controlsLayout.setVisibility(View.GONE);
                fullscreen = false;
                // The box returns to its half-size dimensions, the full screen layout shows again
                // and focus goes back to rowList.
                videoLayoutParams.width  = videoWidth;
                videoLayoutParams.height = videoHeight;
                videoLayout.setLayoutParams(videoLayoutParams);
                fullScreenLayout.setVisibility(View.VISIBLE);
                rowList.requestFocus();
            }
        }
        else {
            if (menuState == 1) showExitDialog();
            else if (menuState == 2 && section != 7 && section != 9 && section != 10) {
                // Expand the collapsed side menu
                menuLayoutParams.width = (int) (150 * density);
                menuLayout.setLayoutParams(menuLayoutParams);

                if      (section == 2)  homeButton.requestFocus();
                else if (section == 3)  seriesButton.requestFocus();
                else if (section == 4)  moviesButton.requestFocus();
                else if (section == 5)  kidsButton.requestFocus();
                else if (section == 7)  liveTvButton.requestFocus();
                else if (section == 1)  searchButton.requestFocus();
                else if (section == 9)  adultsButton.requestFocus();
                else if (section == 10) sportsButton.requestFocus();

                menuImage.setVisibility(View.VISIBLE);
                searchButton.setText("Buscar");
                homeButton.setText("Home");
                seriesButton.setText("Series");
                moviesButton.setText("Peliculas");
                kidsButton.setText("Kids");
                liveTvButton.setText("Tv en Vivo");
                settingsButton.setText("Ajustes");
                adultsButton.setText("Adultos");
                sportsButton.setText("Deportes");
                menuState = 1;
            }
            else if (section == 7 || section == 9 || section == 10) home2Fragment.refocusSelected();
            else home2Fragment.setAdapter(home2Fragment.rowsAdapter);
        }
    }

    /**
     * Hiding sets state 3, which both DPAD_LEFT and DPAD_RIGHT ignore; showing sets 2, the
     * collapsed state, without touching width or labels.
     */
    public void setMenuHidden(boolean hidden) {
        if (hidden) {
            menuState = 3;
            menuLayout.setVisibility(View.GONE);
            System.out.println("Se oculta el menu");
        }
        else {
            menuState = 2;
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back in a live section once the clicked card has focus again: the menu comes back expanded,
     * on the current section's button, so the next back asks before leaving.
     */
    public void restoreFocus() {
        setMenuHidden(false);
        // The synthetic DPAD_LEFT goes through onKeyDown, whose expand branch acts only from state
        // 2, so setMenuHidden(false) must come first. In a live section it also restarts the idle
        // timer; in fullscreen onKeyDown ignores it and the menu stays collapsed.
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /**
     * setCancelable(false) keeps back and outside touches from dismissing the dialog; only Si
     * finishes the activity, while No just closes it.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Home2Activity.this);
        builder.setTitle("Salida");
        builder.setMessage("¿ Desea Salir ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Home2Activity.this.finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }
}
