/*
 * Shared CSS class-name constants for forms, key-value pairs, list tables, icon columns and
 * collapsible sections.
 */
package com.calretro.pacs.evo.client.list.gui;

public class CssStyles {

	public static final String FORM = "Form";
	
	public static final String CAPTION = "Caption";
	
	public static final String KEYVALUEPAIR = "KeyValuePair";
	
	public static final String LABEL = "Label";
	
	public static final String VALUE = "Value";
	
	public static final String LISTTABLE = "ListTable";
	
	public static final String ICONCOLUMN = "IconColumn";
	
	public static final String COLLAPSABLE = "Collapsable";
	
	public static final String COLLAPSED = "Collapsed";
	
	
	
}
