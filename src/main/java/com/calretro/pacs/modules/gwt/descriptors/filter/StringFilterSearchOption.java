package com.calretro.pacs.modules.gwt.descriptors.filter;

/**
 * Enum to support prefix-marked search options
 *
 */
public enum StringFilterSearchOption {
	EQUAL(""),		//default
	BEGINS("^"),	//top anchor - begins with
	CONTAINS("~");	//anywhere in the string - contains
	
	private String mark;
	
	StringFilterSearchOption(String mark) {
		this.mark = mark;
	}
	
	public String getMark() {
		return mark;
	}
	
	/**
	 * Convert a pre field to indicate search options for filter
	 * @param preText The inputString
	 * @return the option whose mark prefixes the text, EQUAL otherwise
	 */
	public static StringFilterSearchOption convertSign(String preText) {
		// EQUAL's mark is empty, so it is handled here and never matched by the prefix checks
		// below.
		if( null == preText || "".equals(preText)) {
			return EQUAL;		//covers null and empty strings
		}
		// Only the first character decides; "^~abc" yields BEGINS.
		if(preText.startsWith(BEGINS.getMark())) {
			return BEGINS;		//Prefix is begins with
		}
		if(preText.startsWith(CONTAINS.getMark())) {
			return CONTAINS;		//Prefix is contains
		}
		// Text with no known mark falls back to EQUAL, so plain values need no prefix.
		return EQUAL;
	}


	
}
