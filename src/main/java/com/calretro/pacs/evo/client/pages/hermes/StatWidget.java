/*
 * Shows a fixed caption followed by a value label that reads "?" until setValue replaces its text.
 */
package com.calretro.pacs.evo.client.pages.hermes;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

public class StatWidget extends FlowPanel
{
  private Label label = new Label();
  private Label value = new Label("?");

  public StatWidget(String labelText)
  {
    // The caption gets ": " appended, so "Log count" shows as "Log count: ".
    label.setText(labelText + ": ");

    this.setStyleName("StatElem");
    label.setStyleName("Label");
    value.setStyleName("Value");

    this.add(label);
    this.add(value);
  }

  public void setValue(String val)
  {
    value.setText(val);
  }
}
