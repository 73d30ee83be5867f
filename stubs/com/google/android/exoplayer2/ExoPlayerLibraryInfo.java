// Stand-in for ExoPlayer's ExoPlayerLibraryInfo: its default user agent.
package com.google.android.exoplayer2;

public final class ExoPlayerLibraryInfo {
    public static final String DEFAULT_USER_AGENT = "ExoPlayerLib";
}
