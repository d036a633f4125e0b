/*
 * Wraps a time range so it can serve as a filter value, handing parsing, display text, matching
 * and ordering to the held TimeFromTo. A raw candidate string is first turned into a FilterTime
 * and then tested against the range.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterTimeFromTo extends FilterData
{
    private TimeFromTo data;
    
    public FilterTimeFromTo()
    {
	data = new TimeFromTo();
    }
    
    public FilterTimeFromTo(TimeFromTo pData)
    {
	data = pData;
    }
    
    public FilterTimeFromTo(String value)
    {
	data = new TimeFromTo(value);
    }

    public FilterTimeFromTo(FilterTime pFrom, FilterTime pTo)
    {
	data = new TimeFromTo(pFrom, pTo);
    }

    @Override
    public void parse(String value)
    {
	data.parse(value);
    }
    
    @Override
    public String getFilterValue()
    {
	return data.getFilterValue();
    }

    @Override
    public String getFilterDisp()
    {
	return data.getFilterDisp();
    }
    
    public TimeFromTo getFilterData()
    {
	return data;
    }
    
    @Override
    public boolean filtered(String value)
    {
        // Only this overload builds the candidate; the range test itself lives in the FilterData
        // overload below.
        return filtered(new FilterTime(false, value));
    }
    
    @Override
    public boolean filtered(FilterData other)
    {
	// With no range held no limit applies, so every candidate passes.
	return data == null ? true : data.filtered(other);
    }
    
    @Override
    public int compareTo(FilterData other)
    {
        // With no range held this filter always sorts first.
        return data == null ? -1 : data.compareTo(other);
    }

    @Override
    public boolean isNull()
    {
	return data == null || data.isNull();
    }
}
