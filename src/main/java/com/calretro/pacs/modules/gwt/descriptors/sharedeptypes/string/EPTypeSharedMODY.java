/*
 * String descriptor type that adds nothing to EPTypeSharedString's behavior.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

public class EPTypeSharedMODY extends EPTypeSharedString{

	private static final long serialVersionUID = 1L;
	
	public EPTypeSharedMODY(){}
	
	
}
