/*
 * Inherits all name formatting; passing a map replaces the format map shared statically by all
 * instances.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

import java.util.Map;

public class EPTypeSharedPANM extends EPTypeSharedPN {

	private static final long serialVersionUID = 1L;

	public EPTypeSharedPANM() {
	}
	
	public EPTypeSharedPANM(Map<String,String[]> format) {
		super(format);
	}

}
