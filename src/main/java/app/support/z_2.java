package app.support;

import com.google.android.exoplayer2.ui.b;

/**
 * The player view's controller visibility listener on the newer home screen: like the one the
 * older home screen sets inline, it has nothing to do when the controller shows or hides.
 */
public final class z_2 implements b.c_2 {
    @Override
    public final void e() {
    }
}
