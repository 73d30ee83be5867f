// Stand-in for ExoPlayer's track selection array (p2.h_2): a listener parameter type only.
package p2;

public final class h_2 {
}
