/*
 * Plain string descriptor with no overrides, extended by the MODY, fw, iS and pw types.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

public class EPTypeSharedString extends EPTypeShared {

	private static final long serialVersionUID = 1L;
	
	public EPTypeSharedString(){}
}
