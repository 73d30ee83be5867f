// Stand-in for ExoPlayer's PlayerControlView, holding only its VisibilityListener.
package com.google.android.exoplayer2.ui;

public final class PlayerControlView {
    /** Told each time the player view's controller is shown or hidden. */
    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }
}
