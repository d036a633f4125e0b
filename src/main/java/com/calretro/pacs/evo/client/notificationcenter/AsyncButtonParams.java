/*
 * Gives a notification button whose action is a single asynchronous call its click handler. A
 * click marks the button WAITING, optionally starts the busy popup and runs validate. It then
 * calls asyncExecution with a callback that sets SUCCESS or FAILURE, applies the close mode and
 * calls doSuccess or doFailure. The close mode defaults to ONFINISH.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class AsyncButtonParams<T> extends BaseAsyncButtonParams<T> {
    public AsyncButtonParams(ImageButtonType buttonType, String title) {
        this(buttonType, title, CloseMode.ONFINISH);
    }

    public AsyncButtonParams(ImageButtonType buttonType, String title, CloseMode closeMode) {
        super(buttonType, title, closeMode);
    }

    /**
     * Runs synchronously on each click before asyncExecution. Returning false ends the click with
     * the button in FAILURE.
     */
    protected boolean validate() {
        // override if you want to perform validation
        return true;
    }

    @Override
    protected void init(CloseMode closeMode) {
        handler = new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                // The clicked button is kept in the shared field so that the callbacks, showError
                // and bubblePopup can set its state and place popups on it.
                asyncCallButton = (ImageButton) event.getSource();
                asyncCallButton.setAjaxState(Button.AjaxState.WAITING);
                if (disabledWhileWaiting) {
                    busyPopupManager.onStart();
                }
                if (validate()) {
                    AsyncCallback<T> callback = new AsyncCallback<T>() {

                        @Override
                        public void onSuccess(T result) {
                            asyncCallButton.setAjaxState(Button.AjaxState.SUCCESS);
                            if (disabledWhileWaiting) {
                                busyPopupManager.onSuccess();
                            }
                            // The close step runs before doSuccess, so with ONFINISH the
                            // notification is already dismissed when doSuccess runs.
                            handleSuccessClose(result);
                            doSuccess(result);
                        }

                        @Override
                        public void onFailure(Throwable caught) {
                            asyncCallButton.setAjaxState(Button.AjaxState.FAILURE);
                            if (disabledWhileWaiting) {
                                busyPopupManager.onFailure();
                            }
                            handleFailureClose(caught);
                            doFailure(caught);
                        }
                    };
                    asyncExecution(callback);
                } else {
                    // Failed validation sets FAILURE and ends the busy popup, but it neither
                    // closes the notification nor calls doFailure.
                    asyncCallButton.setAjaxState(Button.AjaxState.FAILURE);
                    if (disabledWhileWaiting) {
                        busyPopupManager.onFailure();
                    }
                }
            }
        };

    }
}
