/*
 * Shows a leanback browse screen of card rows with headers turned off, filled from a JSON reply
 * fetched over HTTPS POST. VideoListTask picks an endpoint and request body by mode, runs the
 * request off the main thread, then builds one ListRow of VideoItem cards per reply row and hands
 * the rows to the browse screen. The selection listener drives the preview area of the hosting
 * Home2Activity: poster, text and a delayed trailer in most sections, or channel data for sections
 * 7, 9 and 10. The click listener either opens DetailsActivity or switches or enlarges the live
 * channel. The clicked and selected row/item indexes are shared between both listeners and
 * refocusSelected, which uses them to decide where focus returns.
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

/**
* Fragment para cargar peliculas
*/
public class Home2Fragment extends BrowseFragment {
    /**
     * Application context cast to datos; supplies the base URL, profile id, avatar name and model
     * that requestJson sends. It is assigned in onActivityCreated before the first task starts, so
     * requests issued from there see it set.
     */
    public datos appData;
    /**
     * Replaced by a new adapter when the first row of a reply is parsed, so each reply that has at
     * least one row replaces the whole screen instead of appending to it.
     */
    public ArrayObjectAdapter rowsAdapter;
    /**
     * Row and item indexes of the last clicked card, copied from the card's rowIndex and itemIndex
     * in ItemClickedListener.
     */
    public int clickedRow;
    public int clickedItem;
    /**
     * Row and item indexes of the last selected card, written by ItemSelectedListener;
     * refocusSelected compares them with the clicked pair.
     */
    public int selectedRow;
    public int selectedItem;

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
        // All four indexes start at 0, so until a card is selected or clicked both pairs point at
        // the first card and refocusSelected takes its restoreFocus branch.
        clickedRow=0;
        clickedItem=0;
        selectedRow=0;
        selectedItem=0;
        // Throws ClassCastException if the application object is not a datos.
        appData = (datos) getActivity().getApplicationContext();
        // Inicializar listas
        setHeadersState(HEADERS_DISABLED);
        setHeadersTransitionOnBackEnabled(false);
        // The transition is started again at the end of onPostExecute once the rows exist.
        this.startEntranceTransition();

        setBrandColor(getResources().getColor(R.color.fastlane_background));
        setSearchAffordanceColor(getResources().getColor(R.color.search_opaque));

        // Code when selected Item
        setOnItemViewSelectedListener(new Home2Fragment.ItemSelectedListener());
        // Code for click events on Items
        setOnItemViewClickedListener(new Home2Fragment.ItemClickedListener());
        // The first load uses mode 0 and category 0; searchText is only sent in mode 4, so "nada"
        // is not part of this request.
        new VideoListTask(0,0, "nada").execute();
    }

    // VIDEOS *************
    public final void loadVideos(int mode, int category, String text){
        // Each call runs its own task; when two overlap, whichever reply finishes last sets the
        // adapter and the rows shown.
        new Home2Fragment.VideoListTask(mode, category, text).execute();
    }

    /**
     * Lifecycle: onPreExecute adds a loading fragment on the main thread, doInBackground posts the
     * request, and onPostExecute builds the rows and removes that same loading fragment.
     */
    public final class VideoListTask  extends AsyncTask<Void, Void, String> {
        public LoadingFragment progressFragment;
        /**
         * Chooses both the endpoint and the body fields in requestJson; only 0 to 7 are handled,
         * and any other value leaves the address empty so the request fails and returns null.
         */
        public int mode; //1 cine 2 series 3 tv
        public int category;
        public String searchText;
        public VideoListTask(int mode, int category, String searchText){
            this.mode=mode;
            this.category=category;
            this.searchText=searchText;
        }

        @Override
        public final void onPreExecute() {
            progressFragment = new LoadingFragment();
            // The fragment is kept in progressFragment so onPostExecute can remove exactly this
            // instance from the home2_fragment container.
            getFragmentManager().beginTransaction().add(R.id.home2_fragment, progressFragment).commit();
        }

        @Override
        public final String doInBackground(Void... params) {
            // Runs on a worker thread; the result is null after any caught failure.
            return requestJson();
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left before the reply came: there is nothing to fill.
            if (getActivity() == null) return;
            // Replies shorter than three characters count as empty; for example "" or "[]" (length
            // 2) show the toast. A null from a failed request in any mode also lands here.
            if(result == null || result.length()<3) {
                Toast.makeText(getActivity(), "No hay resultados de busqueda con ese texto", Toast.LENGTH_SHORT).show();
            }else {
                JSONObject jsonObject;
                // Cargar JSON
                try {
                    jsonObject = new JSONObject(result);
                    // The reply must be an object whose "videos2" array holds rows, each with a
                    // "category" title and a "videos" array; a missing key throws JSONException
                    // and ends parsing in the catch below.
                    JSONArray rowsArray= jsonObject.getJSONArray("videos2");
                    // These keep the first card's values for automatic playback in the live
                    // sections.
                    int firstChannel = 0;//para el salto forzado a video
                    int firstUdp = 0;
                    String firstUrl="";
                    for(int ind=0; ind<rowsArray.length();ind++) {
                        JSONObject rowObject=rowsArray.getJSONObject(ind);
                        String title = rowObject.getString("category");
                        final JSONArray videosArray = rowObject.getJSONArray("videos");
                        // When "videos2" is empty no adapter is created and setAdapter is never
                        // called, so the rows from the previous load stay on screen.
                        if (ind == 0) { // primer fila, crear array de filas
                            rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
                        }

                        HeaderItem header = new HeaderItem(title);
                        // Por cada fila, especificar un adaptador, que es usado por el presentador
                        MovieCardPresenter cardPresenter = new MovieCardPresenter();
                        // cardWidth and cardHeight are static, so they apply to every
                        // MovieCardPresenter; cards are 200x200 in sections 7, 9 and 10 and
                        // 200x300 elsewhere.
                        MovieCardPresenter.cardWidth = 200;
                        if(((Home2Activity) getActivity()).section==7 || ((Home2Activity) getActivity()).section==9 || ((Home2Activity) getActivity()).section==10)
                        {
                            MovieCardPresenter.cardHeight = 200;
                        }
                        else
                        {
                            MovieCardPresenter.cardHeight = 300;
                        }
                        ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(cardPresenter);
                        for (int j = 0; j < videosArray.length(); j++) {
                            JSONObject videoObject = videosArray.getJSONObject(j);
                            // Only the very first card of the reply is kept for playback; "udp" is
                            // read here only in sections 7 and 9, so in section 10 firstUdp stays
                            // 0.
                            if(ind == 0 && j == 0)//se guarda el primer video para reproducir
                            {
                                firstUrl = videoObject.getString("liga");
                                firstChannel = videoObject.getInt("numero2");
                                if(((Home2Activity) getActivity()).section==7 || ((Home2Activity) getActivity()).section==9)
                                    firstUdp = videoObject.getInt("udp");
                            }
                            VideoItem movie = new VideoItem();
                            // These indexes let the listeners and refocusSelected map a card back
                            // to its position in the rows.
                            movie.rowIndex = ind; // Save index of row for click/select events
                            movie.itemIndex = j; // Save index of item for click/select events
                            movie.posterUrl = videoObject.getString("card");
                            movie.title = videoObject.getString("title");
                            movie.description = videoObject.getString("description");
                            movie.videoUrl = videoObject.getString("video");

                            // Each getInt/getString throws if its key is missing, which aborts the
                            // rest of the reply; rows already added remain visible.
                            movie.type = videoObject.getInt("tipo");
                            movie.videoId = videoObject.getInt("num");
                            movie.trailer = videoObject.getString("trailer");
                            movie.channelNumber = videoObject.getInt("numero2");
                            movie.seasonCount = videoObject.getInt("temporadas");
                            movie.subtitle= videoObject.getString("subtitulo");

                            // obtener los datos adicionales para tv deportes
                            movie.streamUrl = videoObject.getString("liga");
                            // "liga" also feeds streamUrl, which the click listener compares
                            // against the activity's currentUrl.
                            movie.videoType = videoObject.getInt("tipoVideo");
                            if(((Home2Activity) getActivity()).section==7 || ((Home2Activity) getActivity()).section==9 || ((Home2Activity) getActivity()).section==10)
                            {
                                movie.id = videoObject.getString("id");
                                movie.offset = videoObject.getInt("desfase");
                                // The value is discarded, but the call still throws when "udp" is
                                // absent, so every card in the live sections must carry it.
                                videoObject.getInt("udp");
                            }else
                            {
                                // Cards outside the live sections get the fixed id "notv" and a
                                // zero offset.
                                movie.id = "notv";//es otra seccion diferente a tv deportes
                                movie.offset = 0;
                            }


                            // Cards appear in reply order; itemIndex equals the card's position
                            // within its row.
                            listRowAdapter.add(movie);
                        }

                        rowsAdapter.add(new ListRow(header, listRowAdapter));

                        // The adapter is set after every row, so if a later row fails to parse the
                        // earlier rows are already shown.
                        setAdapter(rowsAdapter);

                    }

                    ((Home2Activity) getActivity()).rowList.requestFocus();
                    // Starts the transition that was readied in onActivityCreated, now that rows
                    // exist.
                    startEntranceTransition();

                    // In live sections decoderFlag and udpChannel are set before playUrl is called
                    // with the first card's "liga" value; if the reply had no rows these are still
                    // 0 and "".
                    if(((Home2Activity) getActivity()).section==7 || ((Home2Activity) getActivity()).section==9 || ((Home2Activity) getActivity()).section==10)
                    {
                        ((Home2Activity)getActivity()).decoderFlag = firstUdp;
                        ((Home2Activity)getActivity()).udpChannel = firstChannel;
                        ((Home2Activity) getActivity()).playUrl(firstUrl);
                    }
                } catch (Exception exception) {
                    // Parse failures and cast failures are only printed; control continues to the
                    // loading-fragment removal below.
                    exception.printStackTrace();
                }
            }

            // Reached on every path except the early return when the activity is gone, in which
            // case the loading fragment is not removed here.
            getFragmentManager().beginTransaction().remove(progressFragment).commit();
        }

        public final String requestJson() {
            try {
                String direction = "";
                // Each mode maps to one endpoint under the base URL; modes 5, 6 and 7 send the
                // same account fields as mode 0.
                if (mode == 0) {
                    direction = appData.getBaseUrl()+"xml5/Home4P.php";
                }
                else if (mode == 1) {
                    direction = appData.getBaseUrl()+"xml5/Peliculas-n2P.php";
                }
                else if (mode == 2) {
                    direction = appData.getBaseUrl()+"xml5/Series-n3P.php";
                }
                else if (mode == 3) {
                    direction = appData.getBaseUrl()+"xml5/Tv-epg1.php";
                }
                else if (mode == 4) {
                    direction = appData.getBaseUrl()+"xml5/buscarVideos3P.php";
                }
                else if (mode == 5) {
                    // This address ends with "?" and no query; the account data still travels in
                    // the POST body.
                    direction = appData.getBaseUrl()+"xml5/Milista.php?";
                }
                else if (mode == 6) {
                    direction = appData.getBaseUrl()+"xml5/Tv-Adultos.php";
                }
                else if (mode == 7) {
                    direction = appData.getBaseUrl()+"xml5/Tv-deportes.php";
                }
                // For an unhandled mode direction is empty, new URL throws MalformedURLException,
                // and the method returns null.
                URL url = new URL(direction);
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                // A JSON POST; setDoOutput(true) is needed before getOutputStream can be used to
                // send the body.
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json; utf-8");
                con.setRequestProperty("Accept", "application/json");
                con.setDoOutput(true);
                JSONObject json = new JSONObject();
                // Mode 4 sends searchText under "nombre" and no account. Mode 1 alone adds the
                // category, and mode 3 alone adds the device model.
                if (mode == 0) {
                    json.put("cta", appData.getProfileId());
                    json.put("c", appData.getAvatarName());
                }
                else if (mode == 1) {
                    json.put("cta", appData.getProfileId());
                    json.put("c", appData.getAvatarName());
                    json.put("cate", category);
                }
                else if (mode == 2) {
                    json.put("cta", appData.getProfileId());
                    json.put("c", appData.getAvatarName());
                }
                else if (mode == 3) {
                    json.put("cta", appData.getProfileId());
                    json.put("c", appData.getAvatarName());
                    json.put("modelo", appData.getModel());
                }
                else if (mode == 4) {
                    // The search text goes under "nombre"; a null searchText would drop the key,
                    // since JSONObject.put with null removes it.
                    json.put("nombre", searchText);
                    json.put("c", appData.getAvatarName());
                }
                else if (mode == 5 || mode == 6) {
                    json.put("cta", appData.getProfileId());
                    json.put("c", appData.getAvatarName());
                }
                else if (mode == 7) {
                    json.put("cta", appData.getProfileId());
                    json.put("c", appData.getAvatarName());
                }
                String jsonInputString = json.toString();
                try(OutputStream os = con.getOutputStream()) {
                    // The body is encoded as UTF-8 to match the charset in the Content-Type
                    // header.
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(con.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    String responseLine = null;
                    while ((responseLine = br.readLine()) != null) {
                        // Lines are trimmed and joined without separators; for example "{\n
                        // \"a\": 1\n}" becomes {"a": 1}, which is still valid JSON.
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
            // Reached only after one of the caught exceptions.
            return null;
        }

    }

    /**
     * When the last clicked card is also the last selected one, focus restoration is left to the
     * activity; otherwise the rows fragment jumps without smooth scrolling to the clicked row and,
     * through SelectItemViewHolderTask, to the clicked item within it.
     */
    public final void refocusSelected(){
        if(clickedRow==selectedRow && clickedItem==selectedItem)
        {
            ((Home2Activity) getActivity()).restoreFocus();
        }
        else
        {
            getRowsFragment().setSelectedPosition(
                    clickedRow, false,
                    new ListRowPresenter.SelectItemViewHolderTask(clickedItem));
        }
    }

    public final class ItemSelectedListener implements OnItemViewSelectedListener {
        @Override
        public final void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only VideoItem cards drive the preview; String items and other types are ignored.
            if (!(item instanceof String)) {
                if (item instanceof VideoItem) { // Cuando se selecciona un video*
                    VideoItem video = (VideoItem)item;
                    selectedRow=video.rowIndex;
                    selectedItem=video.itemIndex;
                    String title = video.title;
                    String vdescrip = video.description;
                    String trailer = video.trailer;
                    int seasons =  video.seasonCount;
                    String image = video.posterUrl;
                    String channelName = video.id;//para lista tv deportes
                    int delayOffset = video.offset;//para lista tv deportes
                    // A card with videoId 0 shows the menu; any other id hides it.
                    if( video.videoId==0) {
                        ((Home2Activity)getActivity()).setMenuHidden(false);
                    }
                    else {
                        ((Home2Activity)getActivity()).setMenuHidden(true);
                    }
                    Home2Activity activity = (Home2Activity) getActivity();
                    // Removing the pending callback means a trailer queued for a previously
                    // selected card never starts once the selection moves on.
                    activity.playHandler.removeCallbacks(activity.playRunnable);
                    activity.guideLayout.setVisibility(View.GONE);
                    int section = activity.section;
                    if (section != 7 && section != 9 && section != 10) {
                        if (activity.player == null) {
                            activity.setupPlayer();
                        }
                        activity.player.pause();
                        activity.videoPoster.setVisibility(View.GONE);
                        // The poster loads asynchronously while the player is paused and the video
                        // area hidden.
                        activity.new ImageLoadTask(image).execute();
                        activity.videoLayout.setVisibility(View.GONE);
                        activity.titleText.setText(title);
                        // org.json's getString turns a JSON null into the text "null", so that
                        // value is shown as an empty description.
                        String description = vdescrip.equals("null") ? "" : vdescrip;
                        activity.descText.setText(description);
                        View seasonsView = activity.seasonsText;
                        // For example 3 seasons shows "Temporadas: 3"; 0 hides the line entirely.
                        if (seasons != 0) {
                            seasonsView.setVisibility(View.VISIBLE);
                            activity.seasonsText.setText("Temporadas: " + seasons);
                        } else {
                            seasonsView.setVisibility(View.GONE);
                        }
                        // el trailer se reproduce tras una espera
                        if (!trailer.contentEquals("nada")) {
                            // "nada" means no trailer; otherwise the URL is parked in pendingUrl
                            // and playRunnable fires 4000 ms later unless another selection
                            // cancels it at the top of this method.
                            activity.pendingUrl = trailer;
                            activity.playHandler.postDelayed(activity.playRunnable, 4000L);
                        }
                    } else {
                        // Live sections instead store the card's channel name and offset on the
                        // activity, cancel any pending reload, and request type 3 data for that
                        // channel.
                        activity.programsLayout.setVisibility(View.GONE);
                        activity.guideLayout.setVisibility(View.GONE);
                        activity.channelName = channelName;
                        activity.delayOffset = delayOffset;
                        activity.titleText.setText(title);
                        activity.reloadHandler.removeCallbacks(activity.reloadRunnable);
                        activity.new ApiRequestTask(3, activity.channelName, activity.delayOffset).execute();
                    }
                }
            }
        }
    }

    public final class ItemClickedListener implements OnItemViewClickedListener {
        @Override
        public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Recorded so refocusSelected can return focus to this card later.
            VideoItem video = (VideoItem) item;
            clickedRow=video.rowIndex;
            clickedItem=video.itemIndex;
            if (item instanceof VideoItem) {
                if(((Home2Activity) getActivity()).section==7 || ((Home2Activity) getActivity()).section==9 || ((Home2Activity) getActivity()).section==10)
                {
                    // When currentUrl already equals the card's streamUrl, the channel changes within
                    // it and the video goes full screen. Otherwise ApiRequestTask type 10 loads the
                    // streamUrl first, with the card's channelNumber kept as udpChannel.
                    if(((Home2Activity)getActivity()).currentUrl.equals(video.streamUrl))
                    {
                        Home2Activity activity = (Home2Activity) getActivity();
                        activity.channelId = video.channelNumber;
                        activity.controlsTitleText.setText(video.title);
                        activity.new ApiRequestTask(3, video.id, video.offset).execute();
                        // Full screen reuses the activity's own videoLayoutParams object,
                        // stretched to MATCH_PARENT in both directions, and hides the full-screen
                        // overlay layout.
                        activity.fullscreen = true;
                        ViewGroup.LayoutParams params = activity.videoLayoutParams;
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        activity.videoLayout.setLayoutParams(params);
                        activity.fullScreenLayout.setVisibility(View.GONE);
                        activity.videoLayout.requestFocus();
                    }else
                    {
                        //se cambia la liga
                        Home2Activity activity = (Home2Activity) getActivity();
                        // The channel number is stored before the type 10 request so it is already
                        // set when the new stream loads.
                        activity.udpChannel = video.channelNumber;
                        activity.new ApiRequestTask(10, video.streamUrl, 0).execute();
                    }
                }
                else
                {
                    int type=video.type;
                    // The preview player is paused first so a running trailer does not keep
                    // playing behind the next screen.
                    if(((Home2Activity) getActivity()).player!=null)
                        ((Home2Activity) getActivity()).player.pause();
                    // Type 1 opens DetailsActivity with the card passed as an extra; putExtra
                    // needs VideoItem to be Serializable or Parcelable.
                    if(type==1)//pelicula
                    {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("video", video);
                        getActivity().startActivity(intent);
                    }
                    else if(type==2)//serie
                    {
                        // For type 2 seasonCount and resumeTime are zeroed on the card before it
                        // is passed, and this also changes the card held in the row adapter.
                        video.seasonCount=0;
                        video.resumeTime=0;
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("video", video);
                        getActivity().startActivity(intent);
                    }
                    //los demas tipos no tienen detalles
                }
            }
        }
    }

}
