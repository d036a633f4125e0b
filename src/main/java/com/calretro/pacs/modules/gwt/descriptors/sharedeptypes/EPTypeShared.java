package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

import java.io.Serializable;

/**
 * Shared field type: it maps search-mode codes to their sign prefixes and splits multi-value raw
 * data for display.
 */
public class EPTypeShared implements Serializable {
	private static final long	serialVersionUID		= 1L;
	public static final int		IS				= 0;
	public static final int		BEGINS			= IS + 1;
	public static final int		LIKE			= IS + 2;
	public static final int		ISNOT			= IS + 3;
	public static final int		BEGINSNOT		= IS + 4;
	public static final int		LIKENOT			= IS + 5;
	/**
	 * BETWEEN (6) has no slot in CBSIGNS, whose length is 6; indexing CBSIGNS with it throws, and
	 * convertSearchMode maps it to "".
	 */
	public static final int		BETWEEN			= IS + 6;
	/**
	 * Indexed by the mode codes 0..5, so each entry must stay at the index of its constant.
	 */
	public static final String	CBSIGNS[]		= new String[6];
	static
	{
		CBSIGNS[IS] = "";
		CBSIGNS[BEGINS] = "^";
		CBSIGNS[LIKE] = "~";
		CBSIGNS[ISNOT] = "!";
		CBSIGNS[BEGINSNOT] = "!^";
		CBSIGNS[LIKENOT] = "!~";
	}
	/**
	 * Used as a regex by String.split, so this four-character Java literal matches two literal
	 * backslashes in the raw data.
	 */
	public static final String RAW_SEPARATOR = "\\\\";		// two backslashes (they have to be escaped in regExp)
	public static final String DISPLAY_SEPARATOR = "\\";		// one backslash

	/**
	 * Keep in step with CBSIGNS. Unknown codes, including BETWEEN, yield "", the same as IS.
	 */
	public static String convertSearchMode (int imSearchMode)
	{
		switch (imSearchMode)
		{
		case IS:
			return "";
		case BEGINS:
			return "^";
		case LIKE:
			return "~";
		case ISNOT:
			return "!";
		case BEGINSNOT:
			return "!^";
		case LIKENOT:
			return "!~";
		default:
			return "";
		}
	}

	/**
	 * Reverse lookup over CBSIGNS. Any unknown sign, and also "", gives IS; a null sign also gives
	 * IS because equals(null) is false.
	 */
	public static int convertSearchMode (String searchModeSign)
	{
		for (int i = 0; i < CBSIGNS.length; i++)
		{
			if (CBSIGNS[i].equals (searchModeSign)) return i;
		}
		return IS;
	}

	protected boolean				enforced;
	protected boolean				multipleType;
	protected String				rawSeparatorRegex		= RAW_SEPARATOR;			//separating \\ in raw data (they have to be defined also as regular expression similar "\\\\")
	protected String				displaySeparator		= DISPLAY_SEPARATOR;		//separating \ in view mode

	/**
	 * Shows " - " when the formatted value is null or empty, so a cell never appears blank.
	 */
	public String displayTextNVL (String value)
	{
		String s = displayTextMul (value);
		if ((s == null || s.length() == 0)) return " - ";
		else return s;
	}

	public String getPureValue (String value)
	{
		return value;
	}

	public String getNormalizedValue (String value)
	{
		return value;
	}

	public String displayText (String value)
	{
		return value;
	}

	/**
	 * Default implementation ignores the second parameter and calls the standard method.
	 * @param value
	 * @param pattern
	 * @return
	 */
	public String displayText (String value, String pattern)
	{
		return displayText (value);
	}

	/**
	 * Default implementation formats the value the same way as displayTextMul.
	 * @param value
	 * @param pattern
	 * @return
	 */
	public String displayTextForExport (String value, String pattern)
	{
		//default implementation is intended for "simple" types that do not need formatting for export purposes
		//special (complex) types should override the method to implement their specific formatting
		return displayTextMul (value, pattern);
	}

	/**
	 * @param enforced
	 */
	public void setEnforced (boolean enforced)
	{
		this.enforced = enforced;
	}

	public boolean isEnforced ()
	{
		return this.enforced;
	}

	/**
	 * handles the multiple field value possibilities
	 * for non-multiple types displayText (String value) is used directly (outside it is not used).
	 * it should be overridden in the subclasses using different nesting than \.
	 * The fact that we do not modify this method is to allow further using the derived classes without multiple functionality
	 * 
	 * @param value
	 * @return
	 */
	public String displayTextMul (String value)
	{
		return displayTextMul (value, null);
	}

	/**
	 * handles the multiple field value possibilities
	 * for non-multiple types displayText (String value) is used directly (outside it is not used).
	 * it should be overridden in the subclasses using different nesting than \.
	 * The fact that we do not modify this method is to allow further using the derived classes without multiple functionality
	 * 
	 * @param value
	 * @param pattern
	 * @return
	 */
	public String displayTextMul (String value, String pattern)
	{
		if (value == null) return null;
		StringBuffer sb = new StringBuffer ();
		// The separator is a regex, so any setter value must be regex-escaped. Split drops
		// trailing empty elements, so "a\\\\b\\\\" shows as "a\b".
		String[] values = value.split (rawSeparatorRegex);

		for (int i = 0; i < values.length; i++)
		{
			String actval = values[i];
			// Without a pattern the one-argument displayText is called, so subclasses overriding
			// only that method still take effect.
			if (pattern == null) sb.append (displayText (actval));
			else sb.append (displayText (actval, pattern));
			if (i < values.length - 1)
			{
				sb.append (displaySeparator);
			}
		}
		return sb.toString ();
	}

	/**
	 * Default implementation returns the field value unchanged.
	 * 
	 * @param fieldValue
	 * @return
	 */
	public String fieldToFilterEdit (String fieldValue)
	{
		return fieldValue;
	}

	/**
	 * For multiple-value types collapses doubled separators into single ones.
	 * 
	 * @param fieldValue
	 * @return
	 */
	public String filterToFilterEdit (String fieldValue)
	{
		// Collapses the doubled backslash to one for editing, so "a\\b" becomes "a\b";
		// filterEditToFilter reverses this.
		if (fieldValue != null && isMultipleType ())
		{
			String multiSep = DISPLAY_SEPARATOR; // "\"
			return fieldValue.replace (multiSep + multiSep, multiSep);
		}
		else
		{
			return fieldValue;
		}
	}

	/**
	 * For multiple-value types doubles every separator.
	 * 
	 * @param fieldValue
	 * @return
	 */
	public String filterEditToFilter (String fieldValue)
	{
		// Doubles every backslash: "a\b" becomes "a\\b". An existing "\\" becomes "\\\\", so the
		// round trip holds only for text produced by filterToFilterEdit.
		if (fieldValue != null && isMultipleType ())
		{
			String multiSep = DISPLAY_SEPARATOR; // "\"
			return fieldValue.replace (multiSep, multiSep + multiSep);
		}
		else
		{
			return fieldValue;
		}
	}

	/**
	 * One of the parameters for the filter operations is the name of the field e.g. "1.metaReportStatus"
	 * The value should normally be enclosed in double quotes for string values and single quotes for date values
	 * 
	 * default value is true, other values are defined in the derived classes e.g. for ID/AccId/...
	 */
	public boolean isFilterOpEscapeNeeded ()
	{
		return true;
	}

	/**
	 * Returns the regular expression used to split the raw field value into its elements
	 * (by default two backslashes).
	 */
	public String getRawSeparatorRegex ()
	{
		return rawSeparatorRegex;
	}

	/**
	 * @param rawSeparatorRegex the rawSeparatorRegex to set
	 */
	public void setRawSeparatorRegex (String rawSeparatorRegex)
	{
		this.rawSeparatorRegex = rawSeparatorRegex;
	}

	/**
	 * @return the displaySeparator
	 */
	public String getDisplaySeparator ()
	{
		return displaySeparator;
	}

	/**
	 * @param displaySeparator the displaySeparator to set
	 */
	public void setDisplaySeparator (String displaySeparator)
	{
		this.displaySeparator = displaySeparator;
	}

	/**
	 * @return whether the field contains multiple values
	 */
	public boolean isMultipleType ()
	{
		// NOTE: this should be used for Field and older FilterString
		// however FilterText should check this in a normalized context
		return multipleType;
	}

	/**
	 * @param multipleType whether the field contains multiple values
	 */
	public void setMultipleType (boolean multipleType)
	{
		this.multipleType = multipleType;
	}
}
