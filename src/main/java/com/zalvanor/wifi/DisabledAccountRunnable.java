package com.zalvanor.wifi;

/**
 * Finishes the VLC player held by the owning CheckAccountTask once its account was found disabled (status 12).
 */
public final class DisabledAccountRunnable implements Runnable {
    public final PlayerVlc2Activity.CheckAccountTask owner;

    public DisabledAccountRunnable(PlayerVlc2Activity.CheckAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.finish();
    }
}
