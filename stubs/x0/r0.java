// Stand-in for ExoPlayer's playback parameters (x0.r0): a listener parameter type only.
package x0;

public final class r0 {
}
