/*
 * Type used for the LIST column; it behaves like the base type except that its header filter is an
 * EPFilterCompoundList.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilterCompoundList;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.google.gwt.event.dom.client.ChangeHandler;

public class EPTypeCompoundList extends EPType{

    public EPTypeCompoundList(EPTypeShared sharedType) {
        super(sharedType);
    }

    @Override
    public EPFilter<?> getFilter(ChangeHandler changeFilter) {
        return new EPFilterCompoundList(changeFilter);
    }
    
}
