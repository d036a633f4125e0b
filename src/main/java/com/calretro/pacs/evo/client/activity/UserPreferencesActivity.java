/*
 * Shows the user preferences page after the domains for the device type are fetched and
 * registered, and can switch to the tab named by the place. Leaving is guarded: when the view
 * reports it cannot navigate away, mayStop returns a confirmation message instead of null.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.UserPreferencesPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.UserPreferencesPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class UserPreferencesActivity extends BaseActivity implements UserPreferencesPresenter {
	private App app;
	private UserPreferencesDisplay userPreferencesView;
	private String actTab;

	
	public UserPreferencesActivity(UserPreferencesPlace place, UserPreferencesDisplay userPreferencesView, App app) {
		// The tab is read once, here; a null tab leaves the view on its current tab.
		this.actTab = place.getTab(); 
		this.userPreferencesView = userPreferencesView;
		this.app = app;
	}

	@Override
	public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
		RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
			@Override
			public void onSuccess(final List<DomainType<?>> result) {
				// 0 - fill domains to context
				for (DomainType<?> dom : result) {
					dom.addToDomain();
				}
				// 1 - set widget
				containerWidget.setWidget(userPreferencesView);
				if (actTab != null) {
					// The widget is set before the tab switch, and both happen only after the
					// domains are registered.
					userPreferencesView.switchTo(actTab);
				}

			}

			@Override
			public void onFailure(Throwable caught) {
				NotificationManager.exception(caught);
			}
		});

	}
	
    @Override
    public String mayStop() {
		// A non-null string is the text shown to confirm leaving, per GWT's Activity contract;
		// null lets navigation go ahead.
		return userPreferencesView.canNavigateAway() ? null : "You have unsaved changes on this page, do you still want to leave?";
    }

	@Override
	public MenuState getMenuState() {
		return MenuState.VISIBLE;
	}

	
	@Override
	public boolean isActiveSessionRequired() {
		return true;
	}
}
