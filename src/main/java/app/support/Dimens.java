/*
 * Multiplies dp by the display density and rounds; for example, 10 dp at density 1.5 gives 15 px.
 */
package app.support;

import android.content.Context;

/**
 * Turns dp into pixels.
 */
public final class Dimens {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
