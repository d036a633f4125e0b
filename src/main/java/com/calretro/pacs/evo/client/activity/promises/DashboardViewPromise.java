/*
 * Builds the dashboard display for a given DashboardPlace by passing the shared App and the place
 * to DashboardPanel.getDashboardPanel, so the panel can read the place's parameters.
 */
package com.calretro.pacs.evo.client.activity.promises;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.place.DashboardPlace;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPanel;
import com.calretro.pacs.evo.client.pages.dashboard.DashboardPresenter;

public class DashboardViewPromise extends ViewPromise<DashboardPresenter.DashboardDisplay> {
    public DashboardViewPromise(App app) {
        super(app);
    }
    /**
     * The overload that takes the place is the one that yields a real panel; the inherited
     * no-argument form below returns null.
     */
    public DashboardPresenter.DashboardDisplay createAngGetView(DashboardPlace place) {
        return DashboardPanel.getDashboardPanel(app, place);
    }
    @Override
	public DashboardPresenter.DashboardDisplay createAngGetView() {
		return null;
	}
}
