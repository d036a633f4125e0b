/*
 * Shows the admin preferences settings tree with a header that has an expand/collapse-all button
 * and a search box. setData turns a SettingList into AdminPrefsSettingsItem nodes for four user
 * settings sections, then builds the AdminPrefsSettingsElement tree from them and restores which
 * branches were expanded. Search, expand, summary, enable and query calls are passed to the root
 * element, and each guards against a missing tree except toggleSummary. The ModifiedHandler given
 * to the constructor is handed to each rebuilt tree.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.settings.SectionSubHeader;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingsSectionId;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.UserSettingsSection;
import com.calretro.pacs.modules.gwt.descriptors.settings.user.profile.UserType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdminPrefsSettingsPanel extends FlowPanel {

  /**
   * Legacy names of the only sections shown; buildSettingsTree skips every other section.
   */
  private static Set<String> settingsSectionSet = new HashSet<String>();

  private FlowPanel contentPanel;
  private AdminPrefsSettingsElement settingsTree;

  private FlowPanel searchFlowPanel;
  private TextBox searchBox;
  private ImageButton expandButton;
  /**
   * Whether the last use of the expand button expanded everything; it chooses the next action and
   * the button's icon and title.
   */
  private boolean expanded = false;

  private ModifiedHandler handler;

  static {
    settingsSectionSet.add(UserSettingsSection.GENERAL.getLegacyName());
    settingsSectionSet.add(UserSettingsSection.MEDIA.getLegacyName());
    settingsSectionSet.add(UserSettingsSection.REPORT.getLegacyName());
    settingsSectionSet.add(UserSettingsSection.WEBVIEWER.getLegacyName());
  }

  public AdminPrefsSettingsPanel(String id, UserType type, ModifiedHandler handler) {
    this.handler = handler;
    makeContents();
  }

  /**
   * Builds only the fixed header and an empty content panel; the tree is added later by setData.
   */
  private void makeContents() {
    FlowPanel topPanel;
    FlowPanel fp;

    topPanel = new FlowPanel();
    topPanel.setStyleName("profile-copy-header");
    add(topPanel);

    expandButton = new ImageButton(ImageButtonType.LIST_EXPAND_ALL, Messages.INSTANCE.BUTTON_EXPAND_ALL());
    expandButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        expand();
      }
    });
    fp = new FlowPanel();
    fp.setStyleName("profile-copy-subheader");
    fp.addStyleName("server-default");
    fp.add(expandButton);
    topPanel.add(fp);

    fp = new FlowPanel();
    fp.setStyleName("profile-copy-subheader");
    fp.addStyleName("server-default");
    Label l = new Label(Messages.INSTANCE.PROFILE_CPY_SETTINGS_SEARCH());
    l.setStyleName("profile-copy-header-label");
    fp.add(l);

    searchBox = new TextBox();
    searchBox.setStyleName("profile-copy-setting-search");

    searchBox.addKeyUpHandler(new KeyUpHandler() {
      public void onKeyUp(KeyUpEvent event) {
        searchSettings();
      }
    });

    fp.add(searchBox);

    ImageButton clear = new ImageButton(ImageButtonType.CANCEL, Messages.INSTANCE
        .PROFILE_CPY_SETTINGS_SEARCH_CLEAR());
    clear.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        searchClear();
      }
    });
    fp.add(clear);

    searchFlowPanel = fp;
    topPanel.add(fp);

    contentPanel = new FlowPanel();
    contentPanel.setStyleName("profile-copy-content");
    add(contentPanel);
  }

  private String getRootElementName() {
    return Messages.INSTANCE.ADMINPREFS_SETTINGSROOT();
  }

  /**
   * Makes three levels: a root, one branch per allowed section, and a branch for each sub-header
   * holding the settings that follow it. For example, settings [A, H1, B, C, H2, D], with H1 and
   * H2 sub-headers, give section contents A, H1{B, C} and H2{D}.
   */
  private AdminPrefsSettingsElement buildSettingsTree(KeyValueList<SettingsSectionId, SettingSection> settingMap, ModifiedHandler handler) {
    if (settingMap == null) {
      return null;
    }
    AdminPrefsSettingsItem rootItem;
    List<AdminPrefsSettingsItem> rootContents = new ArrayList<AdminPrefsSettingsItem>();
    List<AdminPrefsSettingsItem> sectionContents;
    List<AdminPrefsSettingsItem> subHeaderContents;
    String subHeaderName;
    for (SimpleEntry<SettingsSectionId, SettingSection> sectionEntry : settingMap.getItems()) {
      if (!settingsSectionSet.contains(sectionEntry.getKey().getLegacyName())) {
        continue;
      }
      sectionContents = new ArrayList<AdminPrefsSettingsItem>();
      subHeaderContents = null;
      subHeaderName = null;
      SettingSection section = sectionEntry.getValue();
      for (SimpleEntry<String, SettingType> settingEntry : section.getSettings()) {
        SettingType setting = settingEntry.getValue();
        // A sub-header closes the group in progress and starts a new one, so two sub-headers in a
        // row give an empty branch.
        if (setting instanceof SectionSubHeader) {
          if (subHeaderContents != null) {
            sectionContents.add(new AdminPrefsSettingsItem(subHeaderName, subHeaderContents));
          }
          subHeaderContents = new ArrayList<AdminPrefsSettingsItem>();
          subHeaderName = setting.getLocalizedLabel();
        } else if (subHeaderContents != null) {
          subHeaderContents.add(new AdminPrefsSettingsItem(setting));
        } else {
          sectionContents.add(new AdminPrefsSettingsItem(setting));
        }
      }
      // Closes the last group, which no later sub-header ended.
      if (subHeaderContents != null) {
        sectionContents.add(new AdminPrefsSettingsItem(subHeaderName, subHeaderContents));
      }
      rootContents.add(new AdminPrefsSettingsItem(sectionEntry.getValue().getLocalizedLabel(), sectionContents));
    }
    rootItem = new AdminPrefsSettingsItem(getRootElementName(), rootContents);
    AdminPrefsSettingsElement root = new AdminPrefsSettingsElement(rootItem, handler);
    return root;
  }

  public void setData(SettingList settingList) {
    Set<String> itemDisplayList = new HashSet<String>();
    // On the first load only the root is expanded; otherwise the expanded branch names are taken
    // from the old tree before it is replaced.
    if (settingsTree == null) {
      itemDisplayList.add(getRootElementName());
    } else {
      settingsTree.collectExpanded(itemDisplayList);
    }
    contentPanel.clear();

    List<String> messageList = new ArrayList<String>();
    boolean noSettings = false;

    if (settingList == null) {
      Debug.console("Settings list is null!");
      noSettings = true;
    } else if (settingList.getSections().size() == 0) {
      Debug.console("Settings list is empty!");
      noSettings = true;
    }
    if (noSettings) {
      messageList.add(Messages.INSTANCE.ADMINPREFS_NOSETTINGS());
    }

    for (String message : messageList) {
      Label messageLabel = new Label(message);
      messageLabel.setStyleName("ViewerProfileWarning");
      contentPanel.add(messageLabel);
    }

    // With no settings the tree is dropped and the expand button is reset and disabled, matching
    // the state setData(String) leaves.
    if (noSettings) {
      settingsTree = null;
      expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
      expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
      expandButton.setEnabled(false);
      expanded = false;
    } else {
      settingsTree = buildSettingsTree(settingList.getSections(), handler);
      // Sections and sub-headers are matched by display name, so branches keep their expanded
      // state across reloads if their labels do not change.
      settingsTree.expandAll(itemDisplayList);
      contentPanel.add(settingsTree);
      expandButton.setEnabled(true);
    }
  }

  /**
   * Replaces any tree with a single warning message and resets the expand button, so the query
   * methods then return false.
   */
  public void setData(String message) {
    settingsTree = null;
    contentPanel.clear();
    Label messageLabel = new Label(message);
    messageLabel.setStyleName("ViewerProfileWarning");
    contentPanel.add(messageLabel);
    expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
    expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
    expandButton.setEnabled(false);
    expanded = false;
  }

  public boolean isAnySelected() {
    if (settingsTree == null) {
      return false;
    }
    return this.settingsTree.isAnySelected();
  }

  public boolean hasDefaultSelected() {
    if (settingsTree == null) {
      return false;
    }
    return this.settingsTree.hasDefaultSelected();
  }

  public boolean isTimezoneSelected() {
    if (settingsTree == null) {
      return false;
    }
    return this.settingsTree.isTimezoneSelected();
  }

  /**
   * Changes the icon and title to show the next action, then applies expansion or collapse to the
   * whole tree.
   */
  private void expand() {
    if (settingsTree == null) {
      return;
    }
    if (!expanded) {
      expandButton.setIcon(ImageButtonType.LIST_COLLAPSE_ALL);
      expandButton.setTitle(Messages.INSTANCE.BUTTON_COLLAPSE_ALL());
      settingsTree.expandAll(false);
    } else {
      expandButton.setIcon(ImageButtonType.LIST_EXPAND_ALL);
      expandButton.setTitle(Messages.INSTANCE.BUTTON_EXPAND_ALL());
      settingsTree.expandAll(true);
    }
    expanded = !expanded;
  }

  private void searchClear() {
    if (settingsTree != null) {
      settingsTree.searchClear();
    }
    searchBox.setText("");
  }

  /**
   * Runs on every key release. The whole tree is collapsed first so only branches leading to
   * matches end up open; empty text just clears the highlights and the box.
   */
  private void searchSettings() {
    String s = searchBox.getText();
    if (settingsTree != null && s != null && !s.isEmpty()) {
      settingsTree.collapseAll();
      settingsTree.search(s);
    } else if (settingsTree != null && (s == null || s.isEmpty())) {
      searchClear();
    }
  }

  /**
   * Summary mode hides the expand button and the search controls along with the unchanged
   * settings.
   */
  public void toggleSummary(boolean summaryMode) {
    expandButton.setVisible(!summaryMode);
    searchFlowPanel.setVisible(!summaryMode);
    this.settingsTree.toggleSummary(summaryMode);
  }

  /**
   * Writes checked values back into their settings and adds each changed id to the list.
   */
  public void updatedData(List<String> changedSettingsIdList) {
    if (this.settingsTree != null) {
      this.settingsTree.updateSettings(changedSettingsIdList);
    }
  }

  /**
   * Disabling also hides the tree's arrows, so the expand and collapse methods stop working on
   * them.
   */
  public void setEnabled(boolean enabled) {
    searchBox.setEnabled(enabled);
    if (this.settingsTree != null) {
      this.settingsTree.setEnabledAll(enabled);
    }
  }
}
