/*
 * Drop-down for AutoYesNo values with localized labels. The static getLabel returns the same label
 * text for a value, for read-only display elsewhere.
 */
package com.calretro.pacs.evo.client.pages.devices.edit;

import com.calretro.pacs.modules.gwt.descriptors.devices.AutoYesNo;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;

public class AutoYesNoDropDown extends DropDown<AutoYesNo> {
    /**
     * The labels are read once, when the class loads, and every instance and getLabel share them.
     */
    private static String auto = Messages.INSTANCE.DROPDOWN_AUTO();
    private static String yes = Messages.INSTANCE.termYES();
    private static String no = Messages.INSTANCE.termNO();

    public AutoYesNoDropDown() {
        super(null, 120);
        // The entries are listed in the order Auto, No, Yes, not in the order the fields are
        // declared.
        add(auto, AutoYesNo.AUTO);
        add(no, AutoYesNo.NO);
        add(yes, AutoYesNo.YES);
    }

    public static String getLabel(AutoYesNo t) {
        // Null, or a value outside the three cases, gives an empty string.
        if (t == null) return "";
        switch (t) {
            case AUTO : return auto;
            case YES : return yes;
            case NO : return no;
        }
        return "";
    }
}
