package com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTime;
import com.google.gwt.user.datepicker.client.CalendarModel;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.CalendarUtil;
import com.calretro.pacs.modules.gwt.descriptors.domain.DomainConfig;

import java.util.Date;

/**
 * Extends CalendarModel
 * includes modifications to display correct labels of week and months
 * also correctly displays start day of week
 */
public class EPCalendarModel extends CalendarModel
{
	@Override
    public String formatDayOfWeek( int dayInWeek)
	{
        return EPFilterDateTime.SHORT_NAME_OF_WEEKDAYS[dayInWeek];
    }
 
	@Override
    public String formatCurrentMonth()
	{
      Date curDate = getCurrentMonth();
      // getYear counts from 1900; getMonth is zero-based and indexes the month names directly.
      return "" + (curDate.getYear()+1900)+" "+EPFilterDateTime.LONG_NAME_OF_MONTHS[curDate.getMonth()];
    }
 
    @Override
	public Date getCurrentFirstDayOfFirstWeek() {
        int wkDayOfMonth1st = getCurrentMonth().getDay();
        int start = getStartingDayOfWeek();
        
        //if first day of month matches starting day of week then just return
        if( wkDayOfMonth1st == start ){
        	// A copy, so callers changing the returned date leave the current month intact.
        	return new Date( getCurrentMonth().getTime() );
        }
        
        //if first day of month is more then starting day of week
        //then calculate offset of same weeks and build full week date range
        //otherwise calculate offset to the start day of previous week and build that range
        Date d = new Date(getCurrentMonth().getTime());
                
        // Days to step back to the week start. The 1st on Wednesday (3) with a Monday start (1)
        // gives 2, and the 1st on Sunday (0) gives 7 - 1 = 6. The equal case returned above, so
        // the offset is 1..6.
        int offset = wkDayOfMonth1st - start > 0 ? wkDayOfMonth1st - start : 7 - ( start - wkDayOfMonth1st ); 
        CalendarUtil.addDaysToDate(d, -offset );
        
        return d;
    }
 
    /**
     * get start day of week from the domain configuration
     * 0 - SUNDAY ....6 - SATURDAY 
     * @return int
     */
    public static int getStartingDayOfWeek(){
	    //0 - SUNDAY ....6 - SATURDAY 
        int day = -1;    
      
        try{
            day = Integer.parseInt(DomainConfig.getDomainElem("configFirstDayOfWeek"));
      
        }catch( NumberFormatException ex ){
            //worst case scenario SUNDAY
        }
      
        // Missing, non-numeric or out-of-range settings fall back to 0, Sunday.
        return ( day >= 0 && day <= 6 ) ? day : 0;
    }
}
