/*
 * ID text field that adds a character check to the inherited validation and treats whitespace-only
 * input as empty.
 */
package com.calretro.pacs.evo.client.list.gui.useraccounts;

import java.util.List;

public class IdWidget extends TextWidget {
    private static final String REGEXP_VALUE = "[a-zA-Z0-9._ ]*";

    @Override
    public List<String> validate() {
        List<String> result = super.validate();
        // The whole value must be letters, digits, dots, underscores or spaces, so an empty value
        // passes.
        if (!getValue().matches(REGEXP_VALUE)) {
            String fieldName = (getFieldName().isEmpty() ? "" : getFieldName());
            String errorMessage = "Invalid character in ID field " + fieldName;
            result.add(errorMessage);
        }

        return result;
    }

    @Override
    public boolean isEmpty() {
        return getValue().trim().isEmpty();
    }
}
