/*
 * Shows a 30-second countdown and reports how it ended to the activity that started it: result
 * extra 1 when a key is pressed, 2 when the time runs out. Both paths set RESULT_OK and finish,
 * and onDestroy stops the timer.
 */
package com.zalvanor.wifi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.widget.TextView;

public class DialogoActivity extends Activity {
    public TextView t_dialogo;
    public CountDownTimer countDownTimer;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogo);
        // 30000 ms with 1000 ms ticks; the label shows whole seconds left, e.g. 29500 ms / 1000 =
        // 29.
        int duration = 30000;
        t_dialogo = findViewById(R.id.t_alertab2);
        countDownTimer = new CountDownTimer(duration, 1000) {
            public void onTick(long millisUntilFinished) {
                t_dialogo.setText("Segundos: " + millisUntilFinished / 1000);
            }

            // Timeout path: result 2 tells the caller no key was pressed in time.
            public void onFinish() {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", 2);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // A key may have closed the dialog first; the countdown ends with it.
        countDownTimer.cancel();
    }

    /**
     * Every key code is handled the same way, ending the dialog with result 1; returning true
     * marks the event as consumed.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", 1);
        setResult(Activity.RESULT_OK, returnIntent);

        finish();

        return true;
    }
}
