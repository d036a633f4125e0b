/*
 * Adapts a list of float ranges to the FilterData interface, handing parsing, text and matching to
 * ArrayFloatFromTo. A raw string candidate becomes a FilterFloat first, so unparsable text arrives
 * as an empty candidate.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterArrayFloatFromTo extends FilterData
{
    private ArrayFloatFromTo data;
    
    public FilterArrayFloatFromTo()
    {
	data = new ArrayFloatFromTo();
    }
    
    public FilterArrayFloatFromTo(ArrayFloatFromTo pData)
    {
	data = pData;
    }
    
    public FilterArrayFloatFromTo(String value)
    {
	data = new ArrayFloatFromTo(value);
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

    public ArrayFloatFromTo getFilterData()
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
	// With no list held every candidate passes.
	return data == null ? true : data.filtered(other);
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
	// A missing list and an empty list both count as empty.
	return data == null || data.isNull();
    }
}
