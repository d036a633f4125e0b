/*
 * Shows the merge-studies view for the studies and back URL carried by the place. Before that, it
 * fetches the domain types for the browser's device type and registers each one with addToDomain.
 * The view is initialised and placed in the panel only inside the success callback. If the call
 * fails, the user sees a notification and the panel is never given the view.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.MergeStudiesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.mergestudies.MergeStudiesPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class MergeStudiesActivity extends BaseActivity implements MergeStudiesPresenter {

	private MergeStudiesDisplay m_display;
	private App m_app;
	private MergeStudiesPlace m_place;

	public MergeStudiesActivity(MergeStudiesPlace place, MergeStudiesDisplay display, App app) {
		m_display = display;
		m_app = app;
		m_place = place;
	}

	@Override
	public void start(final AcceptsOneWidget panel, EventBus eventBus) {
		// reload domain types before showing the view
		RPC.GENERAL_SERVICE.getDomains(m_app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
			@Override
			public void onSuccess(List<DomainType<?>> result) {
				// Registration finishes before init, so the domains are already in place when the
				// view is initialised. An empty list registers nothing and the view is still
				// shown.
				for (DomainType<?> dom : result) {
					dom.addToDomain();
				}
				m_display.init(m_place.getStudies(), m_place.getBackUrl());
				panel.setWidget(m_display.asWidget());
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});
	}

	/**
	 * The page needs both an active session and a license, and it hides the menu.
	 */
	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

	@Override
	public boolean isLicenseRequired() {
		return true;
	}

	@Override
	public MenuState getMenuState() {
		return MenuState.HIDDEN;
	}

}
