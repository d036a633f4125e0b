package com.calretro.pacs.modules.gwt.descriptors;

import com.calretro.pacs.modules.gwt.helper.ClientToolbox;

/**
 * A class to assist with field validation.
 */
public class FieldValidator
{
	public static final String VALID_ID_CHAR_LIST = "._-";

	/**
	 * Star quantifier means an empty string counts as a valid id.
	 */
	public static final String ID_REGEXP_VALUE = "[a-zA-Z0-9" + VALID_ID_CHAR_LIST + "]*";

	public static final String AETITLE_INVALID_PATTERN = "()',\" \\\n\t=#*";

	/**
	 * Validates the format of an id string. Ids should be any combination of
	 * letters (uppercase or lowercase), numerals, and " . - _ " characters.
	 *
	 * @param id
	 *            The string to validate as an ID.
	 * @return True if the id string matches the ID pattern, false otherwise.
	 */
	public static boolean isValidId(String id)
	{
		if (id == null)
		{
			return false;
		}

		return id.matches(ID_REGEXP_VALUE);
	}

	/**
	 * Validates the format of an IP string
	 *
	 * @param text
	 *            The string to validate as an IP String.
	 * @return True if the ip string matches the IP pattern or is null, false
	 *         otherwise.
	 */
	public static boolean isValidIp(String text)
	{
		if (text == null)
		{
			// Null is treated as valid here, unlike isValidId which rejects it.
			return true;
		}

		// Only checks the dotted four-group shape; octets such as 999 still pass, and at most 15
		// characters are allowed.
		String ipRegExp = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
		return ((text.length() <= 15) && text.matches(ipRegExp));
	}

	public static boolean isValidAeTitle(String text)
	{
		if (text == null)
		{
			return true;
		}

		// AE titles are limited to 16 characters and rejected if any character from the invalid
		// list appears.
		return ((text.length() <= 16) && !ClientToolbox.containsAny(text, AETITLE_INVALID_PATTERN));
	}

}
