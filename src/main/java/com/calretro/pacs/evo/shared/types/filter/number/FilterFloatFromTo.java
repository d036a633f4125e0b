/*
 * Adapts a single float range, written "from:to", to FilterData, handing parsing and text to
 * FloatFromTo. String candidates become FilterFloat values before the range test.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterFloatFromTo extends FilterData
{
    private FloatFromTo data;
    
    public FilterFloatFromTo()
    {
	data = new FloatFromTo();
    }
    
    public FilterFloatFromTo(FloatFromTo pData)
    {
	data = pData;
    }
    
    public FilterFloatFromTo(String value)
    {
	data = new FloatFromTo(value);
    }

    public FilterFloatFromTo(FilterFloat pFrom, FilterFloat pTo)
    {
	data = new FloatFromTo(pFrom, pTo);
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
    
    public FloatFromTo getFilterData()
    {
	return data;
    }
    
    @Override
    public boolean filtered(String value)
    {
	return filtered(new FilterFloat(value));
    }

    @Override
    public boolean filtered(FilterData other)
    {
        // Null and any non-FilterFloat candidate fail here, before the range is consulted.
        if(!(other instanceof FilterFloat))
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
