/*
 * Shows the split-study page once the server's domain list for the browser's device type arrives.
 * start registers every returned domain, initializes the display with the place's study UID and
 * back URL, and then puts the display into the panel. The page requires an active session and a
 * license, and it hides the menu.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.SplitStudyPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.splitstudy.SplitStudyPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class SplitStudyActivity extends BaseActivity implements SplitStudyPresenter {
	private SplitStudyDisplay m_display;
	private App m_app;
	private SplitStudyPlace m_place;

	public SplitStudyActivity(SplitStudyPlace place, SplitStudyDisplay display, App app) {
		m_display = display;
		m_app = app;
		m_place = place;
	}

	@Override
	public void start(final AcceptsOneWidget panel, EventBus eventBus) {

		// The display init and the setWidget call both wait for this callback, so the page never
		// appears with domains unregistered. On failure the exception is reported and the panel
		// keeps whatever it already held.
		RPC.GENERAL_SERVICE.getDomains(m_app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
			@Override
			public void onSuccess(List<DomainType<?>> result) {
				for (DomainType<?> dom : result) {
					dom.addToDomain();
				}
				m_display.init(m_place.getStudyuid(), m_place.getBackUrl());
				panel.setWidget(m_display.asWidget());
			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});

	}

	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}

	@Override
	public boolean isLicenseRequired() {
		return true;
	}
	
	@Override
	public BaseActivity.MenuState getMenuState() {
		return MenuState.HIDDEN;
	}

}
