/*
 * Extends the stat editor panel with one check, shared by its dotcom subclasses: whether the
 * application settings enable dotcom, which decides if their extra controls exist.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet.editor;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.pages.dashboard.dashlet.DashletContent;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;

public class EditorPanelDotcom extends EditorPanelStat {

    public EditorPanelDotcom(App app, DashletContent baseContent, DashletEditor.EditorPlace place) {
        super(app, baseContent, place);
    }

    public EditorPanelDotcom(App app, DashletBase base, DashletEditor.EditorPlace place) {
        super(app, base, place);
    }

    /**
     * Read from the settings on every call; the result is not cached.
     */
    boolean isDotcom() {
        return app.getSettings().isDotcom();

    }
}
