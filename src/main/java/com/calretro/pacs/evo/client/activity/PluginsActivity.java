/*
 * Shows the plugin list. start puts the view in the panel at once and fills it with the plugins
 * from an asynchronous call when that call succeeds. If the call fails, a notification is raised
 * and setData is never called.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.PluginsPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.plugins.PluginsPresenter;
import com.calretro.pacs.modules.gwt.descriptors.plugins.Plugin;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class PluginsActivity extends BaseActivity implements PluginsPresenter {

	private PluginsDisplay pluginsView;
	private App app;

	public PluginsActivity(PluginsPlace place, PluginsDisplay view, App app) {
		this.pluginsView = view;
		this.app = app;
	}

	@Override
	public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
		// The request is sent before the view is attached. The GWT RPC callback runs only after
		// start has returned, so setWidget happens before setData.
		RPC.GENERAL_SERVICE.getPlugins(new AsyncCallback<List<Plugin>>() {

			@Override
			public void onSuccess(List<Plugin> result) {
				pluginsView.setData(result);
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
		containerWidget.setWidget(pluginsView.asWidget());
	}

	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

	/**
	 * The menu stays visible on this page, and it requires an active session.
	 */
	@Override
	public BaseActivity.MenuState getMenuState() {
		return BaseActivity.MenuState.VISIBLE;
	}
}
