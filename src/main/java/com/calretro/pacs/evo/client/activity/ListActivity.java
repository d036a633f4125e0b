/*
 * Shows the list view once the domain types for this device type are registered, building a new
 * ListView on every successful start. Before the activity stops, any popups open in the list's
 * filter panel are closed. The menu is hidden when the client type is APP.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.app.place.ListPlace;
import com.calretro.pacs.evo.client.list.gui.BasePanel;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.list.ListPresenter;
import com.calretro.pacs.evo.client.pages.list.ListView;
import com.calretro.pacs.modules.gwt.descriptors.list.DomainType;
import com.calretro.pacs.modules.gwt.session.Client;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

import java.util.List;

public class ListActivity extends BaseActivity implements ListPresenter {
    private App app;
    private ListPlace place;
    /**
     * This stays null until the domain call succeeds, and mayStop checks for that.
     */
    protected ListView listView;

    public ListActivity(ListPlace place, App app) {
        this.app = app;
        this.place = place;
    }

    @Override
    public void start(final AcceptsOneWidget containerWidget, EventBus eventBus) {
        RPC.GENERAL_SERVICE.getDomains(app.getBrowserInfo().getDeviceType(), new AsyncCallback<List<DomainType<?>>>() {
            public void onSuccess(List<DomainType<?>> result) {
                for (DomainType<?> dom : result) {
                    dom.addToDomain();
                }
                listView = new ListView(app, place);
                containerWidget.setWidget(listView);
            }

            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });
    }

    @Override
    public String mayStop() {
        // Each link in the chain can be null, for example when leaving before the domains have
        // loaded. Filter popups are closed here so that leaving the page closes them, and
        // returning null never blocks the stop.
        if (null != listView) {
            final BasePanel basePanel = listView.getBasePanel();
            if (basePanel != null) {
                if (basePanel.getFilterPanel() != null) {
                    basePanel.getFilterPanel().closePopups();
                }
            }
        }
        return null;
    }

    @Override
    public MenuState getMenuState() {
        // Clients of type APP get the menu hidden; every other client type sees it.
        if (Client.ClientType.APP.equals(app.getBrowserInfo().getEradClient().getType())) {
            return MenuState.HIDDEN;
        }
        return MenuState.VISIBLE;
    }

    @Override
    public boolean isActiveSessionRequired() {
        return true;
    }

    @Override
    public String toString() {
        return place.toString();
    }
}
