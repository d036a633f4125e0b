/*
 * Holds the pixel sizes shared by the tab page layout: the header band height and the selector
 * column width.
 */
package com.calretro.pacs.modules.gwt.nyui.client.verticaltabpage;

import java.io.Serializable;

public class VerticalTabPageConstants implements Serializable {
  private static final long serialVersionUID = 1L;

  public static final int HEADER_HEIGHT = 48;
  public static final int SELECTOR_WIDTH = 250;
  
}
