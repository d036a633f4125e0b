/*
 * A full-area LayoutPanel showing a "Collecting data ..." label, which HermesView displays until
 * its first poll runs.
 */
package com.calretro.pacs.evo.client.pages.hermes;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;

public class WaitPanel extends LayoutPanel
{
  public WaitPanel()
  {
    Label text = new Label("Collecting data ...");
    this.setStyleName("waitpanel");
    text.setStyleName("waitpanel-text");
    this.add(text);
    // The label starts 55% down the panel and is 24px tall, so it stays near the vertical middle
    // at any panel height.
    this.setWidgetTopHeight(text, 55, Style.Unit.PCT, 24, Style.Unit.PX);

  }
}
