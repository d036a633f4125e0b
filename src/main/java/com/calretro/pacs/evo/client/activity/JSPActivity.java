/*
 * Shows the page at the place's URL inside a Frame, with the menu visible and an active session
 * required. A new Frame is created on every start, so each visit loads the URL again. The style
 * name JSPView is the hook for styling the frame.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.JSPPlace;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.Frame;

public class JSPActivity extends BaseActivity {

    JSPPlace place;
    private App app;

    public JSPActivity(JSPPlace place, App app) {
        this.app = app;
        this.place = place;
    }

    @Override
    public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
        Frame base = new Frame(place.getUrl());
        base.setStyleName("JSPView");
        containerWidget.setWidget(base);
    }

    @Override
    public String mayStop() {
        return null;
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.VISIBLE;
    }

    @Override
    public boolean isActiveSessionRequired() {
        return true;
    }
}
