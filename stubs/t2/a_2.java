// Stand-in for ExoPlayer's assertions helper (t2.a_2): f(boolean) checks a state.
package t2;

public final class a_2 {
    public static void f(boolean expression) {
        if (!expression) throw new IllegalStateException();
    }
}
