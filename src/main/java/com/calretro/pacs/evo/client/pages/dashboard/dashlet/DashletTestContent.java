/*
 * Minimal dashlet content built without a descriptor: makeString sets a fixed greeting, append
 * wraps it in an HTML widget held in h, and setSize records the size.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.App;
import com.google.gwt.user.client.ui.HTML;

public class DashletTestContent extends DashletContent {

    public DashletTestContent(App app) {
        super(app, null);
    }

    @Override
    public void makeString() { s = "Hello World!"; }

    @Override
    public void append() {
        h = new HTML(s);
    }

    @Override
    public void setSize(int _width, int _height) {
        // Only stores the size; nothing is redrawn here.
        width = _width;
        height = _height;
    }
    @Override
    public void configure() {
        // unfinished
    }

    @Override
    public boolean isConfigurable() {
        return false;
    }
}
