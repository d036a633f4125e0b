/*
 * Abstract per-request callback that also holds the request's repeat schedule and its send and
 * invalidation state. Subclasses supply onAnswerReceived and onFailure, and may override onPoll
 * and onHandleAvailable. The poll loop reads and updates the counter and flags on each beat.
 */
package com.calretro.pacs.evo.client.piros;

import com.calretro.pacs.services.hermes.client.descriptors.HermesAnswer;
import com.calretro.pacs.services.hermes.client.descriptors.HermesMessage;

public abstract class PirosCallback {

    private int repeat = 0;

    /**
     * Starts at 1, so a repeating callback does not fire on the first beat after registration. It
     * wraps modulo repeat.
     */
    private int waitCounter = 1;

    private Long invalidated = null;

    private Long lastPollMs = null;

    private boolean sentForPoll = false;

    public PirosCallback() {
        this(0);
    }

    public PirosCallback(int repeat) {
        this.repeat = repeat;
    }

    public void onPoll(HermesMessage msg) {

    }

    public abstract void onAnswerReceived(HermesAnswer answer);

    public abstract void onFailure(HermesAnswer message);

    public void onHandleAvailable(String messageId) {

    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    /**
     * True on the beat when the counter has wrapped to 0, or after forceOnNextPoll().
     */
    public boolean shouldPoll() {
        return (waitCounter == 0);
    }

    /**
     * Beats remaining until the counter wraps. For example, repeat 3 with counter 1 gives 2.
     */
    public int nextPollIn() {
        return repeat - waitCounter;
    }

    /**
     * Pre-increments the counter and then wraps it. For example, with repeat 3, the value 2
     * becomes 3 % 3 = 0.
     */
    public void incWaitCounter() {
        waitCounter = ++waitCounter % repeat;
    }

    public boolean isRepeating() {
        return (repeat != 0);
    }

    public void forceOnNextPoll() {
        waitCounter = 0;
    }

    /**
     * Invalidated only when the last send happened at or before the invalidate() time. A send
     * after invalidation makes answers valid again.
     */
    public boolean isInvalidated() {
        if ((invalidated == null) || (lastPollMs == null)) {
            return false;
        }
        else {
            return (lastPollMs <= invalidated);
        }
    }

    public void invalidate() {
        invalidated = System.currentTimeMillis();
    }

    public boolean shouldCallback() {
        boolean result = !isInvalidated();
        return result;
    }

    public boolean isSentForPoll() {
        return sentForPoll;
    }

    public void clearSentForPoll() {
        this.sentForPoll = false;
    }

    /**
     * Records the send time and marks the callback as waiting, which stops the wait counter until
     * clearSentForPoll() is called.
     */
    public void setSentForPoll(Long sentForPollMs) {
        this.lastPollMs = sentForPollMs;
        this.sentForPoll = true;
    }

}
