// Stand-in for ExoPlayer's SimpleExoPlayer and its Builder: plays nothing; keeps its media item or source, data source, play-when-ready, position, state and listeners.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    public final DefaultTrackSelector trackSelector;
    public final DefaultLoadControl loadControl;
    public final DefaultMediaSourceFactory mediaSourceFactory;
    public final List<Player.EventListener> listeners = new ArrayList<>();
    public MediaItem mediaItem;
    public HlsMediaSource mediaSource;
    /** Made by prepare from the factory in use, so its request properties can be read back. */
    public DataSource dataSource;
    public boolean playWhenReady, released;
    /** A Player.STATE_* value. Prepared media stays buffering: nothing loads. */
    public int playbackState = Player.STATE_IDLE;
    public long position;

    SimpleExoPlayer(Builder builder) {
        trackSelector = builder.trackSelector;
        loadControl = builder.loadControl;
        mediaSourceFactory = builder.mediaSourceFactory;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
        mediaSource = null;
        position = 0;
    }

    /** Sets the media source and prepares it. */
    public void prepare(HlsMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        mediaItem = mediaSource.mediaItem;
        position = 0;
        prepare(mediaSource.dataSourceFactory);
    }

    /** Prepares the media item through the builder's media source factory. */
    public void prepare() {
        if (mediaSource != null) prepare(mediaSource.dataSourceFactory);
        else prepare(mediaSourceFactory == null ? null : mediaSourceFactory.dataSourceFactory);
    }

    private void prepare(DataSource.Factory dataSourceFactory) {
        dataSource = dataSourceFactory == null ? null : dataSourceFactory.createDataSource();
        playbackState = Player.STATE_BUFFERING;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == Player.STATE_READY;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }

    /** Goes to the start of the current window: nothing is loaded, so there is no live edge. */
    public void seekToDefaultPosition() {
        position = 0;
    }

    public long getCurrentPosition() {
        return position;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void stop() {
        playbackState = Player.STATE_IDLE;
    }

    public void release() {
        released = true;
        playbackState = Player.STATE_IDLE;
        listeners.clear();
    }

    public static final class Builder {
        public final Context context;
        public DefaultTrackSelector trackSelector;
        public DefaultLoadControl loadControl;
        public DefaultMediaSourceFactory mediaSourceFactory;
        public boolean buildCalled;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTrackSelector(DefaultTrackSelector trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        public Builder setLoadControl(DefaultLoadControl loadControl) {
            checkNotBuilt();
            this.loadControl = loadControl;
            return this;
        }

        public Builder setMediaSourceFactory(DefaultMediaSourceFactory mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        /** Builds the player, once. */
        public SimpleExoPlayer build() {
            checkNotBuilt();
            buildCalled = true;
            return new SimpleExoPlayer(this);
        }

        private void checkNotBuilt() {
            if (buildCalled) throw new IllegalStateException();
        }
    }
}
