/*
 * String descriptor type with no behavior beyond EPTypeSharedString.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

public class EPTypeSharedpw extends EPTypeSharedString{

	private static final long serialVersionUID = 1L;
	
	public EPTypeSharedpw(){}
	
}
