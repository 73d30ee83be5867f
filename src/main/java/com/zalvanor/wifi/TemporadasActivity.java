/*
 * Shows the seasons of the series passed in the "video" extra as a horizontal strip of numbered
 * items. Beside it sits a TemporadasFragment from the layout, which lists episodes and writes the
 * selected episode's title and description into chapterTitle and chapterDescription. Back is
 * handled in onKeyDown, and the up key returns focus to the strip.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.support.ItemListAdapter;
import app.support.ListItem;
import app.support.SeasonListener;
import app.support.VideoItem;

import java.util.ArrayList;

public class TemporadasActivity extends Activity {
    public VideoItem video;
    public ArrayList seasons;
    public RecyclerView seasonList;
    public TextView chapterTitle;
    public TextView chapterDescription;
    public TemporadasFragment fragment;

    /** Hands the season strip's clicks the activity that holds the fragment. */
    public static class SeasonClickListener implements SeasonListener {
        public final TemporadasActivity activity;

        public SeasonClickListener(TemporadasActivity activity) {
            this.activity = activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temporadas);
        // The "video" extra must be present, or the seasonCount read below throws.
        video=(VideoItem) getIntent().getSerializableExtra("video");
        seasonList = findViewById(R.id.recyclerView);
        findViewById(R.id.temporadas_fragment).requestFocus();
        chapterTitle=findViewById(R.id.capitulo_titulo);
        chapterDescription=findViewById(R.id.capitulo_descripcion);
        fragment = (TemporadasFragment)getFragmentManager().findFragmentById(R.id.temporadas_fragment);

        seasons = new ArrayList();
        // Seasons are numbered from 1, so seasonCount 3 gives "Temporada 1" to "Temporada 3" with
        // numbers 1 to 3, and zero gives an empty strip.
        for (int i = 0; i < video.seasonCount; i++) {
            String title = "Temporada " + (i + 1);
            ListItem item = new ListItem(title, (i + 1));
            seasons.add(item);
        }
        ItemListAdapter adapter = new ItemListAdapter(seasons, new SeasonClickListener(this));
        seasonList.setAdapter(adapter);
        seasonList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }



    /**
     * Left empty so that only onKeyDown decides what back does.
     */
    @Override
    public final void onBackPressed() {
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.finish();
                break;
            // Scrolls the strip to its first item and asks for focus 400 ms later, giving the
            // scroll time to happen first.
            case KeyEvent.KEYCODE_DPAD_UP:
                seasonList.scrollToPosition(0);
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        seasonList.requestFocus();
                    }
                }, 400);

        }
        // Returns false for every key, so even the keys handled above are reported as not
        // consumed.
        return false;

    }
}
