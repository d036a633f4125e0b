/*
 * Base for text column types; it only forwards the shared type to EPType.
 */
package com.calretro.pacs.evo.client.eptypes.string;

import com.calretro.pacs.evo.client.eptypes.EPType;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

public class EPTypeString extends EPType{

	public EPTypeString(EPTypeShared sharedType) {
		super(sharedType);

	}
}
