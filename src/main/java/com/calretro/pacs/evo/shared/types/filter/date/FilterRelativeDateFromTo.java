/*
 * Presents a range of two relative dates, held in a RelativeDateFromTo, as a FilterData. Parsing,
 * the stored value, matching and the start and end dates are handed to that object. getFilterDisp
 * replaces the usual display with a short name from EPFilterDateTime.DATE_ABSTRACTS when the
 * stored value matches one of its keys. getAbsoluteDateFromToString resolves the from bound to the
 * start of its period and the to bound to the end of its period, then joins them.
 */
package com.calretro.pacs.evo.shared.types.filter.date;

import com.calretro.pacs.evo.client.list.gui.top.filter.popup.date.EPFilterDateTime;
import com.calretro.pacs.modules.gwt.descriptors.filter.FilterData;
import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.Date;

public class FilterRelativeDateFromTo extends FilterData {
	private RelativeDateFromTo data;

	public FilterRelativeDateFromTo(){
		data = new RelativeDateFromTo();
	}

	public FilterRelativeDateFromTo(RelativeDateFromTo pData){
		data = pData;
	}

	public FilterRelativeDateFromTo(String value) {
		data = new RelativeDateFromTo(value);
	}

	public FilterRelativeDateFromTo(FilterRelativeDate pFrom, FilterRelativeDate pTo) {
		data = new RelativeDateFromTo(pFrom, pTo);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void parse(String value) {
		data.parse(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterValue() {
		return data == null ? null : data.getFilterValue();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFilterDisp() {
		String ret = data.getFilterDisp();
		String shortName = null;
		if(ret != null){
			String key = getFilterValue();
			for(ListItemString elem : EPFilterDateTime.DATE_ABSTRACTS){
				// A key that begins with "0" is also tried with a "+" in front, so a list key
				// written as "+0..." matches a value stored with an unsigned zero.
				if(key != null && (key.equals(elem.getKey()) || (key.startsWith("0")
				&& ("+"+key).equals(elem.getKey())))){
					shortName = (String)elem.getValue();
					break;
				}
			}
		}
		return shortName != null ? shortName : ret;
	}

	public RelativeDateFromTo getFilterData() {
		return data;
	}

	public String getAbsoluteDateFromToString() {
		if(data != null){
			FilterRelativeDate frDate = data.getFrom();
			// The from bound uses the start date of its offset and the to bound uses the end date,
			// so each bound covers its whole period.
			String from = frDate == null ? null : frDate.getAbsoluteDateString(true);
			frDate = data.getTo();
			String to = frDate == null ? null : frDate.getAbsoluteDateString(false);
			return data.getFromTo(from, to, "-");
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(String value) {
		return data.filtered(value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean filtered(FilterData other) {
		return data.filtered(other);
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
		return data == null ||  data.isNull();
	}

	public Date getStartDate(){
		return data == null ? null : data.getStartDate();
	}

	public Date getEndDate(){
		return data == null ? null : data.getEndDate();
	}
}
