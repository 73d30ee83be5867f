/*
 * Click listener whose onClick deliberately does nothing.
 */
package com.zalvanor.wifi;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View v) {
        // Empty click listener
    }
}
