/*
 * A labelled row that pairs a right's display name with its MultiStateCheckBox. Clicks on the
 * label are forwarded to the checkbox, so clicking the text cycles the box's state just as
 * clicking the box does.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.KeyValuePair;
import com.calretro.pacs.modules.gwt.nyui.client.button.MultiStateCheckBox;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;

public class RightLine extends KeyValuePair {

  private MultiStateCheckBox chkBox;
 
  public RightLine(String rightLabel, MultiStateCheckBox chkBox) {
    super(rightLabel, chkBox);
    this.chkBox = chkBox;
    addStyleName("RightLine");
    labelLabel.addDomHandler(new ClickHandler() {

      @Override
      public void onClick(ClickEvent event) {
        RightLine.this.chkBox.click(event);
      }
      
    }, ClickEvent.getType());
  }
  

}
