// Stand-in for LibVLC's Media: opens nothing; keeps its uri and decoder choice.
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    public final LibVLC libVLC;
    public final Uri uri;
    public boolean hwDecoderEnabled, hwDecoderForced;

    public Media(LibVLC libVLC, Uri uri) {
        this.libVLC = libVLC;
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
        hwDecoderEnabled = enabled;
        hwDecoderForced = force;
    }

    public Uri getUri() {
        return uri;
    }

    /** Holds nothing native, so there is nothing to free. */
    public void release() {
    }
}
