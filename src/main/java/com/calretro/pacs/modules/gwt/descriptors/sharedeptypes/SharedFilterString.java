/*
 * Parses a filter string into a list of SharedFilterStringPart objects and rebuilds it, keeping a
 * global negation flag, a strictness level and a style flag. Select-style input is an optional
 * leading ! followed by parts. Search-style input starts with ~ or ^ (optionally after !) or is
 * wrapped in the searchfilter tag. parseFilterString fills this state, getCondition joins the
 * parts with ;, and generateFilterString wraps them again in the matching style.
 */
package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.ArrayList;
import java.util.List;

public class SharedFilterString {
	private static final String		SEARCHFILTERPREFIX			= "<searchfilter";
	private static final String		SEARCHFILTERSUFFIX			= "</searchfilter>";

	protected boolean				m_isSelectStyle				= true; // either Select or Search filter
	protected boolean				m_isGloballyNegated;
	protected int					m_globalStrictness;
	protected boolean				m_isInUse					= false;
	protected List<SharedFilterStringPart> m_fspList			= new ArrayList<SharedFilterStringPart> ();
																									
	public static final boolean isFilterSearchStyle (String filterStr)
		{
		// NOTE: when there is an error the result is undetermined

		if (filterStr == null || filterStr.length () == 0 || "!".equals (filterStr)) return true;

		// One leading ! is skipped so that "!~x" is judged by its ~; a lone "!" already returned
		// above, so charAt(1) is only reached on strings of length two or more.
		char ch0 = (filterStr.charAt (0) == '!' ? filterStr.charAt (1) : filterStr.charAt (0)); // just in case, !~ ...
		return (ch0 == '~' || ch0 == '^'
			|| (filterStr.startsWith (SEARCHFILTERPREFIX)
				&& filterStr.endsWith (SEARCHFILTERSUFFIX))); // the legacy mechanism
		}

	public boolean isInUse () {return m_isInUse;}

	/**
	 * Strips an optional leading ! and then one ~ or ^, recording negation and strictness 2 or 1
	 * (0 if neither); for "!^abc" it sets negated and strictness 1 and returns "abc".
	 */
	public String setSearchMode (String searchMode)
	{
		m_isGloballyNegated = searchMode.startsWith ("!");
		if (m_isGloballyNegated) searchMode = searchMode.substring (1); // get rid of the leading !

		m_globalStrictness = searchMode.startsWith ("~") ? 2 : searchMode.startsWith ("^") ? 1 : 0;
		if (m_globalStrictness != 0) searchMode = searchMode.substring (1); // get rid of the leading strictness

		return searchMode;
	}

	public void parseFilterString (String rawString) throws EPException
	{
		m_isInUse = false;
		m_fspList.clear ();

		if (rawString == null) return;
		// Empty or lone-! input becomes an empty quoted value, so "!" turns into a negated
		// select-style filter with one empty part instead of no parts.
		if (rawString.length () == 0 || "!".equals (rawString)) rawString += "\"\"";

		m_isInUse = true;

		if (isFilterSearchStyle (rawString))
		{
			m_isSelectStyle = false;

			// Legacy means the bare ~/^ form; only the tagged form has its tags stripped and,
			// after the mode, a > removed.
			boolean isLegacy = (!rawString.startsWith (SEARCHFILTERPREFIX) || !rawString.endsWith (SEARCHFILTERSUFFIX));
			if (!isLegacy)
			{
				// strip the "searchfilter" tag
				rawString = rawString.substring (SEARCHFILTERPREFIX.length (), rawString.length () - SEARCHFILTERSUFFIX.length ());
			}

			rawString = setSearchMode (rawString);

			// For "<searchfilter!^>abc</searchfilter>" the tags leave "!^>abc", setSearchMode
			// leaves ">abc", and dropping the > leaves "abc".
			if (!isLegacy) rawString = rawString.substring (1); // get rid of the >
			else if (rawString.length () == 0)
				{
				// N.B. It was a "!" only that was removed by setSearchMode() -- not a "!>"!!!
				// ("!>" in any case meaningless w/ isLegacy - "<searchfilter!>"?!)

				m_isInUse = false;

				// A legacy string emptied by setSearchMode, such as "^", leaves the filter unused
				// and with no parts.
				return;
			}
		}
		else
		{
			// Select style never carries strictness; only a leading ! is kept, as negation.
			m_isSelectStyle = true;
			m_globalStrictness = 0;
			m_isGloballyNegated = false;

			if (rawString.startsWith ("!"))
			{
				m_isGloballyNegated = true;
				 // get rid of the leading !
				rawString = rawString.substring (1);
			}
		}

		// Each parseFilterStringPart call consumes one part and returns the remaining text, so the
		// loop runs until the whole string is used. A parse error propagates as EPException and
		// leaves the parts read so far in m_fspList.
		while (rawString.length () > 0)
		{
			SharedFilterStringPart sfsPart = createFSP ();
			try
			{
				rawString = sfsPart.parseFilterStringPart (rawString);
			}
			catch (EPException ime)
			{
				throw ime;
			}
			m_fspList.add (sfsPart);
		}
	}

	/**
	 * Subclasses override this to create their own part objects; this filter is passed to each
	 * part's constructor.
	 */
	protected SharedFilterStringPart createFSP ()
	{
		return new SharedFilterStringPart (this);
	}

	public String toString ()
	{
		return generateFilterString ();
	}

	public String getSearchMode ()
	{
		StringBuilder result = new StringBuilder ("");
		if (m_isGloballyNegated) result.append ("!");
		// Strictness indexes CBSIGNS, so 0, 1 and 2 give "", "^" and "~"; negated strictness 2
		// yields "!~".
		result.append (EPTypeShared.CBSIGNS[m_globalStrictness]);
		return result.toString ();
	}

	public String getCondition (boolean encoded)
	{
		StringBuilder result = new StringBuilder ("");
		boolean partAdded = false;
		for (int i = 0, len = m_fspList.size (); i < len; i++)
		{
			SharedFilterStringPart fsp = m_fspList.get (i);
			if (partAdded) result.append (";");
			partAdded = true;
			if (encoded) result.append (fsp.generateFilterStringPart ());
			else
			{
				result.append (fsp.unprotectProtected (fsp.getContent (false, false)));
			}
		}
		return result.toString ();
	}

	public String generateFilterString ()
	{
		// An unused filter, including one parsed from null, renders as an empty string.
		if (!m_isInUse) return "";

		StringBuilder result = new StringBuilder ("");

		// Select style emits the ;-joined encoded parts behind an optional !. Search style always
		// emits the tagged form, even when it was parsed from bare ~ or ^ input.
		if (m_isSelectStyle)
		{
			result.append (getCondition (true));
			return (m_isGloballyNegated ? "!" : "") + result.toString ();
		}

		result.append (SEARCHFILTERPREFIX);
		result.append (getSearchMode ());
		result.append (">");
		result.append (getCondition (true));

		return result + SEARCHFILTERSUFFIX;
	}

	public boolean hasMacro ()
	{
		for (int i = 0, len = m_fspList.size (); i < len; i++)
		{
			SharedFilterStringPart fsp = m_fspList.get (i);
			if (fsp.hasMacro ()) return true;
		}

		return false;
	}

	/**
	 * @return Returns the isNegated.
	 */
	public boolean isNegated ()
	{
		return m_isGloballyNegated;
	}

	/**
	 * @param isNegated The isNegated to set.
	 */
	public void setNegated (boolean isNegated)
	{
		this.m_isGloballyNegated = isNegated;
	}

	/**
	 * @param strictness
	 */
	public void setStrict (int strictness)
	{
		m_globalStrictness = strictness;
	}

	/**
	 * @return Returns the strictness.
	 */
	public int getStrictness ()
	{
		return m_globalStrictness;
	}

	public void addFilterStringPart (SharedFilterStringPart fsp)
	{
		m_isInUse = true;
		m_fspList.add (fsp);
	}

	public SharedFilterStringPart[] getFilterStringParts ()
	{
		return m_fspList.toArray (new SharedFilterStringPart[0]);
	}

	public void setSelectStyle (boolean isSelectStyle)
	{
		m_isSelectStyle = isSelectStyle;
	}

	public boolean isSelectStyle ()
	{
		return m_isSelectStyle;
	}

	/**
	 * Restores the initial state: select style, not in use, not negated, strictness 0 and no
	 * parts.
	 */
	public void clear ()
	{
		m_isSelectStyle = true;

		m_isGloballyNegated = false;
		m_isInUse = false;
		m_globalStrictness = 0;
		m_fspList.clear ();
	}
}
