/*
 * Dialog click handler that plays an episode from the beginning. It stores the VideoItem as the
 * fragment's current episode and launches PlayerActivity with "inicio" set to 0, using the same
 * request code 1 as the resume handler.
 */
package com.zalvanor.wifi;

import android.content.DialogInterface;
import android.content.Intent;

import app.support.VideoItem;

public final class MovieStartClickListener implements DialogInterface.OnClickListener {
    public final TemporadasFragment.ItemClickListener outer;
    public final VideoItem movie;

    public MovieStartClickListener(TemporadasFragment.ItemClickListener outer, VideoItem movie) {
        this.outer = outer;
        this.movie = movie;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        outer.fragment.currentEpisode = movie;
        Intent intent = new Intent(outer.fragment.getActivity(), PlayerActivity.class);
        intent.putExtra("Movie", movie);
        intent.putExtra("inicio", 0);
        outer.fragment.startActivityForResult(intent, 1);
    }
}
