// Stand-in for ExoPlayer's track group array (x1.l0): a listener parameter type only.
package x1;

public final class l0 {
}
