package support;

import android.app.Dialog;
import android.view.View;

import com.zalvanor.wifi.VideoDetailsFragment;

/**
 * The countdown dialog's button: closes the dialog and stops the countdown, so no episode starts.
 */
public final class DialogOkClickListener implements View.OnClickListener {
    public final VideoDetailsFragment fragment;
    public final Dialog dialog;

    public DialogOkClickListener(VideoDetailsFragment fragment, Dialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        fragment.countdownTimer.cancel();
    }
}
