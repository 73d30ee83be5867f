// Stand-in for ExoPlayer's Timeline (x0.e1_2): a listener parameter type only.
package x0;

public final class e1_2 {
}
