/*
 * Status type that edits through a StatusWidget built from the descriptor's status element and the
 * current value, and reads the chosen entry's value back. It inherits EPTypest's disabled null
 * choice and EPTypeEnum's filter.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.evo.client.list.gui.useraccounts.StatusWidget;
import com.calretro.pacs.modules.gwt.descriptors.domain.elements.StatusElem;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedSTAT;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeSTAT extends EPTypest {

    public EPTypeSTAT(EPTypeSharedSTAT sharedType) {
        super(sharedType);
    }
    
    @Override
    protected Widget getEditWidgetType(String value) {
        StatusElem statusElem = ((EPTypeSharedSTAT) getSharedType()).getStatusElem();
        StatusWidget statusWidget = new StatusWidget(statusElem, value);
        return statusWidget;
    }
   
    @Override
    public String getEditValue() {
        if (editWidget == null) {
            return null;
        }

        DropDown<String> listBox = (DropDown<String>) editWidget;

        // Returns the value field of the selected dropdown entry; without an edit widget the
        // earlier check returns null.
        return listBox.getSelected().value;
    }
}
