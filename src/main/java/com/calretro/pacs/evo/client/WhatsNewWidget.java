/*
 * Notification widget that shows a "what's new" text passed in as HTML. The notification framework
 * hands over its callback and notification through setNotificationCallback and then calls init,
 * which reports the widget ready at once, and isLoadCompleted is always true. It supplies a
 * confirm button labelled Continue, enabled as soon as it is set, whose click asks the server to
 * remove the what's-new entry; no cancel or additional button params are given.
 */
package com.calretro.pacs.evo.client;

import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.Notification;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;

import java.util.List;

public class WhatsNewWidget extends Composite implements NotificationActionWidget {

	/**
	 * Root panel wrapped by initWidget, styled WhatsNew.
	 */
	FlowPanel base = new FlowPanel();
	private String whatsNew;
	protected List<Button> additionalButtons;
	private Callback<Notification, Throwable> callback;
	private Notification notf;
	
	@Override
	public void setAdditionalButtons(List<Button> additionalButtons) {
		this.additionalButtons = additionalButtons;
	}

	public WhatsNewWidget(String whatsNew) {
		this.whatsNew = whatsNew;
		base.setStyleName("WhatsNew");
		// The text is rendered as HTML, not escaped.
		base.add(new HTML(whatsNew));
		initWidget(base);
	}

	@Override
	public void init() {
		// Needs setNotificationCallback to have run first; otherwise callback is null here.
		callback.onSuccess(notf);

	}

	@Override
	public HandlerRegistration addCloseHandler(CloseHandler<Boolean> handler) {
		return null;
	}

	@Override
	public boolean isLoadCompleted() {
		return true;
	}

	@Override
	public void setNotificationCallback(
			Callback<Notification, Throwable> callback, Notification notf) {
		this.callback = callback;
		this.notf = notf;
		
	}

	@Override
	public String getTitleText() {
		return "What's new";
	}

	@Override
	public Notification.ButtonParams getConfirmButtonParams() {
		return new Notification.ButtonParams(ImageButtonType.CONFIRM, Messages.INSTANCE.BUTTON_CONTINUE(), new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// The server's result is ignored either way.
				RPC.GENERAL_SERVICE.removeWhatsNew(new AsyncCallback<Void>() {
					
					@Override
					public void onSuccess(Void result) {
						
					}
					
					@Override
					public void onFailure(Throwable caught) {
						
					}
				});
			}
		});
	}

	@Override
	public Notification.ButtonParams getCancelButtonParams() {
		return null;
	}

	@Override
	public List<Notification.ButtonParams> getAdditionalButtons() {
		return null;
	}

	@Override
	public void setConfirmButton(Button confirm) {
		// Enabled at once because the content is complete when the widget is built.
		confirm.setEnabled(true);

	}

	@Override
	public void setCancelButton(Button cancel) {
		
	}

	@Override
	public void setStatusBar(StatusBar statusBar) {
		
	}

	@Override
	public void onShow() {
		
	}

}
