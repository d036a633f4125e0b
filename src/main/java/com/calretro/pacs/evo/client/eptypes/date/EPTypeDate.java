package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeBaseForCells;
import com.calretro.pacs.evo.client.list.gui.box.contextmenu.ContextTypeDate;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTime;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainColId;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.date.EPTypeSharedDATE2;
import com.google.gwt.event.dom.client.ChangeHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 Implements a class for DATE EPTypes and provides media for getting other necessary data,
 which is specifical for the current EPType, so that it is taken into account for
 the filter, context menu, displaying format, etc.
 */
public class EPTypeDate extends EPType {

	/** Name of the data column, passed to the filter. */
	protected String localizedNameOfDataColid;

	public EPTypeDate(EPTypeShared sharedType, String name) {
		super(sharedType);
		localizedNameOfDataColid = name;
	}

	@Override
	public String getDefHeaderFilterValue() {
		return "0 days";
	}

	@Override
	public EPFilter<?> getFilter(ChangeHandler changeFilter) {
		return new EPFilterDateTime(changeFilter, localizedNameOfDataColid);
	}

	@Override
	public List<ContextTypeBaseForCells> getContextItems() {
		// The parent list may be null; the date context item is always added last.
		List<ContextTypeBaseForCells> list = super.getContextItems();
		if (list == null) {
			list = new ArrayList<ContextTypeBaseForCells>();
		}
		list.add(new ContextTypeDate());
		return list;
	}

	@Override
	public String getSample() {
		// The sample always uses the input format of the DATE domain type and today's date,
		// whatever the column is.
		return (((EPTypeSharedDATE2)(DomainColId.getDomainElem("DATE").getSharedType())).getInputString(new Date()));
	}
}
