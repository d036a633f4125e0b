/*
 * Contract between the settings presenter and its display: start puts the display into a container
 * with an event bus, and the display switches tabs, accepts a save handler and reports whether it
 * can be left.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface SettingsPresenter {

    public interface SettingsDisplay extends IsWidget {

        void setSaveHandler(SettingSaveHandler saveHandler);

        void switchTo(String actTab);

        boolean canNavigateAway();

    }

    void start(AcceptsOneWidget container, EventBus eventBus);

}
