/*
 * Fetches a JSON catalogue from one of several server scripts and shows it as rows of cards in a
 * leanback browse screen hosted by HomeActivity. loadSection starts a VideoLoadTask, which puts a
 * loading fragment on screen, POSTs a JSON body chosen by mode on a background thread, then on the
 * main thread builds one ListRow per entry of "videos2" and installs the selection and click
 * listeners. The listeners write the focused and clicked grid positions into the fragment's
 * fields, and updateFocus compares them to decide where focus goes back to. Much of the behaviour
 * depends on the activity's pantalla value: for 7, 9 or 10 the cards carry a channel id and offset
 * and play in the activity's player, otherwise a click opens DetailsActivity.
 */
package com.zalvanor.wifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;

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

import app.support.LoadingFragment;
import app.support.MovieCardPresenter;
import app.support.VideoItem;

public class HomeFragment extends BrowseFragment {
    /**
     * Replaced by a new adapter only when a reply contains at least one row; an empty "videos2"
     * array leaves the previous rows in place.
     */
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Set in onActivityCreated, so getAppData returns null before then and a task must not run
     * earlier.
     */
    public datos appData;
    /**
     * Last clicked card; its row and column are also copied into selectedRow and selectedColumn.
     */
    public VideoItem selectedVideo = null;
    public int selectedRow;
    public int selectedColumn;
    /**
     * Written on every selection, as opposed to selectedRow and selectedColumn, which change only
     * on a click.
     */
    public int focusedRow;
    public int focusedColumn;

    /**
     * BrowseFragment makes its rows fragment when its view is created only if headers are already
     * disabled then; set later (onActivityCreated) it would wait for a headers list that is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadersState(HEADERS_DISABLED);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Resetting both pairs to 0,0 makes them equal, so updateFocus before any click or
        // selection takes the restoreFocus branch.
        selectedRow = 0;
        selectedColumn = 0;
        focusedRow = 0;
        focusedColumn = 0;
        super.onActivityCreated(savedInstanceState);
        // The application object must be the datos subclass; any other type makes this cast throw.
        appData = (datos) getActivity().getApplicationContext();
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);
        startEntranceTransition();
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));
        // In mode 0 the body sends neither the category nor the search text, so 0 and "nada" have
        // no effect on the request.
        loadSection(0, 0, "nada");
    }

    /**
     * AsyncTask instances run only once, so each call makes a new task; overlapping calls each add
     * and later remove their own loading fragment.
     */
    public void loadSection(int mode, int category, String searchText) {
        VideoLoadTask loadSection = new VideoLoadTask(mode, category, searchText);
        loadSection.execute();
    }

    private datos getAppData() {
        return appData;
    }

    //mode 0=home 1=peliculas 2= series 3=tv 4=busqueda
    public final class VideoLoadTask extends AsyncTask<Void, Void, String> {
        public int mode;
        public int category;
        public LoadingFragment progressFragment;
        public String searchText;

        VideoLoadTask(int mode, int category, String searchText) {
            this.mode = mode;
            this.category = category;
            this.searchText = searchText;
        }

        @Override
        protected void onPreExecute() {
            // Kept in a field so that onPostExecute removes this same instance, whichever branch
            // it takes.
            progressFragment = new LoadingFragment();
            getFragmentManager().beginTransaction().add(R.id.home_fragment, progressFragment).commit();
        }

        @Override
        protected String
        doInBackground(Void... params) {
            HttpsURLConnection connection;
            String jsonString = null;

            try {
                // A mode outside 0 to 7 leaves this empty, so new URL throws
                // MalformedURLException, doInBackground returns null and the no-results toast is
                // shown.
                String urlbase = "";
                if (mode == 0) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Home3P-pruebas.php";
                } else if (mode == 1) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Peliculas-n2P.php";
                } else if (mode == 2) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Series-n2P.php";
                } else if (mode == 3) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Tv-epg1.php";
                } else if (mode == 4) {
                    urlbase = getAppData().getBaseUrl() + "xml5/buscarVideos2P.php";
                } else if (mode == 5) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Milista.php?";
                } else if (mode == 6) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Tv-Adultos.php";
                } else if (mode == 7) {
                    urlbase = getAppData().getBaseUrl() + "xml5/Tv-deportes.php";
                }

                URL url = new URL(urlbase);
                // The base URL must use https, since the connection is cast to HttpsURLConnection.
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                // Needed before getOutputStream, which writes the JSON body below.
                connection.setDoOutput(true);
                // Mode 1 adds the category, and mode 4 sends the search text instead of the
                // profile id.
                JSONObject postData = new JSONObject();
                // Modes 2, 3, 5, 6 and 7 send the same two fields as mode 0.
                if (mode == 0) {
                    postData.put("cta", getAppData().getProfileId());
                    postData.put("c", getAppData().getAvatarName());
                } else if (mode == 1) {
                    postData.put("cta", getAppData().getProfileId());
                    postData.put("c", getAppData().getAvatarName());
                    postData.put("cate", category);
                } else if (mode == 2) {
                    postData.put("cta", getAppData().getProfileId());
                    postData.put("c", getAppData().getAvatarName());
                } else if (mode == 3) {
                    postData.put("cta", getAppData().getProfileId());
                    postData.put("c", getAppData().getAvatarName());
                } else if (mode == 4) {
                    postData.put("nombre", searchText);
                    postData.put("c", getAppData().getAvatarName());
                } else if (mode == 5 || mode == 6) {
                    postData.put("cta", getAppData().getProfileId());
                    postData.put("c", getAppData().getAvatarName());
                } else if (mode == 7) {
                    postData.put("cta", getAppData().getProfileId());
                    postData.put("c", getAppData().getAvatarName());
                }
                String output = postData.toString();
                try (OutputStream os = connection.getOutputStream()) {
                    // The body is sent as UTF-8 bytes to match the charset named in Content-Type.
                    byte[] input = output.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                // Each line is trimmed and joined with no separator, so a reply of "{" and "
                // \"a\":1}" becomes "{\"a\":1}"; whitespace between JSON tokens is not needed, so
                // the result still parses.
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                    jsonString = response.toString();
                }

            } catch (MalformedURLException | ProtocolException e) {
                e.printStackTrace();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return jsonString;
        }

        @Override
        protected void onPostExecute(String jsonString) {
            super.onPostExecute(jsonString);
            // The screen was left before the reply came: there is nothing to fill.
            if (getActivity() == null) return;
            // Anything under three characters counts as empty, for example "{}"; the toast shows
            // and no listeners are installed, but the loading fragment is still removed below.
            if(jsonString == null || jsonString.length()<3){
                Toast.makeText(getActivity(), "No hay resultados de busqueda con ese texto", Toast.LENGTH_SHORT).show();
            }
            else{
                try {
                    JSONObject obj = new JSONObject(jsonString);
                    // Expected shape: an object whose "videos2" array holds rows, each with a
                    // "category" title and a "videos" array of card objects.
                    JSONArray filas = obj.getJSONArray("videos2");
                    // Ends up holding the "liga" of the first card of the first row, which is
                    // played automatically once loading finishes.
                    String streamUrl="";
                    for (int i = 0; i < filas.length(); i++) {
                        JSONObject row = filas.getJSONObject(i);
                        String title = row.getString("category");
                        JSONArray videos = row.getJSONArray("videos");
                        if (i == 0) {
                            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
                        }
                        HeaderItem header = new HeaderItem(title);
                        MovieCardPresenter cardPresenter = new MovieCardPresenter();
                        // cardWidth and cardHeight are static, so these values apply to every
                        // MovieCardPresenter, not only the one made above.
                        MovieCardPresenter.cardWidth = 200;
                        if (((HomeActivity) getActivity()).pantalla == 7 || ((HomeActivity) getActivity()).pantalla == 9 || ((HomeActivity) getActivity()).pantalla == 10) {
                            MovieCardPresenter.cardHeight = 200;
                        } else {
                            MovieCardPresenter.cardHeight = 300;
                        }
                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);

                        // A missing or mistyped key in any card throws into the catch below and
                        // stops the loop; rows added before it stay visible because setAdapter
                        // runs after each row.
                        for (int j = 0; j < videos.length(); j++) {
                            VideoItem itemVideo = new VideoItem();
                            JSONObject videoInfo = videos.getJSONObject(j);
                            if(i==0 && j==0){streamUrl = videoInfo.getString("liga");}
                            // These indexes let the listeners report grid positions without
                            // querying the rows fragment.
                            itemVideo.rowIndex = i;
                            itemVideo.itemIndex = j;
                            itemVideo.posterUrl = videoInfo.getString("card");
                            itemVideo.title = videoInfo.getString("title");
                            itemVideo.description = videoInfo.getString("description");
                            itemVideo.videoUrl = videoInfo.getString("video");
                            itemVideo.type = videoInfo.getInt("tipo");
                            itemVideo.videoId = videoInfo.getInt("num");
                            itemVideo.trailer = videoInfo.getString("trailer");
                            itemVideo.channelNumber = videoInfo.getInt("numero2");
                            itemVideo.seasonCount = videoInfo.getInt("temporadas");
                            itemVideo.subtitle = videoInfo.getString("subtitulo");
                            itemVideo.streamUrl = videoInfo.getString("liga");
                            itemVideo.videoType = videoInfo.getInt("tipoVideo");
                            if (((HomeActivity) getActivity()).pantalla == 7 || ((HomeActivity) getActivity()).pantalla == 9 || ((HomeActivity) getActivity()).pantalla == 10) {
                                // Only these screens read "id" and "desfase"; other screens store
                                // "notv" and 0 so the fields are never null.
                                itemVideo.id = videoInfo.getString("id");
                                itemVideo.offset = videoInfo.getInt("desfase");
                            } else {
                                itemVideo.id = "notv";
                                itemVideo.offset = 0;
                            }
                            listRowAdapter.add(itemVideo);
                        }
                        rowsAdapter.add(new ListRow(header, listRowAdapter));
                        setAdapter(rowsAdapter);
                    }
                    // Runs only when every row parsed; a parse error skips focusing, the
                    // sectionLoaded flag and autoplay.
                    startEntranceTransition();
                    ((HomeActivity)getActivity()).rowlist.requestFocus();
                    ((HomeActivity)getActivity()).sectionLoaded=true;
                    // streamUrl is still empty here if the reply had no rows or the first row had
                    // no cards.
                    if (((HomeActivity) getActivity()).pantalla == 7 || ((HomeActivity) getActivity()).pantalla == 9 || ((HomeActivity) getActivity()).pantalla == 10) {
                        ((HomeActivity) getActivity()).playUrl(streamUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Installed after the try, so they are set even when parsing failed part way.
                setOnItemViewSelectedListener(new HomeFragment.ItemSelectedListener());
                setOnItemViewClickedListener(new HomeFragment.ItemClickListener());
            }
            // Runs on both the empty-reply path and the rows path, so the loading fragment never
            // stays on screen once the reply arrives.
            getFragmentManager().beginTransaction().remove(progressFragment).commit();

        }
    }

    /**
     * Mirrors keyboard focus into focusedRow and focusedColumn and drives the activity's preview
     * of the focused card.
     */
    public final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                      RowPresenter.ViewHolder rowViewHolder, Row row) {
            // String items are accepted and ignored.
            if (item instanceof String) {
            } else if (item instanceof VideoItem) {
                VideoItem videoItem = (VideoItem) item;
                focusedRow = videoItem.rowIndex;
                focusedColumn = videoItem.itemIndex;
                String posterUrl = videoItem.posterUrl;
                String id = videoItem.id;
                int offset = videoItem.offset;
                // Items with num 0 show the menu; any other value hides it.
                if (videoItem.videoId == 0) {
                    ((HomeActivity) getActivity()).ocultarMenu(false);
                } else {
                    ((HomeActivity) getActivity()).ocultarMenu(true);
                }
                // On pantalla 7, 9 or 10 the focused channel's data is requested with code 3 and
                // its id and offset, which are also stored on the activity; on other screens only
                // the poster is loaded.
                try {
                    if (((HomeActivity) getActivity()).pantalla == 7 || ((HomeActivity) getActivity()).pantalla == 9 || ((HomeActivity) getActivity()).pantalla == 10) {
                        ((HomeActivity) getActivity()).new CanalesApiTask(3, id, offset).execute();
                        ((HomeActivity) getActivity()).channel = id;
                        ((HomeActivity) getActivity()).guiaC = offset;
                    } else {
                        ((HomeActivity) getActivity()).new PosterLoadTask(posterUrl).execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Records the clicked card and either plays it in the activity or opens its details, depending
     * on pantalla.
     */
    public final class ItemClickListener implements OnItemViewClickedListener {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            VideoItem video = (VideoItem) item;
            selectedVideo = video;
            // These values are what updateFocus later moves the selection back to.
            selectedRow = video.rowIndex;
            selectedColumn = video.itemIndex;
            if (item instanceof VideoItem) {
                if (((HomeActivity) getActivity()).pantalla == 7 || ((HomeActivity) getActivity()).pantalla == 9 || ((HomeActivity) getActivity()).pantalla == 10) {
                    // When the activity's streamUrl already equals this item's streamUrl, the item is
                    // expanded to full screen in place; otherwise the activity switches to the
                    // item's streamUrl.
                    if (((HomeActivity) getActivity()).url.equals(video.streamUrl)) {
                        // A second click on the channel already playing fills the screen with the
                        // player rather than restarting the stream.
                        HomeActivity activity = (HomeActivity) getActivity();
                        activity.tituloK.setText(video.title);
                        activity.new CanalesApiTask(3, video.id, video.offset).execute();
                        activity.channel = video.id;
                        activity.guiaC = video.offset;
                        activity.nextCanal = 6;
                        activity.pagcanalhoy = true;
                        // expand the player to fill the screen
                        ViewGroup.LayoutParams params = activity.paramsH;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        activity.tv.setLayoutParams(params);
                        // Issued after the layout change, with code 2 and placeholder arguments
                        // "no" and 0.
                        activity.new CanalesApiTask(2, "no", 0).execute();

                    } else {
                        ((HomeActivity) getActivity()).playUrl(video.streamUrl);
                    }

                } else {
                    // Only types 1 and 2 open DetailsActivity; any other type just releases the
                    // player and stays here.
                    int videoType = video.type;

                    ((HomeActivity) getActivity()).releaseExoPlayer();
                    Intent intentDetails;
                    switch (videoType) {
                        case 1:
                            intentDetails = new Intent(getActivity(), DetailsActivity.class);
                            intentDetails.putExtra("video", video);
                            getActivity().startActivity(intentDetails);
                            break;
                        case 2:
                            // Series cards go to details with seasonCount and resumeTime cleared
                            // to 0, while type 1 cards keep the values read from the reply.
                            video.seasonCount = 0;
                            video.resumeTime = 0;
                            intentDetails = new Intent(getActivity(), DetailsActivity.class);
                            intentDetails.putExtra("video", video);
                            getActivity().startActivity(intentDetails);
                            break;
                    }
                }
            }
        }
    }

    /**
     * When the last focused card is the last clicked one, the activity restores focus itself;
     * otherwise the rows fragment smoothly selects the clicked card again, for example a click at
     * row 2, column 3 followed by focus moving to 0,1 gives setSelectedPosition(2, true, …(3)).
     */
    public void updateFocus() {
        if (selectedRow == focusedRow && selectedColumn == focusedColumn) {
            ((HomeActivity) getActivity()).restoreFocus();
        } else {
            getRowsFragment().setSelectedPosition(selectedRow, true, new ListRowPresenter.SelectItemViewHolderTask(selectedColumn));
        }
    }

    /**
     * Adds nothing to the base class; the rows are loaded once, from onActivityCreated, not on
     * every resume.
     */
    public void onResume() {
        super.onResume();
    }

}
