/*
 * Runs a TV-style home screen with a collapsible side menu of section buttons, a HomeFragment that
 * loads each section, an ExoPlayer view (exo5) for previews in ordinary sections and a LibVLC
 * player drawn in tv for the live sections. The integer pantalla holds the section last chosen,
 * and sections 7, 9 and 10 are handled as one live group. The integer menutodo holds the menu
 * state. Key handling, back handling and the player listener all branch on these two values.
 * Playback starts from Runnables posted with delays on mainHandler and playerHandler, while the
 * lifecycle methods release ExoPlayer and onResume rebuilds it, so the delayed retries check
 * player for null first. Once verificar is set, key presses keep pushing back an inactivity dialog
 * on alertHandler, and two AsyncTask classes fetch channel data and posters and then update views
 * on the main thread.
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
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import app.support.AuthDataSourceFactory;
import app.support.HeaderDataSourceFactory;
import app.support.LoadingFragment;
import app.support.PlayerEventListener;

/**
 * Most fields are views found in onCreate or state shared between the click handlers, the key
 * handlers and the lifecycle methods, so they are null or zero until onCreate has run.
 */
public class HomeActivity extends Activity {

    public TextView programaHorario1, programaHorario2, programaHorario3;
    public TextView tituloK, programaK, descripcionK;
    public ViewGroup.LayoutParams params, paramsH;
    /**
     * Display density from onCreate, used to turn 150 and 35 dp menu widths into pixels; with a
     * density of 2.0 they become 300 and 70 px.
     */
    public float scale;
    public Button boton1H, boton2H, boton3H, boton4H, boton5H, boton7H, boton8H, boton9H, boton10H;
    public Button guia, favoritos, iguide;
    /**
     * playerHandler carries the delayed ExoPlayer retries and rebuilds, and hideHandler carries
     * the timed hiding of the guide and controls; onDestroy clears every pending message on both.
     */
    public Handler playerHandler, hideHandler;
    public PlayerView exo5;
    public DataSource.Factory dataSourceFactory;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    /**
     * 1 means the menu is expanded with labels, 2 means collapsed to icons (RestauraTablas, right
     * key), 3 means hidden by ocultarMenu; back and left/right behave differently for each.
     */
    public int menutodo;
    public MediaItem mediaItem;
    /**
     * Half of the display size, computed in onCreate; a 1920x1080 display gives 960x540 for both
     * exo5 and tv.
     */
    public int videoWidth, videoHeight;
    /**
     * url is the last live stream given to playUrl, alias is what playAliasRunnable plays ("nada"
     * means nothing), and channel is the channel sent with the guide request on back.
     */
    public String url, alias, channel;
    public LinearLayout menu, cuadro, home, p_guia, lprogramas, lcontenidos, rowlist;
    public ConstraintLayout tv, controles;
    public ImageView imageView2H, imageViewH;
    public TextView programa1H, programa2H, programa3H, horario1H, horario2H, horario3H;
    public TextView programaTitulo1, programaTitulo2, programaTitulo3;
    public HomeFragment homeFragment;
    /**
     * verificaFav is 1 or 2 and mirrors the star icon on favoritos; guiaC is the offset sent with
     * the guide request from onBackPressed.
     */
    public int nextCanal, verificaFav, guiaC;
    public LoadingFragment loadingFragment1;
    /**
     * Set to the number of the menu button last chosen, from 1 to 10; boton8H leaves it unchanged.
     */
    public int pantalla;
    /**
     * pagcanalhoy is true while the channel-today view is shown; sectionLoaded gates the D-pad
     * rules in onKeyDown.
     */
    public boolean pagcanalhoy, sectionLoaded;
    /**
     * The application object, cast in onCreate; it supplies the title, profile id, credential,
     * user id, base URL and avatar name used for requests and user agents.
     */
    public datos Datos;
    public LibVLC mLibVLC;
    public MediaPlayer vlcPlayer;
    public Media media;
    public ProgressBar progressBar2;
    public Uri uri;
    /**
     * mainHandler delays url and alias playback; alertHandler holds only the inactivity dialog.
     */
    public final Handler mainHandler = new Handler();
    public final Handler alertHandler = new Handler();
    /**
     * When true, keys rearm the inactivity dialog and onResume replays url rather than alias.
     */
    public boolean verificar = false;

    // Opens the inactivity dialog
    public Runnable idleDialogRunnable = new Runnable() {
        @Override
        public void run() {
            // Request code 2 is answered in onActivityResult, where a result of 2 closes this
            // screen and anything else rearms the timer.
            Intent showInput = new Intent(HomeActivity.this, DialogoActivity.class);
            startActivityForResult(showInput, 2);
        }
    };

    /**
     * Replays the last live url through ExoPlayer; onResume posts it 4000 ms after rebuilding the
     * player when verificar is set.
     */
    public Runnable playUrlRunnable = new Runnable() {
        @Override
        public void run() {
            // url is still null when the live section was left before its first channel played.
            if (url == null) return;
            Uri parsed = Uri.parse(url);
            // Kept in the mediaItem field because the ended, error and rebuild paths all replay
            // mediaItem.
            mediaItem = MediaItem.fromUri(parsed);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    };

    /**
     * Plays alias without storing it in mediaItem, so a later retry from playerListener replays
     * whatever mediaItem already holds. It has no null check; it is posted only by onResume after
     * initPlayer, and releaseExoPlayer and pause remove it.
     */
    public Runnable playAliasRunnable = new Runnable() {
        @Override
        public void run() {
            MediaItem item = MediaItem.fromUri(Uri.parse(alias));
            player.setMediaItem(item);
            player.prepare();
            player.setPlayWhenReady(true);
            // The video view appears as soon as playback is requested, before any frame arrives.
            exo5.setVisibility(View.VISIBLE);
        }
    };

    /**
     * One listener object is added to every player initPlayer builds, so bufferingCheck carries
     * over when the player is rebuilt.
     */
    public Player.EventListener playerListener = new Player.EventListener() {
        // 1 while a buffering restart is scheduled for live content
        public int bufferingCheck = 0;

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_ENDED) {
                // Outside the live group an ended item hides the video and shows the poster in
                // imageViewH.
                if (pantalla != 7 && pantalla != 9 && pantalla != 10) {
                    exo5.setVisibility(View.GONE);
                    imageViewH.setVisibility(View.VISIBLE);
                } else {
                    // A live stream is not left ended: mediaItem is set, prepared and played again
                    // after 500 ms.
                    player.setPlayWhenReady(false);
                    playerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Released meanwhile (section change, pause): nothing to restart.
                            if (player == null) return;
                            player.setMediaItem(mediaItem);
                            player.prepare();
                            player.setPlayWhenReady(true);
                        }
                    }, 500);
                }
            }
            if (playbackState == Player.STATE_READY) {
                // The rebuild is cancelled only when one was armed by the buffering branch below;
                // in ordinary sections Ready does nothing here.
                if ((pantalla == 7 || pantalla == 9 || pantalla == 10) && bufferingCheck == 1) {
                    bufferingCheck = 0;
                    playerHandler.removeCallbacks(rebuildPlayerRunnable);
                }
            } else if (playbackState == Player.STATE_BUFFERING) {
                // Outside the live group buffering means content is starting, so the video is
                // shown over the poster.
                if (pantalla != 7 && pantalla != 9 && pantalla != 10) {
                    exo5.setVisibility(View.VISIBLE);
                    imageViewH.setVisibility(View.GONE);
                } else if (bufferingCheck == 0) {
                    bufferingCheck = 1;
                    // bufferingCheck stays 1 until Ready arrives, so repeated buffering callbacks
                    // post rebuildPlayerRunnable only once. If Ready does not come within 5000 ms, the player
                    // is rebuilt.
                    playerHandler.postDelayed(rebuildPlayerRunnable, 5000);
                }
            }
        }

        // Every error schedules a retry of mediaItem after 3000 ms, whatever its type.
        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Set only when a BehindLiveWindowException is found in the cause chain of a source
            // error.
            boolean behindLive = false;
            // Playback stays paused until the retry queued just below runs.
            player.setPlayWhenReady(false);
            playerHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (player == null) return;
                    player.setMediaItem(mediaItem);
                    player.prepare();
                    player.setPlayWhenReady(true);
                }
            }, 3000);
            // Other error types get only the 3000 ms retry.
            int type = error.type;
            // Source error: look for a behind-live-window cause
            if (type == ExoPlaybackException.TYPE_SOURCE) {
                // A source error must carry an IOException as its cause, or getSourceException
                // throws. The whole cause chain is then searched.
                for (Throwable current = error.getSourceException(); current != null; current = current.getCause()) {
                    if (current instanceof BehindLiveWindowException) {
                        behindLive = true;
                        break;
                    }
                }
            }
            // This immediate seek and prepare run in addition to the 3000 ms retry queued above,
            // which later sets mediaItem again and prepares once more.
            if (behindLive) {
                // Jump back to the live edge
                player.seekToDefaultPosition();
                player.prepare();
                player.setPlayWhenReady(true);
            }
        }
    };

    // Rebuilds the player when live content keeps buffering
    public Runnable rebuildPlayerRunnable = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                // The old instance is released before setupPlayerHeader replaces it. After one
                // rebuild the stream uses HeaderDataSourceFactory, even if it started with
                // AuthDataSourceFactory.
                player.release();
                // setupPlayerHeader builds a new track selector, data source factory and player
                // and adds playerListener through initPlayer; it does not resize exo5, which keeps
                // its current size.
                setupPlayerHeader();
                player.setMediaItem(mediaItem);
                player.prepare();
                player.setPlayWhenReady(true);
            }
        }
    };

    /**
     * Posted by CanalesApiTask after guide data is shown on the channel-today view.
     */
    public Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            controles.setVisibility(View.GONE);
        }
    };

    /**
     * Restarts VLC on the uri stored by playUrl, building a new Media each time because the
     * previous one is released as soon as the player has it.
     */
    public Runnable replayRunnable = new Runnable() {
        @Override
        public void run() {
            media = new Media(mLibVLC, uri);
            // Hardware decoding is enabled without being forced, so VLC can still fall back to
            // software decoding.
            media.setHWDecoderEnabled(true, false);
            vlcPlayer.setMedia(media);
            media.release();
            vlcPlayer.play();
        }
    };

    /**
     * Builds a new SimpleExoPlayer from the current trackSelector and dataSourceFactory, so
     * setupPlayer or setupPlayerHeader must have set them first. Any previous player has to be
     * released by the caller; onResume calls releaseExoPlayer just before this.
     */
    public void initPlayer() {
        DefaultLoadControl loadControl = new DefaultLoadControl();
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
        builder.setTrackSelector(trackSelector);
        builder.setLoadControl(loadControl);
        builder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));
        player = builder.build();
        exo5.setPlayer(player);
        // The listener is empty, so controller visibility changes have no effect here.
        exo5.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
            }
        });
        // The shared playerListener drives the ended, buffering and error handling for whichever
        // player is current.
        player.addListener(playerListener);
    }

    /**
     * Sizes exo5 to half the screen (videoWidth by videoHeight) and uses
     * AuthDataSourceFactory. The user agent is title and user_id joined by an underscore,
     * e.g. title "Tv" with user_id 42 gives "Tv_42". The credential value is "Basic " followed by
     * Datos.credential as stored.
     */
    public void setupPlayer() {
        ViewGroup.LayoutParams layoutParams = exo5.getLayoutParams();
        layoutParams.width = videoWidth;
        layoutParams.height = videoHeight;
        exo5.setLayoutParams(layoutParams);
        exo5.setUseController(false);
        exo5.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        exo5.setShowBuffering(true);
        trackSelector = new DefaultTrackSelector(this);
        String userAgent = Datos.title + "_" + Datos.profileId;
        // The second argument allows redirects between http and https.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, true);
        String credential = "Basic " + Datos.credential;
        dataSourceFactory = new AuthDataSourceFactory(httpDataSourceFactory, credential);
        initPlayer();
    }

    /**
     * Same steps as setupPlayer except that exo5 keeps its size and the HTTP factory is wrapped in
     * HeaderDataSourceFactory with an extra 0 argument.
     */
    public void setupPlayerHeader() {
        exo5.setUseController(false);
        exo5.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        exo5.setShowBuffering(true);
        trackSelector = new DefaultTrackSelector(this);
        String userAgent = Datos.title + "_" + Datos.profileId;
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, true);
        String credential = "Basic " + Datos.credential;
        dataSourceFactory = new HeaderDataSourceFactory(httpDataSourceFactory, credential, 0);
        initPlayer();
    }

    public void releaseExoPlayer() {
        // Pending alias and url playback are removed before player becomes null, because
        // playAliasRunnable and playUrlRunnable dereference player.
        mainHandler.removeCallbacks(playAliasRunnable);
        mainHandler.removeCallbacks(playUrlRunnable);
        if (player != null) {
            // player is set to null afterwards so the click handlers can test it and rebuild with
            // setupPlayer before calling pause.
            player.stop();
            player.release();
            player = null;
        }
    }

    /**
     * Handles three request codes: 1 from TecladoActivity (search text), 2 from DialogoActivity
     * (inactivity) and 3 from PinActivity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                RestauraTablas();
                // The text entered in the keyboard screen is passed straight to loadSection(4, 1,
                // text).
                String result = data.getStringExtra("result");
                homeFragment.loadSection(4, 1, result);
            }
        } else if (requestCode == 2) {
            // A result of 2 closes the screen; any other value, including a missing extra read as
            // 0, keeps it open and rearms the dialog.
            int result = data.getIntExtra("result", 0);
            if (result == 2) {
                finish();
            } else {
                verificar = true;
                alertHandler.removeCallbacks(idleDialogRunnable);
                // 18,000,000 ms is 5 hours of no key presses before the dialog opens again.
                alertHandler.postDelayed(idleDialogRunnable, 18000000);
            }
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            // Only the result "entro" opens the adult section; any other text leaves the screen as
            // it was.
            if (result.equals("entro")) {
                lprogramas.setVisibility(View.VISIBLE);
                lcontenidos.setVisibility(View.GONE);
                alertHandler.postDelayed(idleDialogRunnable, 18000000);
                verificar = true;
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                pantalla = 9;
                // A new player is built before pause() because boton9H released the old one and
                // pause dereferences player.
                setupPlayerHeader();
                pause();
                RestauraTablas();
                homeFragment.loadSection(6, 16, "nada");
            }
        }
    }

    /**
     * On the channel-today view back closes that view. Otherwise menutodo 1 opens the quit dialog,
     * menutodo 2 in an ordinary section expands the menu, another menutodo in an ordinary section
     * resets the fragment's adapter, and every live-group case ends in updateFocus.
     */
    @Override
    public void onBackPressed() {
        if (pagcanalhoy) {
            controles.setVisibility(View.GONE);
            rowlist.requestFocus();
            // Reloads the three-program guide for the current channel at offset guiaC so the small
            // view is up to date.
            new CanalesApiTask(3, channel, guiaC).execute();
            // paramsH is tv's own layout params object from onCreate, changed in place and set
            // again to bring tv back to half the screen.
            ViewGroup.LayoutParams layoutParams = paramsH;
            layoutParams.width = videoWidth;
            layoutParams.height = videoHeight;
            tv.setLayoutParams(layoutParams);
            pagcanalhoy = false;
        } else {
            if (menutodo != 1) {
                if (menutodo != 2) {
                    if (pantalla != 7 && pantalla != 9 && pantalla != 10) {
                        homeFragment.setAdapter(homeFragment.rowsAdapter);
                        return;
                    }
                } else {
                    if (pantalla != 7 && pantalla != 9 && pantalla != 10) {
                        ViewGroup.LayoutParams layoutParams = params;
                        // 150 dp in pixels; with scale 1.5 the menu becomes 225 px wide.
                        layoutParams.width = (int) (scale * 150.0F);
                        menu.setLayoutParams(layoutParams);
                        if (pantalla == 2) {
                            boton2H.requestFocus();
                        } else if (pantalla == 3) {
                            boton3H.requestFocus();
                        } else if (pantalla == 4) {
                            boton4H.requestFocus();
                        } else if (pantalla == 5) {
                            boton5H.requestFocus();
                        } else if (pantalla == 7) {
                            boton7H.requestFocus();
                        } else if (pantalla == 1) {
                            boton1H.requestFocus();
                        } else if (pantalla == 9) {
                            boton9H.requestFocus();
                        } else if (pantalla == 10) {
                            boton10H.requestFocus();
                        }
                        imageView2H.setVisibility(View.VISIBLE);
                        boton1H.setText("Buscar");
                        boton2H.setText("Home");
                        boton3H.setText("Series");
                        boton4H.setText("Peliculas");
                        boton5H.setText("Kids");
                        boton7H.setText("Tv en Vivo");
                        boton8H.setText("Ajustes");
                        boton10H.setText("Deportes");
                        // The adult label is written only when Datos.userId is not -1; the
                        // button's visibility is not changed on this path.
                        if (Datos.userId != -1) boton9H.setText("Adultos");
                        menutodo = 1;
                        return;
                    }
                }
                // Reached only for the live group when menutodo is not 1.
                homeFragment.updateFocus();
            } else {
                showQuitDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        playerHandler = new Handler();
        hideHandler = new Handler();
        verificar = false;
        // The application class must be datos, or this cast throws.
        Datos = (datos) getApplicationContext();
        // Initial state: star off (1), no alias ("nada") and not on the channel-today view.
        verificaFav = 1;
        alias = "nada";
        pagcanalhoy = false;
        // sectionLoaded stays true until a section is chosen. onKeyDown applies its D-pad rules only while it
        // is true.
        sectionLoaded = true;
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadingFragment1 = new LoadingFragment();
        menu = findViewById(R.id.menu6H);
        p_guia = findViewById(R.id.p_guia);
        LinearLayout lcontroles = findViewById(R.id.lcontroles);
        LinearLayout lbuscar = findViewById(R.id.lbuscar);
        home = findViewById(R.id.home11);
        cuadro = findViewById(R.id.cuadro1);
        rowlist = findViewById(R.id.rowlistH);
        GridLayout tbuscar = findViewById(R.id.tbuscar);
        RelativeLayout mainmenu = findViewById(R.id.mainmenu2);
        LinearLayout alerta = findViewById(R.id.p_alerta);
        lprogramas = findViewById(R.id.lprogramas);
        lcontenidos = findViewById(R.id.lcontenidos);
        tv = findViewById(R.id.tv1);
        progressBar2 = findViewById(R.id.progressBar2);
        tituloK = findViewById(R.id.tituloK);
        programa1H = findViewById(R.id.programa1H);
        programa2H = findViewById(R.id.programa2H);
        programa3H = findViewById(R.id.programa3H);
        horario1H = findViewById(R.id.horario1H);
        horario2H = findViewById(R.id.horario2H);
        horario3H = findViewById(R.id.horario3H);
        programaTitulo1 = findViewById(R.id.programaTitulo1);
        programaTitulo2 = findViewById(R.id.programaTitulo2);
        programaTitulo3 = findViewById(R.id.programaTitulo3);
        programaHorario1 = findViewById(R.id.programaHorario1);
        programaHorario2 = findViewById(R.id.programaHorario2);
        programaHorario3 = findViewById(R.id.programaHorario3);
        TextView subtitulo = findViewById(R.id.subtitulo_video);
        TextView descripcionVideo = findViewById(R.id.desc_video);
        tituloK = findViewById(R.id.tituloK);
        programaK = findViewById(R.id.programaK);
        descripcionK = findViewById(R.id.desc_videoK);
        controles = findViewById(R.id.controlesK);
        // The player controls stay hidden until guide data for the channel-today view arrives.
        controles.setVisibility(View.GONE);
        cuadro.setVisibility(View.VISIBLE);
        // The fragment comes from the layout through the framework FragmentManager, not the
        // support one.
        homeFragment = (HomeFragment) getFragmentManager().findFragmentById(R.id.home_fragment);
        // The screen starts on the home section, button 2.
        pantalla = 2;
        boton1H = findViewById(R.id.boton1H);
        boton2H = findViewById(R.id.boton2H);
        boton3H = findViewById(R.id.boton3H);
        boton4H = findViewById(R.id.boton4H);
        boton5H = findViewById(R.id.boton5H);
        boton7H = findViewById(R.id.boton7H);
        boton8H = findViewById(R.id.boton8H);
        boton9H = findViewById(R.id.boton9H);
        boton10H = findViewById(R.id.boton10H);
        Button teclaa = findViewById(R.id.teclaa);
        Button teclag = findViewById(R.id.teclag);
        Button teclam = findViewById(R.id.teclam);
        Button teclas = findViewById(R.id.teclas);
        Button teclay = findViewById(R.id.teclay);
        Button tecla5 = findViewById(R.id.tecla5);
        ImageButton teclaespacio = findViewById(R.id.teclaespacio);
        Button teclab = findViewById(R.id.teclab);
        Button teclah = findViewById(R.id.teclah);
        Button teclan = findViewById(R.id.teclan);
        Button teclat = findViewById(R.id.teclat);
        Button teclaz = findViewById(R.id.teclaz);
        Button tecla6 = findViewById(R.id.tecla6);
        ImageButton teclaeliminar = findViewById(R.id.teclaeliminar);
        guia = findViewById(R.id.guia);
        favoritos = findViewById(R.id.favoritos);
        iguide = findViewById(R.id.iguide);
        exo5 = findViewById(R.id.exo5);
        // Releases ExoPlayer and asks for a PIN; the adult section opens only when
        // onActivityResult gets "entro" for request code 3.
        boton9H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                pantalla = 9;
                releaseExoPlayer();
                RestauraTablas();
                Intent i = new Intent(HomeActivity.this, PinActivity.class);
                startActivityForResult(i, 3);
            }
        });
        // Opens the keyboard screen; its text result loads the search section with loadSection(4,
        // 1, text).
        boton1H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                pantalla = 1;
                releaseExoPlayer();
                RestauraTablas();
                Intent i = new Intent(HomeActivity.this, TecladoActivity.class);
                startActivityForResult(i, 1);
            }
        });
        boton2H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-live sections play through ExoPlayer. VLC is stopped, and the player is
                // rebuilt if it is null, because pause() below needs it.
                vlcPlayer.stop();
                exo5.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                if (player == null) setupPlayer();
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                // Until something sets sectionLoaded back to true, onKeyDown reports every key
                // except back as handled.
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                // The loading fragment is removed on each section change; commit schedules the
                // removal rather than running it at once.
                getFragmentManager().beginTransaction().remove(loadingFragment1).commit();
                pantalla = 2;
                pause();
                RestauraTablas();
                homeFragment.loadSection(0, 1, "nada");
            }
        });
        // Same steps as boton2H; only pantalla and the loadSection arguments differ.
        boton3H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vlcPlayer.stop();
                exo5.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                if (player == null) setupPlayer();
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().remove(loadingFragment1).commit();
                pantalla = 3;
                pause();
                RestauraTablas();
                homeFragment.loadSection(2, 1, "nada");
            }
        });
        // Same steps as boton2H with pantalla 4 and loadSection(1, 1, "nada").
        boton4H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vlcPlayer.stop();
                exo5.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                if (player == null) setupPlayer();
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().remove(loadingFragment1).commit();
                pantalla = 4;
                pause();
                RestauraTablas();
                homeFragment.loadSection(1, 1, "nada");
            }
        });
        // Same steps as boton2H with pantalla 5 and loadSection(1, 16, "nada").
        boton5H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vlcPlayer.stop();
                exo5.setVisibility(View.VISIBLE);
                tv.setVisibility(View.GONE);
                if (player == null) setupPlayer();
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                getFragmentManager().beginTransaction().remove(loadingFragment1).commit();
                pantalla = 5;
                pause();
                RestauraTablas();
                homeFragment.loadSection(1, 16, "nada");
            }
        });
        // Live section: ExoPlayer is released and tv, where VLC draws, is shown instead. verificar
        // is set but no timer is posted here, so the first key press in onKeyDown arms the
        // inactivity dialog.
        boton7H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseExoPlayer();
                exo5.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                lprogramas.setVisibility(View.VISIBLE);
                lcontenidos.setVisibility(View.GONE);
                verificar = true;
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                pantalla = 7;
                RestauraTablas();
                homeFragment.loadSection(3, 16, "nada");
            }
        });
        // Opens settings without changing pantalla; the player is rebuilt when null only because
        // pause dereferences it.
        boton8H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lprogramas.setVisibility(View.GONE);
                lcontenidos.setVisibility(View.VISIBLE);
                home.setVisibility(View.VISIBLE);
                if (player == null) setupPlayer();
                pause();
                Intent i = new Intent(HomeActivity.this, AjustesActivity.class);
                startActivity(i);
                RestauraTablas();
            }
        });
        // Same steps as boton7H with pantalla 10 and loadSection(7, 16, "nada").
        boton10H.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseExoPlayer();
                exo5.setVisibility(View.GONE);
                tv.setVisibility(View.VISIBLE);
                lprogramas.setVisibility(View.VISIBLE);
                lcontenidos.setVisibility(View.GONE);
                verificar = true;
                sectionLoaded = false;
                home.setVisibility(View.VISIBLE);
                pantalla = 10;
                RestauraTablas();
                homeFragment.loadSection(7, 16, "nada");
            }
        });

        favoritos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel and offset arguments are only sent for opcion 3, so "no" and 0 are
                // not used here.
                new CanalesApiTask(1, "no", 0).execute();
            }
        });
        // Each click posts its own hide without removing earlier ones, so after several quick
        // clicks the guide closes 5000 ms after the first of them.
        guia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exo5.setUseController(false);
                p_guia.setVisibility(View.VISIBLE);
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        p_guia.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });
        // Same as guia, but it also hides the controls opened on the channel-today view.
        iguide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controles.setVisibility(View.GONE);
                p_guia.setVisibility(View.VISIBLE);
                hideHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        p_guia.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        });

        imageView2H = findViewById(R.id.imageView2H);
        imageViewH = findViewById(R.id.imageViewH);
        TextView titulo = findViewById(R.id.tituloH);
        TextView descripcion = findViewById(R.id.descH);
        TextView temporadas = findViewById(R.id.temporadasH);
        TextView buscarT = findViewById(R.id.buscart);
        TextView nombrecanal = findViewById(R.id.nombrecanal);
        // The menu's layout params object is kept and changed in place by every expand and
        // collapse.
        params = menu.getLayoutParams();
        scale = getApplicationContext().getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Integer halves: a 1280x720 display gives 640x360.
        videoWidth = width / 2;
        videoHeight = height / 2;
        // setupPlayer runs only after videoWidth and videoHeight are set, because it sizes exo5
        // from them.
        setupPlayer();
        paramsH = tv.getLayoutParams();
        paramsH.width = videoWidth;
        paramsH.height = videoHeight;
        tv.setLayoutParams(paramsH);

        // Asks VLC to prefer the Spanish audio track.
        ArrayList<String> options = new ArrayList<String>();
        options.add("--audio-language=spa");
        mLibVLC = new LibVLC(this, options);
        String userAgent = Datos.title + "_" + Datos.profileId;
        // VLC uses the same title_profileId user agent as the ExoPlayer data sources.
        mLibVLC.setUserAgent(userAgent, userAgent);
        vlcPlayer = new MediaPlayer(mLibVLC);
        final VLCVideoLayout videoLayout = findViewById(R.id.videoLayout);
        // Video is drawn into the layout with no display manager, subtitles off and no
        // TextureView.
        vlcPlayer.attachViews(videoLayout, null, false, false);
        // Player events from VLC go to PlayerEventListener, which gets this activity.
        vlcPlayer.setEventListener(new PlayerEventListener(this));
    }

    /**
     * While sectionLoaded is false, every key but back that reaches here is reported as handled.
     * While it is true, up and down are reported handled only on the channel-today view. Left and
     * right expand or collapse the menu, and on the channel-today view they move nextCanal.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses push the dialog back only once verificar is set (live sections, PIN success
        // or a dismissed dialog). 18,000,000 ms / 3,600,000 = 5 playerHandler.
        if (verificar) {
            // Any key restarts the inactivity timer
            alertHandler.removeCallbacks(idleDialogRunnable);
            alertHandler.postDelayed(idleDialogRunnable, 18000000);
        }
        // With sectionLoaded false this switch is skipped and the code below decides.
        if (sectionLoaded) {
            switch (keyCode) {
                // On the channel-today view break falls through to return true, so up and down are
                // handled; elsewhere false lets them go on.
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (pagcanalhoy) {
                        break;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (pagcanalhoy) {
                        break;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // From the collapsed menu, left expands it to 150 dp, moves focus to the
                    // current section's button and restores the labels.
                    if (menutodo == 2) {
                        params.width = (int) (scale * 150.0F);
                        menu.setLayoutParams(params);
                        if (pantalla == 2) {
                            boton2H.requestFocus();
                        } else if (pantalla == 3) {
                            boton3H.requestFocus();
                        } else if (pantalla == 4) {
                            boton4H.requestFocus();
                        } else if (pantalla == 5) {
                            boton5H.requestFocus();
                        } else if (pantalla == 7) {
                            boton7H.requestFocus();
                        } else if (pantalla == 1) {
                            boton1H.requestFocus();
                        } else if (pantalla == 9) {
                            boton9H.requestFocus();
                        } else if (pantalla == 10) {
                            boton10H.requestFocus();
                        }
                        imageView2H.setVisibility(View.VISIBLE);
                        boton1H.setText("Buscar");
                        boton2H.setText("Home");
                        boton3H.setText("Series");
                        boton4H.setText("Peliculas");
                        boton5H.setText("Kids");
                        boton7H.setText("Tv en Vivo");
                        boton8H.setText("Ajustes");
                        boton10H.setText("Deportes");
                        // The adult button is shown only when Datos.userId is not -1.
                        if (Datos.userId != -1) {
                            boton9H.setVisibility(View.VISIBLE);
                            boton9H.setText("Adultos");
                        } else {
                            boton9H.setVisibility(View.GONE);
                        }
                        menutodo = 1;
                        return super.onKeyDown(keyCode, event);
                    }
                    // On the channel-today view, left lowers nextCanal only while it is above 6;
                    // for example 7 becomes 6 and the key goes on, while at 6 the key is reported
                    // as handled and the value stays put.
                    if (pagcanalhoy) {
                        if (nextCanal > 6) {
                            nextCanal = nextCanal - 1;
                            return false;
                        }
                        return true;
                    }
                    return false;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // From the expanded menu, right collapses it to 35 dp (70 px at scale 2.0) and
                    // clears the labels; focus is moved only for sections 1 to 5 and 9.
                    if (menutodo == 1) {
                        params.width = (int) (scale * 35.0F);
                        menu.setLayoutParams(params);
                        imageView2H.setVisibility(View.INVISIBLE);
                        if (pantalla == 2) {
                            boton2H.requestFocus();
                        } else if (pantalla == 3) {
                            boton3H.requestFocus();
                        } else if (pantalla == 4) {
                            boton4H.requestFocus();
                        } else if (pantalla == 5) {
                            boton5H.requestFocus();
                        } else if (pantalla == 1) {
                            boton1H.requestFocus();
                        } else if (pantalla == 9) {
                            boton9H.requestFocus();
                        }
                        boton1H.setText("");
                        boton2H.setText("");
                        boton3H.setText("");
                        boton4H.setText("");
                        boton5H.setText("");
                        boton7H.setText("");
                        boton8H.setText("");
                        boton10H.setText("");
                        if (Datos.userId != -1) {
                            boton9H.setVisibility(View.VISIBLE);
                            boton9H.setText("");
                        } else {
                            boton9H.setVisibility(View.GONE);
                        }
                        menutodo = 2;
                        return super.onKeyDown(keyCode, event);
                    }
                    // On the channel-today view, right raises nextCanal only while it is below 7;
                    // for example 6 becomes 7 and the key goes on, while at 7 it is reported as
                    // handled.
                    if (pagcanalhoy) {
                        if (nextCanal < 7) {
                            nextCanal = nextCanal + 1;
                            return false;
                        }
                        return true;
                    }
                    return false;

                // Centre on the channel-today view opens SettingsActivity and still passes the key
                // to the default handling.
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    if (pagcanalhoy) {
                        Intent i = new Intent(HomeActivity.this, SettingsActivity.class);
                        startActivity(i);
                    }
                    return super.onKeyDown(keyCode, event);

                default:
                    return super.onKeyDown(keyCode, event);
            }
            // Reached only from the up and down cases on the channel-today view.
            return true;
        }
        // Back is passed on, so that it is tracked and reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
        // Every other key is reported as handled while sectionLoaded is false.
        return true;
    }

    public void playUrl(String url) {
        // Stores url for playUrlRunnable and uri for replayRunnable before starting VLC on it.
        this.url = url;
        Uri parsed = uri = Uri.parse(url);
        // Hardware decoding is enabled without being forced, as in replayRunnable.
        media = new Media(mLibVLC, parsed);
        media.getUri();
        media.setHWDecoderEnabled(true, false);
        vlcPlayer.setMedia(media);
        // Released only after setMedia has taken its own reference, as in replayRunnable.
        media.release();
        vlcPlayer.play();
    }

    /**
     * Collapses the menu to 35 dp with empty labels and sets menutodo to 2; unlike the right key
     * it moves no focus and leaves boton9H's visibility as it is.
     */
    public void RestauraTablas() {
        params.width = (int) (scale * 35.0F);
        menu.setLayoutParams(params);
        imageView2H.setVisibility(View.INVISIBLE);
        boton1H.setText("");
        boton2H.setText("");
        boton3H.setText("");
        boton4H.setText("");
        boton5H.setText("");
        boton7H.setText("");
        boton8H.setText("");
        boton9H.setText("");
        boton10H.setText("");
        menutodo = 2;
    }

    /**
     * Hiding sets menutodo to 3; showing goes back to the collapsed state 2, not the expanded one.
     */
    public void ocultarMenu(boolean ocultar) {
        if (ocultar) {
            menutodo = 3;
            menu.setVisibility(View.GONE);
        } else {
            menutodo = 2;
            menu.setVisibility(View.VISIBLE);
        }
    }

    // Back on the card already chosen shows the menu and opens it at the current section's
    // button, as the left key does from the collapsed menu.
    public void restoreFocus() {
        ocultarMenu(false);
        // The synthetic key goes through onKeyDown, so it rearms the idle dialog when verificar is
        // set and expands the menu only while sectionLoaded is true.
        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    }

    /**
     * Dereferences player, so callers must have one; the click handlers call setupPlayer first
     * when it is null.
     */
    public void pause() {
        mainHandler.removeCallbacks(playAliasRunnable);
        player.setPlayWhenReady(false);
    }

    /**
     * The dialog cannot be cancelled with back or an outside tap; "No" only dismisses it and "Si"
     * closes the screen.
     */
    public void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Salida");
        builder.setMessage("\u00bf Desea Salir ?");
        builder.setCancelable(false);
        builder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                HomeActivity.this.finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    public void releaseVlc() {
        if (vlcPlayer != null) {
            // The player is released before the LibVLC instance it was created from.
            vlcPlayer.release();
        }
        mLibVLC.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // ExoPlayer is released first, and the queued url and alias playback is removed with it.
        releaseExoPlayer();
        releaseVlc();
        // Nothing queued may run on the closed screen: retries, the 5-hour dialog, hides.
        playerHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
        alertHandler.removeCallbacks(idleDialogRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only ExoPlayer is released here; the VLC player is left as it is.
        releaseExoPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        releaseExoPlayer();
        // initPlayer reuses the last trackSelector and dataSourceFactory, so a player rebuilt with
        // the header factory keeps it after resuming. On the first start this also replaces the
        // player that onCreate built.
        initPlayer();
        if (verificar) {
            mainHandler.removeCallbacks(playUrlRunnable);
            // After 4000 ms the live url is replayed; playUrlRunnable returns at once if no url
            // was set.
            mainHandler.postDelayed(playUrlRunnable, 4000);
        } else {
            // The poster is shown while waiting, and with alias "nada" nothing is played.
            imageViewH.setVisibility(View.VISIBLE);
            if (alias.contentEquals("nada")) {
                return;
            }
            mainHandler.postDelayed(playAliasRunnable, 4000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseExoPlayer();
    }

    /**
     * opcion 1 toggles the favourite, 2 sets the favourite icon from the server's success flag,
     * and 3 fetches the next three programs for canal at offset desfase. Any failure leaves
     * result null, which onPostExecute ignores.
     */
    public final class CanalesApiTask extends AsyncTask<Void, Void, String> {
        public int opcion;
        public String canal;
        public int offset;

        public CanalesApiTask(int opcion, String canal, int offset) {
            this.opcion = opcion;
            this.canal = canal;
            this.offset = offset;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any failure below leaves this null.
            String result = null;
            // An opcion other than 1 to 3 leaves dir empty, and new URL("") throws
            // MalformedURLException, so the result is null.
            String dir = "";
            if (opcion == 1) dir = Datos.baseUrl + "xml5/AgregarMiListaTvP.php";
            if (opcion == 2) dir = Datos.baseUrl + "xml5/ChecarCanalTvP.php";
            if (opcion == 3) dir = "https://guide.example/programacion6.php";

            try {
                URL obj = new URL(dir);
                HttpsURLConnection connection = (HttpsURLConnection) obj.openConnection();
                // The request is a POST with a JSON body; setDoOutput is needed before the output
                // stream can be opened.
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);
                JSONObject jsonParam = new JSONObject();
                if (opcion == 1) {
                    jsonParam.put("usuario", Datos.profileId);
                    // opcion 1 and 2 send canal 0; only opcion 3 sends the channel.
                    jsonParam.put("canal", 0);
                    // tipo is the current star state before the toggle, 1 or 2.
                    jsonParam.put("tipo", verificaFav);
                    jsonParam.put("c", Datos.avatarName);
                } else if (opcion == 2) {
                    jsonParam.put("usuario", Datos.profileId);
                    jsonParam.put("canal", 0);
                    jsonParam.put("c", Datos.avatarName);
                } else if (opcion == 3) {
                    jsonParam.put("canal", canal);
                    jsonParam.put("desfase", offset);
                }
                String jsonInputString = jsonParam.toString();
                // The body is written before the response is read; getInputStream throws
                // IOException for HTTP error codes, which ends with a null result.
                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                StringBuilder response = new StringBuilder();
                try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    String responseLine;
                    while ((responseLine = br.readLine()) != null) {
                        // Each line is trimmed and joined with no separator; the lines "{", "
                        // \"success\": true" and "}" become {"success": true}.
                        response.append(responseLine.trim());
                    }
                    result = response.toString();
                }
            } catch (MalformedURLException | ProtocolException ex) {
                ex.printStackTrace();
            } catch (JSONException | IOException ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the views can be changed here.
            super.onPostExecute(result);
            if (result == null) {
                return;
            }

            try {
                final JSONObject object = new JSONObject(result);
                if (opcion == 1) {
                    // The flag is read only so that a reply without it throws; the icon is chosen
                    // from verificaFav, flipping 1 to 2 or 2 to 1.
                    object.getBoolean("success");
                    if (verificaFav == 1) {
                        favoritos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        verificaFav = 2;
                    } else {
                        favoritos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        verificaFav = 1;
                    }
                } else if (opcion == 2) {
                    // Here the server's flag sets the icon, and the controller is then shown with
                    // focus on iguide.
                    boolean success = object.getBoolean("success");
                    if (success) {
                        favoritos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella2, 0, 0, 0);
                        verificaFav = 2;
                    } else {
                        favoritos.setCompoundDrawablesWithIntrinsicBounds(R.drawable.estrella1, 0, 0, 0);
                        verificaFav = 1;
                    }

                    iguide.requestFocus();
                    exo5.setUseController(true);
                    exo5.showController();
                } else if (opcion == 3) {
                    descripcionK.setVisibility(View.GONE);
                    // At least three entries are needed; with fewer, getJSONObject throws after
                    // the earlier entries have already been written to the views.
                    final JSONArray videos2 = object.getJSONArray("videos2");
                    final JSONObject programa = videos2.getJSONObject(0);
                    String nombre = programa.getString("titulo");
                    String horarioNuevo = programa.getString("horario");
                    String descrip = programa.getString("desc");
                    String htmltxt = "<b>" + nombre + "</b> Horario: <b>" + horarioNuevo + "<b>";
                    programaK.setText(Html.fromHtml(htmltxt));
                    // A description of "no" means none, and descripcionK stays hidden.
                    if (!descrip.equals("no")) {
                        descripcionK.setVisibility(View.VISIBLE);
                        descripcionK.setText(descrip);
                    }
                    programa1H.setText(nombre);
                    horario1H.setText(horarioNuevo);
                    programaTitulo1.setText(nombre);
                    programaHorario1.setText(horarioNuevo);

                    final JSONObject programa2 = videos2.getJSONObject(1);
                    String nombre2 = programa2.getString("titulo");
                    String horario2 = programa2.getString("horario");
                    programa2H.setText(nombre2);
                    horario2H.setText(horario2);
                    programaTitulo2.setText(nombre2);
                    programaHorario2.setText(horario2);

                    final JSONObject programa3 = videos2.getJSONObject(2);
                    String nombre3 = programa3.getString("titulo");
                    String horario3 = programa3.getString("horario");
                    programa3H.setText(nombre3);
                    horario3H.setText(horario3);
                    programaTitulo3.setText(nombre3);
                    programaHorario3.setText(horario3);

                    // The controls appear only on the channel-today view; elsewhere only the texts
                    // change.
                    if (pagcanalhoy) {
                        controles.setVisibility(View.VISIBLE);
                        // On the channel-today view the controls hide themselves after 5000 ms
                        // through hideControlsRunnable.
                        hideHandler.postDelayed(hideControlsRunnable, 5000);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads an image and shows it, stretched to 1200x700, as the poster in imageViewH.
     */
    public final class PosterLoadTask extends AsyncTask<Void, Void, Bitmap> {
        public String url;

        public PosterLoadTask(String url) {
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap;
            try (InputStream in = new URL(url).openStream()) {
                // decodeStream returns null when the data is not a decodable image.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            try {
                // A null bitmap, from a failed download or undecodable data, makes
                // createScaledBitmap throw, which leads to the fallback image below.
                Bitmap nuevoancho = Bitmap.createScaledBitmap(bitmap, 1200, 700, false);
                // Live sections do not show the poster
                if ((pantalla != 7) && (pantalla != 9) && (pantalla != 10)) {
                    imageViewH.setImageBitmap(nuevoancho);
                    cuadro.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // The fallback camara2 image is shown only outside the live group.
                if ((pantalla != 7) && (pantalla != 9) && (pantalla != 10)) {
                    imageViewH.setImageResource(R.drawable.camara2);
                }
            }
        }
    }
}
