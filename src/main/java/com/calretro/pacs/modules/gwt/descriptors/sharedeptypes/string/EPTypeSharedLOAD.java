/*
 * Overrides the inherited hex rendering: the value is shown unchanged with "%" appended, so "75"
 * displays as "75%", while null or empty input gives "".
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

import java.io.Serializable;

public class EPTypeSharedLOAD extends EPTypeSharediS implements Serializable{

	private static final long serialVersionUID = 1L;
	
	// Constructors
	public EPTypeSharedLOAD(){}
	
	
	@Override
	public String displayText(String value){
		if(value != null && !value.isEmpty()){
			return value + "%";
		}else{
			return "";
		}
	}

}
