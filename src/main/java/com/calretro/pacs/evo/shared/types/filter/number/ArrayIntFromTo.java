/*
 * List of int ranges parsed from one string, each element built by newElem as a FilterIntFromTo
 * whose ends are separated by ":".
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.evo.shared.types.filter.FilterArray;

public class ArrayIntFromTo extends FilterArray<FilterIntFromTo>
{
    public ArrayIntFromTo()
    {
	this(null);
    }
    
    public ArrayIntFromTo(String value)
    {
	super(value);
    }

    @Override
    public FilterIntFromTo newElem(String value)
    {
	return new FilterIntFromTo(value);
    }
}
