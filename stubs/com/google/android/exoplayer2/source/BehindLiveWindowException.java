// Stand-in for ExoPlayer's BehindLiveWindowException, the source error cause HomeActivity looks for.
package com.google.android.exoplayer2.source;

import java.io.IOException;

public class BehindLiveWindowException extends IOException {
}
