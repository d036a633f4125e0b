package com.calretro.pacs.evo.client.eptypes.date;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

/**
 Implements a class for DATE2 EPTypes and provides media for getting other necessary data,
 which is specifical for the current EPType, so that it is taken into account for
 the filter, context menu, displaying format, etc.
 */
public class EPTypeDATE2 extends EPTypeDA_TM {

	/**
	 * Inherits all behavior from EPTypeDA_TM.
	 */
	public EPTypeDATE2(EPTypeShared sharedType, String name) {
		super(sharedType, name);
	}
}
