/*
 * Names the custom-label inputs that are validated and checks content against a per-line length
 * limit.
 */
package com.calretro.pacs.modules.gwt.descriptors.settings.custlabels;

public enum CustLabelsValidationFields {
	content,
	optionslimit,
	label,
	expression;
	
	/**
	 * Null content or a fieldLength below 1 always passes. Otherwise any line longer than the
	 * limit fails: "ab\r\ncde" with limit 2 fails on "cde".
	 */
	public static boolean isContentValid(String content, int fieldLength){
		if(content==null||fieldLength<1)
			return true;
	    //Remove \r for Windows format line break
		String newContent = content.replace("\r", "");
		if(fieldLength>0){
			String[] contentArray = newContent.split("\n");
			for(String contentItem:contentArray){
				if(contentItem.length()>fieldLength){
					return false;
				}
			}
		}
		return true;
	}
	
}
