/*
 * Range of two FilterInt ends written with ":" between them; newElem parses each end, so a
 * non-integer end becomes an empty FilterInt.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;

public class IntFromTo extends FilterFromTo<FilterInt>
{
    private static final String SEP = ":";
    
    public IntFromTo()
    {
	this(null);
    }
    
    public IntFromTo(String value)
    {
	super(SEP, value);
    }
    
    public IntFromTo(FilterInt pFrom, FilterInt pTo)
    {
	super(SEP, pFrom, pTo);
    }

    @Override
    public FilterInt newElem(String value)
    {
	return new FilterInt(value);
    }
}
