/*
 * Describes one view defined in properties whose keys end in "_<name>": level, type, query,
 * whereClause and fieldPrefix. Views sort by level, then by name.
 */
package cases;

import mellevex.util.IMProperties;

class ViewDesc
    implements
        Comparable<ViewDesc>
{
    public final String m_sName;
    public final String m_sQuery;
    public final int m_iLevel;
    public final boolean m_bGenerated;

    public final String m_sWhereClause;
    public final String m_sFieldPrefix;

    ViewDesc(IMProperties props, String name)
    {
    	m_sName = name;

    	int level = 0;
    	// A missing or unparsable level becomes 0.
    	try { level = Integer.parseInt(props.getProperty("level_" + name, "0")); }
    	catch (Throwable th) {}
    	m_iLevel = level;

    	m_bGenerated = "generated".equals(props.getProperty("type_" + name));

    	// Plain views must define "query_<name>". A generated view without one uses the part of
    	// its name before the first underscore, so "patient_v" gives "patient". A name without an
    	// underscore throws.
    	if (props.containsKey("query_" + name))
    		m_sQuery = props.getProperty("query_" + name);
    	else if (!m_bGenerated)
    		throw new RuntimeException("Incorrect definition of view \"" + name + "\", query definition is mandatory for plain definitions");
    	else
    	{
    		// generated views default to the name part before the first underscore
    		int p = name.indexOf('_');
    		if (p < 0)
        		throw new RuntimeException("Incorrect definition of view \"" + name + "\", default query definition could not be determined");
    		m_sQuery = name.substring(0, p);
    	}

    	// Both apply only to generated views. The where clause keeps its leading " where ", so it
    	// can be appended directly, and defaults to "". The prefix defaults to null.
    	m_sWhereClause = m_bGenerated && props.containsKey("whereClause_" + name) ? (" where " + props.getProperty("whereClause_" + name)) : "";
    	m_sFieldPrefix = m_bGenerated && props.containsKey("fieldPrefix_" + name) ? props.getProperty("fieldPrefix_" + name) : null;
    }

	@Override
	public int compareTo(ViewDesc o)
	{
		// Lower levels come first and ties go by name. For example, (1,"b"), (1,"a"), (0,"z") sort
		// as z, a, b.
		int res = m_iLevel - o.m_iLevel;
		if (res == 0)
			res = m_sName.compareTo(o.m_sName);
		return res;
	}
}
