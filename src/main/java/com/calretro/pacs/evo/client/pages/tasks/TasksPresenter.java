/*
 * Presenter contract for the tasks page: start attaches it to a container with an event bus.
 */
package com.calretro.pacs.evo.client.pages.tasks;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public interface TasksPresenter {
	
	void start(AcceptsOneWidget containerWidget, EventBus eb);
}
