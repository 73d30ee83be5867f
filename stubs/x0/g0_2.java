// Stand-in for ExoPlayer's MediaItem (x0.g0_2) and its builder b: keeps the uri and mime type.
package x0;

import android.net.Uri;

public final class g0_2 {
    public final Uri uri;
    public final String mimeType;

    private g0_2(Uri uri, String mimeType) {
        this.uri = uri;
        this.mimeType = mimeType;
    }

    /** An item for the uri. */
    public static g0_2 b(Uri uri) {
        return new g0_2(uri, null);
    }

    public static final class b {
        /** The uri. */
        public Uri b;
        /** The mime type. */
        public String c;

        /** Builds the item. */
        public g0_2 a() {
            return new g0_2(b, c);
        }
    }
}
