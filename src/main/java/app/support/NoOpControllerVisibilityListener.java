package app.support;

import com.google.android.exoplayer2.ui.PlayerControlView;

/**
 * The player view's controller visibility listener on the newer home screen: like the one the
 * older home screen sets inline, it has nothing to do when the controller shows or hides.
 */
public final class NoOpControllerVisibilityListener implements PlayerControlView.VisibilityListener {
    @Override
    public final void onVisibilityChange(int visibility) {
    }
}
