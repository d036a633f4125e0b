/*
 * Opens the order-scheduling page. start first fetches the domain types for the browser's device
 * type and registers each one. It then builds a ScheduleOrderView from the place's getInitialSYUI
 * value and cancel place, and puts that view in the panel. On failure only a notification appears
 * and no view is built.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.SchedulePlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.schedule.ScheduleOrderView;
import com.calretro.pacs.evo.client.pages.schedule.SchedulePresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class ScheduleActivity extends BaseActivity implements SchedulePresenter {

	private App app;
	private SchedulePlace place;

	public ScheduleActivity(SchedulePlace place, App app) {
		this.app = app;
		this.place = place;
	}

	@Override
	public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
		RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
			@Override
			public void onSuccess(List<DomainType<?>> result) {
				for (DomainType<?> dom : result) {
					dom.addToDomain();
				}
				// The view is constructed only here, after registration, so each successful start
				// creates a new ScheduleOrderView instead of reusing one.
				containerWidget.setWidget(new ScheduleOrderView(app, place.getInitialSYUI(), place.getCancelPlace()));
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

	/**
	 * Returning null lets the user leave at any time, and the menu stays visible.
	 */
	@Override
	public String mayStop() {
		return null;
	}

	@Override
	public MenuState getMenuState() {
		return MenuState.VISIBLE;
	}
}
