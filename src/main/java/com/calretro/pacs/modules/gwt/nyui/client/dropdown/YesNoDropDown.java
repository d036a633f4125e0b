/*
 * A 60 px Boolean drop-down listing the localized no and yes terms; getLabel maps a Boolean to the
 * same text, returning an empty string for null.
 */
package com.calretro.pacs.modules.gwt.nyui.client.dropdown;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class YesNoDropDown extends DropDown<Boolean>
{
	private static String yes = Messages.INSTANCE.termYES();
	private static String no = Messages.INSTANCE.termNO();

	public YesNoDropDown()
	{
		super(null, 60);

		add(no, false);
		add(yes, true);
	}

	public static String getLabel(Boolean b)
	{
		if (b == null)
			return "";
		if (b)
			return yes;
		else
			return no;
	}
}
