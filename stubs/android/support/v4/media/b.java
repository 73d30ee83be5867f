// Stand-in for the R8-made helper android.support.v4.media.b: n(String) starts a StringBuilder; d(...) as PlayerActivity's timeline callback calls it.
package android.support.v4.media;

import x0.e1_2;
import x0.t0_2;

public final class b {
    /** A new StringBuilder starting with the text. */
    public static StringBuilder n(String text) {
        return new StringBuilder(text);
    }

    /** The default body of the listener's n(timeline, reason): the stand-in timeline holds nothing to pass on. */
    public static void d(t0_2.a_2 listener, e1_2 timeline, int reason) {
    }
}
