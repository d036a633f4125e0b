/*
 * Holds the shared state and close rules for notification buttons that run an asynchronous action.
 * The constructor records the CloseMode and then calls the subclass's init, which builds the click
 * handler; subclasses also supply asyncExecution and doSuccess. The open flag tracks whether the
 * notification is still shown. It also decides whether errors appear as a bubble beside the
 * clicked button or go to NotificationManager.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.evo.client.forms.BusyPopupManager;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.BubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.builder.Builder;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;

public abstract class BaseAsyncButtonParams<T> extends Notification.ButtonParams {

    public enum CloseMode {

        /**
         * AUTO keeps autoClose as the superclass set it and leaves open false. ONFINISH dismisses
         * the notification when the call finishes, and NO keeps it open.
         */
        AUTO, ONFINISH, NO;
    }
    protected ImageButton asyncCallButton = null;
    protected boolean open = false;
    protected final CloseMode closeMode;
    protected boolean disabledWhileWaiting = false;
    protected BusyPopupManager busyPopupManager = new BusyPopupManager();

    public BaseAsyncButtonParams(ImageButtonType buttonType, String title, CloseMode closeMode) {
        super(buttonType, title, null);
        this.closeMode = closeMode;
        if (!CloseMode.AUTO.equals(closeMode)) {
            autoClose = false;
            open = true;
        }
        // init runs inside this constructor, before subclass field initializers, so an override
        // should only create objects that read subclass fields later, as the click handlers do.
        init(closeMode);
    }

    protected abstract void init(CloseMode closeMode);

    protected abstract void asyncExecution(AsyncCallback<T> cb);

    protected abstract void doSuccess(T result);

    /**
     * Clearing open first makes any repeat call a no-op, so only one dismissal reaches
     * NotificationManager.
     */
    public void closeNotification() {
        if (open) {
            open = false;
            NotificationManager.dismissCurrentNotification();
        }
    }

    /**
     * When open is true, asyncCallButton must already be set by a click, because the bubble is
     * placed on that button's element.
     */
    protected void showError(String message) {
        if (open) {
            BubblePopup popup = new BubblePopup();
            popup.setWidget(Builder.Label(message).build());
            popup.addStyleName("Error");
            popup.showRelativeToElement(asyncCallButton.getElement());
        } else {
            NotificationManager.error(message);
        }
    }

    protected void handleSuccessClose(T result) {
        if (CloseMode.ONFINISH.equals(closeMode)) {
            closeNotification();
        }
    }

    protected void handleFailureClose(Throwable caught) {
        if (CloseMode.ONFINISH.equals(closeMode)) {
            closeNotification();
        }
    }

    protected void bubblePopup(String message) {
        BubblePopup popup = new BubblePopup();
        popup.setWidget(Builder.Label(message).build());
        popup.addStyleName("Error");
        popup.showRelativeToElement(asyncCallButton.getElement());
    }

    protected void bubblePopup(Element element, String message) {
        BubblePopup popup = new BubblePopup();
        popup.setWidget(Builder.Label(message).build());
        popup.addStyleName("Error");
        popup.showRelativeToElement(element);
    }

    /**
     * With the notification still open, the exception message appears as a bubble on the button.
     * Otherwise the whole exception goes to NotificationManager.
     */
    protected void doFailure(Throwable caught) {
        if (open) {
            bubblePopup(caught.getMessage());
        } else {
            NotificationManager.exception(caught);
        }
    }

    /**
     * If true the busy popup manager is notified while the call is running
     *
     * @param disabledWhileWaiting the disabledWhileWaiting to set
     */
    public void setDisableWhileWaiting(boolean disabledWhileWaiting) {
        this.disabledWhileWaiting = disabledWhileWaiting;
    }
}
