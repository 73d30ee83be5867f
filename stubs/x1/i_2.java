// Stand-in for ExoPlayer's default media source factory (x1.i_2): keeps the data source factory it is given.
package x1;

public final class i_2 {
    public final s2.j_2.a_2 dataSourceFactory;

    public i_2(s2.j_2.a_2 dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }
}
