/*
 * Declares the schedule page's presenter contract: a display type that is only a widget, and a
 * start method that places it into a container.
 */
package com.calretro.pacs.evo.client.pages.schedule;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface SchedulePresenter
{
    public interface ScheduleDisplay extends IsWidget
    {

    }

    public void start(AcceptsOneWidget container, EventBus eventBus);
}
