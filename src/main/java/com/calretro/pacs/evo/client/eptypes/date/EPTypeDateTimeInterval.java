package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.EPFilter;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTimeIntervalFromTo;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.google.gwt.event.dom.client.ChangeHandler;

/**
 Implements a class for DATETIMEINTERVAL EPTypes and provides media for getting other necessary data,
 which is specifical for the current EPType, so that it is taken into account for
 the filter, context menu, displaying format, etc.
 */
public class EPTypeDateTimeInterval extends EPType {

	/** Name of the data column. */
	protected String m_localizedNameOfDataColid;

	/**
	 * The name is stored, but the interval filter is built without it.
	 */
	public EPTypeDateTimeInterval(EPTypeShared sharedType, String name) {
		super(sharedType);
		m_localizedNameOfDataColid = name;
	}

	@Override
	public EPFilter<?> getFilter(ChangeHandler changeFilter) {
		return new EPFilterDateTimeIntervalFromTo(changeFilter);
	}
}
