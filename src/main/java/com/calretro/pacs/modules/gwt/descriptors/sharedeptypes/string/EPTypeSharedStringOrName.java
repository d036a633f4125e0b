package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;

/**
 * This is a type for objects that can take two possible values, 
 * either a string or a DICOM formatted name.
 */

public class EPTypeSharedStringOrName extends EPTypeShared {

	private static final long serialVersionUID = 1L;

}
