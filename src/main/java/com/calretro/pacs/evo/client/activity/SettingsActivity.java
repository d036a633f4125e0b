/*
 * Shows the settings view, switches to the tab the place names if there is one, and guards leaving
 * the page. mayStop asks the view whether it can navigate away. A null result allows navigation,
 * and a message returned instead is the warning text about unsaved changes.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.SettingsPlace;
import com.calretro.pacs.evo.client.pages.settings.SettingsPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class SettingsActivity extends BaseActivity implements SettingsPresenter {

	private SettingsDisplay settingsView;
	private App app;
	private String actTab;

	public SettingsActivity(SettingsPlace place, SettingsDisplay view, App app) {
		this.actTab = place.getTab();
		this.settingsView = view;
		this.app = app;
	}

	@Override
	public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
		containerWidget.setWidget(settingsView);
		if (actTab != null) {
			settingsView.switchTo(actTab);
		}
	}

	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

	@Override
	public String mayStop() {
		// The message is returned only when canNavigateAway is false.
		return settingsView.canNavigateAway() ? null : "You have unsaved changes on this page, do you still want to leave?";
	}

	@Override
	public MenuState getMenuState() {
		return MenuState.VISIBLE;
	}
}
