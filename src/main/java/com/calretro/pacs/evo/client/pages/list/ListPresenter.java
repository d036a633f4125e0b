/*
 * Defines the list presenter contract, with an empty display type and a start method that attaches
 * it.
 */
package com.calretro.pacs.evo.client.pages.list;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface ListPresenter {

	public interface ListDisplay extends IsWidget {

	}

	public void start(AcceptsOneWidget container, EventBus eventBus);

}
