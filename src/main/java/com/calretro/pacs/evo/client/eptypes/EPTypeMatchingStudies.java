/*
 * Renders a matching-studies column: header rows, and calls without a row, get a fixed "Matching
 * studies" label, while data rows get a drop-down filled from a JSON object stored in the row's
 * MTCH column. Each JSON key becomes an option value, and its string value, with quotes stripped
 * and HTML converted to text, becomes the shown label. The most recently built drop-down is kept
 * in dd, and getEditValue reads from it, so getCell or getDropDown must run before it.
 */
package com.calretro.pacs.evo.client.eptypes;

import com.calretro.pacs.evo.client.App;
import com.calretro.pacs.evo.client.list.gui.box.CellArea;
import com.calretro.pacs.evo.client.list.gui.box.TableRow;
import com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.EPTypeShared;
import com.calretro.pacs.modules.gwt.nyui.client.dropdown.DropDown;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class EPTypeMatchingStudies extends EPType
{
	/**
	 * Replaced on every getDropDown call, so it always refers to the drop-down built last.
	 */
	DropDown<String> dd;

	public EPTypeMatchingStudies(EPTypeShared sharedType)
	{
		super(sharedType);
	}

	public String getEditValue()
	{
		// dd.getSelected() can be null if the list isnt drawn
		return dd.getSelected() == null ? null : dd.getSelected().value;
	}

	public Widget getCell(App app, String formattedText, TableRow row)
	{
		if (row != null && !row.isHeader())
		{
			final String jsonString = row.getColIdValue("MTCH");

			dd = getDropDown(jsonString);

			return dd;
		}
		else return new Label("Matching studies");
	}

	public DropDown<String> getDropDown(String json)
	{
		dd = new DropDown<String>();

		if (json != null && !json.isEmpty())
		{
			// A missing or empty string skips parsing; a JSON value that is not an object leaves
			// the drop-down with no options.
			JSONValue val = JSONParser.parseLenient(json);
			JSONObject obj = val.isObject();

			if (obj != null)
				for (String key : obj.keySet())
				{
					// strip the surrounding quotes of the JSON string value
					final String raw = obj.get(key).toString().substring(1, obj.get(key).toString().length() - 1);

					// Example: {"a":"x &amp; y"} is stripped to x &amp; y and shown as x & y, with
					// value a.
					dd.add(htmlToText(raw), key);
				}
		}

		return dd;
	}

	/**
	 * Parses the text as an HTML document with the browser's DOMParser and returns the body's text
	 * content, which drops tags and decodes entities.
	 */
	private static native String htmlToText(String html) /*-{
		return new $wnd.DOMParser().parseFromString(html, "text/html").body.textContent;
	}-*/;

	public boolean isWidget()
	{
		return true;
	}

	@Override
	public boolean isWidgetClickable()
	{
		return true;
	}

	public Widget getWidget(String value, CellArea cellArea, TableRow row)
	{
		// Only data cells parse value as JSON into a drop-down; other areas show value as a plain
		// label.
		if (CellArea.DATA.equals(cellArea))
		{
			return getDropDown(value);
		}

		return new Label(value);
	}

}
