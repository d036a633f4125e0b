/*
 * Presenter contract for the profile settings page: start receives a container and an event bus,
 * and the display renders a given setting profile.
 */
package com.calretro.pacs.evo.client.pages.profiles;

import com.calretro.pacs.modules.gwt.descriptors.settings.SettingProfileType;
import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

public interface ProfilesPresenter {

  public interface ProfilesDisplay extends IsWidget {

    public void setData (SettingProfileType profileType);
  }

  public void start (AcceptsOneWidget container, EventBus eventBus);
}
