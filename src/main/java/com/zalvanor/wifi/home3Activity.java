/*
 * Runs a TV-style browsing screen made of a side menu of section buttons, a fragment of content
 * rows, a half-screen ExoPlayer preview and a program-guide strip. Each menu button stores a
 * section code in currentSection and hands a load request to Home3Fragment. Codes 7, 9 and 10 are
 * the live sections, where the player retries stalled streams, guide rows show, and every key
 * press rearms a five-hour idle dialog. ApiTask posts JSON off the main thread and applies the
 * reply to the favorite star and guide rows. Pause and stop release the player; onResume replays
 * the last channel in sections 7 and 10 and rebuilds an idle player in the other sections except
 * 9.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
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

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.support.HeaderDataSourceFactory;
import app.support.NoOpControllerVisibilityListener;

public class home3Activity extends Activity {

    public TextView titleView, descView, seasonsView;
    public ImageView posterView;
    /**
     * Section code of the last menu choice: 1 search, 2 home, 3 series, 4 movies, 5 kids, 7 live
     * TV, 8 settings, 9 adults, 10 sports. Back handling, key handling, the player listener and
     * poster loading all branch on whether it is 7, 9 or 10.
     */
    public int currentSection;
    /**
     * Sent as canal or canal2 in ApiTask bodies and read when the background request is built, not
     * when the task is created.
     */
    public int channelNumber;
    /**
     * Runs playRunnable; live-section buttons and releasePlayer cancel anything pending on it.
     */
    public Handler playbackHandler;
    public SimpleExoPlayer player;
    public PlayerView playerView;
    /**
     * Holds at most one pending retryRunnable, because every post to it is preceded by
     * removeCallbacks.
     */
    public Handler retryHandler;
    public Button favoritesButton, searchButton, homeButton, seriesButton, moviesButton, kidsButton,
            liveTvButton, settingsButton, adultsButton, sportsButton, guideButton;
    public LinearLayout channelFrame, menuLayout, programsLayout, contentsLayout, guideLayout,
            settingsLayout;
    public ImageView logoView;
    public Home3Fragment homeFragment;
    /**
     * 1 means the star shows estrella1 and 2 means estrella2; it is sent as tipo when toggling,
     * and replies overwrite it.
     */
    public int favoriteState;
    public float density;
    /**
     * menuState is 1 when the menu is expanded to 150dp with labels, 2 when collapsed to 35dp, and
     * 3 when updateMenuVisibility hides it; playerWidth and playerHeight are the half-screen
     * preview size.
     */
    public int menuState, timeOffset, playerWidth, playerHeight;
    /**
     * savedPlayerParams is the player view's own LayoutParams object, so editing its width and
     * height and setting it back resizes the view in place.
     */
    public ViewGroup.LayoutParams menuLayoutParams, savedPlayerParams;
    public ConstraintLayout rowListLayout;
    /**
     * When true, back restores the half-screen size instead of navigating, and D-pad left and
     * right leave the menu alone.
     */
    public boolean isFullscreen;
    /**
     * Uri of the channel last passed to playChannel; retryRunnable reloads it.
     */
    public Uri pendingUri;
    public ProgressBar progressBar;
    public DefaultTrackSelector trackSelector;
    public Handler guideTimer, idleHandler;
    /**
     * Application object cast to datos; supplies the user agent parts, credential, base URL and
     * request fields.
     */
    public datos appData;
    public MediaItem mediaItem;
    public TextView program1View, program2View, program3View, schedule1View, schedule2View,
            schedule3View;
    public TextView programTitle1View, programTitle2View, programTitle3View, programSchedule1View,
            programSchedule2View, programSchedule3View;
    /**
     * currentChannelUrl survives releasePlayer, so onResume can restart the same channel after a
     * pause.
     */
    public String channelName, streamUrl, currentChannelUrl;
    public HeaderDataSourceFactory dataSourceFactory;
    /**
     * Schedules idleDialogRunnable. Every post in this class is preceded by removeCallbacks and
     * uses 18000000 ms, which is 18000000 / 3600000 = 5 hours. So at most one idle dialog is
     * pending, and each rearm restarts the full wait.
     */
    public final Handler dialogHandler = new Handler();

    /**
     * Opens DialogoActivity under request code 2; onActivityResult then either finishes this
     * activity or rearms the timer, depending on the returned extra.
     */
    public Runnable idleDialogRunnable = new Runnable() {
        @Override
        public final void run() {
            Intent intent = new Intent(home3Activity.this, DialogoActivity.class);
            startActivityForResult(intent, 2);
        }
    };
    /**
     * Needs a live player, which is why releasePlayer cancels it before player is set to null.
     */
    public Runnable playRunnable = new Runnable() {
        @Override
        public final void run() {
            Uri uri = Uri.parse(streamUrl);
            mediaItem = MediaItem.fromUri(uri);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
            playerView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Reloads pendingUri from scratch (new MediaItem, prepare, play); the player listener
     * schedules it 5000 ms after a live stream ends, buffers or goes idle.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public final void run() {
            mediaItem = MediaItem.fromUri(pendingUri);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    };
    public Runnable fetchProgramRunnable = new Runnable() {
        @Override
        public final void run() {
            // A new task on each run, since an AsyncTask instance can execute only once;
            // channelName and timeOffset are read at run time.
            new ApiTask(3, channelName, timeOffset).execute();
        }
    };

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home3);
        playbackHandler = new Handler();
        idleHandler = new Handler();
        streamUrl = "nada";
        isFullscreen = false;
        channelName = "";
        timeOffset = 0;
        titleView = findViewById(R.id.tituloE);
        descView = findViewById(R.id.descE);
        seasonsView = findViewById(R.id.temporadasE);
        // The cast requires the application class to be datos; any other class throws
        // ClassCastException here.
        appData = (datos) getApplicationContext();
        // The screen starts in the home section, matching the code that homeButton sets.
        currentSection = 2;
        posterView = findViewById(R.id.imageViewE);
        channelFrame = findViewById(R.id.cuadro1E);
        menuLayout = findViewById(R.id.menu6E);
        logoView = findViewById(R.id.imageView2E);
        rowListLayout = findViewById(R.id.rowlistE);
        ConstraintLayout fullScreenLayout = findViewById(R.id.pantallacompletaE);
        guideLayout = findViewById(R.id.p_guiaE);
        searchButton = findViewById(R.id.boton1E);
        homeButton = findViewById(R.id.boton2E);
        seriesButton = findViewById(R.id.boton3E);
        moviesButton = findViewById(R.id.boton4E);
        kidsButton = findViewById(R.id.boton5E);
        liveTvButton = findViewById(R.id.boton7E);
        settingsButton = findViewById(R.id.boton8E);
        adultsButton = findViewById(R.id.boton9E);
        sportsButton = findViewById(R.id.boton10E);
        // Every section button calls into this fragment, so the layout must contain
        // home3_fragment.
        homeFragment = (Home3Fragment) getFragmentManager().findFragmentById(R.id.home3_fragment);
        program1View = findViewById(R.id.programa1E);
        program2View = findViewById(R.id.programa2E);
        program3View = findViewById(R.id.programa3E);
        schedule1View = findViewById(R.id.horario1E);
        schedule2View = findViewById(R.id.horario2E);
        schedule3View = findViewById(R.id.horario3E);
        programTitle1View = findViewById(R.id.programaTitulo1E);
        programTitle2View = findViewById(R.id.programaTitulo2E);
        programTitle3View = findViewById(R.id.programaTitulo3E);
        programSchedule1View = findViewById(R.id.programaHorario1E);
        programSchedule2View = findViewById(R.id.programaHorario2E);
        programSchedule3View = findViewById(R.id.programaHorario3E);
        programsLayout = findViewById(R.id.lprogramasE);
        contentsLayout = findViewById(R.id.lcontenidosE);
        settingsLayout = findViewById(R.id.lsettingsE);
        LinearLayout parent = findViewById(R.id.lbotonesE);
        playerView = findViewById(R.id.exo5E);
        guideButton = findViewById(R.id.guia);
        favoritesButton = findViewById(R.id.favoritos);
        progressBar = findViewById(R.id.progressBar2E);
        retryHandler = new Handler();
        guideTimer = new Handler();
        // Keeps the display on while this window is visible, so long playback does not let the
        // screen sleep.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A view keeps only its last click listener, so the keyboard listener set further down
        // replaces this one.
        searchButton.setOnClickListener(new EmptyClickListener());
        // Content sections (codes 2 to 5) share one pattern: set the code, hide the poster and
        // guide rows, show the content rows, collapse the menu, then ask the fragment to load.
        // Only the loadVideos arguments differ between them.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                currentSection = 2;
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
                resetMenu();
                homeFragment.loadVideos(0, 1, "nada");
            }
        });
        seriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                currentSection = 3;
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
                resetMenu();
                homeFragment.loadVideos(2, 1, "nada");
            }
        });
        moviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                currentSection = 4;
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
                resetMenu();
                homeFragment.loadVideos(1, 1, "nada");
            }
        });
        kidsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                currentSection = 5;
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
                resetMenu();
                homeFragment.loadVideos(1, 16, "nada");
            }
        });
        // Settings opens as a plain activity with no result; the menu is collapsed first, so it is
        // collapsed on return.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                currentSection = 8;
                resetMenu();
                Intent intent = new Intent(home3Activity.this, AjustesActivity.class);
                startActivity(intent);
            }
        });
        // Live sections rearm the idle dialog, cancel a pending playRunnable, and show the guide
        // rows in place of the content rows before loading.
        liveTvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 18000000);
                playbackHandler.removeCallbacks(playRunnable);
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);
                currentSection = 7;
                resetMenu();
                homeFragment.loadVideos(3, 16, "nada");
            }
        });
        sportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 18000000);
                playbackHandler.removeCallbacks(playRunnable);
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);
                currentSection = 10;
                resetMenu();
                homeFragment.loadVideos(7, 16, "nada");
            }
        });
        // Adults does not load directly. PinActivity answers under request code 3, and only a
        // result of entro triggers loadVideos(6, 16, ...).
        adultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 18000000);
                playbackHandler.removeCallbacks(playRunnable);
                posterView.setVisibility(View.GONE);
                programsLayout.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);
                currentSection = 9;
                resetMenu();
                Intent intent = new Intent(home3Activity.this, PinActivity.class);
                startActivityForResult(intent, 3);
            }
        });
        // The player may already be released, hence the null check. The keyboard's text comes back
        // under request code 1 as the search term.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (player != null) {
                    player.setPlayWhenReady(false);
                    playerView.setVisibility(View.GONE);
                    posterView.setVisibility(View.VISIBLE);
                }
                currentSection = 1;
                resetMenu();
                Intent intent = new Intent(home3Activity.this, TecladoActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        // Hides the player controller and shows the guide panel; a delayed task hides the panel
        // again 5000 ms later.
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                playerView.setUseController(false);
                guideLayout.setVisibility(View.VISIBLE);
                guideTimer.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        guideLayout.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Sends a type 1 request carrying the current favoriteState; the star changes only when a
        // reply arrives and parses.
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new ApiTask(1, "no", 0).execute();
            }
        });
        // Pixels per dp. For example, density 2.0 makes the expanded menu 150 * 2 = 300 px wide
        // and the collapsed one 35 * 2 = 70 px.
        density = getApplicationContext().getResources().getDisplayMetrics().density;
        // This params object is mutated in place by resetMenu, onKeyDown and onBackPressed to
        // resize the menu.
        menuLayoutParams = menuLayout.getLayoutParams();
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        int width = point.x;
        int height = point.y;
        // The preview takes half of each screen dimension; a 1920 x 1080 display gives 960 x 540.
        playerWidth = width / 2;
        playerHeight = height / 2;
        // Type 9 sends model and player choice. onPostExecute has no branch for type 9, so its
        // reply changes nothing on screen.
        new ApiTask(9, "no", 0).execute();
        // initPlayer reads playerWidth and playerHeight, so it must run after they are computed.
        initPlayer();
    }

    /**
     * Builds a new player on every call; playChannel and onResume check player == null first, so
     * an existing instance is not replaced.
     */
    public final void initPlayer() {
        savedPlayerParams = playerView.getLayoutParams();
        savedPlayerParams.width = playerWidth;
        savedPlayerParams.height = playerHeight;
        playerView.setLayoutParams(savedPlayerParams);
        playerView.setUseController(false);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setShowBuffering(false);
        trackSelector = new DefaultTrackSelector(this);
        // The user agent is appData.title, an underscore, then appData.profileId.
        String userAgent = appData.title + "_" + appData.profileId;
        // The true flag lets redirects switch between http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, true);

        // The Basic scheme prefix is joined to the stored credential as is; no encoding happens
        // here.
        String authString = "Basic " + appData.credential;

        // Media loads reach the network through this wrapper, via the media source factory set on
        // the builder below.
        dataSourceFactory = new HeaderDataSourceFactory(httpDataSourceFactory, authString, 1);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        builder.setLoadControl(loadControl);
        builder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));

        // releasePlayer is the only place in this class that stops and releases this instance.
        player = builder.build();
        playerView.setPlayer(player);
        playerView.setControllerVisibilityListener(new NoOpControllerVisibilityListener());
        // Spinner and retry behaviour for live sections lives in playerListener.
        player.addListener(playerListener);
    }

    @Override
    public final void onBackPressed() {
        // In fullscreen, back only shrinks the player to playerWidth x playerHeight, rearms the
        // idle dialog and returns focus to the row list.
        if (isFullscreen) {
            dialogHandler.removeCallbacks(idleDialogRunnable);
            dialogHandler.postDelayed(idleDialogRunnable, 18000000);
            isFullscreen = false;
            savedPlayerParams.width = playerWidth;
            savedPlayerParams.height = playerHeight;
            playerView.setLayoutParams(savedPlayerParams);
            rowListLayout.requestFocus();
        } else {
            // With the menu expanded (state 1), back asks before exiting; in any other state it
            // navigates.
            if (menuState != 1) {
                if (menuState == 2) {
                    // Collapsed menu in a content section: expand it to 150dp, focus the section's
                    // button and restore the labels, then return. In live sections this branch is
                    // skipped and control reaches goBack.
                    if (currentSection != 7 && currentSection != 9 && currentSection != 10) {
                        menuLayoutParams.width = (int) (150.0f * density);
                        menuLayout.setLayoutParams(menuLayoutParams);
                        switch (currentSection) {
                            case 1:
                                searchButton.requestFocus();
                                break;
                            case 2:
                                homeButton.requestFocus();
                                break;
                            case 3:
                                seriesButton.requestFocus();
                                break;
                            case 4:
                                moviesButton.requestFocus();
                                break;
                            case 5:
                                kidsButton.requestFocus();
                                break;
                            case 7:
                                liveTvButton.requestFocus();
                                break;
                            case 9:
                                adultsButton.requestFocus();
                                break;
                            case 10:
                                sportsButton.requestFocus();
                                break;
                        }
                        logoView.setVisibility(View.VISIBLE);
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
                        return;
                    }
                } else if (currentSection != 7 && currentSection != 9 && currentSection != 10) {
                    homeFragment.setAdapter(homeFragment.rowsAdapter);
                    return;
                }
                // Reached only in live sections, with the menu collapsed or hidden.
                homeFragment.goBack();
            } else {
                showExitDialog();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the search keyboard; the returned result text becomes the query in
        // loadVideos(4, 1, result).
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                resetMenu();
                String result = data.getStringExtra("result");
                homeFragment.loadVideos(4, 1, result);
            }
        } else if (requestCode == 2) {
            // Request 2 is the idle dialog. Its int extra result (default 0) replaces resultCode:
            // 2 finishes the activity, and any other value rearms the five-hour timer.
            resultCode = data.getIntExtra("result", 0);
            if (resultCode == 2) {
                finish();
            } else {
                dialogHandler.removeCallbacks(idleDialogRunnable);
                dialogHandler.postDelayed(idleDialogRunnable, 18000000);
            }
        } else if (requestCode == 3) {
            // Request 3 is the PIN screen; nothing loads unless it returns RESULT_OK.
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("result");
                if (result.equals("entro")) {
                    homeFragment.loadVideos(6, 16, "nada");
                }
            }
        }
    }

    /**
     * Raw AsyncTask whose doInBackground runs off the main thread and returns the reply body as a
     * String, or null on failure. onPostExecute runs on the main thread and updates the views.
     * actionType chooses the endpoint, the body fields and the reply handling: 1 flips the star, 2
     * sets the star and shows the controller, 3 fills the guide, and 9 only reports.
     */
    public final class ApiTask extends AsyncTask {
        public int actionType;
        public String channelParam;
        public int offsetParam;

        public ApiTask(int actionType, String channelParam, int offsetParam) {
            this.actionType = actionType;
            this.channelParam = channelParam;
            this.offsetParam = offsetParam;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            String url;
            // Types 1, 2 and 9 append a path to appData.getBaseUrl(), and type 3 uses a fixed
            // host. Any other type gets an empty URL, which new URL rejects with
            // MalformedURLException, so the task returns null.
            if (actionType == 1) {
                url = appData.getBaseUrl() + "xml5/AgregarMiListaTvP.php";
            } else if (actionType == 2) {
                url = appData.getBaseUrl() + "xml5/ChecarCanalTvP.php";
            } else if (actionType == 3) {
                url = "https://guide.example/programacion7.php";
            } else if (actionType == 9) {
                url = appData.getBaseUrl() + "xml5/RecabaModelos.php";
            } else {
                url = "";
            }
            try {
                HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);

                // Body fields by type: 3 sends channel name, offset, profile and channelNumber; 1
                // sends profile, channelNumber, tipo and avatar name; 2 sends the same without
                // tipo; 9 sends model and player choice.
                JSONObject json = new JSONObject();
                if (actionType == 3) {
                    json.put("canal", channelParam);
                    json.put("desfase", offsetParam);
                    json.put("usuario", appData.getProfileId());
                    json.put("canal2", channelNumber);
                } else if (actionType == 1) {
                    json.put("usuario", appData.getProfileId());
                    json.put("canal", channelNumber);
                    json.put("tipo", favoriteState);
                    json.put("c", appData.getAvatarName());
                } else if (actionType == 2) {
                    json.put("usuario", appData.getProfileId());
                    json.put("canal", channelNumber);
                    json.put("c", appData.getAvatarName());
                } else if (actionType == 9) {
                    json.put("usuario", appData.getProfileId());
                    json.put("modelo", appData.getModel());
                    json.put("reproductor", appData.getPlayerChoice());
                    json.put("c", appData.getAvatarName());
                }

                String jsonString = json.toString();
                // The body must be written before the input stream is read, because getInputStream
                // sends the request and then waits for the reply.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // Lines are trimmed and joined with no separator, so a reply split over lines
                // still parses: {"a": and then " 1}" become {"a":1}.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        response.append(line.trim());
                    }
                    return response.toString();
                }
            } catch (MalformedURLException | ProtocolException e) {
                e.printStackTrace();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            String jsonResponse = (String) result;
            super.onPostExecute(jsonResponse);
            // the request failed, there is nothing to parse
            if (jsonResponse == null) {
                return;
            }

            try {
                // A reply that is not a JSON object throws here, is logged, and leaves the views
                // unchanged.
                JSONObject json = new JSONObject(jsonResponse);
                if (actionType == 1) {
                    // The value is not used, but a reply without success throws here and skips the
                    // flip below.
                    json.getBoolean("success");
                    // The flip depends on local state, not on the reply: 1 becomes 2 with
                    // estrella2, and any other value becomes 1 with estrella1.
                    if (favoriteState == 1) {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        favoriteState = 2;
                    } else {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        favoriteState = 1;
                    }
                } else if (actionType == 3) {
                    // Guide reply: activo sets the star, then the first three videos2 entries fill
                    // both sets of title and schedule views.
                    programsLayout.setVisibility(View.VISIBLE);
                    boolean active = json.getBoolean("activo");
                    if (active) {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        favoriteState = 2;
                    } else {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        favoriteState = 1;
                    }

                    // Each entry needs titulo and horario, and the first also needs desc. A
                    // missing key, or fewer than three entries, stops parsing there, leaving
                    // earlier rows updated and later rows with their old text.
                    JSONArray videoList = json.getJSONArray("videos2");
                    JSONObject video = videoList.getJSONObject(0);
                    String name = video.getString("titulo");
                    String time = video.getString("horario");
                    video.getString("desc");
                    program1View.setText(name);
                    schedule1View.setText(time);
                    programTitle1View.setText(name);
                    programSchedule1View.setText(time);
                    JSONObject video2 = videoList.getJSONObject(1);
                    String name2 = video2.getString("titulo");
                    String time2 = video2.getString("horario");
                    program2View.setText(name2);
                    schedule2View.setText(time2);
                    programTitle2View.setText(name2);
                    programSchedule2View.setText(time2);
                    JSONObject video3 = videoList.getJSONObject(2);
                    String name3 = video3.getString("titulo");
                    String time3 = video3.getString("horario");
                    program3View.setText(name3);
                    schedule3View.setText(time3);
                    programTitle3View.setText(name3);
                    programSchedule3View.setText(time3);
                    // In fullscreen, once the new guide text is in place, the controller is shown
                    // and focus moves to the guide button.
                    if (isFullscreen) {
                        playerView.setUseController(true);
                        playerView.showController();
                        guideButton.requestFocus();
                    }
                } else if (actionType == 2) {
                    // Unlike type 1, the star follows the reply's success value directly, and the
                    // controller is shown in every case.
                    boolean success = json.getBoolean("success");
                    if (success) {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        favoriteState = 2;
                    } else {
                        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        favoriteState = 1;
                    }
                    playerView.setUseController(true);
                    playerView.showController();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the player if a pause or stop released it, remembers the URL for onResume and
     * retryRunnable, then starts playback at once.
     */
    public final void playChannel(String channelUrl) {
        if (player == null) initPlayer();
        this.currentChannelUrl = channelUrl;
        pendingUri = Uri.parse(channelUrl);
        mediaItem = MediaItem.fromUri(pendingUri);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads an image off the main thread and shows it as the poster only in content sections.
     */
    public final class BitmapLoadTask extends AsyncTask {
        public String imageUrl;

        public BitmapLoadTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        public final Object doInBackground(Object[] params) {
            Bitmap bitmap = null;
            // After a failed download or undecodable data the bitmap is still null.
            try (InputStream inputStream = new URL(imageUrl).openStream()) {
                // Create Bitmap
                bitmap = BitmapFactory.decodeStream(inputStream);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            try {
                // Scales to exactly 1200 x 700 without filtering, whatever the source aspect
                // ratio; a null bitmap throws here and leads to the placeholder.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 1200, 700, false);
                // The section is checked when the image arrives, so switching to 7, 9 or 10 during
                // the download keeps the poster hidden.
                if (currentSection != 7 && currentSection != 9 && currentSection != 10) {
                    posterView.setImageBitmap(scaled);
                    channelFrame.setVisibility(View.VISIBLE);
                    posterView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The placeholder image is set, but visibility stays as it was.
                if (currentSection != 7 && currentSection != 9 && currentSection != 10) {
                    posterView.setImageResource(R.drawable.camara2);
                }
            }
        }
    }

    // RESET MENU
    public final void resetMenu() {
        // Collapses the menu to 35dp and sets menuState to 2; every section button calls this, so
        // choosing a section leaves the menu collapsed. The search label and the adults button's
        // visibility are left as they are.
        menuLayoutParams.width = (int) (35.0f * density);
        menuLayout.setLayoutParams(menuLayoutParams);
        logoView.setVisibility(View.INVISIBLE);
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

    public final void updateMenuVisibility(boolean retraido) {
        // True hides the menu entirely (state 3); false shows it as collapsed (state 2). Width is
        // not touched, so a shown menu keeps its last width.
        if (retraido) {
            menuState = 3;
            menuLayout.setVisibility(View.GONE);
        } else {
            menuState = 2;
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showExitDialog() {
        // The dialog cannot be cancelled, so only Si (finish) or No (dismiss with no other effect)
        // closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Salida");
        builder.setMessage("\u00bf Desea Salir ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // In live sections any key counts as activity and restarts the five-hour idle timer.
        if (currentSection == 7 || currentSection == 9 || currentSection == 10) {
            dialogHandler.removeCallbacks(idleDialogRunnable);
            dialogHandler.postDelayed(idleDialogRunnable, 18000000);
        }
        // Right collapses an expanded menu. Left expands a collapsed one. Fullscreen ignores both.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (!isFullscreen && menuState == 1) {
                menuState = 2;
                menuLayoutParams.width = (int) (35.0f * density);
                menuLayout.setLayoutParams(menuLayoutParams);
                logoView.setVisibility(View.INVISIBLE);
                searchButton.setText("");
                homeButton.setText("");
                seriesButton.setText("");
                moviesButton.setText("");
                kidsButton.setText("");
                liveTvButton.setText("");
                settingsButton.setText("");
                sportsButton.setText("");
                // The adults button stays visible only when appData.userId is not -1; both the
                // collapse and the expand paths re-check this.
                if (appData.userId != -1) {
                    adultsButton.setVisibility(View.VISIBLE);
                    adultsButton.setText("");
                } else {
                    adultsButton.setVisibility(View.GONE);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (!isFullscreen && menuState == 2) {
                menuState = 1;
                menuLayoutParams.width = (int) (150.0f * density);
                menuLayout.setLayoutParams(menuLayoutParams);

                // Focus moves to the button matching currentSection; a code without a case leaves
                // focus where it was.
                switch (currentSection) {
                    case 1:
                        searchButton.requestFocus();
                        break;
                    case 2:
                        homeButton.requestFocus();
                        break;
                    case 3:
                        seriesButton.requestFocus();
                        break;
                    case 4:
                        moviesButton.requestFocus();
                        break;
                    case 5:
                        kidsButton.requestFocus();
                        break;
                    case 7:
                        liveTvButton.requestFocus();
                        break;
                    case 8:
                        settingsButton.requestFocus();
                        break;
                    case 9:
                        adultsButton.requestFocus();
                        break;
                    case 10:
                        sportsButton.requestFocus();
                        break;
                }
                logoView.setVisibility(View.VISIBLE);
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
                } else {
                    adultsButton.setVisibility(View.GONE);
                }
            }
        }
        // The key is always passed on, so default focus navigation still runs after the menu
        // change.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back in a live section once the clicked card has focus again: the menu comes back expanded,
     * on the current section's button, so the next back asks before leaving.
     */
    public final void handleBack() {
        updateMenuVisibility(false);
        // The synthetic left key expands the menu, because the line above has just set state 2; in
        // fullscreen it does nothing, and in live sections it also rearms the idle timer.
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    public Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public final void onPlayerStateChanged(boolean playWhenReady, int newState) {
            // Ended: content sections go back to the poster; live sections show the spinner and
            // retry after 5000 ms.
            if (newState == Player.STATE_ENDED) {
                if (currentSection != 7 && currentSection != 9 && currentSection != 10) {
                    playerView.setVisibility(View.GONE);
                    posterView.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    retryHandler.removeCallbacks(retryRunnable);
                    retryHandler.postDelayed(retryRunnable, 5000);
                }
            }

            // STATE_ENDED matches no case here, so only the check above handles it.
            switch (newState) {
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    if (currentSection == 7 || currentSection == 9 || currentSection == 10) {
                        retryHandler.removeCallbacks(retryRunnable);
                    }
                    break;
                // Each buffering or idle report in a live section restarts the 5000 ms countdown,
                // and READY cancels it. A retry itself reports buffering again, so a dead stream
                // is retried about every 5 s until it becomes ready.
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                    if (currentSection == 7 || currentSection == 9 || currentSection == 10) {
                        progressBar.setVisibility(View.VISIBLE);
                        retryHandler.removeCallbacks(retryRunnable);
                        retryHandler.postDelayed(retryRunnable, 5000);
                    }
                    break;
            }
        }
    };

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The player is released before the process is killed, so decoder resources are freed
        // first.
        releasePlayer();
        int appPid = android.os.Process.myPid(); // Obtener el ID del proceso de la aplicación
        android.os.Process.killProcess(appPid); // Matar el proceso de la aplicación
        super.onDestroy();
    }

    /**
     * Safe to call more than once: the null check skips a player already released by onPause or
     * onStop. A queued retry goes with the player it would reload.
     */
    public final void releasePlayer() {
        // playRunnable would call into a null player after release, so it is cancelled first.
        playbackHandler.removeCallbacks(playRunnable);
        retryHandler.removeCallbacks(retryRunnable);
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public final void onPause() {
        // Playback stops whenever this screen is paused, including while DialogoActivity,
        // PinActivity or TecladoActivity is on top.
        super.onPause();
        releasePlayer();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only sections 7 and 10 restart the stream here; section 9 gets neither a replay nor a
        // new player.
        if (currentSection == 7 || currentSection == 10) {
            // No channel yet when the section was left before its rows came.
            if (currentChannelUrl != null) playChannel(currentChannelUrl);
            if (isFullscreen) {
                // Fullscreen is restored by setting MATCH_PARENT on both dimensions.
                savedPlayerParams.width = savedPlayerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.setLayoutParams(savedPlayerParams);
            }
        } else if (currentSection != 9) {
            // Content sections only need a player to exist; nothing plays until a stream is
            // started.
            if (player == null) {
                initPlayer();
            }
            posterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // After onPause has already released the player, this call only clears the handlers.
        releasePlayer();
    }
}
