/*
 * Defines a server-info display that switches tabs by string id, and a presenter started inside a
 * container with an event bus.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface ServerInfoPresenter {
    interface ServerInfoDisplay extends IsWidget {
        void switchTo(String id);
    }

    void start(AcceptsOneWidget widget, EventBus bus);
}
