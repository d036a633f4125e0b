/*
 * Two-field text editor for phone numbers. The boxes array and the two labels from GUIHelper are
 * passed, in matching order, to the MultiFieldTextWidget base through setBoxes.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.list.gui.GUIHelper;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;

public class PhoneNumberEditor extends MultiFieldTextWidget {
  private TextBox phone1Box;
  private TextBox phone2Box;
  
  private TextBox[] boxes = {phone1Box, phone2Box};

  public PhoneNumberEditor(){
    addStyleName("Phone");
    setBoxes(boxes, new String[]{GUIHelper.getLabel("UPH1"), GUIHelper.getLabel("UPH2")});
   }


  /**
   * Passes the varargs array straight to the inherited setValue.
   */
  public void setEmailAdresses(String... emails) {
    setValue(emails);
  }


  public void setMaxLenght(int maxLength) {
    for(int i =0; i<boxes.length; i++){
      boxes[i].setMaxLength(maxLength);
    }
  }

}
