/*
 * Runnable that, when run, finishes the activity held by the given
 * PlayerActivity.AccountCheckTask.
 */
package com.zalvanor.wifi;

public final class ActivityFinisher implements Runnable {
    public final PlayerActivity.AccountCheckTask owner;

    public ActivityFinisher(PlayerActivity.AccountCheckTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.finish();
    }
}
