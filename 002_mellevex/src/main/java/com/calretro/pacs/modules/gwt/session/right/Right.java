/*
 * Serializable contract for a right identified by an id and typed as PACS or PLUGIN.
 */
package com.calretro.pacs.modules.gwt.session.right;

import java.io.Serializable;

public interface Right extends Serializable {

	public static enum RightType {
		
		PACS, PLUGIN;

	}
	
	String getId();
	
	RightType getType();
	
	boolean equals( Object other );
}
