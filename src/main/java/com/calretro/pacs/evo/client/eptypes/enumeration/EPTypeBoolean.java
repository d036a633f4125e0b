/*
 * Defines a boolean column type on top of the enum type. It disables null, builds a boolean choice
 * filter wrapped in an is / is-not negation, and returns "1" as the default header filter value.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterCustomBoolean;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterNegate;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.calretro.pacs.modules.gwt.localize.client.Messages;
import com.google.gwt.event.dom.client.ChangeHandler;

public class EPTypeBoolean extends EPTypeEnum {
    public EPTypeBoolean(EPTypeSharedEnum sharedType) {
        super(sharedType);
        // Applied after the parent constructor has run, so this type keeps the flag off.
        setEnableNull(false);
    }

    @Override
    public EPFilter<?> getFilter(ChangeHandler changeFilter) {
        ListItemString[] items = ((EPTypeSharedEnum) getSharedType()).getList().toArray(new ListItemString[]{});
        EPFilterCustomBoolean epfBoolean = new EPFilterCustomBoolean(changeFilter, items);
        // The choice list is built from the shared type's list items, and its empty-value
        // filtering is switched off.
        epfBoolean.setFilterEmpty(false);

        String sIs = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHIS();
        String sIsNot = Messages.INSTANCE.MELLEVEX_IMFILTER_SEARCHISNOT();
        // Wrapping the boolean filter lets the user switch between the is and is-not labels.
        return new EPFilterNegate<>(changeFilter, epfBoolean, sIs, sIsNot);
    }

    @Override
    public String getDefHeaderFilterValue() {
        return "1";// checked
    }
}
