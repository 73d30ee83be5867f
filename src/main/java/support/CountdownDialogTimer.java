package support;

import android.app.Dialog;
import android.content.Intent;
import android.os.CountDownTimer;

import com.zalvanor.wifi.PlayerActivity;
import com.zalvanor.wifi.VideoDetailsFragment;

/**
 * 15 s countdown of the next-episode dialog: shows the seconds left, then closes the dialog and
 * plays the fragment's video from the start through PlayerActivity with request code 1.
 */
public final class CountdownDialogTimer extends CountDownTimer {
    public final VideoDetailsFragment fragment;
    public final Dialog dialog;

    public CountdownDialogTimer(VideoDetailsFragment fragment, Dialog dialog) {
        super(15000, 1000);
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        fragment.countdownText.setText("Comenzara en: " + millisUntilFinished / 1000);
    }

    @Override
    public final void onFinish() {
        // Counted when the countdown ends; after four, the details reply shows no more dialogs.
        fragment.autoPlayCount++;
        dialog.dismiss();
        Intent intent = new Intent(fragment.getActivity(), PlayerActivity.class);
        intent.putExtra("Movie", fragment.video);
        intent.putExtra("inicio", 0L);
        fragment.startActivityForResult(intent, 1);
    }
}
