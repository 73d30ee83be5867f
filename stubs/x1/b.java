// Stand-in for ExoPlayer's behind-live-window exception (x1.b), the source error cause HomeActivity looks for.
package x1;

import java.io.IOException;

public class b extends IOException {
}
