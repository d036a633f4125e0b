/*
 * Builds a page with a single "Page not found" label and adds the place's token in brackets when
 * the token is not null.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.MissingPlace;
import com.calretro.pacs.evo.client.pages.settings.SettingsPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class MissingActivity extends BaseActivity implements SettingsPresenter {

	private App app;
	MissingPlace place;

	public MissingActivity(MissingPlace place, App app) {
		this.app = app;
		this.place = place;
	}

	@Override
	public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
		FlowPanel base = new FlowPanel();
		base.setStyleName("MissingView");
		// For example, token "foo" gives "Page not found [ foo ]" and a null token gives just
		// "Page not found". An empty token still adds the brackets, giving "Page not found [  ]".
		base.add(new Label("Page not found" + ((place.getToken() != null) ? (" [ " + place.getToken() + " ]") : "")));

		containerWidget.setWidget(base);
	}

	/**
	 * The page needs an active session and keeps the menu visible. mayStop returning null means
	 * leaving is not blocked.
	 */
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
