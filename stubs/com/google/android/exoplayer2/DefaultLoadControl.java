// Stand-in for ExoPlayer's DefaultLoadControl: nothing loads, so it holds nothing.
package com.google.android.exoplayer2;

public final class DefaultLoadControl {
}
