/*
 * Base widget for content shown inside a notification. It supplies a title, default confirm and
 * cancel button parameters, and no additional buttons. It stores the Button objects and the
 * callback with its Notification that are passed back through the interface setters. A subclass
 * calls callbackSuccess once its content is ready, which records the load state and reports the
 * notification to the stored callback. close clears that same notification through
 * NotificationManager.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.Notification.ButtonParams;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.shared.resources.Resources;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FlowPanel;

import java.util.List;

/**
 * Base class for popups shown inside a notification.
 */
public abstract class BasePopup extends FlowPanel implements NotificationActionWidget {
	
	
	/**
	 * Stays false until callbackSuccess runs; isLoadCompleted returns it.
	 */
	protected boolean loadCompleted = false;
	protected Callback<Notification, Throwable> callback;
	protected Notification notf;
	protected ButtonParams confirmButtonParams;
	protected ButtonParams cancelButtonParams;
	protected Button confirmButton;
	protected Button cancelButton;
	protected List<Button> additionalButtons;
	
	public BasePopup() {
		Resources.INSTANCE.cssNotificationWidgets().ensureInjected();
		// The default confirm button has autoClose set; the cancel button's autoClose is left
		// unset. Both get a null third argument.
		confirmButtonParams = new ButtonParams(ImageButtonType.CONFIRM, Messages.INSTANCE.CONFIRM(), null);
		confirmButtonParams.autoClose = true;
		cancelButtonParams = new ButtonParams(ImageButtonType.CANCEL, Messages.INSTANCE.BUTTON_CANCEL(), null);
	}
	
	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
		// Only CloseEvents fired on this widget's own handler manager reach handlers registered
		// here.
		return addHandler(handler, CloseEvent.getType());
	}
	
	@Override
	public boolean isLoadCompleted() {
		return loadCompleted;
	}
	
	@Override
	public void setNotificationCallback(Callback<Notification, Throwable> callback, Notification notf) {
		this.callback = callback;
		this.notf = notf;
	}
	
	/**
	 * Usually set the header text.
	 */
	@Override
	public abstract String getTitleText();
	
	/**
	 * Get the confirm button params. May be null if no confirm button is needed.
	 */
	@Override
	public ButtonParams getConfirmButtonParams() {
		return confirmButtonParams;
	}
	
	/**
	 * Get the cancel button params. May be null if no cancel button is needed.
	 */
	@Override
	public ButtonParams getCancelButtonParams() {
		return cancelButtonParams;
	}
	
	/**
	 * Return a list of additional buttons, may be null if none are needed.
	 */
	@Override
	public List<ButtonParams> getAdditionalButtons() {
		// This returns null whatever the additionalButtons field holds, so a subclass must
		// override it to offer extra buttons.
		return null;
	}
	
	@Override
	public void setConfirmButton(Button confirm) {
		this.confirmButton = confirm;
	}
	
	@Override
	public void setCancelButton(Button cancel) {
		this.cancelButton = cancel;
	}
	
	/**
	 * Override this to use the status bar.
	 */
	@Override
	public void setStatusBar(StatusBar statusBar) {}
	
	@Override
	public void onShow() {}
	
	/**
	 * The flag is stored before the callback runs, so isLoadCompleted already reflects the new
	 * state inside onSuccess. Without a prior setNotificationCallback, only the flag changes.
	 */
	protected void callbackSuccess(boolean loadCompleted) {
		this.loadCompleted = loadCompleted;
		if(callback!=null) {
			callback.onSuccess(notf);
		}
	}
	
	public void close() {
		// Uses the notification given to setNotificationCallback; before that call notf is null.
		NotificationManager.clearNotification(notf);
	}
	
	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) {
		this.additionalButtons = additionalButtons;
	}
	
	/**
	 * Replaces the default confirm parameters; the getter's contract treats null as no confirm
	 * button.
	 */
	public void setConfirmButtonParams(ButtonParams cbp) {
		confirmButtonParams = cbp;
	}
	
	public void setCancelButtonParams(ButtonParams cbp) {
		cancelButtonParams = cbp;
	}
}
