/*
 * Fetches the domain types for the browser's device type over RPC, registers each one, and only
 * then places the server-info view in the container. If the place named a tab, the view switches
 * to it. On failure the error goes to the notification manager and the view is not shown.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ServerInfoPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.settings.ServerInfoPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class ServerInfoActivity extends BaseActivity implements ServerInfoPresenter {
	private String actTab;
	private ServerInfoDisplay serverInfoView;

	public ServerInfoActivity(ServerInfoPlace place, ServerInfoPresenter.ServerInfoDisplay serverInfoView, App app) {
		// The tab is read once, at construction; a null tab leaves the view on whatever tab it
		// shows by default.
		this.actTab = place.getTab();
		this.serverInfoView = serverInfoView;
	}

	@Override
	public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
		RPC.GENERAL_SERVICE.getDomains(App.getInstance().getBrowserInfo().getDeviceType(),
				new AsyncCallback<List<DomainType<?>>>() {
					@Override
					public void onSuccess(List<DomainType<?>> result) {
						// Register the loaded domain types before the view is shown
						for (DomainType<?> dom: result) {
							dom.addToDomain();
						}
						// The container stays empty until the RPC answers, because the widget is
						// set only inside this callback.
						containerWidget.setWidget(serverInfoView);
						if (actTab != null) {
							serverInfoView.switchTo(actTab);
						}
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
	public MenuState getMenuState() {
		return MenuState.VISIBLE;
	}

	@Override
	public String mayStop() {
		// Null lets navigation away proceed without a confirmation prompt, since the activity has
		// no unsaved state to protect.
		return null;
	}
}
