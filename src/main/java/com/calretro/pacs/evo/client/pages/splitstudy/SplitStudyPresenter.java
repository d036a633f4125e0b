/*
 * Presenter contract for the split-study page: start takes a container and event bus, and its
 * display is built from one uid and a back URL.
 */
package com.calretro.pacs.evo.client.pages.splitstudy;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface SplitStudyPresenter {

	public interface SplitStudyDisplay extends IsWidget{
		void init(String uid, String backAnchorUrl);
	}

	void start(AcceptsOneWidget container, EventBus eventBus);
}
