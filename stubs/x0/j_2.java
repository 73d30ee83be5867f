// Stand-in for ExoPlayer's default load control (x0.j_2): nothing loads, so it holds nothing.
package x0;

public final class j_2 {
}
