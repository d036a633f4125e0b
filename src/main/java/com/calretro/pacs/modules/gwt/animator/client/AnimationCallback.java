package com.calretro.pacs.modules.gwt.animator.client;

import com.google.gwt.user.client.Timer;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the completion state of every property of an animation run and calls
 * {@link #onAnimationCompleted()} once {@link #isAllCompleted()} reports that
 * all of them have completed. A watchdog timer per property reports the
 * transition as completed if it has not finished in time.
 */
public abstract class AnimationCallback {

    /**
     * Property name mapped to whether its transition has ended. A property counts as completed
     * only once it has been added.
     */
    private Map<String, Boolean> completedStates = new HashMap<>();
    private Map<String, Timer> watchdogs = new HashMap<>();
    private TransitionCompletedHandler tch;

    public abstract void onBeforeAnimation();

    public abstract void onAnimationCompleted();

    /**
     * With no properties added this returns true.
     */
    public boolean isAllCompleted() {
        for (Map.Entry<String, Boolean> entry : completedStates.entrySet()) {
            if (!entry.getValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * onAnimationCompleted runs on every call that leaves all properties done, so a repeated or
     * late completion of the same property fires it again.
     */
    public void setCompleted(String propertyType) {
        completedStates.put(propertyType, true);
        if (isAllCompleted()) {
            onAnimationCompleted();
        }
    }

    public void addProperty(String propertyType) {
        completedStates.put(propertyType, false);
    }

    /**
     * One timer per property name, created on first request and reused by later runs with this
     * callback.
     */
    public Timer getWatchdog(String propertyName) {
        if (watchdogs.get(propertyName) == null) {
            watchdogs.put(propertyName, new Timer() {
                @Override
                public void run() {
                    // The handler must already be set before the timer fires, and the property
                    // must already have been added, or unboxing its state throws.
                    if (completedStates.get(propertyName) == false) {
                        tch.onTransitionCompleted(propertyName);
                    }
                }
            });
        }
        return watchdogs.get(propertyName);
    }

    public void setTransitionCompletedHandler(TransitionCompletedHandler tch) {
        this.tch = tch;
    }

}
