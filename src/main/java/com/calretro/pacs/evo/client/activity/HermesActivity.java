/*
 * Shows the Hermes view as given, with no server call; the place argument is not kept. Starting
 * only puts the view's widget into the container. The page requires an active session and keeps
 * the menu visible.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.place.HermesPlace;
import com.calretro.pacs.evo.client.pages.hermes.HermesPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class HermesActivity extends BaseActivity implements HermesPresenter {
    private HermesDisplay hermesView;
    private App app;

    public HermesActivity(HermesPlace place, HermesDisplay view, App app) {
        this.hermesView = view;
        this.app = app;
    }

    public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
        containerWidget.setWidget(hermesView.asWidget());
    }

    public boolean isActiveSessionRequired() {
        return true;
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.VISIBLE;
    }
}
