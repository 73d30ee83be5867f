// Stand-in for ExoPlayer's PlayerView: shows no video; keeps the player, controller settings and visibility listener it is given.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlayerView extends FrameLayout {
    public SimpleExoPlayer player;
    public PlayerControlView.VisibilityListener controllerVisibilityListener;
    public boolean useController = true, controllerVisible, showBuffering;
    public int resizeMode;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controllerVisibilityListener = listener;
    }

    /** Turning the controller off also hides it. */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) setControllerVisible(false);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setShowBuffering(boolean showBuffering) {
        this.showBuffering = showBuffering;
    }

    /** Shows the controller, if it is in use. */
    public void showController() {
        // Stays shown here until the controller is turned off; in ExoPlayer it also hides again
        // after its show timeout, telling the listener.
        if (useController) setControllerVisible(true);
    }

    private void setControllerVisible(boolean visible) {
        if (visible == controllerVisible) return;
        controllerVisible = visible;
        if (controllerVisibilityListener != null) {
            controllerVisibilityListener.onVisibilityChange(visible ? View.VISIBLE : View.GONE);
        }
    }
}
