package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;

public class JDropDownWidget extends ValueWidget<String> {
    
    private final DropDown<String> dropDown = new DropDown<String>(null);

    private String singleOriginalValue;

    public JDropDownWidget() {

        dropDown.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                // Modified fires only when the selection differs from the original value.
                if (!event.getValue().equals(singleOriginalValue)){
                    ModifiedEvent.fire(JDropDownWidget.this, new ModifiedEvent());
                }
            }
        });
        initWidget(dropDown);
    }

    public void clear() {
        dropDown.clearContent();
    }

    public void addEntry(String label, String value) {
        dropDown.add(label, value);
    }

    @Override
    public void setAsOriginal() {
        clearDirty();
        singleOriginalValue = getValue();
    }

    @Override
    public void resetToOriginal() {
        // The superclass part runs first, then the stored original is selected again.
        super.resetToOriginal();
        setValue(singleOriginalValue);
    }

    @Override
    public HandlerRegistration addFocusHandler(FocusHandler handler) {
        return dropDown.addFocusHandler(handler);
    }

    @Override
    public HandlerRegistration addBlurHandler(BlurHandler handler) {
        return dropDown.addBlurHandler(handler);
    }

    @Override
    public String getValue() {
        return dropDown.getValue();
    }


    @Override
    public void setValue(String value) {
        // Setting a value also makes it the new original, so a change event caused by this call
        // does not fire ModifiedEvent.
        singleOriginalValue = value;
        dropDown.setValue(value);
    }

    @Override
    public boolean isEmpty() {
        // Empty when there are no entries or the selected entry carries a null value.
        return (dropDown.getItemCount()==0 || dropDown.getSelected().value == null);
    }

    public String getSelectedLabel(){
        return dropDown.getSelected().label;
    }

}
