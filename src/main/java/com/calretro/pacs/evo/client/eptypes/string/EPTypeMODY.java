/*
 * String column type that adds nothing to EPTypeString.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

public class EPTypeMODY extends EPTypeString {
	public EPTypeMODY(EPTypeShared sharedType) {
		super(sharedType);
	}
}
