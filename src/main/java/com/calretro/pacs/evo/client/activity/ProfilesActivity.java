/*
 * Shows the profile settings page: on start it asks the general service for the profile setting
 * asynchronously and places the display's widget in the container. When the reply arrives, it
 * fills the display, or reports the error through the notification manager. It also declares that
 * the page needs an active session and shows the menu.
 */
package com.calretro.pacs.evo.client.activity;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.BaseActivity;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.profiles.ProfilesPresenter;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.AcceptsOneWidget;

/**
 * Profile Activity.
 */
public class ProfilesActivity extends BaseActivity implements ProfilesPresenter {

    private final App app;
    private final ProfilesDisplay profileDisplay;

    public ProfilesActivity(ProfilesDisplay profilesDisplay, App app) {
        this.profileDisplay = profilesDisplay;
        this.app = app;
    }

    @Override
    public void start(AcceptsOneWidget container, EventBus eventBus) {

        // The callback runs later, after start has returned, so the display's data is set only
        // when the reply comes back.
        RPC.GENERAL_SERVICE.getProfileSetting(new AsyncCallback<SettingProfileType>() {
            public void onSuccess(SettingProfileType result) {
                profileDisplay.setData(result);
            }

            public void onFailure(Throwable caught) {
                NotificationManager.exception(caught);
            }
        });

        // This runs right after the request is sent, not after the reply, so the widget is shown
        // before setData is called.
        container.setWidget(profileDisplay.asWidget());

    }

    @Override
    public boolean isActiveSessionRequired() {
        return true;
    }

    @Override
    public MenuState getMenuState() {
        return MenuState.VISIBLE;
    }

}
