/*
 * Drives the plugin upload popup. The constructor resets the view into a fresh upload form for a
 * file name. onStart then listens for the popup closing and makes the confirm button submit the
 * form, close the popup and go to the plugins page. It also marks loading complete. onStop removes
 * the close listener and runs when the popup closes, so onStart must have run first.
 */
package com.calretro.pacs.evo.client.pages.plugins;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.notificationcenter.NotificationActionWidget;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.CloseEvent;
import com.google.gwt.event.logical.shared.CloseHandler;
import com.google.gwt.event.logical.shared.HasCloseHandlers;
import com.google.gwt.event.shared.HandlerRegistration;

public class PluginsEditPopupPresenter {

	private final Display view;
	private final App app;
	private HandlerRegistration hrClosePopup;
	
	public PluginsEditPopupPresenter(Display display, App app, String pluginFileName) {
		this.view = display;
		this.app = app;
		view.resetToLoading(pluginFileName);
	}
	
	public void onStart() {
		hrClosePopup = view.getCloseHandler().addCloseHandler(new CloseHandler<Boolean>() {
			@Override
			public void onClose(CloseEvent<Boolean> event) {
				onStop();
			}
		});
		
		// Auto close is off so the click handler controls the order: submit, then close, then
		// navigate.
		view.getConfirmButtonParams().autoClose = false;
		view.getConfirmButtonParams().handler = new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				view.submintForm();
				view.close();
				// return to the plugins page
				app.navigate("plugins:");
			}
		};

        view.loadCompleted();
	}
	
	public void onStop() {
		hrClosePopup.removeHandler();
	}

	public interface Display extends NotificationActionWidget {

		HasCloseHandlers<Boolean> getCloseHandler();
		void resetToLoading(String fileName);
		void loadCompleted();
		void close();
		void submintForm();
	}
}
