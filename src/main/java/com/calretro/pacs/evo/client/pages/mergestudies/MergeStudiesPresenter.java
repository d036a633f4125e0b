/*
 * Merge studies page contract: the presenter starts with a container and event bus, and the
 * display is initialised with access keys and a back URL.
 */
package com.calretro.pacs.evo.client.pages.mergestudies;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

import java.util.List;

public interface MergeStudiesPresenter {
	void start(AcceptsOneWidget container, EventBus eventBus);

	public interface MergeStudiesDisplay extends IsWidget {
		void init(List<String> accessKeys, String backUrl);
	}
}
