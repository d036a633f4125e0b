/*
 * Presenter contract for the admin preferences page: start puts the display in the container, and
 * the display receives the aggregated page data.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface AdminPrefsPresenter {

	public interface AdminPrefsDisplay extends IsWidget {
		void setData(final AdminPrefsPageData data);
	}

	public void start(final AcceptsOneWidget container, EventBus eventBus);
}
