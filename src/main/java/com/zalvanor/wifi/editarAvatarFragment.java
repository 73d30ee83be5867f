/*
 * Leanback browse screen for choosing a new avatar for one profile. On activity creation it reads
 * the profile id, current avatar and name from the launching intent, shows that avatar and name,
 * and starts AvatarLoadTask. The task POSTs to the server's avatar list, turns the JSON into one
 * row of cards per category and installs the click handler. Clicking a card opens
 * CambiarAvatarActivity with the old and new avatar. A returned result other than "no" becomes
 * currentAvatar and replaces the shown image, and the host activity hands currentAvatar back on
 * Back.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class editarAvatarFragment extends BrowseFragment {
    public ImageView avatarImage;
    public TextView avatarLabel;
    /**
     * Created only when the first category is parsed, so it stays null if the list is empty or
     * parsing fails before then.
     */
    public ArrayObjectAdapter rowsAdapter;
    public datos appData;
    public int profileId;
    /**
     * File name of the avatar in use, appended to baseUrl + "avatars/" to load its image and
     * returned by editarAvatarActivity on Back.
     */
    public String currentAvatar;
    public String profileName;

    public editarAvatarFragment() {
    }

    /**
     * Starts the entrance transition and colors the brand bar and search affordance from app
     * resources; it is called from onActivityCreated once the views exist.
     */
    private void setupUIElements() {
        this.startEntranceTransition();
        this.setBrandColor(this.getResources().getColor(R.color.fastlane_background));
        this.setSearchAffordanceColor(this.getResources().getColor(R.color.search_opaque));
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
        // Repeats the onCreate setting; with the back transition off, Back is not used to reopen a
        // headers panel.
        this.setHeadersState(HEADERS_DISABLED);
        this.setHeadersTransitionOnBackEnabled(false);
        this.setupUIElements();

        // Looked up in the activity's layout rather than this fragment's view, so the host layout
        // must contain ImaAvatar and tAvatar.
        this.avatarImage = this.getActivity().findViewById(R.id.ImaAvatar);
        this.avatarLabel = this.getActivity().findViewById(R.id.tAvatar);

        // "perfil" falls back to 0 when absent; the avatar and the name are null when absent.
        Intent intent = this.getActivity().getIntent();
        this.profileId = intent.getIntExtra("perfil", 0);
        this.currentAvatar = intent.getStringExtra("savatar");
        this.profileName = intent.getStringExtra("navatar");

        // Shared app state; its baseUrl prefixes every request and image URL built in this
        // fragment.
        this.appData = (datos) this.getActivity().getApplicationContext();

        new AvatarImageTask(this.avatarImage).execute(this.appData.baseUrl + "avatars/" + this.currentAvatar);
        this.avatarLabel.setText(this.profileName);
        // The avatar list loads asynchronously, and its rows appear only in the task's
        // onPostExecute.
        new AvatarLoadTask().execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the CambiarAvatarActivity launch from AvatarClickListener; other codes
        // and non-OK results are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("result");
            // A result of "no" leaves both the shown image and currentAvatar unchanged.
            if (!result.contentEquals("no")) {
                new AvatarImageTask(this.avatarImage).execute(this.appData.baseUrl + "avatars/" + result);
                // Updated even if the image fails to load.
                this.currentAvatar = result;
            }
        }
    }

    /**
     * Fetches the avatar catalogue off the main thread while a LoadingFragment sits in the avatar
     * fragment container, then builds the rows back on the main thread.
     */
    public final class AvatarLoadTask extends AsyncTask<Void, Integer, String> {
        public LoadingFragment loadingFragment;

        @Override
        public final void onPreExecute() {
            this.loadingFragment = new LoadingFragment();
            // Added to the same container id as this fragment and removed at the end of
            // onPostExecute, whether parsing succeeded or not.
            getFragmentManager().beginTransaction().add(R.id.avatar_fragment, this.loadingFragment).commit();
        }

        @Override
        public final String doInBackground(Void... params) {
            // Sent as a POST with JSON content headers; getInputStream opens the connection and
            // the reply is read as UTF-8 text.
            String serverURL = editarAvatarFragment.this.appData.baseUrl + "xml5/Avatars.php";
            try {
                HttpsURLConnection conn = (HttpsURLConnection) new URL(serverURL).openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json; utf-8");
                conn.setRequestProperty("Accept", "application/json");
                conn.setDoOutput(true);
                // The response is read line by line, each line trimmed, into a single string
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"))) {
                    StringBuilder response = new StringBuilder();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            return response.toString();
                        }
                        response.append(line.trim());
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after any URL, protocol or I/O failure has printed its stack trace, so
            // onPostExecute then receives null.
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                // Expected shape: {"videos2":[{"category":...,"videos":[{"avatar":...}]}]}. A
                // JSONException stops at the failing entry, and rows already added stay. A failed
                // request (null) is parsed as empty text, which throws JSONException too.
                JSONObject json = new JSONObject(result == null ? "" : result);
                JSONArray jsonArray = json.getJSONArray("videos2");
                for(int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject categoryJson = jsonArray.getJSONObject(i);
                    String category = categoryJson.getString("category");
                    JSONArray videos = categoryJson.getJSONArray("videos");
                    if (i == 0)
                    {
                        // A fresh adapter on the first category means each successful load starts
                        // from an empty set of rows.
                        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
                    }
                    HeaderItem header = new HeaderItem(category);

                    MovieCardPresenter presenter = new MovieCardPresenter();
                    // The card size is static, so every MovieCardPresenter shares it; 200 by 200
                    // gives square avatar cards and stays in effect for later users of the
                    // presenter.
                    MovieCardPresenter.cardWidth = 200;
                    MovieCardPresenter.cardHeight = 200;

                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(presenter);
                    for (int j = 0; j < videos.length(); ++j) {
                        JSONObject avatarJson = videos.getJSONObject(j);
                        VideoItem videoItem = new VideoItem();
                        // Poster URL and avatarName come from the same "avatar" value; for a value
                        // v the URL is baseUrl + "avatars/" + v, and avatarName is what a click
                        // sends as the new avatar.
                        videoItem.posterUrl = editarAvatarFragment.this.appData.baseUrl + "avatars/" + avatarJson.getString("avatar");
                        videoItem.avatarName = avatarJson.getString("avatar");

                        listRowAdapter.add(videoItem);
                    }
                    rowsAdapter.add(new ListRow(header, listRowAdapter));

                    // Runs inside the loop after each row; with an empty "videos2" array
                    // setAdapter is never called and no rows show.
                    editarAvatarFragment.this.setAdapter(rowsAdapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Installed even when loading failed, so any cards already shown still respond to
            // clicks.
            editarAvatarFragment.this.setOnItemViewClickedListener(new AvatarClickListener());
            // Placed after the try block, so the loading fragment is removed on a parse error too.
            getFragmentManager().beginTransaction().remove(loadingFragment).commit();
        }
    }

    public final class AvatarClickListener implements OnItemViewClickedListener {
        @Override
        public final void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Only VideoItem cards react; any other row item is ignored.
            if(item instanceof VideoItem) {
                VideoItem video = (VideoItem) item;

                // The outcome comes back to onActivityResult above under request code 1.
                Intent intent = new Intent(editarAvatarFragment.this.getActivity(), CambiarAvatarActivity.class);
                intent.putExtra("perfil", editarAvatarFragment.this.profileId);
                intent.putExtra("avataractual", editarAvatarFragment.this.currentAvatar);
                intent.putExtra("avatarnuevo", video.avatarName);
                editarAvatarFragment.this.startActivityForResult(intent, 1);
            }
        }
    }
}
