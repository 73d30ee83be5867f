// Stand-in for ExoPlayer's player control view class (ui.b), holding only its controller visibility listener c_2.
package com.google.android.exoplayer2.ui;

public final class b {
    /** Told each time the player view's controller is shown or hidden. */
    public interface c_2 {
        void e();
    }
}
