/*
 * Integer column type fixed to the range 0 through 100, with no validation or fill format.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.evo.client.eptypes.number.EPTypeNumberInt;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.number.EPFilterIntFromTo;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string.EPTypeSharedLOAD;
import com.google.gwt.event.dom.client.ChangeHandler;

public class EPTypeLOAD extends EPTypeNumberInt {
	public EPTypeLOAD(EPTypeSharedLOAD sharedType) {
		super(sharedType, 0, 100, null, null);
	}

	@Override
	public EPFilter<?> getFilter(ChangeHandler changeFilter) {
		// This is a plain 0 to 100 from-to filter without the parent's negation wrapper, so no
		// is-not-between choice is offered.
		return new EPFilterIntFromTo(changeFilter, 0, 100, null, null);
	}
}
