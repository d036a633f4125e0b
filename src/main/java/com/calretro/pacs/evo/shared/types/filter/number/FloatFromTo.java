/*
 * Range of two FilterFloat ends written with ":" between them; newElem parses each end, so an
 * unparsable end becomes an empty FilterFloat.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;

public class FloatFromTo extends FilterFromTo<FilterFloat>
{
    private static final String SEP = ":";
    
    public FloatFromTo()
    {
	this(null);
    }
    
    public FloatFromTo(String value)
    {
	super(SEP, value);
    }
    
    public FloatFromTo(FilterFloat pFrom, FilterFloat pTo)
    {
	super(SEP, pFrom, pTo);
    }

    @Override
    public FilterFloat newElem(String value)
    {
	return new FilterFloat(value);
    }
}
