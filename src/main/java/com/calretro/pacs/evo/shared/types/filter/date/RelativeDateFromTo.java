/*
 * Holds a from/to pair of relative dates, joined by "-" in text form, and tests whether a
 * FilterDate falls between them. Each end is resolved to a concrete date only when filtering: the
 * from end contributes its start date and the to end its end date.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.shared.types.filter.FilterFromTo;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

import java.util.Date;

public class RelativeDateFromTo extends FilterFromTo<FilterRelativeDate>
{
    public RelativeDateFromTo()
    {
	this(null);
    }
    
    public RelativeDateFromTo(String value)
    {
	super("-", value);
    }
    
    public RelativeDateFromTo(FilterRelativeDate pFrom, FilterRelativeDate pTo)
    {
	super("-", pFrom, pTo);
    }

    @Override
    public FilterRelativeDate newElem(String value)
    {
	return new FilterRelativeDate(value);
    }
    
    @Override
    public boolean filtered(FilterData other)
    {
        boolean            thisIsNull  = isNull();
        boolean            otherIsNull = other == null || other.isNull();

        // Two empty sides match, exactly one empty side fails, and only FilterDate candidates go
        // on to the date test.
        if(thisIsNull && otherIsNull)
            return true;
        
        if(thisIsNull != otherIsNull)
            return false;
        
        if(!(other instanceof FilterDate))
            return false;
        
	Date date     = ((FilterDate)other).getDate();
	Date fromDate = getStartDate();
	Date toDate   = getEndDate();
        
        // Both bounds are inclusive, since a date equal to either bound passes; a missing or empty
        // end leaves that side open.
        if(fromDate != null && fromDate.compareTo(date) > 0)
            return false;
        
        if(toDate != null && toDate.compareTo(date) < 0)
            return false;
        
        return true;
    }
    
    public Date getStartDate()
    {
	return from != null && !from.isNull() ?
		       from.getStartDate() :
		       null;
    }
    
    public Date getEndDate()
    {
	return to != null && !to.isNull() ?
		       to.getEndDate() :
		       null;
    }
}
