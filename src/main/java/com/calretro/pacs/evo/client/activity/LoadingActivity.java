/*
 * Placeholder screen that puts an empty FlowPanel styled LoadingView into the container. It needs
 * no active session. With DONTCHANGE it asks that the menu be left in its current state rather
 * than shown or hidden.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.pages.settings.SettingsPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.FlowPanel;

public class LoadingActivity extends BaseActivity implements SettingsPresenter {
    @Override
    public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
        FlowPanel base = new FlowPanel();
        base.setStyleName("LoadingView");
        containerWidget.setWidget(base);
    }

    @Override
    public String mayStop() {
        return null;
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.DONTCHANGE;
    }

    @Override
    public boolean isActiveSessionRequired() {
        return false;
    }
}
