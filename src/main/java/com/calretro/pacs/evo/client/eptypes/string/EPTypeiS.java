/*
 * String column type with no behaviour beyond EPTypeString.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

public class EPTypeiS extends EPTypeString {
	public EPTypeiS(EPTypeShared sharedType) {
		super(sharedType);
	}
}
