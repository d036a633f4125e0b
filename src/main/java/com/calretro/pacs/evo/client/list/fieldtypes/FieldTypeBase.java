package com.calretro.pacs.evo.client.list.fieldtypes;

import com.calretro.pacs.modules.gwt.descriptors.list.FieldType;

public abstract class FieldTypeBase {

	/**
	 * Placeholder shown in place of a null or empty value.
	 */
	protected static final String NA = "-";

	private FieldType type;

	public FieldTypeBase(FieldType type) {
		this.type = type;
	}
	
	public FieldType getFieldType() {
		return type;
	}
	
	public static FieldTypeBase create(FieldType type) {
		return null;
	}
	
	public String[] getFilterValues(String initSValue, String initDValue) {
		return new String[] {initSValue, initDValue};
	}

	/**
	 * Returns the formatted data based on the fieldtype
	 * and value passed in, using the default style.
	 * 
	 * @param origData - original field value in other than screen format
	 * @return the formatted field data
	 */
	public String generateFormattedData(String origData, String param) {
		// Style 0 is the default style.
		return generateFormattedData(origData, param, 0);
	}
	
	public String generateFormattedData(String origData, String param, int style) {
		return nvlData(origData);
	}

	/**
	 * Maps both null and "" to the placeholder, so callers never display an empty cell.
	 */
	public static String nvlData(String s) {
		return (s == null || s.length()==0) ? NA : s;
	}

	/**
	 * Replaces all occurrences of the pattern in source with the template.
	 * 
	 * @param source
	 *            the source string.
	 * @param pattern
	 *            the pattern to find.
	 * @param template
	 *            the template to inject.
	 * @return the string with all occurrences patterns replaced.
	 */
	public static String replace(String source, String pattern, String template) {
		// A null source yields an empty string, while a null or empty pattern returns the source
		// unchanged; an empty pattern would otherwise match at every index and never advance.
		if (source == null)
			return "";
		if (pattern == null || pattern.equals(""))
			return source;
		if (template == null)
			template = "";

		StringBuffer changedSource = new StringBuffer();
		int patternLen = pattern.length();
		int index = 0;

		int prevHitEnd = 0;
		// Each search resumes after the previous hit, so matches never overlap and text produced
		// by the template is not searched again; for example "aaa" with pattern "aa" and template
		// "b" gives "ba".
		for (index = source.indexOf(pattern); index != -1; index = source.indexOf(
				pattern, prevHitEnd)) {
			changedSource.append(source.substring(prevHitEnd, index)).append(
					template);
			prevHitEnd = index + patternLen;
		}
		// Appends whatever follows the last match; when the source ends in a match, nothing
		// remains to add.
		if (prevHitEnd < source.length()) {
			changedSource.append(source.substring(prevHitEnd));
		}
		return changedSource.toString();
	}

}
