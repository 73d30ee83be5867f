// Stand-in for ExoPlayer's playback exception (x0.m): its type d (0 source, 1 renderer, 2 unexpected) and cause l.
package x0;

public class m extends Exception {
    public int d;
    public Throwable l;
}
