// Stand-in for ExoPlayer's HlsMediaSource and its Factory: loads nothing; keeps the media item and the data source factory.
package com.google.android.exoplayer2.source.hls;

import s2.j_2;
import x0.g0_2;

public final class HlsMediaSource {
    public final j_2.a_2 dataSourceFactory;
    public final g0_2 mediaItem;

    private HlsMediaSource(j_2.a_2 dataSourceFactory, g0_2 mediaItem) {
        this.dataSourceFactory = dataSourceFactory;
        this.mediaItem = mediaItem;
    }

    public static final class Factory {
        public final j_2.a_2 dataSourceFactory;

        public Factory(j_2.a_2 dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** Makes a source for the item, fed by this factory's data sources. */
        public HlsMediaSource d(g0_2 mediaItem) {
            return new HlsMediaSource(dataSourceFactory, mediaItem);
        }
    }
}
