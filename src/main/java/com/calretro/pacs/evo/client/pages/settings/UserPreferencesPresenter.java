/*
 * Declares the contract for the user preferences page. A presenter starts into a container with an
 * event bus, and its display takes a save handler, reports whether it may be left, and switches to
 * a named tab.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.google.gwt.event.shared.EventBus;
import com.google.gwt.user.client.ui.AcceptsOneWidget;
import com.google.gwt.user.client.ui.IsWidget;

/**
 * Presenter for "User Preferences" page.
 *
 */
public interface UserPreferencesPresenter {

  interface UserPreferencesDisplay extends IsWidget {

    void setSaveHandler(SettingSaveHandler saveHandler);

    boolean canNavigateAway();

    void switchTo(String actTab);
  }

  void start(AcceptsOneWidget container, EventBus eventBus);

}
