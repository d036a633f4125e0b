package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

/**
 * Lets a tab key group itself under a named category in VerticalTabPage; a null category leaves
 * the item ungrouped.
 */
public interface HasCategories {

  public String getCategory();

  /**
   * The caption of the tab key itself.
   */
  public String getLocalizedLabel();

}
