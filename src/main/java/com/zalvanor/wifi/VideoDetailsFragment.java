/*
 * Shows the details screen for a movie or series on a Leanback TV UI, driven by two kinds of
 * AsyncTask. VideoRequestTask POSTs a JSON body to an "xml5/" endpoint and copies the reply into
 * the shared fields (video, detailsJson, resumeTime, previousEpisode, nextEpisode and the JSON
 * arrays). It then starts DetailsLoadTask, which loads the poster off the main thread and builds
 * the action buttons and the card rows from those fields, so a reply must be stored before that
 * task runs. Card clicks either reopen details for another title, open a season list, or offer to
 * send a CARD_REQUEST for the title. When the player returns, the watched position is reported,
 * the actions are redrawn and, if the "c" flag is set and a next episode exists, that episode is
 * loaded and a countdown dialog appears.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.leanback.app.DetailsFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.SparseArrayObjectAdapter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.RowPresenter;

import support.CountdownDialogTimer;
import app.support.DefaultRowPresenter;
import app.support.Dimens;
import support.DialogOkClickListener;
import app.support.LoggingRowPresenter;
import app.support.MovieCardPresenter;
import app.support.PosterLoader;
import app.support.VideoItem;
import app.support.VideoSeenTask;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsFragment extends DetailsFragment {
    private static final String TAG = "VideoDetailsFragment";

    /**
     * Mode values 1 and 2 are the same numbers as VideoItem.type for movies and series; onCreate
     * passes video.type straight in as the request mode, so movies load through MOVIE_DETAILS and
     * series through SERIES_DETAILS. Renumbering either side breaks that mapping.
     */
    private static final int MOVIE_DETAILS = 1;
    private static final int SERIES_DETAILS = 2;
    /**
     * Mode that sends an add-to-request-list entry; its reply only shows a notification dialog and
     * leaves the screen as it is.
     */
    static final int CARD_REQUEST = 3;
    /**
     * Loads a series episode through the same resource path as SERIES_DETAILS, but its reply also
     * reads "temporadas" and may open the next-episode countdown dialog.
     */
    private static final int EPISODE_REQUEST = 4;

    /**
     * Created in DetailsLoadTask.doInBackground and read again in its onPostExecute, which
     * attaches the actions adapter to it.
     */
    public DetailsOverviewRow detailsRow;
    /**
     * Most recent rows task started by a details reply; onStop cancels it so its onPostExecute
     * does not run after the screen stops.
     */
    public VideoDetailsFragment.DetailsLoadTask rowsTask;
    public LoggingRowPresenter presenter;
    public PosterLoader posterLoader;
    public VideoItem video;
    public SparseArrayObjectAdapter actionsAdapter;
    /**
     * Filled from "recomendaciones" and "recomendaciones2"; DetailsLoadTask reads their lengths
     * without a null check, so a reply must have set them first.
     */
    public JSONArray similarMovies;
    public JSONArray recommendations;
    public JSONArray seasons;
    /**
     * Set only by a SERIES_DETAILS reply, so after an EPISODE_REQUEST the seasons row is built
     * from the previous series reply.
     */
    public JSONArray episodesPerSeason;
    /**
     * Last parsed reply of any mode; onActivityResult reads "temporada2" and "capitulo2" from it
     * to find the next episode.
     */
    public JSONObject detailsJson;
    /**
     * Captured on a card click and read later by a CARD_REQUEST body, together with requestType.
     */
    public String itemTitle;
    public int requestType = 0;
    /**
     * Values above 0 add the "Anterior" (slot 2) and "Siguiente" (slot 3) actions for series.
     */
    public int previousEpisode = 0;
    public int nextEpisode = 0;
    /**
     * The countdown dialog after an episode load is shown only while this is below 4.
     */
    public int autoPlayCount = 0;
    public int selectedId = 0;
    public boolean playbackEnded;
    public boolean pendingRefresh = false;
    /**
     * Boxed position from "duracion" or from the player result; 0 gives a single play button, any
     * positive value adds "Continuar" in slot 1.
     */
    public Long resumeTime;
    public datos app;

    /**
     * Set by showCountdownDialog so the countdown timer and dialog button can reach the dialog's
     * text view and timer through this fragment.
     */
    public TextView countdownText;
    public CountDownTimer countdownTimer;

    /**
     * Handles the player's return. Only request code 1 with RESULT_OK is processed, and data is
     * read without a null check, so that result must carry an intent. Movies report the position
     * with season and episode 0, while series pass the current ones.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            this.resumeTime = data.getLongExtra("result", 0L);
            this.playbackEnded = data.getBooleanExtra("c", false);
            System.out.println();
            if (this.video.type == 1) { // Movie
                new VideoSeenTask(this.app.profileId, this.video.videoId,
                        this.resumeTime, this.video.type, 0, 0,
                        this.app.baseUrl).execute();

            } else if (this.video.type == 2) { // Series
                new VideoSeenTask(this.app.profileId, this.video.videoId,
                        this.resumeTime, this.video.type, this.video.season,
                        this.video.episode,
                        this.app.baseUrl).execute();
            }
            // The flag is only reset here; no reload is triggered by it.
            if (this.pendingRefresh) {
                this.pendingRefresh = false;
            }

            // Redraws the actions the same way DetailsLoadTask does. For example, a returned
            // position of 1200 shows "desde Inicio" and "Continuar", and 0 shows "Video" and
            // removes slot 1.
            if (this.resumeTime > 0) {
                this.actionsAdapter.set(0, new androidx.leanback.widget.Action(0, "Reproducir", "desde Inicio"));
                this.actionsAdapter.set(1, new androidx.leanback.widget.Action(1, "Continuar", "Reproduccion"));
            } 
            else {
                this.actionsAdapter.set(0, new androidx.leanback.widget.Action(0, "Reproducir", "     Video"));
                this.actionsAdapter.clear(1);
            }
            if (this.video.type == 2) {
                if (this.previousEpisode > 0) {
                    this.actionsAdapter.set(2, new androidx.leanback.widget.Action(2, "Capitulo", "Anterior"));
                }
                if (this.nextEpisode > 0) {
                    if (this.playbackEnded) {
                        try {
                            System.out.println();
                            // When playback ended with the "c" flag and a next episode exists, the
                            // video moves to "temporada2"/"capitulo2" before the reload.
                            // VideoRequestTask reads season and episode from this object when it
                            // runs, so they must be set before execute. Its reply shows the
                            // next-episode countdown.
                            this.video.season = this.detailsJson.getInt("temporada2");
                            this.video.episode = this.detailsJson.getInt("capitulo2");
                            System.out.println();
                            this.video.subtitle = "Temporada: " + this.detailsJson.getInt("temporada2")
                                + " Capitulo: " + this.detailsJson.getInt("capitulo2");
                            System.out.println(this.video);
                            new VideoRequestTask(this.app.profileId,
                                    this.video.videoId, EPISODE_REQUEST)
                                    .execute();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The "Siguiente" action is set whether or not the automatic next-episode load
                    // was started above.
                    this.actionsAdapter.set(3, new androidx.leanback.widget.Action(3, "Capitulo", "Siguiente"));
                }
            }
            System.out.println();
        }
    }

    /**
     * Order matters: the application object, actions adapter, presenter and poster loader must
     * exist before the request starts, because its reply and the rows task use all of them. The
     * video comes from the intent's "video" extra, and its type is passed as the request mode.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        this.app = (datos) getActivity().getApplicationContext();
        this.actionsAdapter = new SparseArrayObjectAdapter();
        this.presenter = new LoggingRowPresenter(new DefaultRowPresenter());
        this.posterLoader = new PosterLoader(getActivity());

        this.video = (VideoItem) getActivity().getIntent().getSerializableExtra("video");
        System.out.println(this.video.episode);
        System.out.println(this.app.baseUrl);
        new VideoRequestTask(this.app.profileId,
                this.video.videoId, this.video.type).execute();
        System.out.println(this.video);

        // Card clicks in every row, including seasons, similar and recommendation cards, go
        // through this one listener.
        ItemClickListener listener = new ItemClickListener();
        setOnItemViewClickedListener(listener);
    }

    /**
     * Card size is static on MovieCardPresenter and is reset here for all presenters. The
     * background uses the current poster URL, which a details reply may replace later.
     */
    @Override
    public final void onResume() {
        super.onResume();
        System.out.println();
        MovieCardPresenter.cardHeight = 300;
        MovieCardPresenter.cardWidth = 200;
        posterLoader.updateBackground(this.video.posterUrl);
    }

    /**
     * Cancelling before super.onStop means an AsyncTask in flight gets onCancelled instead of
     * onPostExecute, so no rows are bound to a stopped screen.
     */
    @Override
    public final void onStop() {
        if (this.rowsTask != null) {
            this.rowsTask.cancel(true);
        }
        super.onStop();
    }

    /**
     * Decides what a card click does. Cards with a positive videoId navigate, and the rest open a
     * yes/no dialog for adding the title to the request list.
     */
    public final class ItemClickListener implements OnItemViewClickedListener {
        public final VideoDetailsFragment fragment = VideoDetailsFragment.this;

        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            System.out.println(item);
            if (item instanceof VideoItem) {
                System.out.println();
                VideoItem selected = (VideoItem) item;
                System.out.println(row);
                // The clicked card's key and title are stored on the fragment before any branch,
                // so a later CARD_REQUEST sees this card's title.
                selectedId = selected.key;

                itemTitle = selected.title;

                Intent intent;
                if (selected.videoId > 0) {
                    // Cards from the similar and recommendation rows carry subtitle "no" (set in
                    // onPostExecute). videoId is replaced with the card's "num" and the season and
                    // episode are reset, so the reloaded screen keeps the current type. For
                    // example, a series screen reopened for num 57 requests video 57 as a series.
                    if (selected.subtitle.contentEquals("no")) {
                        video.videoId = selected.videoId;
                        video.season = 0;
                        video.episode = 0;
                        System.out.println(video);
                        // Finishing the current activity and starting a fresh DetailsActivity with
                        // the edited video replaces this screen instead of stacking another one
                        // for each jump.
                        intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("video", video);
                        getActivity().finish();
                    } else {
                        System.out.println(selected);
                        // Season cards copy their season onto the current video before
                        // TemporadasActivity is opened; this screen stays in the back stack.
                        video.season = selected.season;
                        video.episode = selected.episode;
                        intent = new Intent(getActivity(), TemporadasActivity.class);
                        intent.putExtra("video", video);
                    }
                    getActivity().startActivity(intent);
                    return;
                }

                // Cards with videoId 0 or less are offered as requests instead. The request records
                // the current screen's type, not the selected card's, and uses itemTitle captured
                // above.
                String message = video.type == 1 ? "¿Desea Agregar esta Pelicula a Lista de Peticiones?" : "¿Desea Agregar esta Serie a Lista de Peticiones?";
                requestType = video.type;
                AlertDialog.Builder add_dialog = new AlertDialog.Builder(getActivity());
                add_dialog.setTitle("Peticiones");
                add_dialog.setMessage(message);
                add_dialog.setCancelable(false);
                // "Si" is handed to StartTaskClickListener with this listener, and "No" only
                // closes the dialog.
                add_dialog.setPositiveButton("Si", new StartTaskClickListener(this));
                add_dialog.setNegativeButton("No", null);
                add_dialog.show();
            }
        }
    }


    /**
     * Builds the details row and card rows from fields set by the last VideoRequestTask reply; the
     * VideoItem passed to execute is not read.
     */
    public final class DetailsLoadTask extends AsyncTask<VideoItem, Integer, DetailsOverviewRow> {
        DetailsLoadTask() {
        }

        /**
         * Runs off the main thread because Picasso's get() blocks while loading and refuses to run
         * on the main thread. An IOException only logs a warning, and the row is returned without
         * an image.
         */
        @Override
        public final DetailsOverviewRow doInBackground(VideoItem[] items) {
            detailsRow = new DetailsOverviewRow(video);
            try {
                RequestCreator req = Picasso.with(getActivity()).load(video.posterUrl);
                // Poster target is 274 by 411 dp converted to pixels, then center-cropped to fill
                // that box.
                int width = Dimens.dpToPx(getActivity().getApplicationContext(), 274);
                int height = Dimens.dpToPx(getActivity().getApplicationContext(), 411);
                req.resize(width, height);
                req.centerCrop();
                Bitmap poster = req.get();
                detailsRow.setImageBitmap(getActivity(), poster);
            } catch (IOException e) {
                Log.w(VideoDetailsFragment.TAG, e.toString());
            }
            return detailsRow;
        }

        /**
         * Runs on the main thread. It rebuilds the actions, then adds rows in this order: details,
         * seasons (series only), similar, recommendations.
         */
        @Override
        public final void onPostExecute(DetailsOverviewRow result) {
            System.out.println(video.type);

            // resumeTime is always assigned from "duracion" before this task is started, so the
            // unboxing here sees a value. Actions of an earlier load are dropped first.
            actionsAdapter.clear();
            // The boxed Long is unboxed for the comparison, so resumeTime must not be null here.
            if (resumeTime == 0) {
                actionsAdapter.set(0, new androidx.leanback.widget.Action(0, "Reproducir", "     Video"));
             } else {
                actionsAdapter.set(0, new androidx.leanback.widget.Action(0, "Reproducir", "desde Inicio"));
                actionsAdapter.set(1, new androidx.leanback.widget.Action(1, "Continuar", "Reproduccion"));
            }

            if (video.type == 2) {
                if (previousEpisode > 0) {
                    actionsAdapter.set(2, new androidx.leanback.widget.Action(2, "Capitulo", "Anterior"));
                }
                if (nextEpisode > 0) {
                    actionsAdapter.set(3, new androidx.leanback.widget.Action(3, "Capitulo", "Siguiente"));
                }
            }

            // Attach the actions adapter to the details row and notify its listeners
            detailsRow.setActionsAdapter(actionsAdapter);
            // Action clicks on the details row go to VideoDetailsListener, created with this
            // fragment.
            VideoDetailsFragment.this.presenter.setOnActionClickedListener(new VideoDetailsListener(VideoDetailsFragment.this));

            // Card sizes are static and shared by every MovieCardPresenter, so setting them before
            // each presenter gives the same 300 by 200 for all rows.
            MovieCardPresenter similarPresenter = new MovieCardPresenter();
            MovieCardPresenter.cardHeight = 300;
            MovieCardPresenter.cardWidth = 200;
            androidx.leanback.widget.ArrayObjectAdapter similarAdapter = new androidx.leanback.widget.ArrayObjectAdapter(
                    similarPresenter);
            // A card whose JSON fails partway is still added, keeping only the fields read before
            // the failure.
            if (similarMovies.length() > 0) {
                for (int i = 0; i < similarMovies.length(); i++) {
                    VideoItem item = new VideoItem();
                    try {
                        JSONObject currentItem = similarMovies.getJSONObject(i);
                        item.posterUrl = currentItem.getString("poster");
                        item.title = currentItem.getString("titulo");
                        item.key = currentItem.getInt("clave");
                        item.videoId = currentItem.getInt("num");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Subtitle "no" marks the card for the click handler's reload-details path
                    // instead of the season path.
                    item.subtitle = "no";
                    similarAdapter.add(item);
                }
            }
            MovieCardPresenter recommendationsPresenter = new MovieCardPresenter();
            MovieCardPresenter.cardHeight = 300;
            MovieCardPresenter.cardWidth = 200;
            androidx.leanback.widget.ArrayObjectAdapter recommendationsAdapter = new
                    androidx.leanback.widget.ArrayObjectAdapter(recommendationsPresenter);
            if (recommendations.length() > 0) {
                for (int i = 0; i < recommendations.length(); i++) {
                   VideoItem item = new VideoItem();
                    try {
                        JSONObject currentItem = recommendations.getJSONObject(i);
                        item.posterUrl = currentItem.getString("poster");
                        item.title = currentItem.getString("titulo");
                        item.key = currentItem.getInt("clave");
                        item.videoId = currentItem.getInt("num");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    item.subtitle = "no";
                    recommendationsAdapter.add(item);
                }
            }

            // Maps DetailsOverviewRow to the logging presenter in STATE_SMALL and each ListRow to
            // a plain ListRowPresenter.
            androidx.leanback.widget.ClassPresenterSelector classPresenterSelector = new androidx.leanback.widget.ClassPresenterSelector();
            presenter.setInitialState(FullWidthDetailsOverviewRowPresenter.STATE_SMALL);
            Log.e(TAG, "mFwdorPresenter.getInitialState: " + presenter.getInitialState());
            classPresenterSelector.addClassPresenter(DetailsOverviewRow.class, presenter);
            classPresenterSelector.addClassPresenter(ListRow.class, new ListRowPresenter());
            androidx.leanback.widget.ArrayObjectAdapter rowsAdapter = new androidx.leanback.widget.ArrayObjectAdapter(classPresenterSelector);
            rowsAdapter.add(detailsRow);

            // The seasons row uses video.seasonCount as its card count and reads episodesPerSeason
            // by index. For example, a count of 3 reads entries 0, 1 and 2; a JSONException on one
            // entry skips only that card.
            if (video.type == 2) {
                MovieCardPresenter seasonsPresenter = new MovieCardPresenter();
                MovieCardPresenter.cardHeight = 300;
                MovieCardPresenter.cardWidth = 200;
                seasonsPresenter.cardType = 2;
                androidx.leanback.widget.ArrayObjectAdapter seasonsAdapter = new
                        androidx.leanback.widget.ArrayObjectAdapter(seasonsPresenter);
                if (video.seasonCount > 0) {
                    for (int i = 0; i < video.seasonCount; i++) {
                        try {
                            JSONObject seasonDetails = episodesPerSeason.getJSONObject(i);
                            VideoItem item = new VideoItem();
                            item.posterUrl = video.posterUrl;
                            item.title = "Temporada " + seasonDetails.getString("temporada");
                            item.subtitle = "Capitulos: " + seasonDetails.getString("capitulos");
                            item.key = video.videoId;
                            // "temporada" is read as a string and parsed, so a value of "2" gives
                            // season 2 on the card and then on the video when clicked.
                            item.season = Integer.parseInt(seasonDetails.getString("temporada"));
                            // videoId 1 makes the click handler treat this card as navigable.
                            // Because its subtitle is not "no", the click opens TemporadasActivity
                            // with this season rather than reloading details.
                            item.videoId = 1;
                            seasonsAdapter.add(item);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                HeaderItem seasonsHeader = new HeaderItem("Temporadas ");
                rowsAdapter.add(new ListRow(seasonsHeader, seasonsAdapter));
            }

            // Empty arrays leave out their rows entirely. Series get a "Series Similares" header
            // in place of "Peliculas Similares".
            if (similarMovies.length() > 0) {
                HeaderItem header = new HeaderItem("Peliculas Similares");
                if (video.type == 2) {
                    header = new HeaderItem("Series Similares");
                }
                rowsAdapter.add(new ListRow(header, similarAdapter));
            }
            if (recommendations.length() > 0) {
                HeaderItem header = new HeaderItem("Recomendaciones");
                rowsAdapter.add(new ListRow(header, recommendationsAdapter));
                setAdapter(rowsAdapter);
            }
            // This call runs in every case, so the screen is shown even when there are no
            // recommendations.
            setAdapter(rowsAdapter);
        }
    }

    /**
     * Sends one POST for a given mode. userId and videoKey are fixed at construction, while
     * season, episode, requestType and itemTitle are read from the fragment when the task runs.
     */
    public final class VideoRequestTask extends AsyncTask<Void, Void, String> {
        public int userId;
        public int videoKey;
        public int mode;

        public VideoRequestTask(int userId, int videoKey, int mode) {
            this.userId = userId;
            this.videoKey = videoKey;
            this.mode = mode;
        }

        /**
         * Builds the URL from the application's base URL, "xml5/" and a string resource chosen by
         * mode. It writes the JSON body, reads the reply and returns it, or null on any failure.
         */
        @Override
        public final String doInBackground(Void[] params) {
            HttpsURLConnection httpsURLConnection = null;
            String urlString = "";
            // SERIES_DETAILS and EPISODE_REQUEST use the same resource and the same body fields;
            // they differ only in how the reply is handled.
            if (this.mode == MOVIE_DETAILS) {
                urlString = app.getBaseUrl() + "xml5/" + getString(com.zalvanor.wifi.R.string.related_movies1);
            } else if (this.mode == SERIES_DETAILS) {
                urlString = app.getBaseUrl() + "xml5/" + getString(com.zalvanor.wifi.R.string.related_movies2);
            } else if (this.mode == CARD_REQUEST) {
                urlString = app.getBaseUrl() + "xml5/" + getString(com.zalvanor.wifi.R.string.related_movies3);
            } else if (this.mode == EPISODE_REQUEST) {
                urlString = app.getBaseUrl() + "xml5/" + getString(com.zalvanor.wifi.R.string.related_movies2);
            }
            try {
                System.out.println();
                httpsURLConnection = (HttpsURLConnection) new URL(urlString).openConnection();
                httpsURLConnection.setRequestMethod("POST");
                httpsURLConnection.setRequestProperty("Content-Type", "application/json; utf-8");
                httpsURLConnection.setRequestProperty("Accept", "application/json");
                httpsURLConnection.setDoOutput(true);
                JSONObject jsonParams = new JSONObject();
                // Every mode sends "usuario", "c" (the avatar name) and "video"; series modes add
                // "temporada" and "capitulo", and CARD_REQUEST adds "tipo" and "titulo".
                if (this.mode == MOVIE_DETAILS) {
                    jsonParams.put("usuario", this.userId);
                    jsonParams.put("video", this.videoKey);
                    jsonParams.put("c", app.getAvatarName());
                } else if (this.mode == SERIES_DETAILS) {
                    jsonParams.put("usuario", this.userId);
                    jsonParams.put("c", app.getAvatarName());
                    jsonParams.put("video", this.videoKey);
                    jsonParams.put("temporada", video.season);
                    jsonParams.put("capitulo", video.episode);
                } else if (this.mode == CARD_REQUEST) {
                    jsonParams.put("usuario", this.userId);
                    jsonParams.put("c", app.getAvatarName());
                    jsonParams.put("video", this.videoKey);
                    jsonParams.put("tipo", requestType);
                    jsonParams.put("titulo", itemTitle);
                } else if (this.mode == EPISODE_REQUEST) {
                    jsonParams.put("usuario", this.userId);
                    jsonParams.put("c", app.getAvatarName());
                    jsonParams.put("video", this.videoKey);
                    jsonParams.put("temporada", video.season);
                    jsonParams.put("capitulo", video.episode);
                }
                String jsonInputString = jsonParams.toString();
                System.out.println();
                try (OutputStream os = httpsURLConnection.getOutputStream()) {
                    // The body is sent as UTF-8 bytes to match the declared content type.
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(httpsURLConnection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine;
                    // Lines are trimmed and joined with no separator; a reply split as "{" and "
                    // \"a\":1}" becomes "{\"a\":1}".
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    return response.toString();
                }
            } catch (MalformedURLException | ProtocolException e) {
                e.printStackTrace();
                return null;
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Disconnecting in finally releases the connection whether the call returned a
                // reply or failed.
                if (httpsURLConnection != null) httpsURLConnection.disconnect();
            }
        }

        /**
         * Dispatches on mode. Both details modes copy the reply into the fields, start the rows
         * task and update the background; CARD_REQUEST only reports the outcome in a dialog.
         */
        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println();
            // A reply that arrives once the screen is being left is dropped: a rows task started
            // after onStop is never cancelled and would run on a detached fragment.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (this.mode == MOVIE_DETAILS) {
                try {
                    detailsJson = new JSONObject(response);
                    video.title = detailsJson.getString("titulo");
                    video.description = detailsJson.getString("descripcion");
                    video.posterUrl = detailsJson.getString("poster");
                    // For "anio" 2010 and "duracion2" 95 the subtitle becomes "Año: 2010
                    // Duración: 95 mins".
                    video.subtitle = "Año: " + detailsJson.getInt("anio") + "  Duración: " + detailsJson.getInt("duracion2") + " mins";
                    similarMovies = detailsJson.getJSONArray("recomendaciones");
                    recommendations = detailsJson.getJSONArray("recomendaciones2");
                    resumeTime = detailsJson.getLong("duracion");
                    previousEpisode = detailsJson.getInt("anterior");
                    nextEpisode = detailsJson.getInt("siguiente");
                    video.title = detailsJson.getString("titulo");
                    video.description = detailsJson.getString("descripcion");
                    // The "sources2" value is read only to require its presence: when a next
                    // episode exists and it is missing, the JSONException skips the rows task and
                    // shows the failure toast.
                    if (nextEpisode > 0) {
                        detailsJson.getString("sources2");
                    }
                    // Started only after every field above is set, since the task reads them; any
                    // earlier exception leaves the screen unbuilt and shows a toast.
                    rowsTask = (DetailsLoadTask) new DetailsLoadTask().execute(video);
                    posterLoader.updateBackground(video.posterUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se pudo cargar la informacion", Toast.LENGTH_SHORT).show();
                }
            } else if (this.mode == SERIES_DETAILS) {
                try {
                    detailsJson = new JSONObject(response);
                    System.out.println(detailsJson);
                    // Season and episode come from the reply and replace the requested ones. For
                    // example, "temporada" 2 and "episodio" 5 give "Temporada: 2 Capitulo: 5".
                    video.subtitle = "Temporada: " + detailsJson.getInt("temporada") + " Capitulo: " + detailsJson.getInt("episodio");
                    // Sets how many season cards DetailsLoadTask builds from episodesPerSeason.
                    video.seasonCount = detailsJson.getInt("numtemporadas");
                    video.title = detailsJson.getString("titulo");
                    video.description = detailsJson.getString("descripcion");
                    video.posterUrl = detailsJson.getString("poster");
                    video.season = detailsJson.getInt("temporada");
                    video.episode = detailsJson.getInt("episodio");
                    similarMovies = detailsJson.getJSONArray("recomendaciones");
                    recommendations = detailsJson.getJSONArray("recomendaciones2");
                    episodesPerSeason = detailsJson.getJSONArray("episodiosTem");
                    resumeTime = detailsJson.getLong("duracion");
                    previousEpisode = detailsJson.getInt("anterior");
                    nextEpisode = detailsJson.getInt("siguiente");
                    video.title = detailsJson.getString("titulo");
                    video.description = detailsJson.getString("descripcion");
                    if (nextEpisode > 0) {
                        detailsJson.getString("sources2");
                    }
                    rowsTask = (DetailsLoadTask) new DetailsLoadTask().execute(video);
                    posterLoader.updateBackground(video.posterUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "No se pudo cargar la informacion", Toast.LENGTH_SHORT).show();
                }
            } else if (this.mode == CARD_REQUEST) {
                try {
                    detailsJson = new JSONObject(response);
                    // true means the request was added now; false means it was already on the
                    // list. Each case uses its own OK listener.
                    if (detailsJson.getBoolean("respuesta")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Notificacion");
                        builder.setMessage("Se ha agregado su peticion");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new CancelClickListener());
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Notificacion");
                        builder.setMessage("Su peticion habia sido agregada anteriormente");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new NoOpClickListener());
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (this.mode == EPISODE_REQUEST) {
                try {
                    // Replies like SERIES_DETAILS but does not refresh episodesPerSeason or
                    // seasonCount, so the seasons row keeps the previous series data.
                    detailsJson = new JSONObject(response);
                    video.subtitle = "Temporada: " + detailsJson.getInt("temporada") + " Capitulo: " + detailsJson.getInt("episodio");
                    video.title = detailsJson.getString("titulo");
                    video.description = detailsJson.getString("descripcion");
                    video.posterUrl = detailsJson.getString("poster");
                    video.season = detailsJson.getInt("temporada");
                    video.episode = detailsJson.getInt("episodio");
                    similarMovies = detailsJson.getJSONArray("recomendaciones");
                    recommendations = detailsJson.getJSONArray("recomendaciones2");
                    seasons = detailsJson.getJSONArray("temporadas");
                    System.out.println();
                    resumeTime = detailsJson.getLong("duracion");
                    previousEpisode = detailsJson.getInt("anterior");
                    nextEpisode = detailsJson.getInt("siguiente");
                    video.title = detailsJson.getString("titulo");
                    video.description = detailsJson.getString("descripcion");
                    if (nextEpisode > 0) {
                        detailsJson.getString("sources2");
                    }
                    rowsTask = (DetailsLoadTask) new DetailsLoadTask().execute(video);
                    posterLoader.updateBackground(video.posterUrl);

                    /* Show episode dialog */
                    if (autoPlayCount < 4) {
                        showCountdownDialog(VideoDetailsFragment.this);
                    }
                } catch (Exception e) {
                    // Failures here are only logged; neither the rows task nor the countdown
                    // starts.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the next-episode dialog from the "sigcapitulo" layout and stores its text view and
     * timer on the fragment. The OK button gets a DialogOkClickListener and the timer a
     * CountdownDialogTimer, both holding the fragment and this dialog. It must run on the main
     * thread, as it does from onPostExecute.
     */
    public static void showCountdownDialog(VideoDetailsFragment fragment) {
        final Dialog countdown_dialog = new Dialog(fragment.getActivity());
        countdown_dialog.setContentView(com.zalvanor.wifi.R.layout.sigcapitulo);

        Button cancel_button = countdown_dialog.findViewById(com.zalvanor.wifi.R.id.dialogButtonOK);
        fragment.countdownText = countdown_dialog.findViewById(com.zalvanor.wifi.R.id.text1);
        // Initial text shown until the timer's first update.
        fragment.countdownText.setText("Comenzara en: 15");

        cancel_button.setOnClickListener(new DialogOkClickListener(fragment, countdown_dialog));

        countdown_dialog.show();

        // The timer starts only after the dialog is shown and is kept on the fragment, so code
        // that has the fragment can reach it.
        fragment.countdownTimer = new CountdownDialogTimer(fragment, countdown_dialog);
        fragment.countdownTimer.start();
    }

}
