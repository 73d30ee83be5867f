/*
 * Dialog click handler whose onClick has an empty body and runs nothing.
 */
package com.zalvanor.wifi;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
