/*
 * Edits up to three e-mail addresses in separate labelled text boxes on top of the shared
 * multi-field text widget, and also shows them joined in a read-only box. validate reports an
 * error only when the field is mandatory and isEmpty holds.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import com.calretro.pacs.evo.client.list.gui.GUIHelper;
import com.calretro.pacs.modules.gwt.nyui.client.textbox.TextBox;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class EmailEditor extends MultiFieldTextWidget{
    private TextBox email1Box;
    private TextBox email2Box;
    private TextBox email3Box;
    private TextBox[] boxes = {email1Box,email2Box,email3Box};

    public EmailEditor(){
        super();
        this.addStyleName("Email");
        // Labels are matched to the boxes by position, so the first box gets the MAIL label.
        setBoxes(boxes, new String[] {GUIHelper.getLabel("MAIL"),GUIHelper.getLabel("EMA2"),GUIHelper.getLabel("EMA3")} );
    }
    
    @Override
    public List<String> validate(){
        List<String> result = new ArrayList<String>();
        if (isMandatory() && isEmpty()) {
            // flash draws attention to the field before the message is returned; an empty result
            // list means the field is valid.
            flash();
            result.add("Required because multilevel authentication is enabled.");
        }

        return result;
    }

    public void setMaxLenght(int maxLength) {
        for (int i=0; i<boxes.length; i++) {
            boxes[i].setMaxLength(maxLength);
        }
    }
    
    @Override
    public void setValue(String... values) {
        super.setValue(values);
        
        final StringJoiner strjoin = new StringJoiner(",");
        // Null and empty entries are skipped so the read-only text has no stray commas; the values
        // a, empty and c are shown as a,c.
        if(values != null) {
            for(String value : values) {
                if(value != null && !value.equals(""))
                    strjoin.add(value);
            }
        }
        readOnlybox.setText(strjoin.toString());
    }
}
