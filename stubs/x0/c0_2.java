// Stand-in for ExoPlayer's library info (x0.c0_2): its default user agent a.
package x0;

public final class c0_2 {
    public static String a = "ExoPlayerLib";
}
