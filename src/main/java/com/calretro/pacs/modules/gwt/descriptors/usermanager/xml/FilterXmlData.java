/*
 * Holds one filter of a list as five strings: the column id, the value, the condition, the filter
 * type and an additional string.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;

/**
 * Neither equals nor hashCode is overridden, so in the HashSets that hold filters, two filters
 * with equal fields still count as different entries.
 */
public class FilterXmlData implements Serializable
{
	private static final long serialVersionUID = 1L;


	protected String colId;
	/**
	 * Unlike the other fields this one is private, so subclasses must go through getValue and
	 * setValue.
	 */
	private String value;
	protected String condition;
	protected String filterType;
	protected String additional;

	
	public String getColId()
	{
		return colId;
	}
	
	public void setColId(String colId)
	{
		this.colId = colId;
	}
	
	public String getCondition()
	{
		return condition;
	}
	
	public void setCondition(String condition)
	{
		this.condition = condition;
	}
	
	public String getFilterType()
	{
		return filterType;
	}
	
	public void setFilterType(String filterType)
	{
		this.filterType = filterType;
	}
	
	public String getAdditional()
	{
		return additional;
	}
	
	public void setAdditional(String additional)
	{
		this.additional = additional;
	}


	public String getValue()
	{
		return value;
	}


	public void setValue(String value)
	{
		this.value = value;
	} 
	
	
}
