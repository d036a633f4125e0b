/*
 * Checks each single value of a multi-value field and returns an error message naming the field
 * when the value holds any of the characters listed in PATTERN, or null when it has none.
 */
package com.calretro.pacs.evo.client.forms;

import com.calretro.pacs.evo.client.list.gui.useraccounts.MultiValueWidget;
import com.google.gwt.regexp.shared.RegExp;

public class AEListWidget  extends MultiValueWidget {   
    static RegExp PATTERN = RegExp.compile("[()',\" \\\\\n\t=#*]");

    public String validateSingle(String value)
    {
        if (PATTERN.test(value)) {
            return "Field " + (getFieldName().isEmpty()? "": getFieldName()
                                                                + " ") + "may not contain ()',\" \\\n\t=#* characters.";
        }
        return null;
    }
}
