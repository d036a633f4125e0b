package com.calretro.pacs.modules.gwt.helper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class ListUtils {

	static final char DEFAULT_DELIMITER = ';';
	/**
	 * override default ';' delimiter
	 * 
	 * @param list
	 * @param delim
	 * @return the items, each preceded by the delimiter
	 */
	public static String toSimpleString(List<String> list, char delim) {
		if( list == null )
			return null;

		StringBuilder sb = new StringBuilder(256) ;

		for (String v : list) {
			// Each item is preceded by the delimiter, so ["a","b"] gives ";a;b" and an empty list
			// gives "". Null items are written as "null".
			sb.append(delim).append(v) ;
		}

		return sb.toString();
	}

	/**
	 * override default ';' delimiter
	 * 
	 * @param str
	 * @param delim
	 * @return the items of the string
	 */
	public static List<String> fromSimpleString(String str, char delim) {

		if( str == null )
			return null;
		// Empty input gives an empty modifiable list rather than [""].
		if( str.isEmpty() )
			return new LinkedList<String>() ;

		// we presume first char is the delimiter which only separate items
		if( str.charAt(0) == delim )
			str = str.substring(1) ;

		// The delimiter goes into a regular expression, so characters such as '|' or '.' do not
		// split literally. The result is fixed-size, unlike the empty LinkedList above, and
		// trailing empty items are dropped.
		return Arrays.asList(str.split(String.valueOf(delim))) ;
	}
	
	/**
	 * uses the default ';' delimiter
	 * 
	 * @param list
	 * @return the items, each preceded by the delimiter
	 */
	public static String toSimpleString(List<String> list) {
		return toSimpleString(list, DEFAULT_DELIMITER) ;
	}
	
	/**
	 * uses the default ';' delimiter
	 * 
	 * @param str
	 * @return the items of the string
	 */
	public static List<String> fromSimpleString(String str) {
		return fromSimpleString(str, DEFAULT_DELIMITER) ;
	}

}
