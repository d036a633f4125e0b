/*
 * Nullable int used both as a filter and as a candidate value, with the empty state kept in isNull
 * rather than in a null field. Matching is exact equality through compareTo, and empty values
 * match only other empty values.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterInt extends FilterData
{
    private int     data;
    private boolean isNull;
    
    public FilterInt()
    {
	this(null);
    }
    
    public FilterInt(String value)
    {
	parse(value);
    }
    
    public FilterInt(int value)
    {
	isNull = false;
	data   = value;
    }

    @Override
    public void parse(String value)
    {
        // Example: "42" gives 42; null or "" gives the empty state; "2.5" or "abc" make parseInt
        // throw, which is caught and also leaves the value empty with data 0.
        isNull = (value == null || value.length() == 0);
        data = 0;
        if(!isNull)
    	{
            try
            {
                data = Integer.parseInt(value);
            }
            catch(NumberFormatException e)
            {
        	isNull = true;
            }
        }
    }
    
    @Override
    public String getFilterValue()
    {
	return isNull ? null : ("" + data);
    }
    
    public Integer getInt()
    {
	return isNull ? null : data;
    }

    @Override
    public String getFilterDisp()
    {
	return getFilterValue();
    }
    
    @Override
    public boolean filtered(String value)
    {
	return filtered(new FilterInt(value));
    }
    
    @Override
    public boolean filtered(FilterData other)
    {
        boolean thisIsNull  = isNull();
        boolean otherIsNull = other == null || other.isNull();
        
        if(thisIsNull && otherIsNull)
            return true;
        
        if(thisIsNull != otherIsNull)
            return false;
        
        if(!(other instanceof FilterInt))
            return false;
        
        return compareTo(other) == 0;
    }

    @Override
    public int compareTo(FilterData other)
    {
	// A missing or empty other sorts below this one even when this is empty too, so two empty
	// values compare as 1.
	if(other == null || other.isNull())
	    return 1;
	
	if(isNull())
	    return -1;

	if(!(other instanceof FilterInt))
	    return -1;

        // Returns the difference, not -1/0/1: 7 against 3 gives 4, so callers should use only its
        // sign or zero.
        return data - ((FilterInt)other).data;
    }

    @Override
    public boolean isNull()
    {
	return isNull;
    }
    
    public void negate()
    {
	if(!isNull)
	    data = -data;
    }

}
