// Stand-in for ExoPlayer's PlayerView: shows no video; keeps the player, controller settings and visibility listener it is given.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import x0.b1_2;

public class PlayerView extends FrameLayout {
    public b1_2 player;
    public b.c_2 controllerVisibilityListener;
    public boolean useController = true, controllerVisible, showBuffering;
    public int resizeMode;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(b1_2 player) {
        this.player = player;
    }

    public void setControllerVisibilityListener(b.c_2 listener) {
        controllerVisibilityListener = listener;
    }

    /** Turning the controller off also hides it. */
    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) showController(false);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setShowBuffering(boolean showBuffering) {
        this.showBuffering = showBuffering;
    }

    /** Shows the controller, if it is in use. */
    public void i() {
        if (useController) showController(true);
    }

    private void showController(boolean visible) {
        if (visible == controllerVisible) return;
        controllerVisible = visible;
        if (controllerVisibilityListener != null) controllerVisibilityListener.e();
    }
}
