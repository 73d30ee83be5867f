// Stand-in for ExoPlayer's Player (x0.t0_2), holding only its listener interface a_2.
package x0;

public interface t0_2 {
    /** Player listener: every callback the code overrides, each with an empty default body. */
    interface a_2 {
        default void b() {}
        default void d() {}
        default void u() {}
        default void E(int value) {}
        default void i(int value) {}
        default void k(int value) {}
        default void p(int playbackState) {}
        default void K(boolean value) {}
        default void U(boolean value) {}
        default void z(boolean value) {}
        default void j(boolean playWhenReady, int playbackState) {}
        default void m(boolean playWhenReady, int reason) {}
        default void g(r0 playbackParameters) {}
        default void G(g0_2 mediaItem, int reason) {}
        default void J(x1.l0 trackGroups, p2.h_2 trackSelections) {}
        default void l(m error) {}
        default void n(e1_2 timeline, int reason) {}
    }
}
