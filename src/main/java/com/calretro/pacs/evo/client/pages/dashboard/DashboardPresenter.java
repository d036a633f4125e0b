package com.calretro.pacs.evo.client.pages.dashboard;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

/**
 * Presenter for the dashboard page, which shows the user's dashlets.
 */
public interface DashboardPresenter {

	public interface DashboardDisplay extends IsWidget {
	}

	public void start(AcceptsOneWidget container, EventBus eventBus);
}
