/*
 * Text widget for identifiers: validate adds a localized error when the value has any character
 * other than ASCII letters, digits, dot, underscore or hyphen, and isEmpty ignores surrounding
 * whitespace.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.evo.client.list.gui.useraccounts.TextWidget;
import com.calretro.pacs.modules.gwt.localize.client.Messages;

import java.util.List;

public class IdWidget extends TextWidget{

    protected String getInvalidCharLocalizedMessage() {
        String fieldNameLocalized = getFieldName().isEmpty() ? "" : getFieldName();
        return Messages.INSTANCE.INVALID_CHAR_IN_ID(fieldNameLocalized, "._-");
    }

    public List<String> validate() {
        List<String> result = super.validate();
        // The pattern ends in *, so an empty value matches and this check never flags it.
        if(!getValue().matches("[a-zA-Z0-9._-]*")){
            result.add(getInvalidCharLocalizedMessage());
        }
        return result;
    }

    public boolean isEmpty() {
        return getValue().trim().isEmpty();
    }
}
