/*
 * Shows a dashlet's server version details as a form of label and widget rows inside a scroll
 * panel. The constructor builds the panel and fills it once, and refresh rebuilds it from the base
 * descriptor. A version entry becomes a KeyValuePair row only when its key name is among the
 * dashlet's selected settings and its value is non-null.
 */
package com.calretro.pacs.evo.client.pages.dashboard.dashlet;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.evo.client.list.gui.GUIHelper;
import com.calretro.pacs.evo.client.pages.settings.SettingUIType;
import com.calretro.pacs.modules.gwt.datastructure.list.SimpleEntry;
import com.calretro.pacs.modules.gwt.debug.client.Debug;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletBase;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.DashletVersion;
import com.calretro.pacs.modules.gwt.descriptors.dashlet.ServerInfoVersionEnum;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingKeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.settings.SettingType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

public class DashletVersionContent extends ScrollableDashletContent {

  public DashletVersionContent(DashletBase base) {
    super(base);
    addScrollPanel();

    basePanel = new FlowPanel();
    basePanel.addStyleName("Form");
    // basePanel must be assigned before this call, or makeContent logs and returns without adding
    // rows.
    makeContent();

    scroller.add(basePanel);
  }

  protected void makeContent() {
    if (basePanel == null) {
      Debug.console("Version basepanel is null!");
      return;
    }
    // Clearing first makes each refresh replace the rows rather than append duplicates.
    basePanel.clear();
    DashletVersion dashVersion = (DashletVersion) base;
    for (SimpleEntry<ServerInfoVersionEnum, SettingKeyValueList> entry : dashVersion.getVersionData().getItems()) {

      // Selection is matched by enum constant name, and entries without a value are skipped even
      // when selected.
      if (dashVersion.getVersionSetting().getSelected().contains(entry.getKey().name()) && entry.getValue() != null) {
        SettingType setting = entry.getValue();
        Widget w = SettingUIType.getControlWidget(setting, null);

        String label = "";
        if (setting.getColId() != null) {
          label = GUIHelper.getLabel(setting.getColId());
          // A label equal to the column id is treated as untranslated, so the localized label is
          // preferred when one exists.
          if (label.equals(setting.getColId()) && setting.getLocalizedLabel() != null) {
            label = setting.getLocalizedLabel();
          }
        } else {
          label = setting.getLocalizedLabel();
        }
        final KeyValuePair kvp = new KeyValuePair(label, w, true);
        // The setting id is added as a style name so single rows can be styled.
        if (setting.getId() != null && !setting.getId().isEmpty()) {
          kvp.addStyleName(setting.getId());
        }
        basePanel.add(kvp);
      }
    }
  }

  FlowPanel basePanel;


  @Override
  public void makeString() {
    s = "";
  }

  @Override
  public void append() {
    h = createSafeHtml(s);
    add(h);
  }

  @Override
  public void setSize(int width, int height) {

  }

  @Override
  public boolean isConfigurable() {
    return true;
  }

  @Override
  public void refresh() {
    // Without a base descriptor the existing rows are left unchanged.
    if (this.base != null) {
      makeContent();
    }
  }
}
