/*
 * Wraps a MultiChoiceWidget of device SOP classes and adds a toggle button that selects or
 * deselects every entry. Value, selection and clear calls go straight to the MultiChoiceWidget and
 * leave the toggle's state as it was.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.forms.MultiChoiceWidget;
import com.calretro.pacs.modules.gwt.datastructure.list.KeyValueList;
import com.calretro.pacs.modules.gwt.descriptors.devices.DeviceSopClass;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.button.ImageButtonToggle;
import com.calretro.pacs.modules.gwt.nyui.shared.ImageButtonType;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import java.util.List;

public class SOPClassesUserWidget extends Composite {
  protected ImageButtonToggle checkAllButton;
  protected MultiChoiceWidget<DeviceSopClass> sopclasses;
  protected FlowPanel base = new FlowPanel();

  public SOPClassesUserWidget() {
    
    sopclasses = new MultiChoiceWidget<DeviceSopClass>(true);
    sopclasses.setWidth("415px");
    sopclasses.setHeight("500px");

    checkAllButton = new ImageButtonToggle(ImageButtonType.TOGGLE_CHECKBOX, Messages.INSTANCE.GENERIC_SELECT_ALL());

    HorizontalPanel buttons = new HorizontalPanel();
    Label lab = new Label(Messages.INSTANCE.GENERIC_SELECT_ALL());
    buttons.add(lab);
    // The label's parent element is the panel cell created by buttons.add(lab), so this line must
    // come after that call. It centres the label vertically beside the button.
    lab.getElement().getParentElement().setAttribute("style", "vertical-align: middle");

    checkAllButton.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
      @Override
      public void onValueChange(ValueChangeEvent<Boolean> event) {
        // Boolean.TRUE.equals treats a null value as unchecked, so a null value deselects
        // everything.
        if (Boolean.TRUE.equals(event.getValue())) {
          sopclasses.selectAll();
          // The title names the action the next click will perform.
          checkAllButton.setTitle("Deselect all");
        }
        else {
          sopclasses.deselectAll();
          checkAllButton.setTitle(Messages.INSTANCE.GENERIC_SELECT_ALL());
        }
      }
    });

    buttons.add(checkAllButton);
    base.add(buttons);
    base.add(sopclasses);
    initWidget(base);
  }

  public void clear(){
    sopclasses.clear();
  }
  
  public void setValue(KeyValueList<String, DeviceSopClass> value){
    sopclasses.setValue(value);
  }
  
  public void setSelected(List<DeviceSopClass> list){
    sopclasses.setSelected(list);
  }
  
  public List<DeviceSopClass> getAllSelected(){
    return sopclasses.getAllSelected();
  }
}
