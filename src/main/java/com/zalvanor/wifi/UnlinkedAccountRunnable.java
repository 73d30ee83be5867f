package com.zalvanor.wifi;

/**
 * Finishes the VLC player held by the owning CheckAccountTask once its account was found unlinked (status 11).
 */
public final class UnlinkedAccountRunnable implements Runnable {
    public final PlayerVlc2Activity.CheckAccountTask owner;

    public UnlinkedAccountRunnable(PlayerVlc2Activity.CheckAccountTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.activity.finish();
    }
}
