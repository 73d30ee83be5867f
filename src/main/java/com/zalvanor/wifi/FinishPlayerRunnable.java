/*
 * A Runnable that, when run, calls finish() on the activity held by the
 * PlayerActivity.AccountCheckTask passed to its constructor.
 */
package com.zalvanor.wifi;

public final class FinishPlayerRunnable implements Runnable {
    public final PlayerActivity.AccountCheckTask owner;

    @Override
    public final void run() {
        this.owner.activity.finish();
    }
    public FinishPlayerRunnable(PlayerActivity.AccountCheckTask owner) {
        this.owner = owner;
    }
}
