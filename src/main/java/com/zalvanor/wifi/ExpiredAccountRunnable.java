package com.zalvanor.wifi;

/**
 * Finishes the VLC player held by the owning CheckAccountTask once its account was found expired (status 13).
 */
public final class ExpiredAccountRunnable implements Runnable {
    public final PlayerVlc2Activity.CheckAccountTask owner;

    public ExpiredAccountRunnable(PlayerVlc2Activity.CheckAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.finish();
    }
}
