/*
 * Edits a person name as five text fields (prefix, first, middle, last and suffix) on top of
 * MultiFieldTextWidget, and can split a full name into them or compose them back into one string.
 * An optional maximum length caps the composed name by limiting each field to the room that is
 * left.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.eptypes.string.EPTypePN;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedPN;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;

public class NameWidget extends MultiFieldTextWidget {

    TextBox prefBox;
    TextBox firstBox;
    TextBox middleBox;
    TextBox lastBox;
    TextBox postfBox;
    /**
     * Limit on the composed name's length; zero or less turns off the per-field caps in the change
     * handler and in setValue.
     */
    protected int maxLength;

    public NameWidget() {
        setAllFieldsVisible(true);
        setBoxes(new TextBox[]{prefBox, firstBox, middleBox, lastBox, postfBox},
                new String[]{Messages.INSTANCE.PN_PREFIX(), Messages.INSTANCE.PN_FIRSTNAME(), Messages.INSTANCE.PN_MIDDLENAME(), Messages.INSTANCE.PN_LASTNAME(), Messages.INSTANCE.PN_SUFIX()});
        setFieldCssNames(new String[] { "Pref", "First", "Middle", "Last", "Suf" });
        addStyleName("NameEditor");
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].addChangeHandler(new ChangeHandler() {
                
                @Override
                public void onChange(ChangeEvent event) {
                    // Each box may grow only by the room left in the composed name: with a limit
                    // of 20 and a composed length of 15, remain is 5, so a box holding "Ann" gets
                    // a maximum of 8.
                    if (maxLength > 0) {
                        int remain = maxLength - getComposedUserName().length();
                        for (int j = 0; j < boxes.length; j++) {
                            boxes[j].setMaxLength(boxes[j].getValue().length() + remain);
                        }
                    }
                }
            });
        }
    }
    
    @Override
    public void setValue(String... values) {
        super.setValue(values);
        // The read-only view shows the composed name as formatted by the shared type registered
        // for the "PANM" domain element.
        readOnlybox.setText(DomainColId.getDomainElem("PANM").getSharedType().displayText(EPTypePN.getComposedName(values)));
        if (maxLength > 0) {
            int remain = maxLength - getComposedUserName().length();
            for (int j = 0; j < boxes.length; j++) {
                boxes[j].setMaxLength(boxes[j].getValue().length() + remain);
            }
        }
    }
    
    public void setComposedUserName(String fullName) {
        String[] nameParts = EPTypeSharedPN.divideName(fullName, true);
        setValue(nameParts);
    }
    
    public String getComposedUserName() {
        return EPTypePN.getComposedName(getValue());
    }
    
    @Override
    public String[] getValue() {
        // Entries are trimmed, so the composed name and the length caps do not count leading or
        // trailing spaces.
        String[] result = new String[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            String value = boxes[i].getText();
            if (value != null) {
                value = value.trim();
            }
            result[i] = value;    
        }
        return result;
    }

    public void setMaxLenght(int maxLength) {
        this.maxLength = maxLength;
        // Applies the caps at once, using the same arithmetic as the change handler.
        int remain = maxLength - getComposedUserName().length();
        for (int j = 0; j < boxes.length; j++) {
            boxes[j].setMaxLength(boxes[j].getValue().length() + remain);
        }
    }
}
