/*
 * Shows the dashboard once the server's domain types for this browser's device type are loaded and
 * registered. start asks the general service for the domains and calls addToDomain on each one.
 * Only after that does it have the view promise build the view for the stored place and put it in
 * the container. A failed call is reported through NotificationManager and leaves the container
 * unchanged.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.activity.promises.DashboardViewPromise;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPresenter;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class DashboardActivity extends BaseActivity implements DashboardPresenter {
    private App app;
    private DashboardPlace place;
    private DashboardViewPromise dashboardView;

    public DashboardActivity(DashboardPlace place, DashboardViewPromise dashboardViewPromis, App app) {
        this.app = app;
        this.place = place;
        this.dashboardView = dashboardViewPromis;
    }

    @Override
    public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
        RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
            public void onSuccess(List<DomainType<?>> result) {
                // Registration comes first so that createAngGetView runs with the loaded domains
                // already added.
                for (DomainType<?> dom : result) {
                    dom.addToDomain();
                }
                containerWidget.setWidget(dashboardView.createAngGetView(place));
            }

            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }

        });
    }


    /**
     * Returning null lets the activity stop without asking the user to confirm.
     */
    @Override
    public String mayStop() {
        return null;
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
