/*
 * Runs a two-step asynchronous action for a notification button. asyncValidation fetches a value,
 * validate(TV) checks it, and only a passing check starts asyncExecution. Both steps report
 * through showSuccess or showFailure, which honour an optional minimal wait. While the timer runs,
 * the final state is only stored in ajaxState, and the timer applies it when it fires, so WAITING
 * stays visible for at least minimalWait milliseconds.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class AsyncValidatedButtonParams<TV, TE> extends BaseAsyncButtonParams<TE> {

    /**
     * Example with minimalWait 500: a result at 200 ms stores SUCCESS, and the timer sets it at
     * 500 ms. A result at 800 ms comes after the timer has fired; the timer saw WAITING and left
     * the button alone, so showSuccess sets SUCCESS directly.
     */
    private Timer minimalWaitTimer = new Timer() {

        @Override
        public void run() {
            waiting = false;
            if (!Button.AjaxState.WAITING.equals(ajaxState)) {
                asyncCallButton.setAjaxState(ajaxState);
            }
            cancel();
        }
    };
    /**
     * Zero, the default, turns the minimal wait off; only values above zero schedule the timer.
     */
    private int minimalWait = 0;
    private boolean waiting = false;
    private Button.AjaxState ajaxState = Button.AjaxState.NONE;

    public AsyncValidatedButtonParams(ImageButtonType buttonType, String title) {
        this(buttonType, title, CloseMode.ONFINISH);
    }

    public AsyncValidatedButtonParams(ImageButtonType buttonType, String title, CloseMode closeMode) {
        super(buttonType, title, closeMode);
    }

    protected abstract void asyncValidation(final AsyncCallback<TV> cb);

    protected abstract boolean validate(TV validationResult);

    /**
     * Stores the state first so that a running timer can apply it later. The busy popup is ended
     * at once in either case.
     */
    protected void showSuccess() {
        ajaxState = Button.AjaxState.SUCCESS;
        if (!waiting) {
            asyncCallButton.setAjaxState(Button.AjaxState.SUCCESS);
        }
        if (disabledWhileWaiting) {
            busyPopupManager.onSuccess();
        }
    }

    protected void showFailure() {
        ajaxState = Button.AjaxState.FAILURE;
        if (!waiting) {
            asyncCallButton.setAjaxState(Button.AjaxState.FAILURE);
        }
        if (disabledWhileWaiting) {
            busyPopupManager.onFailure();
        }
    }

    @Override
    protected void init(CloseMode closeMode) {
        handler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                asyncCallButton = (ImageButton) event.getSource();
                asyncCallButton.setAjaxState(Button.AjaxState.WAITING);
                if (disabledWhileWaiting) {
                    busyPopupManager.onStart();
                }
                // waiting must be set before asyncValidation starts, because a callback that
                // returns early reads it in showSuccess or showFailure.
                if (minimalWait > 0) {
                    waiting = true;
                    ajaxState = Button.AjaxState.WAITING;
                    minimalWaitTimer.schedule(minimalWait);
                }
                AsyncCallback<TV> validationCallback = new AsyncCallback<TV>() {

                    @Override
                    public void onSuccess(TV validationResult) {
                        AsyncCallback<TE> executionCallback = new AsyncCallback<TE>() {

                            @Override
                            public void onSuccess(TE executionResult) {
                                showSuccess();
                                handleSuccessClose(executionResult);
                                doSuccess(executionResult);
                            }

                            @Override
                            public void onFailure(Throwable caught) {
                                showFailure();
                                handleFailureClose(caught);
                                doFailure(caught);
                            }
                        };
                        // A failed check shows FAILURE but neither applies the close mode nor
                        // calls doFailure.
                        if (validate(validationResult)) {
                            asyncExecution(executionCallback);
                        } else {
                            showFailure();
                        }
                    }

                    // A failed validation call dismisses an open notification whatever the close
                    // mode, and then reports the exception.
                    @Override
                    public void onFailure(Throwable caught) {
                        showFailure();
                        closeNotification();
                        NotificationManager.exception(caught);
                    }

                };
                asyncValidation(validationCallback);
            }
        };

    }

    /**
     * @return the minimalWait
     */
    public int getMinimalWait() {
        return minimalWait;
    }

    /**
     * @param minimalWait the minimalWait to set
     */
    public void setMinimalWait(int minimalWait) {
        this.minimalWait = minimalWait;
    }
}
