/*
 * Dialog click handler with an empty onClick, so a click triggers nothing.
 */
package com.zalvanor.wifi;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
