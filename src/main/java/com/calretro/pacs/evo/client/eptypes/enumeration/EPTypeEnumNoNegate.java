/*
 * Enumerated type whose filter is a bare multi-choice over the descriptor's items, without the
 * is/is-not wrapper that EPTypeEnum adds. Its editing behaviour is inherited unchanged.
 */
package com.calretro.pacs.evo.client.eptypes.enumeration;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterMultiChoice;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.enumeration.EPTypeSharedEnum;
import com.google.gwt.event.dom.client.ChangeHandler;

public class EPTypeEnumNoNegate extends EPTypeEnum {

    public EPTypeEnumNoNegate(EPTypeSharedEnum sharedType) {
        super(sharedType);
    }
    
    @Override
    public EPFilter<?> getFilter(ChangeHandler changeFilter) {
        // The list is copied into an array, in its current order, each time a filter is requested.
        return new EPFilterMultiChoice(
                changeFilter, 
                (ListItemString[]) ((EPTypeSharedEnum) getSharedType()).getList().toArray(new ListItemString[0]),
                null, 
                true);
    }
}
