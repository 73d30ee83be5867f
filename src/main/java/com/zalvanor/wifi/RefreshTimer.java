/*
 * Polls on behalf of Main2Activity: each tick of a 101-second countdown starts a fresh PollTask
 * with argument 1.
 */
package com.zalvanor.wifi;

import android.os.CountDownTimer;

public final class RefreshTimer extends CountDownTimer {
    public final Main2Activity activity;
    public RefreshTimer(Main2Activity activity) {
        // 101000 ms in 10000 ms steps gives roughly ten ticks, so about ten polls ten seconds
        // apart.
        super(101000L, 10000L);
        this.activity = activity;
    }
    /**
     * Nothing more runs when the countdown ends, so polling simply stops.
     */
    @Override
    public final void onFinish() {}
    @Override
    public final void onTick(long millisUntilFinished) {
        activity.new PollTask(1).execute();
    }
}
