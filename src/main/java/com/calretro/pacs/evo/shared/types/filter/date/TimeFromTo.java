/*
 * Time range whose text form joins its two ends with "-", each end parsed by newElem into a
 * FilterTime.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;

public class TimeFromTo extends FilterFromTo<FilterTime>
{
    private static final String SEP = "-";
    
    public TimeFromTo()
    {
	this(null);
    }
    
    public TimeFromTo(String value)
    {
	super(SEP, value);
    }
    
    public TimeFromTo(FilterTime pFrom, FilterTime pTo)
    {
	super(SEP, pFrom, pTo);
    }

    @Override
    public FilterTime newElem(String value)
    {
	// Built the same way as the candidate in FilterTimeFromTo.filtered(String).
	return new FilterTime(false, value);
    }
}
