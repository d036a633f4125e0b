/*
 * Scope of a content item: a whole study, a series or an object.
 */
package com.calretro.pacs.mcs.creator;

public enum ContentItemType {

	FULL, SERIES, OBJECT;

	public static ContentItemType fromString(String str) {
		if (str == null) 
			return null;
		// Matching ignores case; an unknown name makes valueOf throw IllegalArgumentException.
		return ContentItemType.valueOf(str.toUpperCase());
	}
}
