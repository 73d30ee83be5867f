/*
 * Dialog click handler that resumes an episode. It records the chosen VideoItem as the fragment's
 * current episode, then opens PlayerActivity with the item under "Movie" and a start value under
 * "inicio". That start value is looked up in the fragment's durations by the item's index, and the
 * launch uses request code 1.
 */
package com.zalvanor.wifi;

import android.content.DialogInterface;
import android.content.Intent;

import app.support.VideoItem;

public final class MovieClickListener implements DialogInterface.OnClickListener {
    public final TemporadasFragment.ItemClickListener outer;
    public final VideoItem movie;

    public MovieClickListener(TemporadasFragment.ItemClickListener outer, VideoItem movie) {
        this.outer = outer;
        this.movie = movie;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        outer.fragment.currentEpisode = movie;
        Intent intent = new Intent(outer.fragment.getActivity(), PlayerActivity.class);
        intent.putExtra("Movie", movie);
        // Resume from the stored position of this episode
        intent.putExtra("inicio", outer.fragment.durations.get(movie.index));
        outer.fragment.startActivityForResult(intent, 1);
    }
}
