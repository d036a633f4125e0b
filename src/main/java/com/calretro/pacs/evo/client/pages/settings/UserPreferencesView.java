/*
 * Shows the user preferences as a vertical tab page whose tabs come from the server's user
 * settings. The constructor requests the setting list asynchronously. On success it fills the
 * static section list and settings map, builds the tab structure and marks init as finished, then
 * runs any tab switch that switchTo queued before that point. A tab selection goes through
 * trySetContent, which asks for confirmation while the current tab reports unsaved edits.
 * setContent then builds the tab's content and records a history token.
 */
package com.calretro.pacs.evo.client.pages.settings;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.app.RPC;
import com.calretro.pacs.evo.client.notificationcenter.NotificationManager;
import com.calretro.pacs.evo.client.pages.dashboard.DashletSettingsContent;
import com.calretro.pacs.evo.client.pages.settings.resources.Resources;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.descriptors.menu.EPMenuContent;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.UserSettingsSection;
import com.calretro.pacs.modules.gwt.helper.ArgumentTokenizer;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.bubble.ConfirmationBubblePopup;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPage;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabPageContent;
import com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage.VerticalTabSelectorItem;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Container for user preferences tabs.
 *
 */
public class UserPreferencesView extends VerticalTabPage<String>
    implements UserPreferencesPresenter.UserPreferencesDisplay {

  /**
   * Deferred action run once the settings have arrived. switchTo uses it to hold a tab request
   * made before loading finished.
   */
  public abstract class ContentCallback {
    public abstract void onContentLoaded();
  }

  /**
   * Static and shared by all instances; it is replaced with a new list each time settings load.
   */
  static KeyValueList<String, String> sectionList;

  /**
   * Static map keyed by a section's legacy name. Later loads overwrite entries with the same key,
   * but nothing here removes entries.
   */
  static Map<String, SettingSection> settings = new HashMap<String, SettingSection>();

  ConfirmationBubblePopup cbp;

  /** local instance of App */
  private final App app;

  private UserSettingsContent currentContent;

  private ContentCallback afterPageLoaded;

  private boolean initFinished = false;

  public UserPreferencesView(String userName, App app) {
    super(Messages.INSTANCE.USER_PREFERENCES_TITLE(userName));
    this.app = app;
    Resources.INSTANCE.cssSettings().ensureInjected();
    com.calretro.pacs.modules.gwt.nyui.client.resources.Resources.INSTANCE.cssForm().ensureInjected();
    // get remote settings
    RPC.GENERAL_SERVICE.getUserSettings(new AsyncCallback<SettingList>() {

      @Override
      public void onFailure(Throwable caught) {
        NotificationManager.exception(caught);
      }

      @Override
      public void onSuccess(SettingList result) {
        sectionList = new KeyValueList<String, String>();

        for (SimpleEntry<SettingsSectionId, SettingSection> setting : result.getSections()) {

          // add Dashboard tab, even if Setting Section is empty
          if (!setting.getValue().getSettings().isEmpty()
              || setting.getKey().equals(UserSettingsSection.DASHBOARD)) {
            sectionList.add(setting.getKey().getLegacyName(), setting.getValue().getLocalizedLabel());
            settings.put(setting.getKey().getLegacyName(), setting.getValue());
          }
        }
        setStructure(sectionList);

        initFinished = true;
        // Only the most recent switchTo request made before loading finished is kept and run here.
        if (afterPageLoaded != null) {
          afterPageLoaded.onContentLoaded();
        }

      }
    });

  }

  @Override
  public void trySetContent(final VerticalTabSelectorItem<String> selector) {
    // show popup if current tab is edited
    if (currentContent != null && !currentContent.canNavigateAway()) {
      cbp = new ConfirmationBubblePopup(Messages.INSTANCE.USER_PREFERENCES_DISCARD_CONFIRM(), selector);
      cbp.start(selector.getElement(), new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          setContent(selector);
        }
      });
    } else {
      setContent(selector);
    }
  }

  /**
   * Opens the passed section
   */
  protected void setContent(VerticalTabSelectorItem<String> selector) {
    super.trySetContent(selector);

    VerticalTabPageContent content;
    // The "dashboard" tab uses the dashlet settings content and leaves currentContent unchanged.
    // Every other type gets a new UserSettingsContent, which becomes currentContent.
    if (selector.getType().equals("dashboard")) {
      content = DashletSettingsContent.getDashletSettings(app, settings.get(selector.getType()));
    } else {
      UserSettingsContent actTab = new UserSettingsContent(app, settings.get(selector.getType()));
      content = actTab;
      currentContent = actTab;
    }
    setContentWidget(content);

    // The false flag records the token without firing a history change event, so the page is not
    // navigated again.
    History.newItem(ArgumentTokenizer.getNavString(EPMenuContent.USER_SETTINGS.getPrefix(),
        new String[] { selector.getType() }), false);
  }

  @Override
  public void setSaveHandler(SettingSaveHandler saveHandler) {
  }

  @Override
  public void switchTo(final String actTab) {
    // Before the settings arrive there are no tabs to open, so the request is stored and run from
    // the load callback.
    if (initFinished) {
      setContent(actTab);
    } else {
      afterPageLoaded = new ContentCallback() {
        @Override
        public void onContentLoaded() {
          setContent(actTab);
        }
      };
    }
  }

  @Override
  public boolean canNavigateAway() {
    // With no settings tab opened yet, leaving is always allowed.
    return currentContent != null ? currentContent.canNavigateAway() : true;
  }

}
