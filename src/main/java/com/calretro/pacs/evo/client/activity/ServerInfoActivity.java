/*
 * Puts the server-info view into the panel and, if the place names a tab, switches to it. The tab
 * is read once, in the constructor, and only the tab and the view are kept.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.ServerInfoPlace;
import com.calretro.pacs.evo.client.pages.settings.ServerInfoPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class ServerInfoActivity extends BaseActivity implements ServerInfoPresenter {

	private ServerInfoDisplay serverInfoView;
	private String actTab;

	public ServerInfoActivity(ServerInfoPlace place, ServerInfoDisplay serverInfoView, App app) {
		this.actTab = place.getTab();
		this.serverInfoView = serverInfoView;
	}

	@Override
	public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
		// The view is attached first and switchTo runs after it. A null tab skips switchTo,
		// leaving the view on its current tab.
		containerWidget.setWidget(serverInfoView);
		if (actTab != null) {
			serverInfoView.switchTo(actTab);
		}
	}

	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

	@Override
	public String mayStop() {
		return null;
	}

	@Override
	public MenuState getMenuState() {
		return MenuState.VISIBLE;
	}
}
