/*
 * Shows a leanback browse screen of video cards for the hosting home3Activity. FetchVideosTask
 * posts a JSON body, built from its mode and the application's datos values, to one of several
 * server scripts, and turns the "videos2" array of the reply into one ListRow per category.
 * SelectionListener records the focused card's position and fills the activity's title,
 * description, poster and trailer state. ClickListener records the clicked position and either
 * opens DetailsActivity or plays a stream. goBack compares the two positions. Many steps read and
 * write public fields of home3Activity, so the fragment only works inside that activity.
 */
package com.zalvanor.wifi;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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

public class Home3Fragment extends BrowseFragment {
    /**
     * Replaced only when the first category of a reply is parsed, so each load that has at least
     * one category replaces all rows instead of appending to the old ones.
     */
    public ArrayObjectAdapter rowsAdapter;

    /**
     * Row and column of the last clicked card, copied from the card's rowIndex and itemIndex;
     * goBack moves focus back here.
     */
    public int clickedRow;
    public int clickedCol;
    /**
     * Row and column of the focused card, updated by SelectionListener; both pairs are reset to 0
     * in onActivityCreated.
     */
    public int selectedRow;
    public int selectedCol;

    /**
     * Supplies the base URL, profile id, avatar name and model that FetchVideosTask sends, so it
     * must be set before any task runs.
     */
    public datos appData;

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
        clickedRow = 0;
        clickedCol = 0;
        selectedRow = 0;
        selectedCol = 0;
        // The application object must be a datos instance or this cast throws.
        appData = (datos) getActivity().getApplicationContext();
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);
        startEntranceTransition();
        setBrandColor(getResources().getColor(R.color.fastlane_background));
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));
        setOnItemViewSelectedListener(new SelectionListener());
        setOnItemViewClickedListener(new ClickListener());
        // Mode 0 posts to the default script; the search text is only sent in mode 4, so its value
        // has no effect here.
        FetchVideosTask task = new FetchVideosTask(0, 0, "nada");
        task.execute();
    }

    /**
     * Each call starts a new task; when several are running, whichever finishes last sets the rows
     * that stay on screen.
     */
    public final void loadVideos(int mode, int cate, String searchText) {
        FetchVideosTask task = new FetchVideosTask(mode, cate, searchText);
        task.execute();
    }

    public final class ClickListener implements OnItemViewClickedListener {
        @Override
        public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            System.out.println("aqui hay un click");
            VideoItem card = (VideoItem)item;
            // Stored before the section check so goBack can return to this card whichever branch
            // follows.
            Home3Fragment.this.clickedRow = card.rowIndex;
            Home3Fragment.this.clickedCol = card.itemIndex;
            System.out.println(((home3Activity)Home3Fragment.this.getActivity()).currentChannelUrl);
            if (item instanceof VideoItem) {
                // Outside sections 7, 9 and 10 a card opens DetailsActivity. Type 1 passes the
                // card unchanged, type 2 first resets seasonCount and episode to 0, and any other
                // type does nothing.
                if (((home3Activity)Home3Fragment.this.getActivity()).currentSection != 7 && ((home3Activity)Home3Fragment.this.getActivity()).currentSection != 9 && ((home3Activity)Home3Fragment.this.getActivity()).currentSection != 10) {
                    int type = card.type;
                    System.out.println("tipo "+type);
                    Intent intent;
                    if (type == 1) {
                        intent = new Intent(Home3Fragment.this.getActivity(), DetailsActivity.class);
                        intent.putExtra("video", card);
                        Home3Fragment.this.getActivity().startActivity(intent);
                    } else if (type == 2) {
                        card.seasonCount=0;
                        card.episode=0;
                        intent = new Intent(Home3Fragment.this.getActivity(), DetailsActivity.class);
                        intent.putExtra("video", card);
                        Home3Fragment.this.getActivity().startActivity(intent);
                    }
                } else {
                    // If the clicked card's stream is already playing, this sets the channel
                    // number, marks fullscreen, starts ApiTask mode 3 with the card's id and
                    // offset, and applies the saved player params at MATCH_PARENT in both axes. A
                    // different stream goes to playChannel instead.
                    if (( (home3Activity)Home3Fragment.this.getActivity()).currentChannelUrl.equals(card.streamUrl)) {
                        System.out.println("el mismo canal");
                        ((home3Activity) Home3Fragment.this.getActivity()).channelNumber = card.channelNumber;
                        ( (home3Activity)Home3Fragment.this.getActivity()).isFullscreen = true;
                        ( (home3Activity)Home3Fragment.this.getActivity()).new ApiTask(3, card.id, card.offset).execute();
                        (( home3Activity )getActivity()).savedPlayerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        (( home3Activity )getActivity()).savedPlayerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        ( (home3Activity) Home3Fragment.this.getActivity()).playerView.setLayoutParams(((home3Activity) Home3Fragment.this.getActivity()).savedPlayerParams);
                    } else {
                       ((home3Activity)Home3Fragment.this.getActivity()).playChannel(card.streamUrl);
                    }
                }
            }
        }
    }

    // Moves the selection back to the last clicked card, or lets the activity handle back when it is already there.
    public final void goBack() {
        System.out.println();
        if (this.clickedRow == this.selectedRow && this.clickedCol == this.selectedCol) {
            ((home3Activity)this.getActivity()).handleBack();
        } else {
            // Selects row clickedRow without smooth scrolling; the task then selects column
            // clickedCol inside that row.
            getRowsFragment().setSelectedPosition(this.clickedRow, false, new ListRowPresenter.SelectItemViewHolderTask(this.clickedCol));
        }
    }

    public final class SelectionListener implements OnItemViewSelectedListener {
        @Override
        public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only VideoItem cards update the activity; String items and anything else are
            // ignored.
            if (!(item instanceof String)) {
                if (item instanceof VideoItem) {
                    VideoItem card = (VideoItem)item;
                    // Recorded first so goBack can compare this position with the clicked one.
                    selectedCol = card.itemIndex;

                    selectedRow = card.rowIndex;
                    System.out.println("aqui viene la seleccion");
                    String title = card.title;
                    String description = card.description;
                    String trailer = card.trailer;
                    int season = card.seasonCount;
                    String posterUrl = card.posterUrl;
                    String channelId = card.id;
                    int offset = card.offset;
                    // A card with number 0 shows the menu; any other hides it.
                    if (card.videoId==0) {
                        System.out.println("es vacio");
                        ((home3Activity)Home3Fragment.this.getActivity()).updateMenuVisibility(false);
                    } else {
                        ((home3Activity)Home3Fragment.this.getActivity()).updateMenuVisibility(true);
                    }
                    // Cancels a trailer start still queued for an earlier card, so it cannot begin
                    // after focus has moved on.
                    System.out.println("por aquiii");
                    (( home3Activity )getActivity()).playbackHandler.removeCallbacks((( home3Activity )getActivity()).playRunnable);
                    // In sections 7, 9 and 10 the card's id and offset become the activity's
                    // channelName and timeOffset. The programs panel is hidden, the queued
                    // fetchProgramRunnable is cancelled, and ApiTask mode 3 is started with those
                    // values.
                    if ((( home3Activity )getActivity()).currentSection == 7 || (( home3Activity )getActivity()).currentSection == 9 || (( home3Activity )getActivity()).currentSection == 10) {
                        (( home3Activity )getActivity()).programsLayout.setVisibility(View.GONE);
                        (( home3Activity )getActivity()).channelName = channelId;
                        (( home3Activity )getActivity()).timeOffset = offset;
                        ( ( home3Activity )getActivity()).titleView.setText(title);
                        (( home3Activity )getActivity()).idleHandler.removeCallbacks((( home3Activity )getActivity()).fetchProgramRunnable);
                        (( home3Activity )getActivity()).new ApiTask(3, (( home3Activity )getActivity()).channelName, (( home3Activity )getActivity()).timeOffset).execute();
                    } else {
                        // In other sections the player is created on first need and paused. The
                        // poster is reloaded from posterUrl, and the player view stays hidden
                        // while the text fields are filled.
                        if ((( home3Activity )getActivity()).player == null) (( home3Activity )getActivity()).initPlayer();
                        (( home3Activity )getActivity()).player.setPlayWhenReady(false);
                        (( home3Activity )getActivity()).posterView.setVisibility(View.GONE);
                        (( home3Activity )getActivity()).new BitmapLoadTask(posterUrl).execute();
                        System.out.println("esperarrrrrrrrrrr");
                        (( home3Activity )getActivity()).playerView.setVisibility(View.GONE);
                        (( home3Activity )getActivity()).titleView.setText(title);
                        // A JSON null read with getString arrives as the text "null"; it is shown
                        // as an empty description instead.
                        if (description.equals("null")) {
                            description = "";
                        }

                        (( home3Activity )getActivity()).descView.setText(description);
                        // A season count of 0 hides the label; a count of 3, for example, shows it
                        // with 3 appended.
                        if (season != 0) {
                            (( home3Activity )getActivity()).seasonsView.setVisibility(View.VISIBLE);
                            (( home3Activity )getActivity()).seasonsView.setText("Temporadas: " + season);
                        } else {
                            (( home3Activity )getActivity()).seasonsView.setVisibility(View.GONE);
                        }



                        // The text "nada" marks a card with no trailer. Otherwise the trailer
                        // becomes the activity's streamUrl and playRunnable is posted 4000 ms
                        // later, unless the removeCallbacks above cancels it first because focus
                        // moved.
                        if (!trailer.contentEquals("nada")) {
                            (( home3Activity )getActivity()).streamUrl = trailer;
                            (( home3Activity )getActivity()).playbackHandler.postDelayed((( home3Activity )getActivity()).playRunnable, 4000L);
                        }
                    }
                }
            }

        }
    }

    /**
     * Each instance runs once. onPreExecute adds a LoadingFragment on the UI thread,
     * doInBackground runs fetchJson off it, and onPostExecute builds the rows and removes that
     * same LoadingFragment.
     */
    public final class FetchVideosTask extends AsyncTask<Void, Void, String> {
        /**
         * Kept so onPostExecute removes exactly the fragment this task added.
         */
        public LoadingFragment progressFragment;
        /**
         * Picks the script and the body fields; cate is only sent in mode 1 and search only in
         * mode 4.
         */
        public int mode;
        public int cate;
        public String search;

        public FetchVideosTask(int mode, int cate, String search) {
            this.mode = mode;
            this.cate=cate;
            this.search=search;
        }

        /**
         * Returns the whole reply with each line trimmed and the lines joined without separators.
         * On a bad URL, a protocol, I/O or JSON error it prints the stack trace and returns null.
         */
        public final String fetchJson() {
            try {
                String videosUrl="";
                // Modes 0 to 7 each map to one script under the base URL. Any other mode leaves
                // the URL empty, new URL rejects it with MalformedURLException, and the method
                // returns null.
                if (this.mode==0) {
                    videosUrl = appData.getBaseUrl()+"xml5/Home4P.php";
                } else if (this.mode==1) {
                    videosUrl = appData.getBaseUrl()+"xml5/Peliculas-n2P.php";
                } else if (this.mode==2) {
                    videosUrl = appData.getBaseUrl()+"xml5/Series-n3P.php";
                } else if (this.mode==3) {
                    videosUrl = appData.getBaseUrl()+"xml5/Tv-epg1.php";
                } else if (this.mode==4) {
                    videosUrl = appData.getBaseUrl()+"xml5/buscarVideos3P.php";
                } else if (this.mode==5) {
                    videosUrl = appData.getBaseUrl()+"xml5/Milista.php?";
                } else if (this.mode==6) {
                    videosUrl = appData.getBaseUrl()+"xml5/Tv-Adultos.php";

                } else if (this.mode==7) {
                    videosUrl = appData.getBaseUrl()+"xml5/Tv-deportes.php";
                }

                System.out.println("leyendo desde " + videosUrl);
                URL url = new URL(videosUrl);
                // The base URL must use https for this cast to succeed.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setRequestProperty("Accept", "application/json");
                // Needed before getOutputStream so a request body can be written.
                conn.setDoOutput(true);
                JSONObject jsonParam = new JSONObject();
                // Modes 0, 1, 2, 3, 5, 6 and 7 send cta and c. Mode 1 adds cate and mode 3 adds
                // modelo. Mode 4 sends nombre and c.
                if (this.mode==0) {
                    jsonParam.put("cta", appData.getProfileId());
                    jsonParam.put("c", appData.getAvatarName());
                } else if (this.mode==1) {
                    jsonParam.put("cta", appData.getProfileId());
                    jsonParam.put("c", appData.getAvatarName());
                    jsonParam.put("cate",cate);
                } else if (this.mode==2) {
                    jsonParam.put("cta", appData.getProfileId());
                    jsonParam.put("c", appData.getAvatarName());
                } else if (this.mode==3) { // tv live
                    jsonParam.put("cta", appData.getProfileId());
                    jsonParam.put("c", appData.getAvatarName());
                    jsonParam.put("modelo", appData.getModel());
                } else if (this.mode==4) { // busqueda
                   jsonParam.put("nombre", search);
                    jsonParam.put("c", appData.getAvatarName());
                } else if (this.mode==5 || this.mode==6) {
                    jsonParam.put("cta", appData.getProfileId());
                    jsonParam.put("c", appData.getAvatarName());
                } else if (this.mode==7) {
                    jsonParam.put("cta", appData.getProfileId());
                    jsonParam.put("c", appData.getAvatarName());
                }
                // The body is encoded as UTF-8 to match the Content-Type header, and the stream is
                // closed before the reply is read.
                String jsonInputString = jsonParam.toString();
                try(OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                StringBuilder response = new StringBuilder();
                // getInputStream throws IOException for an error status, so such replies also end
                // in null.
                try(BufferedReader br = new BufferedReader(
                        new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        response.append(responseLine.trim());
                    }
                }
                return response.toString();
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
        public final void onPreExecute() {
            // Created on the UI thread before the request starts and added into the home3_fragment
            // container.
            this.progressFragment = new LoadingFragment();
           Home3Fragment.this.getFragmentManager().beginTransaction().add(R.id.home3_fragment, progressFragment).commit();
        }

        @Override
        public final String doInBackground(Void... voids) {
            return fetchJson();
        }

        @Override
        public final void onPostExecute(String jsonData) {
            super.onPostExecute(jsonData);
            // The screen was left before the reply came: there is nothing to fill.
            if (getActivity() == null) return;

            System.out.println(jsonData);
            // A null reply, or one shorter than 3 characters, counts as no results; for example
            // "[]" has 2. The loading fragment is still removed below.
            if (jsonData == null || jsonData.length() < 3) {
                System.out.println("no viene nada");
                Toast.makeText(Home3Fragment.this.getActivity(), "No hay resultados de busqueda con ese texto", Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Taken from "liga" of the first video of the first category; it stays empty
                    // if that category has no videos.
                    String firstChannelUrl = "";

                    JSONObject jsonObject = new JSONObject(jsonData);
                    JSONArray videos2Array = jsonObject.getJSONArray("videos2");
                    for (int k = 0; k < videos2Array.length(); k++) {
                        JSONObject categoryObject = videos2Array.getJSONObject(k);
                        String categoryTitle = categoryObject.getString("category");
                        JSONArray videosArray = categoryObject.getJSONArray("videos");
                        // Later categories append to the adapter made here. With an empty videos2
                        // array the previous rows stay.
                        if (k == 0) {
                            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
                        }

                        HeaderItem header = new HeaderItem(categoryTitle);
                        MovieCardPresenter presenter = new MovieCardPresenter();
                        // Static sizes shared by every MovieCardPresenter: width 200, and height
                        // 200 in sections 7, 9 and 10 or 300 otherwise.
                        MovieCardPresenter.cardWidth = 200;
                        if (((home3Activity)Home3Fragment.this.getActivity()).currentSection==7 || ((home3Activity)Home3Fragment.this.getActivity()).currentSection==9 || ((home3Activity)Home3Fragment.this.getActivity()).currentSection==10) {
                            MovieCardPresenter.cardHeight = 200;
                        } else {
                            MovieCardPresenter.cardHeight = 300;
                        }

                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
                        for (int j = 0; j < videosArray.length(); j++) {
                            JSONObject videoObject = videosArray.getJSONObject(j);

                            System.out.println(videoObject.getString("title"));
                            if (k == 0 && j == 0) {
                                firstChannelUrl = videoObject.getString("liga");
                                System.out.println("primerooooooooooooooooooooooo");
                            }
                            VideoItem video = new VideoItem();
                            // A card's category and its position in that category; for example,
                            // the third video of the second category gets 1 and 2. The listeners
                            // copy these into the fields that goBack passes to
                            // setSelectedPosition.
                            video.rowIndex = k;
                            video.itemIndex = j;
                            video.posterUrl = videoObject.getString("card");
                            video.title = videoObject.getString("title");
                            video.description = videoObject.getString("description");
                            video.videoUrl = videoObject.getString("video");
                            // getInt and getString throw JSONException for a missing key. The
                            // outer catch then stops parsing, and rows already added stay.
                            video.type = videoObject.getInt("tipo");
                            video.videoId = videoObject.getInt("num");
                            video.trailer = videoObject.getString("trailer");
                            video.channelNumber = videoObject.getInt("numero2");
                            video.seasonCount = videoObject.getInt("temporadas");
                            video.subtitle = videoObject.getString("subtitulo");
                            video.streamUrl = videoObject.getString("liga");
                            video.videoType = videoObject.getInt("tipoVideo");
                            // The channel sections 7, 9 and 10 read "id" and "desfase"; other
                            // sections get "notv" and an offset of 0 here.
                            if (((home3Activity)Home3Fragment.this.getActivity()).currentSection==7 || ((home3Activity)Home3Fragment.this.getActivity()).currentSection==9 || ((home3Activity)Home3Fragment.this.getActivity()).currentSection==10) {
                                video.id = videoObject.getString("id");
                                video.offset = videoObject.getInt("desfase");
                            } else {
                                video.id="notv";
                                video.offset=0;
                            }

                            listRowAdapter.add(video);
                        }
                        rowsAdapter.add(new ListRow(header, listRowAdapter));
                        // Each category passes the same rowsAdapter again, so the adapter holds
                        // every row added so far.
                        setAdapter(rowsAdapter);
                    }

                    ( (home3Activity) Home3Fragment.this.getActivity()).rowListLayout.requestFocus();
                    // Entrance transition also started in onActivityCreated; it runs again here
                    // once rows exist.
                    startEntranceTransition();
                    // In sections 7, 9 and 10 the first card's stream starts at once, before
                    // anything is selected.
                    if (((home3Activity)Home3Fragment.this.getActivity()).currentSection==7 || ((home3Activity)Home3Fragment.this.getActivity()).currentSection==9 || ((home3Activity)Home3Fragment.this.getActivity()).currentSection==10) {
                        ((home3Activity) Home3Fragment.this.getActivity()).playChannel(firstChannelUrl);
                    }
                } catch (Exception e) {
                    // Any exception while building rows ends up here; rows added so far remain and
                    // the loading fragment is still removed.
                    e.printStackTrace();
                }
            }
            // Runs on every path through onPostExecute except the early return taken when the
            // fragment has no activity.
            Home3Fragment.this.getFragmentManager().beginTransaction().remove(progressFragment).commit();
        }
    }
}
