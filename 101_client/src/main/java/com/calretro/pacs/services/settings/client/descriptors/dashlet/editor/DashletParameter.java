/*
 * Describes one editable dashlet setting: the name it is saved under, a readable label, its kind,
 * a value and a list for list kinds. The four-argument constructor derives the label from the
 * saved name through localize; the empty constructor leaves every field but value unset, with
 * value starting as an empty string.
 */
package com.calretro.pacs.services.settings.client.descriptors.dashlet.editor;

import java.io.Serializable;
import java.util.List;

/** Parameters for dashlets. <BR>
 *
 */
public class DashletParameter implements Serializable
{
	// ** Parameter name to be saved in the dashlet **/
	public String save_name;
	// ** User-friendly display name **/
	public String display_name;
	public ParameterType type;
	public String value = "";
	// ** Used for overflowing list **/
	public List<String> list;

	/** Constructor does some localization */
	public DashletParameter(String save_name, ParameterType type, String value, List<String> list)
	{
		this.save_name = save_name;
		// localize calls equals on save_name, so a null save_name throws NullPointerException
		// here.
		display_name = localize(save_name);
		this.type = type;
		this.value = value;
		this.list = list;
	}

	public DashletParameter()
	{
	}

	/**
	 * Maps known saved names to fixed English labels, e.g. "refresh_time" becomes "Refresh time
	 * (s)"; any other name, such as "tab2", comes back unchanged.
	 */
	private String localize(String name)
	{
		if (name.equals("tab"))
			return "Dashboard page index";
		if (name.equals("expiration"))
			return "Message expiration (days)";
		if (name.equals("history_length"))
			return "History length";
		if (name.equals("refresh_time"))
			return "Refresh time (s)";
		if (name.equals("caption"))
			return "Caption";
		if (name.equals("force_foreground"))
			return "Load to foreground";
		if (name.equals("visible"))
			return "Visible";
		if (name.equals("query"))
			return "Query";
		if (name.equals("display_type"))
			return "Display type";
		if (name.equals("script"))
			return "Twitter script code";
		if (name.equals("url"))
			return "URL to display";
		if (name.equals("size"))
			return "Dashlet size";

		return name;
	}

	public enum ParameterType
	{
		STRING, INTEGER, BOOLEAN, LIST, SIZE_GRID
	}
}
