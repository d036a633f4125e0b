/*
 * Text field whose validation adds one error to the base errors when the value contains any
 * character from a fixed set: parentheses, quote marks, comma, space, backslash, newline, tab,
 * equals, hash and asterisk.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.helper.ClientToolbox;

import java.util.List;

public class AeTitleWidget extends TextWidget {
    private static final String AETITLE_INVALID_PATTERN = "()',\" \\\n\t=#*";
    
    @Override
    public List<String> validate() {
        List<String> errors = super.validate();
        if (ClientToolbox.containsAny(getValue(), AETITLE_INVALID_PATTERN)) {
            String fieldText = getFieldName().isEmpty() ? "" : getFieldName();
            // The message quotes the raw character set, including the literal newline and tab
            // characters.
            errors.add("Field " + fieldText + " may not contain " + AETITLE_INVALID_PATTERN + " characters.");
        }
        return errors;
    }
    
}
