/*
 * Shows a collapsible tree of settings in which each element has a change checkbox and either a
 * control for one setting (a leaf) or a header with nested child elements (a branch). The
 * constructor builds this element's header from an AdminPrefsSettingsItem and then builds one
 * child element per content item, so a whole tree comes from one root item. The public methods all
 * recurse over the children list to search, expand or collapse, enable, switch summary mode, query
 * checkbox state and write checked values back into their settings. The shared ModifiedHandler is
 * passed down to every element and is told whenever a checkbox is changed by the user.
 */
package com.calretro.pacs.evo.client.pages.adminprefs;

import com.calretro.pacs.evo.client.forms.BoolWidget;
import com.calretro.pacs.evo.client.forms.ModifiedEvent;
import com.calretro.pacs.evo.client.forms.ModifiedHandler;
import com.calretro.pacs.evo.client.forms.ValueWidget;
import com.calretro.pacs.evo.client.pages.settings.SettingUIType;
import com.calretro.pacs.modules.gwt.debug.client.DebugLogEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingScheme;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButton;
import com.calretro.pacs.modules.gwt.nyui.client.image.CssImage;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdminPrefsSettingsElement extends FlowPanel {

  private static final DebugLogEnum debugLogger = DebugLogEnum.AdminPrefs;

  private FlowPanel topPanel;
  private CssImage arrow;

  private FlowPanel content;
  /**
   * Leaf children go into sContent and branch children into bContent, so all leaves of a branch
   * show above its sub-branches whatever their order in the item list.
   */
  private FlowPanel sContent;
  private FlowPanel bContent;

  /**
   * Null for leaves; for branches, one element per content item, in item order.
   */
  private List<AdminPrefsSettingsElement> children;

  private String displayName;

  private SettingType setting;

  /**
   * True when the item had a non-null contents list, even an empty one; fixed once makeContents
   * runs.
   */
  private boolean branch = false;
  /**
   * Tracks whether the branch is currently expanded; collectExpanded reads it so expansion can be
   * restored after a rebuild.
   */
  private boolean expandedBranch = false;

  /**
   * Marks this setting, or every setting in this branch, as one to change; updateSettings and the
   * summary and query methods all read it.
   */
  private BoolWidget checkToChangeWidget;

  private ImageButton useDefaultButton;

  /**
   * Set only for leaves; null on branches, which is why the value-related methods check it before
   * use.
   */
  private Widget settingControlWidget;

  /**
   * makeContents must run first because makeChildren fills the sContent and bContent panels that
   * makeContents creates for branches.
   */
  public AdminPrefsSettingsElement(AdminPrefsSettingsItem settingsItem, final ModifiedHandler modifiedHandler) {
    makeContents(settingsItem, modifiedHandler);
    if (settingsItem.getContents() != null) {
      makeChildren(settingsItem.getContents(), modifiedHandler);
    }
  }

  /**
   * Collapsing adds the "Collapsed" style to the arrow and hides the content panel; expanding does
   * the reverse. Leaves have no arrow or content, so they are refused and logged.
   */
  private void toggleCollapse(boolean collapse) {
    if (!branch) {
      debugLogger.error("Trying to collapse non-branch setting " + displayName);
      return;
    }
    if (collapse) {
      arrow.addStyleName("Collapsed");
      expandedBranch = false;
      if (content != null) {
        content.setVisible(false);
      }
    } else {
      arrow.removeStyleName("Collapsed");
      expandedBranch = true;
      if (content != null) {
        content.setVisible(true);
      }
    }
  }

  private void makeContents(AdminPrefsSettingsItem settingsItem, final ModifiedHandler modifiedHandler) {
    setting = settingsItem.getSetting();
    displayName = settingsItem.getLocalizedLabel();
    branch = settingsItem.getContents() != null;

    setStyleName("PCSElement");

    if (branch) {
      addStyleName("branch");
      addStyleName("Form");
    }

    topPanel = new FlowPanel();
    topPanel.setStyleName("PCSElement-top");

    if (branch) {
      // This arrow icon indicates if the branch element is collapsed or not.
      arrow = new CssImage("Arrow");
      arrow.setStyleName("PCSElement-arrow");
      arrow.addStyleName("Collapsable");
      topPanel.add(arrow);
    }

    checkToChangeWidget = new BoolWidget();
    // A user click sets the same value on every descendant checkbox and then reports the change
    // through the shared handler.
    checkToChangeWidget.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
      public void onValueChange(ValueChangeEvent<Boolean> event) {
        checkSettingSubTree(event.getValue(), true);
        modifiedHandler.onModified(new ModifiedEvent());
      }
    });
    topPanel.add(checkToChangeWidget);

    // Only branches get a use-default button; it marks every leaf control below to use its
    // inherited default.
    if (branch) {
      useDefaultButton = new ImageButton(ImageButtonType.RESTART, Messages.INSTANCE
          .PREFERENCES_SETTINGS_USE_DEFAULT(), new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          setDefaultToSettingSubTree();
        }
      });
      topPanel.add(useDefaultButton);
    }

    HTML l = new HTML(settingsItem.getLocalizedLabel());
    l.setStyleName("PCSElement-setting-label");
    topPanel.add(l);

    // Leaves get a control widget built from their setting; SCHEME settings get an extra style on
    // the header row.
    if (!branch) {
      addStyleName("Setting");
      topPanel.addStyleName("KeyValuePair");
      if (settingsItem.getSetting() instanceof SettingScheme) {
        topPanel.addStyleName("SCHEME");
      }
      l.setStyleName("Label");
      settingControlWidget = SettingUIType.getControlWidget(settingsItem.getSetting(), null);
      // Any edit in the control ticks this setting's change checkbox, so edited values are picked
      // up by updateSettings.
      settingControlWidget.addHandler(new ModifiedHandler() {
        @Override
        public void onModified(ModifiedEvent event) {
          checkToChangeWidget.setValue(Boolean.TRUE);
        }
      }, ModifiedEvent.getType());
      topPanel.add(settingControlWidget);
    }
    add(topPanel);

    if (branch) {
      topPanel.addStyleName("branch");

      // A click on the branch header toggles between expanded and collapsed.
      topPanel.addDomHandler(new ClickHandler() {
        @Override
        public void onClick(ClickEvent event) {
          expand();
        }
      }, ClickEvent.getType());

      content = new FlowPanel();
      // Branches start collapsed; the panel restores expansion afterwards through expandAll(Set).
      content.setVisible(false);

      sContent = new FlowPanel();
      sContent.setStyleName("PCSElement-single-content");

      bContent = new FlowPanel();
      bContent.setStyleName("PCSElement-branch-content");

      content.add(sContent);
      content.add(bContent);

      add(content);
    }
  }

  /**
   * Rebuilds the child list from scratch, reusing it if it already exists. For example, items
   * [branch X, leaf a, leaf b] show as a, b, then X.
   */
  private void makeChildren(List<AdminPrefsSettingsItem> elemList, final ModifiedHandler modifiedHandler) {
    sContent.clear();
    bContent.clear();
    if (children != null) {
      children.clear();
    } else {
      children = new ArrayList<AdminPrefsSettingsElement>();
    }

    for (AdminPrefsSettingsItem item : elemList) {
      AdminPrefsSettingsElement child = new AdminPrefsSettingsElement(item, modifiedHandler);
      children.add(child);

      if (child.branch) {
        bContent.add(child);
      } else {
        sContent.add(child);
      }

    }

  }

  /**
   * True for branches, since children is created only when the item had a contents list.
   */
  public boolean isBranch() {
    return children != null;
  }

  /**
   * Highlights sit on the header row for branches and on the whole element for leaves, so both
   * places are cleared the same way search sets them.
   */
  public void searchClear() {
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.searchClear();
      }
    }
    if (branch) {
      topPanel.removeStyleName("foundSetting");
    } else {
      removeStyleName("foundSetting");
    }
  }

  /**
   * Returns true when this label or any descendant label contains s, ignoring case. Every child is
   * searched without stopping early, so all matches are highlighted, and each branch on the way to
   * a match is expanded.
   */
  public boolean search(String s) {
    boolean found = false;
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        if (child.search(s)) {
          found = true;
        }
      }
    }

    // found is true here only because of a child, so this element is a branch and content is
    // non-null.
    if (found) {
      if (!content.isVisible()) {
        toggleCollapse(false);
      }
    }

    // For example, searching "zone" matches the label "Time Zone".
    if (displayName.toLowerCase().contains(s.toLowerCase())) {
      found = true;
      if (branch) {
        topPanel.addStyleName("foundSetting");
      } else {
        addStyleName("foundSetting");
      }
    } else {
      if (branch) {
        topPanel.removeStyleName("foundSetting");
      } else {
        removeStyleName("foundSetting");
      }
    }
    return found;
  }

  /**
   * Collapses this branch and every branch below it; leaves end the recursion.
   */
  public void collapseAll() {
    if (!branch)
      return;
    if (content.isVisible()) {
      toggleCollapse(true);
    }
    if (children != null) {
      for (AdminPrefsSettingsElement e : children) {
        e.collapseAll();
      }
    }
  }

  /**
   * The argument is the collapse flag: true collapses and false expands. Nothing happens while the
   * arrow is hidden, which setEnabled(false) does, so disabled branches keep their state.
   */
  private void expand(boolean collapse) {
    if (branch && arrow != null && arrow.isVisible()) {
      toggleCollapse(collapse);
    }
  }

  /**
   * Sets the same state on the whole subtree, but stops at a branch whose arrow is hidden and
   * leaves its descendants as they are.
   */
  public void expandAll(boolean collapse) {
    if (branch && arrow != null && arrow.isVisible()) {
      toggleCollapse(collapse);
      if (children != null) {
        for (AdminPrefsSettingsElement child : children) {
          child.expandAll(collapse);
        }
      }
    }
  }

  /**
   * Passes the current visibility as the collapse flag, so a visible branch collapses and a hidden
   * one expands.
   */
  private void expand() {
    expand(content.isVisible());
  }

  /**
   * Adds the display name of each expanded branch in the subtree. Names are the key, so branches
   * that share a label share one entry.
   */
  public void collectExpanded(Set<String> itemDisplayList) {
    if (expandedBranch) {
      itemDisplayList.add(displayName);
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.collectExpanded(itemDisplayList);
      }
    }
  }

  public void expandAll(Set<String> itemDisplayList) {
    if (!branch) {
      return;
    }
    // A branch whose name is in the set is expanded; any other branch is collapsed.
    boolean expand = !itemDisplayList.contains(displayName);
    expand(expand);
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.expandAll(itemDisplayList);
      }
    }
  }

  String getName() {
    return displayName;
  }

  /**
   * The clicked element's widget already holds the new value, so only descendants are set here.
   */
  private void checkSettingSubTree(Boolean bool, boolean clicked) {
    if (!clicked) {
      checkToChangeWidget.setValue(bool, false, true);
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.checkSettingSubTree(bool, false);
      }
    }
  }

  /**
   * Leaves whose control is a ValueWidget are switched to their inherited default, and their
   * checkbox is ticked first if they were not already using it, so the switch counts as a change.
   * Branches only recurse.
   */
  private void setDefaultToSettingSubTree() {
    debugLogger.console("call " + displayName + " setDefaultToSettingSubTree()");
    if (settingControlWidget != null && settingControlWidget instanceof ValueWidget<?>) {
      ValueWidget<?> vw = (ValueWidget<?>) settingControlWidget;
      if (!vw.isUseInheritedDefaultValue()) {
        checkToChangeWidget.setValue(true, false, true);
      }
      vw.setUseInheritedDefaultValue(true, false);
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.setDefaultToSettingSubTree();
      }
    }
  }

  /**
   * True if any checked element in the subtree has a ValueWidget control that uses the inherited
   * default value.
   */
  public boolean hasDefaultSelected() {
    if (checkToChangeWidget.getValue()) {
      if (settingControlWidget != null && settingControlWidget instanceof ValueWidget) {
        if (((ValueWidget<?>) settingControlWidget).isUseInheritedDefaultValue()) {
          return true;
        }
      }
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        if ( child.hasDefaultSelected()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * True if any checkbox in this subtree, including a branch's own, is ticked.
   */
  public boolean isAnySelected() {
    if (checkToChangeWidget.getValue()) {
      return true;
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        if (child.isAnySelected()) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean isTimezoneSelected() {
    // The first element in depth-first order whose setting id equals "tz", ignoring case, decides
    // the result on its own checkbox, and its children are not searched.
    if (setting != null && setting.getId() != null && "TZ".toLowerCase().equals(setting.getId().toLowerCase())) {
      return checkToChangeWidget.getValue();
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        if (child.isTimezoneSelected()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Branches enable their default button and leaves toggle read-only on a ValueWidget control.
   * Hiding the arrow also blocks the expand and collapse methods.
   */
  public void setEnabled(boolean enabled) {
    checkToChangeWidget.setEnabled(enabled);
    if (branch) {
      useDefaultButton.setEnabled(enabled);
    } else if (settingControlWidget instanceof ValueWidget) {
      ValueWidget<?> vw = (ValueWidget<?>) settingControlWidget;
      vw.setReadOnly(!enabled);
    }
    if (arrow != null) {
      arrow.setVisible(enabled);
    }
  }

  public void setEnabledAll(boolean enabled) {
    setEnabled(enabled);
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.setEnabledAll(enabled);
      }
    }
  }

  /**
   * A leaf counts as changed when its checkbox is ticked, and a branch counts as changed when any
   * child does. In summary mode unchanged elements are hidden and changed collapsed branches are
   * opened; leaving summary mode shows the unchanged elements again and re-enables everything.
   */
  public boolean toggleSummary(boolean summaryMode) {
    boolean changed = false;

    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        if (child.toggleSummary(summaryMode)) {
          changed = true;
        }
      }
    } else {
      changed = checkToChangeWidget.getValue();
    }
    // This must run before setEnabled below, which hides the arrow in summary mode and would make
    // expand(false) do nothing.
    if (summaryMode && changed && branch && !content.isVisible()) {
      expand(false);
    }

    if (!changed) {
      setVisible(!summaryMode);
    }

    setEnabled(!summaryMode);

    return changed;
  }

  /**
   * Each checked leaf copies its control's value into its setting and adds the setting id to the
   * list, in depth-first order.
   */
  public void updateSettings(List<String> changedSettingsIdList) {
    if (!branch && settingControlWidget != null && checkToChangeWidget.getValue()) {
      // Read before the update so that the log line can show both the old and the new value.
      String oldStringValue = setting.getStringValue();
      SettingUIType.updateSettingFromWidget(setting, settingControlWidget);
      changedSettingsIdList.add(setting.getId());
      debugLogger.console("Change setting (ID=" + setting.getId() +" colId=" + setting.getColId() + " Label=" + setting.getLocalizedLabel() + ") from '" + oldStringValue + "' to '" + setting.getStringValue() + "' overwriteDefault=" + setting.isOverwriteDefault());
    }
    if (children != null) {
      for (AdminPrefsSettingsElement child : children) {
        child.updateSettings(changedSettingsIdList);
      }
    }
  }
}
