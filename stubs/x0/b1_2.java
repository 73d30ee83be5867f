// Stand-in for ExoPlayer's player (x0.b1_2) and its builder a_2: plays nothing; keeps its media item or source, data source, play-when-ready, position, state and listeners.
package x0;

import android.content.Context;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import java.util.ArrayList;
import java.util.List;

public class b1_2 {
    public final p2.d_2 trackSelector;
    public final j_2 loadControl;
    public final x1.i_2 mediaSourceFactory;
    /** The code reads the duration through this field. */
    public final b1_2 c = this;
    public final List<t0_2.a_2> listeners = new ArrayList<>();
    public g0_2 mediaItem;
    public HlsMediaSource mediaSource;
    /** Made by prepare from the factory in use, so its request properties can be read back. */
    public s2.j_2 dataSource;
    public boolean playWhenReady, released;
    /** 1 idle, 2 buffering, 3 ready, 4 ended. Prepared media stays buffering: nothing loads. */
    public int playbackState = 1;
    public int windowIndex;
    public long position;

    b1_2(a_2 builder) {
        trackSelector = builder.trackSelector;
        loadControl = builder.f;
        mediaSourceFactory = builder.mediaSourceFactory;
    }

    /** Sets the media item. */
    public void R(g0_2 mediaItem) {
        this.mediaItem = mediaItem;
        mediaSource = null;
        position = 0;
    }

    /** Sets the media source and prepares it. */
    public void N(HlsMediaSource mediaSource) {
        this.mediaSource = mediaSource;
        mediaItem = mediaSource.mediaItem;
        position = 0;
        prepare(mediaSource.dataSourceFactory);
    }

    /** Prepares the media item through the builder's media source factory. */
    public void M() {
        if (mediaSource != null) prepare(mediaSource.dataSourceFactory);
        else prepare(mediaSourceFactory == null ? null : mediaSourceFactory.dataSourceFactory);
    }

    private void prepare(s2.j_2.a_2 dataSourceFactory) {
        dataSource = dataSourceFactory == null ? null : dataSourceFactory.a();
        playbackState = 2;
    }

    /** Sets play-when-ready. */
    public void d(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public boolean isPlaying() {
        return playWhenReady && playbackState == 3;
    }

    /** Seeks in the current window. */
    public void F(long positionMs) {
        position = positionMs;
    }

    /** Seeks in a window; an unset position goes to the start. */
    public void k(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        position = Math.max(0, positionMs);
    }

    /** The current window. */
    public int y() {
        return windowIndex;
    }

    public long getCurrentPosition() {
        return position;
    }

    /** A position getter whose value the code ignores; answers the position. */
    public long Z() {
        return position;
    }

    /** Nothing is loaded, so the duration is unknown (the unset time). */
    public long getDuration() {
        return -9223372036854775807L;
    }

    /** Adds a listener. */
    public void w(t0_2.a_2 listener) {
        listeners.add(listener);
    }

    /** Stops. */
    public void X() {
        playbackState = 1;
    }

    /** Releases. */
    public void O() {
        released = true;
        playbackState = 1;
        listeners.clear();
    }

    public static final class a_2 {
        public final Context context;
        public p2.d_2 trackSelector;
        public x1.i_2 mediaSourceFactory;
        /** The load control. */
        public j_2 f;
        /** Whether the player was built. */
        public boolean o;

        public a_2(Context context) {
            this.context = context;
        }

        /** Sets the track selector. */
        public a_2 c(p2.d_2 trackSelector) {
            this.trackSelector = trackSelector;
            return this;
        }

        /** Sets the media source factory. */
        public a_2 b(x1.i_2 mediaSourceFactory) {
            this.mediaSourceFactory = mediaSourceFactory;
            return this;
        }

        /** Builds the player, once. */
        public b1_2 a() {
            t2.a_2.f(!o);
            o = true;
            return new b1_2(this);
        }
    }
}
