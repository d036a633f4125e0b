/*
 * Frames a NotificationActionWidget in a standard layout: a title label, a scroller holding the
 * widget area, and a bottom bar with a status bar and a button row. The widget area shows a wait
 * panel until the widget reports its load through the callback set in setWidget, or is already
 * loaded after init. Buttons are rebuilt from the widget's button parameters on setWidget and
 * again on load success. Confirm, cancel and load failure all end in leave, which navigates to the
 * back URL only when one is set; call setBackURL before setWidget so the cancel button can be
 * built.
 */
package com.calretro.pacs.evo.client.notificationcenter;

import com.calretro.pacs.modules.gwt.datastructure.coord.Coord;
import com.calretro.pacs.modules.gwt.nyui.client.button.Button;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.scroller.Scroller;
import com.calretro.pacs.modules.gwt.nyui.client.statusbar.StatusBar;
import com.calretro.pacs.modules.gwt.nyui.client.waitpanel.WaitPanel;
import com.google.gwt.core.client.Callback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to wrap NotificationWidget contents into the standard element that all widgets use. This class makes required operations to show the widget correctly (e.g. style resources)
 *
 */
public class NotificationWidgetWrapper extends FlowPanel {
	/**
	 * Placeholder shown in the widget area until the wrapped widget has loaded.
	 */
	private final WaitPanel wp;
	private final Scroller scroller;
	private final SimplePanel widgetPanel;
	private final Label title;
	private final FlowPanel bottomBar;
	private final StatusBar statusBar;
	private final FlowPanel buttonContainer;
	private NotificationActionWidget widget;
	/**
	 * Stored so that generateButtons can reapply it after each rebuild.
	 */
	private boolean bottomBarVisible = true;
	/**
	 * Null means leave does nothing and no cancel button is built.
	 */
	private String backUrl = null;
	
	public NotificationWidgetWrapper() {
		// Injects the notification stylesheet that supplies the class names set below; repeated
		// calls are harmless.
		Resources.INSTANCE.cssNotification().ensureInjected();

		this.wp = new WaitPanel(new Coord(100, 28));
		this.scroller = new Scroller();
		this.widgetPanel = new SimplePanel();
		this.title = new Label();
		this.bottomBar = new FlowPanel();
		this.bottomBar.setStyleName("BottomBar");
		this.statusBar = new StatusBar();
		this.bottomBar.add(statusBar);
		this.buttonContainer = new FlowPanel();
		this.buttonContainer.setStyleName("ButtonContainer");
		this.bottomBar.add(buttonContainer);
		
		this.add(title);
		this.add(scroller);
		this.scroller.setWidget(widgetPanel);
		this.add(bottomBar);
		
		this.setStyleName("NotificationWidgetWrapper");
		this.title.addStyleName("Title");
		this.scroller.addStyleName("Scroller");
		this.widgetPanel.addStyleName("Widget");
		// The wait panel occupies the widget area first; the real widget replaces it once loaded.
		this.widgetPanel.setWidget(wp);
	}


	/**
	 * Sets a new widget to the wrapper. This will initialize the widget so we
	 * can show it's contents. (e.g. if it needs to wait for more rpc calls, the
	 * wrapper will show a wait panel)
	 */
	public void setWidget(NotificationActionWidget widget) {
		this.widget = widget;
		
		this.title.setText(widget.getTitleText());
		generateButtons();

		widget.setStatusBar(statusBar);
		// On failure the wait panel stays and the page leaves after five seconds; on success the
		// widget replaces the wait panel, and the title and buttons are rebuilt from its loaded
		// state.
		widget.setNotificationCallback(new Callback<Notification, Throwable>() {

			@Override
			public void onFailure(Throwable reason) {
				new Timer() {
					@Override
					public void run() {
						leave();
					}
				}.schedule(5000);
			}

			@Override
			public void onSuccess(Notification result) {
				widgetPanel.setWidget(widget);
				title.setText(widget.getTitleText());
				generateButtons();
			}
		}, null);

		// The status bar and callback are attached before init; if init already completes the
		// load, the widget is shown right away instead of waiting for onSuccess.
		widget.init();
		if (widget.isLoadCompleted()) {
			this.widgetPanel.setWidget(widget);
		}
	}
	
	public void setBackURL(String url) {
		// Empty and null both clear the URL, so either one disables leave and the cancel button.
		if (url == null || url.isEmpty())
			backUrl = null;
		else
			this.backUrl = url;
	}
	
	public void setTitleVisibility(boolean visiblity) {
		this.title.setVisible(visiblity);
	}
	
	public void setBottomBarVisibility(boolean visible) {
		this.bottomBarVisible = visible;
		this.bottomBar.setVisible(visible);
	}
	
	private void generateButtons() {
		// Cleared first so that calls from both setWidget and onSuccess do not add duplicate
		// buttons.
		this.buttonContainer.clear();
		
		final Notification.ButtonParams confirmButtonParams = widget.getConfirmButtonParams();
		final Notification.ButtonParams cancelButtonParams = widget.getCancelButtonParams();

		Button cancel = null, confirm = null;

		// A button is built only when its params give a non-empty label or an image series; a
		// series wins and yields an ImageButton, e.g. label "OK" plus a series gives an image
		// button, not a text one.
		if (confirmButtonParams != null &&
				((confirmButtonParams.label != null && !confirmButtonParams.label.isEmpty()) || (confirmButtonParams.series != null))) {
			if (confirmButtonParams.series != null) {
				confirm = new ImageButton(confirmButtonParams.series, confirmButtonParams.title);
			} else {
				confirm = new Button(confirmButtonParams.label);
			}
			if (confirmButtonParams.title != null) {
				confirm.setTitle(confirmButtonParams.title);
			}

			confirm.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (confirmButtonParams.handler != null) {
						confirmButtonParams.handler.onClick(event);
					}

					// The params handler runs first, then the page leaves after three seconds.
					new Timer() {
						@Override
						public void run() {
							leave();
						}
					}.schedule(3000);
				}
			});
			buttonContainer.add(confirm);
			widget.setConfirmButton(confirm);
		}

		// Cancel is built only when there is a back URL to return to.
		if (this.backUrl != null && cancelButtonParams != null &&
				((cancelButtonParams.label != null && !cancelButtonParams.label.isEmpty()) || cancelButtonParams.series != null)) {
			if (cancelButtonParams.series != null) {
				cancel = new ImageButton(cancelButtonParams.series, cancelButtonParams.title);
			} else {
				cancel = new Button(cancelButtonParams.label);
			}
			if (cancelButtonParams.title != null) {
				cancel.setTitle(cancelButtonParams.title);
			}
			cancel.addStyleName("epserv-NotificationBar-Button");
			cancel.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					if (cancelButtonParams.handler != null) {
						cancelButtonParams.handler.onClick(event);
					}

					// Closes the widget with autoClosed true, then leaves at once without delay.
					CloseEvent.fire(widget, true);
					leave();
				}
			});
			buttonContainer.add(cancel);
		}
		
		if (widget.getAdditionalButtons() != null) {
			List<Button> additionalButtons = new ArrayList<Button>();
			for (Notification.ButtonParams bp : widget.getAdditionalButtons()) {
				Button b = null;
				if (bp != null && ((bp.label != null && !bp.label.isEmpty()) || bp.series != null)) {
					if (bp.series != null) {
						b = new ImageButton(bp.series, bp.title);
					} else {
						b = new Button(bp.label);
					}
					if (bp.title != null) {
						b.setTitle(bp.title);
					}
					b.addStyleName("epserv-NotificationBar-Button");
					b.addClickHandler(bp.handler);
					// While the widget is still loading, every extra button is disabled; after
					// loading, each one follows its own disabled flag.
					if (!widget.isLoadCompleted()) {
						b.addStyleName("disabled");
						b.setEnabled(false);
					} else {
						b.setEnabled(bp.disabled == false);
					}
					
					buttonContainer.add(b);
					additionalButtons.add(b);
				}
			}
			// Only the buttons actually built are handed to the widget, in order; null or empty
			// params are skipped.
			widget.setAdditionalButtons(additionalButtons);
		}
		
		// Reapplies the visibility chosen through setBottomBarVisibility.
		this.bottomBar.setVisible(bottomBarVisible);
	}

	private void leave() {
		if (this.backUrl == null) {
			return;
		}
		// Replaces the current history entry, so the browser's back button does not return to this
		// page.
		Window.Location.replace(backUrl);
	}
}
