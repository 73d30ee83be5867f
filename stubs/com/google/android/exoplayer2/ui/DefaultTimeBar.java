// Stand-in for ExoPlayer's DefaultTimeBar: draws nothing; keeps the key time increment it is given.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DefaultTimeBar extends View {
    public long keyTimeIncrement;

    public DefaultTimeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyTimeIncrement(long time) {
        keyTimeIncrement = time;
    }
}
