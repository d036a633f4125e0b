/*
 * Person-name column type that behaves exactly like EPTypePN, passing the shared type and the
 * person-name filter setting straight through.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.modules.gwt.datastructure.settings.InheritedValue;
import com.calretro.pacs.modules.gwt.descriptors.settings.custlabels.UsePersonNameFilterEnum;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

public class EPTypePANM extends EPTypePN {
	public EPTypePANM(EPTypeShared sharedType, InheritedValue<UsePersonNameFilterEnum> usePersonNameFilter) {
		super(sharedType, usePersonNameFilter);
	}
}
