/*
 * Pairs a background color with a set of filters, describing one conditional background entry of a
 * list description.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class CondBgXmlData implements Serializable
{
	private static final long serialVersionUID = 1L;


	protected String color;
	protected Set<FilterXmlData> filters;
	
	
	public String getColor()
	{
		return color;
	}
	
	public void setColor(String color)
	{
		this.color = color;
	}
	
	/**
	 * Creates the set on first access, so after setFilters(null) the next call returns a new empty
	 * set rather than null.
	 */
	public Set<FilterXmlData> getFilters()
	{
		if (filters == null)
			filters = new HashSet<FilterXmlData>();
		
		return filters;
	}
	
	public void setFilters(Set<FilterXmlData> filters)
	{
		this.filters = filters;
	}
	
}
