package com.zalvanor.wifi;

import android.content.DialogInterface;

/**
 * Dialog handler that sends a CARD_REQUEST for the current profile and selected item.
 */
public final class StartTaskClickListener implements DialogInterface.OnClickListener {
    public final VideoDetailsFragment.ItemClickListener outer;

    public StartTaskClickListener(VideoDetailsFragment.ItemClickListener outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A new task is created on every click because an AsyncTask can run only once.
        outer.fragment.new VideoRequestTask(outer.fragment.app.profileId, outer.fragment.selectedId, VideoDetailsFragment.CARD_REQUEST).execute();
    }
}
