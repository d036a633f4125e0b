/*
 * Activity for the user preferences page: it puts the given view in the container, opens the tab
 * named by the place if there is one, keeps the menu visible and requires an active session.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.common.modules.gwt.app.client.App;
import com.calretro.pacs.common.modules.gwt.app.client.BaseActivity;
import com.calretro.pacs.common.modules.gwt.app.client.place.UserPreferencesPlace;
import com.calretro.pacs.common.modules.gwt.pages.settings.client.UserPreferencesPresenter;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

public class UserPreferencesActivity extends BaseActivity implements UserPreferencesPresenter {

    private UserPreferencesPresenter.UserPreferencesDisplay userPreferencesView;
    private String actTab;
    private App app;

    public UserPreferencesActivity(UserPreferencesPlace place, UserPreferencesDisplay view, App app) {
        // The tab is read from the place once, at construction; if it is null, start shows the
        // view without switching tabs.
        this.actTab = place.getTab();
        userPreferencesView = view;
        this.app = app;
    }

    @Override
    public void start(AcceptsOneWidget containerWidget, EventBus eventBus) {
        containerWidget.setWidget(userPreferencesView);

        if (actTab != null) {
            userPreferencesView.switchTo(actTab);
        }
    }

    @Override
    public String mayStop() {
        // Returning null lets navigation go ahead; the message below becomes the leave warning
        // only while the view reports that it cannot navigate away.
        if (userPreferencesView.canNavigateAway()) {
            return null;
        }
        else {   
        	return "You have unsaved changes on this page, do you still want to leave?";
        }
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
