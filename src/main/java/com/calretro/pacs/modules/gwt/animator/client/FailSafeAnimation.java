package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.user.client.Timer;

/**
 * An animation guarded by a watchdog timer: if the animation has not
 * completed within three times its length, {@link #onComplete()} is called
 * anyway, so the element always reaches its final state.
 */
public abstract class FailSafeAnimation extends com.google.gwt.animation.client.Animation {

    /**
     * Null until run() is called. cancelWatchdog and onCancel rely on run() having been called
     * first.
     */
    Timer watchdogTimer;

    public FailSafeAnimation() {
        super();
    }

    @Override
    public void run(int ms) {
        // A repeated run cancels the previous watchdog, so only one is pending.
        if (watchdogTimer != null) {
            watchdogTimer.cancel();
        }
        watchdogTimer = new Timer() {
            @Override
            public void run() {
                onComplete();
            }
        };
        // Three times the length: for a 500 ms run, onComplete is forced after 1500 ms if it has
        // not already happened.
        watchdogTimer.schedule(3 * ms);
        super.run(ms);
    }

    @Override
    public void onCancel() {
        watchdogTimer.cancel();
        super.onCancel();
    }

    public void cancelWatchdog() {
        watchdogTimer.cancel();
    }

}
