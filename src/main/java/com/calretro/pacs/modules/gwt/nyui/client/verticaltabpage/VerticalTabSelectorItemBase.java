/*
 * Common panel base shared by selector items and category groups.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import com.google.gwt.user.client.ui.FlowPanel;

public class VerticalTabSelectorItemBase extends FlowPanel {
  
}
