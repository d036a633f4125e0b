/*
 * Renders a newline-separated list of forwarding targets as one line joined by "; ". Each trimmed
 * entry that equals a reserved token is replaced by a localized message. An entry with the
 * category prefix becomes "Category: " plus the rest, and any other entry is shown as is.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes.string;

import com.calretro.pacs.modules.gwt.localize.client.Messages;

public class EPTypeSharedfw extends EPTypeSharedString
{

	private static final long	serialVersionUID	= 1L;
	public static String ALLDEVS = "_all_devs_";
	public static String FOLDER = "_folder_"; // "All visible in folder"
	public static String MEDIA = "_dicom_media_"; // "All visible on media"
	public static String USEGROUP = "_group_"; // "use group count"
	public static String CATEGORY_PREFIX = "_cat_"; // category prefix

	public EPTypeSharedfw()
	{}

	@Override
	public String displayText(String value)
	{
		if (value == null)
			return "";
		String ret = "";
		String[] vals = value.split("\n");
		String sep = "; ";
		for (String thisVal : vals)
		{
			thisVal = thisVal.trim();
			if (ALLDEVS.equals(thisVal)) ret += sep + Messages.INSTANCE.MELVILOR_USERS_FORWARD_ALL();
			else if (FOLDER.equals(thisVal)) ret += sep + Messages.INSTANCE.MELVILOR_USERS_FORWARD_FOLDER();
			else if (MEDIA.equals(thisVal)) ret += sep + Messages.INSTANCE.MELVILOR_USERS_FORWARD_DICOM();
			else if (USEGROUP.equals(thisVal)) ret += sep + Messages.INSTANCE.PREFERENCES_SETTINGS_USE_GROUP();
			else if (thisVal.startsWith(CATEGORY_PREFIX))
			{
				thisVal = thisVal.substring(CATEGORY_PREFIX.length());
				ret += sep + "Category: " + thisVal;
			}
			else
				ret = ret + sep + thisVal;
		}
		// Each entry was prepended with the separator, so dropping the first two characters turns
		// "a\nb" into "a; b"; the guard covers input like "\n", which splits into no entries and
		// leaves ret empty.
		if (ret.length() > 0)
			ret = ret.substring(sep.length());
		return ret;
	}
}
