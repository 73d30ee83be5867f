package com.zalvanor.wifi;

import androidx.leanback.widget.p0_2;

/**
 * Keeps a reference to its VideoDetailsFragment and adds nothing beyond the constructor.
 */
public final class VideoDetailsListener implements p0_2 {
    public final VideoDetailsFragment fragment;

    public VideoDetailsListener(VideoDetailsFragment videoDetailsFragment) {
        fragment = videoDetailsFragment;
    }
}
