/*
 * Pulls the filter and display values of the PANM and PDOB columns out of a filter list. Each
 * value stays "" when its column is absent, and when a column appears more than once, the last
 * entry wins. The getters return the captured strings unchanged.
 */
package com.calretro.pacs.evo.client.list.gui;

import com.calretro.pacs.modules.gwt.descriptors.domain.FilterDataElem;

import java.util.List;

public class OutsideScopeSearchValues
{

	private String pnFilterValue    = "";
	private String pdobFilterValue  = "";
	private String pnDisplayValue   = "";
	private String pdobDisplayValue = "";
	
	public OutsideScopeSearchValues(List<FilterDataElem> filterData)
	{
		for(FilterDataElem filter : filterData)
		{
			if (filter.getColId().equals("PANM"))
			{
				this.pnFilterValue = filter.getValue().getFilterValue();
				this.pnDisplayValue = filter.getValue().getFilterDisp();
			}
			if (filter.getColId().equals("PDOB"))
			{
				this.pdobFilterValue = filter.getValue().getFilterValue();
				this.pdobDisplayValue = filter.getValue().getFilterDisp();
			}
		}
	}
	
	public String getPnFilterValue()
	{
		return pnFilterValue;
	}
	
	public String getPdobFilterValue()
	{
		return pdobFilterValue;
	}
	
	public String getPnDisplayValue()
	{
		return pnDisplayValue;
	}
	
	public String getPdobDisplayValue()
	{
		return this.pdobDisplayValue;
	}
}
