package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;

/**
 * Custom content hosted inside a notification. It closes with a Boolean result and supplies its
 * own button parameters, and the container hands back the buttons it builds from them.
 */
public interface NotificationActionWidget extends IsWidget, HasCloseHandlers<Boolean> {
    /**
     * Whether the widget has finished loading its content.
     */
    public boolean isLoadCompleted();
    /**
     * Gives the widget the callback to report through and the notification it belongs to.
     */
    public void setNotificationCallback(Callback<Notification, Throwable> imageWindowCallback, Notification notification);
    
    /**
     * @return The title of the toaster (ie Confirmation required)
     */
    public String getTitleText();

    /**
     * @return The parameters used to construct the Confirmation button for this Widget.
     */
    public Notification.ButtonParams getConfirmButtonParams();

    /**
     * @return The parameters used to construct the Cancel button for this Widget.
     */
    public Notification.ButtonParams getCancelButtonParams();

    /**
     * @return The parameters used to construct the additional buttons for this Widget.
     */
    public List<Notification.ButtonParams> getAdditionalButtons();

    /**
     * Sets the reference of the confirm button created from the {@link #getConfirmButtonParams Confirmation button parameters}
     * @param button The confirmation button constructed from the params
     */
    public void setConfirmButton(Button button);
    /**
     * Sets the reference of the cancel button created from the {@link #getCancelButtonParams Cancel button parameters}
     * @param button The cancel button constructed from the params
     */
    public void setCancelButton(Button button);

    /**
     * Sets the {@link com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar status bar} for the container
     * @param statusBar The status bar used for the container
     */
    public void setStatusBar(StatusBar statusBar);

    /**
     * Called when the toaster is shown.
     */
    public void onShow();

    /**
     * Sets the references to the additional buttons that are created from the {@link #getAdditionalButtons() additional button parameters}
     * @param buttons The list of buttons to be set, constructed from the {@link #getAdditionalButtons() additional button parameters}
     */
    public void setAdditionalButtons(List<Button> buttons);

    /**
     * Used for any initialization required by the widget
     */
    public void init();
}
