/*
 * Describes a date relative to today as a signed count plus a unit from
 * EPFilterDateTime.DATE_UNIT. In the string form "<count> <unit>", an unsigned count is stored as
 * negative and a "+" count as positive, and getFilterValue reverses this. getStartEndDate turns
 * the pair into an absolute date: it starts from the current time and moves to the start of the
 * period for the aligned units 6 to 9. It then adds the offset and, for the end bound of some
 * units, steps back one day. filtered and isNull both rely on that calculation.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTime;
import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.calendar.datepicker.CalendarUtil;
import com.calretro.pacs.evo.shared.types.filter.FilterSingleChoice;
import com.calretro.pacs.evo.shared.types.filter.number.FilterInt;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;

import java.util.Date;

public class FilterRelativeDate extends FilterData {
	private FilterInt num;
	private FilterRelativeDateUnit unit;
	/**
	 * Index 2 is the unit that getStartEndDate treats as days, so it is selected when the input
	 * has no count.
	 */
	private final int defaultNum = 2;

	public FilterRelativeDate(){
		this(null);
	}

	public FilterRelativeDate(String value) {
		parse(value);
	}

	public FilterRelativeDate(FilterInt pNum, FilterRelativeDateUnit pUnit) {
		num = pNum;
		unit = pUnit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String value) {
		int index = -1;
		String sNum;
		// A missing space or a space in first position both leave the count empty and select the
		// default unit.
		if(value == null || (index = value.indexOf(' ')) <= 0){
			num = new FilterInt();
			unit = new FilterRelativeDateUnit(defaultNum);
		}else {
			sNum = value.substring(0, index);
			// For example, "3 x" stores -3, "+3 x" stores 3, and "0 x" stores 0 with no sign.
			if(sNum.startsWith("+")){
				sNum = sNum.substring(1);
			}else if(!sNum.equals("0")){
				sNum = "-"+sNum;
			}
			num = new FilterInt(sNum);
			unit = new FilterRelativeDateUnit(value.substring(index+1));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterValue() {
		String retNum = num.getFilterValue();
		// Reverses parse: -3 is written as "3", 3 as "+3", and 0 stays "0".
		if(retNum != null && !retNum.equals("0")){
			if(retNum.startsWith("-")){
				retNum = retNum.substring(1);
			}else {
				retNum = "+"+retNum;
			}
		}
		String retUnit = unit.getFilterValue();
		return retNum == null || retUnit == null ? null : retNum + " "+ retUnit;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterDisp() {
		String sNum = num.getFilterDisp(), sUnit = unit.getFilterDisp();
		return sNum == null || sUnit == null ? null : sNum +" "+sUnit;
	}

	public FilterInt getNum() {
		return num;
	}

	public FilterSingleChoice getUnit() {
		return unit;
	}

	public String getAbsoluteDateString(boolean start){
		Date date = getAbsoluteDate(start);
		return date == null ? null : CalendarUtil.getDateString(date);
	}

	public Date getAbsoluteDate(boolean start){
		return getStartEndDate(start);
	}

	protected Date getStartDate(){
		return getStartEndDate(true);
	}

	protected Date getEndDate(){
		return getStartEndDate(false);
	}

	/**
	 * Computes the absolute start or end date relative to today.
	 */
	private Date getStartEndDate(boolean start){
		Date date = null;
		// The cast brings back the subclass that the fields hold; this local shadows the unit
		// field.
		FilterRelativeDateUnit unit = (FilterRelativeDateUnit)getUnit();
		if(unit != null){
			int selUnit = unit.getSelectNum();
			if(selUnit > -1 && num != null){
				Integer intNum = num.getInt();
				// Unit indices of DATE_UNIT.length or more give null, and so does an index below
				// the length that no case handles (the default branch).
				if(intNum != null && selUnit < EPFilterDateTime.DATE_UNIT.length){
					date = new Date();

					// initialize on start
					switch(selUnit){
						case 6:// week
						CalendarUtil.setFirstDayOfWeek(date);
						break;
						case 7:// month
						date.setDate(1);
						break;
						// Moves to the first month of the quarter, counting months from 0; for
						// example month 4 becomes 3, while months 0, 3, 6 and 9 stay unchanged.
						case 8:// quarter
						int month = date.getMonth();
						if((month % 3) > 0){
							date.setMonth(month - (month % 3));
						}
						date.setDate(1);
						break;
						case 9:// year
						date.setDate(1);
						date.setMonth(0);
						break;
					}

					// add intervals
					switch(selUnit){
						// Minutes and hours are turned into whole days by integer division, which
						// rounds toward zero: -30 minutes adds nothing and -1500 minutes adds -1
						// day.
						case 0:	// minute
						CalendarUtil.addDaysToDate(date, intNum/(24*60));
						break;
						case 1:	// hour
						CalendarUtil.addDaysToDate(date, intNum/24);
						break;
						case 2:	// day
						CalendarUtil.addDaysToDate(date, intNum);
						break;
						case 3: // week
						case 6:
						CalendarUtil.addDaysToDate(date, 7*intNum);
						break;
						case 4: // month
						case 7:
						CalendarUtil.addMonthsToDate(date, intNum);
						break;
						case 5: // year
						case 9:
						CalendarUtil.addMonthsToDate(date, 12*intNum);
						break;
						case 8: // quarter
						CalendarUtil.addMonthsToDate(date, 3*intNum);
						break;
						default:
						date = null;
						break;
					}

					// to end
					if(date != null && !start){
						switch(selUnit){
							case 3:	// week
							case 6:	// week
							case 7:	// month
							case 8:	// quarter
							case 9: // year
							CalendarUtil.addDaysToDate(date, -1);
							break;
						}
					}
				}
			}
		}
		return date;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(String value) {
		return filtered(new FilterDate(value));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(FilterData other) {
		boolean thisIsNull = this.isNull();
		boolean otherIsNull = other == null || other.isNull();
		if(thisIsNull && otherIsNull){
			return true;
		}if(thisIsNull != otherIsNull){
			return false;
		}if(!(other instanceof FilterDate)){
			return false;
		}
		Date otherDate = ((FilterDate)other).getDate();
		Date from = getStartEndDate(true), to = getStartEndDate(false);
		// Both bounds come from this same offset and unit, and the test includes both ends. A
		// bound that cannot be computed makes every non-empty value fail.
		return from == null || to == null || otherDate == null ? false :
		otherDate.compareTo(from) >= 0 && otherDate.compareTo(to) <= 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compareTo(FilterData other) {
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isNull() {
		// Empty means no end date can be computed: there is no unit, no selection, no count, or
		// the unit index is not handled.
		return getStartEndDate(false) == null;
	}
}
