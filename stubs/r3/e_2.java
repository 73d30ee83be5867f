// Stand-in for the R8-made helper r3.e_2: f(Context, int) turns dp into pixels.
package r3;

import android.content.Context;

public final class e_2 {
    public static int f(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
