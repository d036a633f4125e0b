package com.calretro.pacs.modules.gwt.descriptors.sharedeptypes;

import com.calretro.pacs.modules.gwt.descriptors.list.Const;
import com.calretro.pacs.modules.gwt.exception.EPException;

import java.util.ArrayList;
import java.util.List;

/**
 * Person-name filter: it keeps five name components, each its own list of parts, joined by "^" in
 * the condition.
 */
public class SharedFilterPNString extends SharedFilterString {
	private static final String		PNFILTERPREFIX			= "<pnfilter";
	private static final String		PNFILTERSUFFIX			= "</pnfilter>";

	private static final String		FILTER_STAR				= Const.FILTER_WILDCARD_STAR;
	private static final String		FILTER_TROTECTED_STAR	= Const.FILTER_PART_FRAME + FILTER_STAR + Const.FILTER_PART_FRAME;

	/**
	 * Holds one list per name component. The 5 must match the loops in getCondition,
	 * isAnyPartRestrictive and addNameParts.
	 */
	protected final List<SharedFilterStringPart> m_pnFSPs[] = new List[5];

	{
		for (int i = 0; i < m_pnFSPs.length; i++)
		{
			m_pnFSPs[i] = new ArrayList<SharedFilterStringPart> ();
		}
	}

	public void addFilterStringPart (int namePart, SharedFilterStringPart fsp)
	{
		// Adding a part switches to PN style and marks the filter in use.
		m_isSelectStyle = false;
		m_isInUse = true;
		m_pnFSPs[namePart].add (fsp);
	}

	public static boolean isFilterPNStyle (String filterStr)
	{
		// Accepts any modifier after the prefix, such as "<pnfilter!^>", unlike
		// isFilterPNStyleExact.
		return (filterStr != null
			&& filterStr.startsWith (PNFILTERPREFIX)
		&& filterStr.endsWith (PNFILTERSUFFIX));
	}

	// when false the filter must not be parsed as a PN filter (either multiple filters or a single ordinary filter !!!)
	public static boolean isFilterPNStyleExact (String filterStr)
	{
		// NOTE: exactly one string or simple string concatenation
		//       we do not check for inner brackets for simplicity because what we really need is a check if it is parsable as PN filter (hence exact)
		//       if parsing a Multiple filter cannot be detected (although it should be possible if we just look for brackets)
		//       then parsing other types of filter (like DBSearch filter e.g. "<pnfilter>1^">) will be even more complicated/impossible
		//       potential parsing of multiple filters with one value will throw an error and we should not care
		return (filterStr != null
				&& filterStr.startsWith (PNFILTERPREFIX + ">")		// no mods (search-strictness part) allowed
		&& filterStr.endsWith (PNFILTERSUFFIX));
	}

	public void clear () 
	{
		super.clear ();

		for (int i = 0; i < m_pnFSPs.length; i++)
		{
			m_pnFSPs[i].clear ();
		}
	}

	public String getCondition (boolean encoded)
	{
		if (m_isSelectStyle) return super.getCondition (encoded);

		StringBuilder result = new StringBuilder ("");
		// Always emits five components with four "^" separators, even when lists are empty, e.g.
		// "a^^^^".
		for (int j = 0; j < 5; j++)
		{
			StringBuffer resultPart = new StringBuffer ();
			for (int i = 0, len = m_pnFSPs[j].size (); i < len; i++)
			{
				SharedFilterStringPart fsp = m_pnFSPs[j].get (i);

				if (resultPart.length () > 0)
				{
					resultPart.append (";");
				}

				if (encoded) resultPart.append (fsp.generateFilterStringPart ());
				else resultPart.append (fsp.unprotectProtected (fsp.getContent (false, false)));
			}

			result.append (resultPart.toString ());

			if (j < 4) result.append ("^");
		}

		return result.toString ();
	}

	public String generateFilterString ()
	{
		if (m_isSelectStyle) return super.generateFilterString ();
		if (!m_isInUse) return "";

		StringBuffer result = new StringBuffer (PNFILTERPREFIX);
		result.append (getSearchMode ());
		result.append (">");
		result.append (getCondition (true));

		return result + PNFILTERSUFFIX;
	}

	public SharedFilterStringPart[] getFilterStringParts ()
	{
		// In PN style the parts are kept per component; use getFilterStringParts(int) instead.
		if (!m_isSelectStyle) throw new RuntimeException ("what should I do?");

		return super.getFilterStringParts ();
	}

	public SharedFilterStringPart[] getFilterStringParts (int namePart)
	{
		return m_pnFSPs[namePart].toArray (new SharedFilterStringPart[0]);
	}

	public boolean hasMacro ()
	{
		return SharedFilterStringPart.hasMacro (getCondition (false));
	}

	public boolean isRestrictive (int namePart)
	{
		List<SharedFilterStringPart> fsps = m_pnFSPs[namePart];

		if (fsps.size () == 0) return false;

		for (int i = 0; i < fsps.size (); i++)
		{
			if (!fsps.get (i).isRestrictive ()) return false;
		}

		return true;
	}

	public boolean isFalse (int namePart)
	{
		List<SharedFilterStringPart> fsps = m_pnFSPs[namePart];

		if (fsps.size () == 0) return false;

		for (int i = 0; i < fsps.size (); i++)
		{
			if (!fsps.get (i).isFalse ()) return false;
		}

		return true;
	}

	public boolean isAnyPartRestrictive ()
	{
		for (int i = 0; i < 5; i++)
		{
			if (isRestrictive (i)) return true;
		}
		return false;
	}

	public static String[] splitName (String name)
	{
		// A limit of -1 keeps trailing empty components, so "a^^" yields three elements and the
		// empty ones get defaults.
		return name.split ("\\^", -1);
	}
	protected void addNameParts (String name) throws EPException
	{
		addNameParts (splitName (name));
	}
	protected void addNameParts (String[] nameParts)
	throws EPException
	{
		int n = Math.min (5, nameParts.length);

		for (int i = 0; i < n; i++) // NOTE: ignore potential additional data
		{
			String namePart = nameParts[i];
			// NOTE: empty name component ==> "" for the first two parts, implied "*" for the rest
			if (namePart == null || "".equals (namePart)) namePart = i < 2 ? "\"\"" : "\"*\"";

			// Each parse call consumes a prefix and returns the remainder; the loop relies on it
			// always shrinking.
			while (namePart.length () > 0)
			{
				SharedFilterStringPart sfsPart = createFSP ();
				try
				{
					namePart = sfsPart.parseFilterStringPart (namePart);
				}
				catch (EPException ime)
				{
					throw ime;
				}
				addFilterStringPart (i, sfsPart);
			}
		}
	}

	public void parseFilterString (String rawString)  throws EPException
	{
		clear ();

		if (!isFilterPNStyle (rawString))
		{
			super.parseFilterString (rawString);

			// Non-PN filters keep their parts in component 0 by sharing the same list object, so
			// later edits to either one show in both.
			m_pnFSPs[0] = m_fspList;

			return;
		}

		m_isSelectStyle = false;

		rawString = rawString.substring (PNFILTERPREFIX.length (), rawString.length () - PNFILTERSUFFIX.length ());

		m_isGloballyNegated = rawString.startsWith ("!");
		if (m_isGloballyNegated) rawString = rawString.substring (1); // get rid of the leading !

		// A strictness value of 0 means IS, 1 BEGINS (^), 2 LIKE (~), matching the CBSIGNS
		// indices.
		if (!rawString.startsWith ("~") && !rawString.startsWith ("^")) m_globalStrictness = 0; // corrupted data or both are ommited
		else
		{
			m_globalStrictness = rawString.startsWith ("^") ? 1 : 2;
			rawString = rawString.substring (1); // get rid of the leading strictness
		}

		// get rid of the > at the beginning
		rawString = rawString.substring (1); 

		addNameParts (rawString);
	}
}
