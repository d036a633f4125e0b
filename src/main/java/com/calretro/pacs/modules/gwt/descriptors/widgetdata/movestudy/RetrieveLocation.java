/*
 * Pairs a source with an AE titles string; both are set only through the constructor, but the
 * fields are package-private, so code in this package can still change them.
 */
package com.calretro.pacs.modules.gwt.descriptors.widgetdata.movestudy;

import java.io.Serializable;

public class RetrieveLocation implements Serializable {

	/** The UID. */
	private static final long serialVersionUID = 1L;
	
	String source;
	String aeTitles;
	
	@SuppressWarnings("unused")
	private RetrieveLocation() {
		
	}
	
	public RetrieveLocation(String source, String aeTitles) {
		this.source = source;
		this.aeTitles = aeTitles;
	}
	
	public String getAeTitles() {
		return aeTitles;
	}

	public String getSource() {
		return source;
	}
}
