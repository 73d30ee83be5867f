// Stand-in for ExoPlayer's MediaItem and its Builder: keeps the uri and mime type.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;
    public final String mimeType;

    private MediaItem(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri, null);
    }

    public static final class Builder {
        private Uri uri;
        private String mimeType;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        /**
         * Unlike the library, keeps the mime type even when no uri is set.
         */
        public MediaItem build() {
            return new MediaItem(uri, mimeType);
        }
    }
}
