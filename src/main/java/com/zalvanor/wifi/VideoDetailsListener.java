package com.zalvanor.wifi;

import android.content.Intent;

import androidx.leanback.widget.Action;
import androidx.leanback.widget.OnActionClickedListener;

import org.json.JSONException;

/**
 * Plays the video of its VideoDetailsFragment through PlayerActivity with request code 1: action 0
 * from the start, 1 from the stored position, 2 and 3 the previous and the next episode, which
 * then becomes the screen's episode.
 */
public final class VideoDetailsListener implements OnActionClickedListener {
    public final VideoDetailsFragment fragment;

    public VideoDetailsListener(VideoDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onActionClicked(Action action) {
        long start = 0;
        if (action.getId() == 1) {
            start = fragment.resumeTime;
        } else if (action.getId() == 2) {
            fragment.video.episode = fragment.previousEpisode;
        } else if (action.getId() == 3) {
            try {
                fragment.video.season = fragment.detailsJson.getInt("temporada2");
                fragment.video.episode = fragment.detailsJson.getInt("capitulo2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (action.getId() > 1) {
            // The episode that plays becomes the screen's: its details load as a series' do.
            fragment.new VideoRequestTask(fragment.app.profileId, fragment.video.videoId, fragment.video.type).execute();
        }
        // onActivityResult posts the returned position against video's season and episode.
        Intent intent = new Intent(fragment.getActivity(), PlayerActivity.class);
        intent.putExtra("Movie", fragment.video);
        intent.putExtra("inicio", start);
        fragment.startActivityForResult(intent, 1);
    }
}
