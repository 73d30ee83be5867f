/*
 * Lists the episodes of one season as a single row of cards and drives playback and autoplay
 * through PlayerActivity. SeasonLoader posts the season, series, account and avatar name off the
 * main thread, and populateEpisodes turns the reply into episodes and durations, two lists kept
 * index for index, plus a final lookahead entry. A click opens the player with request code 1.
 * onActivityResult stores the returned position, and when the player asks for autoplay a 15-second
 * countdown plays the next entry. When that entry belongs to a later season, nextSeasonPending
 * makes the following result reload that season and carry on from its second entry.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;

import app.support.LoadingFragment;
import app.support.PosterLoader;
import app.support.SeriesCardPresenter;
import app.support.VideoItem;
import app.support.VideoSeenTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import net.UrlBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemporadasFragment extends androidx.leanback.app.BrowseFragment {
        /**
         * Replaced by each populateEpisodes call, and holds the one episode row.
         */
        public ArrayObjectAdapter rowsAdapter;

        /**
         * The application object, read in onActivityCreated, which supplies baseUrl, profileId and
         * avatarName to requests.
         */
        public datos app;
    /**
     * Kept index for index with episodes, so entry i belongs to the episode whose index is i. A
     * value above zero makes a click on that card ask how to start.
     */
    public ArrayList<Long> durations=new ArrayList<>();
    public VideoItem video;
    public ArrayList<VideoItem> episodes=new ArrayList<VideoItem>();
    /**
     * The entry last sent to the player. onActivityResult and the countdown both read its index,
     * so it must be set before a result arrives.
     */
    public VideoItem currentEpisode;
    public CountDownTimer countDownTimer;
    public Long resultPosition;
    public TextView countdownText;
    /**
     * Counts countdown-started plays. This class never resets it, so after four of them results
     * offer no further countdown.
     */
    public int autoPlayCount = 0;
    /**
     * Set when the countdown is about to play a lookahead from a later season; the next autoplay
     * result then loads that season instead of reading episodes.
     */
    public boolean nextSeasonPending = false;

    public final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            if (!(item instanceof String)) {
                if (item instanceof VideoItem) {
                    VideoItem video = (VideoItem) item;
                    String title = video.title;
                    String description = video.description;
                    // The host must be a TemporadasActivity, since the cast and its two text views
                    // are used directly.
                    TemporadasActivity actividad = (TemporadasActivity) getActivity();
                    actividad.chapterTitle.setText(title);
                    actividad.chapterDescription.setText(description);

                }
            }
            }
        }

        public final class ItemClickListener implements OnItemViewClickedListener {
            /**
             * Gives the dialog listeners, which receive this listener, a path to the fragment.
             */
            public final TemporadasFragment fragment = TemporadasFragment.this;
            @Override
            public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof VideoItem) {
                    final VideoItem video = (VideoItem) item;
                    // video.index picks the matching durations entry. A value above zero opens a
                    // dialog whose two buttons go to MovieClickListener and
                    // MovieStartClickListener, while zero starts the player at once from position
                    // 0.
                    final long duration = durations.get(video.index);
                    if (duration > 0) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle("Capitulo "+video.episode);
                        dialog.setMessage("¿ Que Desea ?");
                        dialog.setCancelable(true);
                        dialog.setPositiveButton("Continuar Reproducion",new MovieClickListener(this,video));
                        dialog.setNegativeButton("Ver Desde Inicio",new MovieStartClickListener(this,video));
                        dialog.show();
                    }
                    else {
                        // Set before starting so that onActivityResult updates the right entry
                        // when the player returns.
                        currentEpisode=video;
                        Intent intent=new Intent(getActivity(), PlayerActivity.class);
                        intent.putExtra("Movie",video);
                        intent.putExtra("inicio",0);
                        startActivityForResult(intent,1);
                    }
                }
            }
        }

    /**
     * BrowseFragment makes its rows fragment when its view is created only if headers are already
     * disabled then; set later (onActivityCreated) it would wait for a headers list that is gone.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadersState(HEADERS_DISABLED);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);
        startEntranceTransition();
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        setSearchAffordanceColor(this.getResources().getColor(R.color.search_opaque));
        // The application object must be a datos, or this cast throws ClassCastException.
        app=(datos) getActivity().getApplicationContext();
        video=(VideoItem) getActivity().getIntent().getSerializableExtra("video");
        PosterLoader posterLoader=new PosterLoader(getActivity());
        posterLoader.updateBackground(video.posterUrl);
        // Mode 1 loads the season of the video passed in and only shows it, without starting a
        // countdown.
        SeasonLoader seasonLoader=new SeasonLoader(video.season,video.videoId,app.profileId,1);
        seasonLoader.execute();
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==1) {
            if (resultCode == Activity.RESULT_OK) {
                // The position comes from the "result" extra, 0 when absent. It is stored at the
                // episode's index, so a later click on the same card offers the choice dialog.
                resultPosition=data.getLongExtra("result",0);
                boolean autoPlay=data.getBooleanExtra("c",false);
                durations.set(currentEpisode.index, resultPosition);
                // The position is also passed to VideoSeenTask together with the episode's ids and
                // the base URL.
                VideoSeenTask seenTask = new VideoSeenTask(app.profileId,currentEpisode.videoId,resultPosition,2, currentEpisode.season,currentEpisode.episode,app.baseUrl);
                seenTask.execute();
                if (autoPlay) {
                    // Autoplay needs the player's "c" flag and fewer than four earlier countdown
                    // plays, so a count of 4 ends the chain.
                    if (autoPlayCount<4) {
                        if (nextSeasonPending) {
                            // Already transitioning to next season — load its episodes now.
                            SeasonLoader seasonLoader = new SeasonLoader(currentEpisode.season,video.videoId,app.profileId,2);
                            seasonLoader.execute();
                        } else {
                            // The entry after the current one decides where autoplay goes. The
                            // same season plays it after the countdown, a higher season plays the
                            // lookahead and marks nextSeasonPending, and a lower one offers
                            // nothing.
                            int nextSeason = episodes.get(currentEpisode.index + 1).season;
                            if (nextSeason == currentEpisode.season) {
                                showNextEpisodeDialog();
                            } else if (nextSeason > currentEpisode.season) {
                                nextSeasonPending = true;
                                showNextEpisodeDialog();
                            } else if (nextSeason < currentEpisode.season) {
                            }
                        }
                    }
                }
            }
        }
    }

    public final void showNextEpisodeDialog() {
        // Each call builds a new dialog and replaces countDownTimer and countdownText, so the
        // fields hold only the latest countdown.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.sigcapitulo);
        Button dialogButton = dialog.findViewById(R.id.dialogButtonOK);
        countdownText = dialog.findViewById(R.id.text1);
        countdownText.setText("Comenzara en: 15");
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                dialog.dismiss();
                // Pressing the button stops autoplay. No episode starts, autoPlayCount stays the
                // same, and a later autoplay goes on from its own episode, not to the next season.
                countDownTimer.cancel();
                nextSeasonPending = false;

            }
        });
        dialog.show();
        // Fifteen seconds with one-second ticks; letting it run out plays the next entry, while
        // the button cancels it.
        countDownTimer=new CountDownTimer(15000,1000) {
            @Override
            public final void onFinish() {
                // The count rises only when the countdown runs out, not when the button is
                // pressed.
                autoPlayCount++;
                dialog.dismiss();
                int index= currentEpisode.index;
                // Takes the entry after the current index. Once the lookahead has played,
                // nextSeasonPending sends the following result to a reload instead.
                currentEpisode = episodes.get(index + 1);
                try {
                    Intent intent=new Intent(getActivity(), PlayerActivity.class);
                    intent.putExtra("Movie",currentEpisode);
                    intent.putExtra("inicio",0);
                    // Uses request code 1 again, so this play's result comes back through
                    // onActivityResult and can chain the next countdown.
                    startActivityForResult(intent,1);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public final void onTick(long millisUntilFinished) {
                // The -1 lowers every shown number by one, so 4500 ms left shows 3 and about 1000
                // ms left shows 0.
                countdownText.setText("Comenzara en: " + (millisUntilFinished / 1000-1));
            }

        };
        countDownTimer.start();
    }

    /**
     * Rebuilds both lists from "videos2". Every entry but the last becomes a visible card of
     * seasonNum. The last entry is kept only in episodes, as a lookahead with its own "temporada".
     * With 5 entries, indexes 0 to 3 are shown and index 4 is the lookahead. A reply that cannot
     * be read, or a failed request (null), shows an empty list.
     */
    public static void populateEpisodes(TemporadasFragment fragment, String response, int seasonNum) {
        // "{}" has no "videos2", so getJSONArray throws and the catch handles a failed request the
        // same way as a bad reply.
        if (response == null) response = "{}";
        try {
            JSONObject data=new JSONObject(response);
            JSONArray jsonArray=data.getJSONArray("videos2");
            fragment.rowsAdapter =new ArrayObjectAdapter(new ListRowPresenter());
            HeaderItem header = new HeaderItem("Temporada "+seasonNum);
            SeriesCardPresenter cardPresenter=new SeriesCardPresenter();
            cardPresenter.cardType = 2;
            ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
            // An empty "videos2" array leaves both lists cleared: reading entry -1 below throws,
            // and the catch shows the empty list.
            fragment.durations.clear();
            fragment.episodes.clear();
            int videoIndex=0;
            // Stops one short of the end, leaving the last entry for the lookahead below.
            for (int i=0;i<jsonArray.length()-1;i++) {
                JSONObject jsonVideo = jsonArray.getJSONObject(i);
                // durations gets one value per card, in the same order as episodes.
                fragment.durations.add(jsonVideo.getLong("duracion"));
                VideoItem video=new VideoItem();
                // Visible cards take the requested season number, not a value from the reply.
                video.season= seasonNum;
                video.episode=jsonVideo.getInt("episodio");
                video.duration=jsonVideo.getLong("duracion");
                // The list position becomes the index that the click and result handlers use to
                // find the durations entry and the next episode.
                video.index = i;
                video.posterUrl=jsonVideo.getString("poster");
                video.title=jsonVideo.getString("titulo");
                video.description=jsonVideo.getString("descripcion");
                video.label="Capitulo "+jsonVideo.getString("episodio");
                video.type=2;
                video.videoId=fragment.video.videoId;
                videoIndex++;
                fragment.episodes.add(video);
                listRowAdapter.add(video);
            }
            // videoIndex now equals the number of cards, so the lookahead's index matches its
            // position in episodes; for example, 4 cards give index 4.
            JSONObject jsonLookahead = jsonArray.getJSONObject(jsonArray.length()-1);
            VideoItem lookahead=new VideoItem();
            lookahead.episode=jsonLookahead.getInt("episodio");
            lookahead.duration=jsonLookahead.getLong("duracion");
            lookahead.index = videoIndex;
            lookahead.posterUrl=jsonLookahead.getString("poster");
            lookahead.title=jsonLookahead.getString("titulo");
            lookahead.description=jsonLookahead.getString("descripcion");
            lookahead.label="Capitulo "+jsonLookahead.getString("episodio");
            lookahead.type=2;
            lookahead.season=jsonLookahead.getInt("temporada");
            lookahead.videoId=fragment.video.videoId;
            fragment.episodes.add(lookahead);
            // The lookahead has no card, and its 0 keeps durations the same length as episodes.
            fragment.durations.add(0L);
            fragment.rowsAdapter.add(new ListRow(header, listRowAdapter));
            fragment.setAdapter(fragment.rowsAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
            // Any failure, even midway through the loop, clears both lists so no half-built list
            // remains.
            fragment.durations.clear();
            fragment.episodes.clear();
            fragment.setAdapter(new ArrayObjectAdapter(new ListRowPresenter()));
        }
    }

    public final class SeasonLoader extends AsyncTask<Void, Void, String> {
        public LoadingFragment progress;
        public int season;
        public int seriesId;
        public int accountId;
        public int mode;

        public SeasonLoader(int season, int seriesId, int accountId, int mode) {
            this.season = season;
            this.seriesId = seriesId;
            this.accountId = accountId;
            this.mode = mode;
        }

        @Override
        public final void onPreExecute() {
            // A loading fragment is added into the view with id temporadas_fragment and removed
            // again in onPostExecute.
            progress = new LoadingFragment();
            getFragmentManager().beginTransaction().add(R.id.temporadas_fragment, progress).commit();
        }

        @Override
        public final String doInBackground(Void[] params) {
            // Modes 1 and 2 build the same URL and body and differ only in onPostExecute. Any
            // other mode leaves the URL empty, so new URL throws MalformedURLException and the
            // task returns null.
            String urlString = "";
            if (mode == 1) {
                urlString = UrlBuilder.build(new StringBuilder(), app.baseUrl, "xml5/Capitulos-n2P.php");
            } else if (mode == 2) {
                urlString = UrlBuilder.build(new StringBuilder(), app.baseUrl, "xml5/Capitulos-n2P.php");
            }
            try {
                URL url = new URL(urlString);
                // The base URL must use https, or the cast to HttpsURLConnection throws
                // ClassCastException, which is not among the exceptions caught below.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoOutput(true);
                JSONObject jsonParams = new JSONObject();
                if (mode == 1) {
                    jsonParams.put("temporada", season);
                    jsonParams.put("serie", seriesId);
                    jsonParams.put("cta", accountId);
                    jsonParams.put("c", app.avatarName);
                } else if (mode == 2) {
                    jsonParams.put("temporada", season);
                    jsonParams.put("serie", seriesId);
                    jsonParams.put("cta", accountId);
                    jsonParams.put("c", app.avatarName);
                }
                String jsonInputString = jsonParams.toString();
                // The body is written and its stream closed before getInputStream reads the reply.
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                // getInputStream throws IOException on an error status, which also ends in null.
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        // Lines are trimmed and joined without separators, and since JSON needs no
                        // whitespace between tokens the reply still parses.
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
            // Returned after any caught failure; populateEpisodes then shows an empty list.
            return null;
        }

        @Override
        public final void onPostExecute(String response) {
            super.onPostExecute(response);
            if (this.mode == 1) {
                populateEpisodes(TemporadasFragment.this, response, this.season);
            } else if (this.mode == 2) {
                // Cleared before the reload so that the next autoplay result reads episodes again
                // instead of reloading once more.
                nextSeasonPending = false;
                populateEpisodes(TemporadasFragment.this, response, this.season);
                // Current becomes index 0, so the countdown that follows plays index 1. A season
                // that could not be read leaves no such entries and starts no countdown.
                if (episodes.size() > 1) {
                    currentEpisode = episodes.get(0);
                    showNextEpisodeDialog();
                }
            }
            // Listeners are set after every load, replacing earlier ones, so until the first load
            // finishes this fragment handles no selection or clicks.
            TemporadasFragment.this.setOnItemViewSelectedListener(new ItemSelectedListener());
            TemporadasFragment.this.setOnItemViewClickedListener(new ItemClickListener());
            // Removes the loading fragment added in onPreExecute, after success and failure alike.
            TemporadasFragment.this.getFragmentManager().beginTransaction().remove(progress).commit();
        }
    }

}
