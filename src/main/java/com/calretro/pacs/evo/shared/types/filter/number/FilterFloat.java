/*
 * Nullable double used both as a filter and as a candidate value, with the empty state kept in
 * isNull rather than in a null field. Matching is exact equality through compareTo, and empty
 * values match only other empty values.
 */
package com.calretro.pacs.evo.shared.types.filter.number;

import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

public class FilterFloat extends FilterData
{
    private double  data;
    private boolean isNull;
    
    public FilterFloat()
    {
	this(null);
    }
    
    public FilterFloat(String value)
    {
	parse(value);
    }
    
    public FilterFloat(double value)
    {
	isNull = false;
	data   = value;
    }

    @Override
    public void parse(String value)
    {
        // Example: "2.5" gives 2.5; null or "" gives the empty state with data 0; "abc" makes
        // parseDouble throw, which is caught and also gives the empty state.
        isNull = (value == null || value.length() == 0);
        data = 0;
        if(!isNull)
    	{
            try
            {
                data = Double.parseDouble(value);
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
	// String concatenation uses Java's double text, so a value of 3 prints as "3.0".
	return isNull ? null : ("" + data);
    }
    
    public Double getDouble()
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
	return filtered(new FilterFloat(value));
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
        
        if(!(other instanceof FilterFloat))
            return false;
        
        return compareTo(other) == 0;
    }

    @Override
    public int compareTo(FilterData other)
    {
	// A missing or empty other sorts below this one even when this is empty too, so two empty
	// values compare as 1, not 0.
	if(other == null || other.isNull())
	    return 1;
	
	if(isNull())
	    return -1;

	if(!(other instanceof FilterFloat))
	    return -1;

        return Double.compare(data, ((FilterFloat)other).data);
    }

    @Override
    public boolean isNull()
    {
	return isNull;
    }
    
    public void negate()
    {
	// An empty value stays empty and keeps data at 0.
	if(!isNull)
	    data = -data;
    }

}
