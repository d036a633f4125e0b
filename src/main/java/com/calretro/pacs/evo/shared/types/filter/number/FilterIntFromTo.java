/*
 * Adapts a single int range, written "from:to", to FilterData, handing parsing and text to
 * IntFromTo. String candidates become FilterInt values before the range test.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterIntFromTo extends FilterData
{
    private IntFromTo data;
    
    public FilterIntFromTo()
    {
	data = new IntFromTo();
    }
    
    public FilterIntFromTo(IntFromTo pData)
    {
	data = pData;
    }
    
    public FilterIntFromTo(String value)
    {
	data = new IntFromTo(value);
    }

    public FilterIntFromTo(FilterInt pFrom, FilterInt pTo)
    {
	data = new IntFromTo(pFrom, pTo);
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
    
    public IntFromTo getFilterData()
    {
	return data;
    }
    
    @Override
    public boolean filtered(String value)
    {
	return filtered(new FilterInt(value));
    }

    @Override
    public boolean filtered(FilterData other)
    {
        // Null and any non-FilterInt candidate fail here, before the range is consulted.
        if(!(other instanceof FilterInt))
            return false;

	return data.filtered(other);
    }
    
    @Override
    public int compareTo(FilterData other)
    {
	// Every pair compares as equal, so ordering never tells two of these filters apart.
	return 0;
    }

    @Override
    public boolean isNull()
    {
	// A missing range and an empty range both count as empty.
	return data == null || data.isNull();
    }
}
