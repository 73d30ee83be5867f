// Stand-in for ExoPlayer's playback exception (x0.m): its type d (0 source, 1 renderer, 2 unexpected) and cause l.
package x0;

public class m extends Exception {
    public final int d;
    public final Throwable l;

    public m(int type, Throwable cause) {
        super(cause);
        d = type;
        l = cause;
    }
}
