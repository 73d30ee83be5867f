// Stand-in for ExoPlayer's HttpDataSource (s2.u_2), its factory interface b and base factory a_2.
package s2;

public interface u_2 extends j_2 {
    interface b extends j_2.a_2 {
    }

    abstract class a_2 implements b {
        @Override
        public abstract u_2 a();
    }
}
