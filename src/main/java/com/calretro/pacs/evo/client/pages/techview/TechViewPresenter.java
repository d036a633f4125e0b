/*
 * Contract between the tech view presenter and its display: start mounts the view in a container,
 * and init loads a study.
 */
package com.calretro.pacs.evo.client.pages.techview;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface TechViewPresenter
{

    public interface TechViewDisplay extends IsWidget
    {
        public void init(String study);
    }

    public void start(AcceptsOneWidget container, EventBus eventBus);
}
