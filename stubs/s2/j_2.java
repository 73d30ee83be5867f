// Stand-in for ExoPlayer's DataSource (s2.j_2) and its factory interface a_2.
package s2;

public interface j_2 {
    interface a_2 {
        /** Makes a data source. */
        j_2 a();
    }
}
