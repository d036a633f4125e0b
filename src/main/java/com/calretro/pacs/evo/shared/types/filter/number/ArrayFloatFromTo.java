/*
 * List of float ranges parsed from one string, each element built by newElem as a
 * FilterFloatFromTo whose ends are separated by ":".
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.evo.shared.types.filter.FilterArray;

public class ArrayFloatFromTo extends FilterArray<FilterFloatFromTo>
{
    public ArrayFloatFromTo()
    {
	this(null);
    }
    
    public ArrayFloatFromTo(String value)
    {
	super(value);
    }

    @Override
    public FilterFloatFromTo newElem(String value)
    {
	return new FilterFloatFromTo(value);
    }
}
