/*
 * Declares the contract between a media-import presenter, started inside a container with an event
 * bus, and its display, which sets up a session, lists importable files and uploads chosen ones.
 */
package com.calretro.pacs.evo.client.pages.mediaimport;

import com.calretro.pacs.evo.client.App;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface MediaImportPresenter {

    /**
     * Implementations get the slot to fill and the bus to talk on.
     */
    public void start(AcceptsOneWidget container, EventBus eventBus);

    interface MediaImportDisplay extends IsWidget {

        public void init(String sessionId, String server);

        public void setImportableList(App app, String importDirectory);

        public void importFiles(String sessionId, String server,
                String studyDir, String filenames, String studyUIDs);
        
    }      
}
