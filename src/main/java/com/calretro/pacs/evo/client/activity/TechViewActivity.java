/*
 * Shows the tech-view page after fetching the domains for the browser's device type. Each returned
 * domain is registered, the view is initialized with the place's study UID, and then the view is
 * set into the panel. An active session and a license are required, and the menu stays hidden.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.TechViewPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.techview.TechViewPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class TechViewActivity extends BaseActivity implements TechViewPresenter {
	private TechViewDisplay m_tv;
	private App m_app;
	private TechViewPlace m_place;

	public TechViewActivity(TechViewPlace place, TechViewDisplay techview, App app) {
		m_tv = techview;
		m_app = app;
		m_place = place;
	}

	@Override
	public void start(final AcceptsOneWidget panel, EventBus eventBus) {

		// Init and display happen only inside onSuccess, so the view never appears before its
		// domains are registered. A failure is only reported, and the panel is left as it was.
		RPC.GENERAL_SERVICE.getDomains(m_app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
			@Override
			public void onSuccess(List<DomainType<?>> result) {
				for (DomainType<?> dom : result) {
					dom.addToDomain();
				}
				m_tv.init(m_place.getStudyuid());
				panel.setWidget(m_tv.asWidget());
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
