/*
 * Describes how a list is shown: sort order, filters, background color, header flag, conditional
 * backgrounds, compound and container names, and a layout tree. Each collection getter creates an
 * empty collection on first access, and each setter may put null back.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListDescXmlData implements Serializable
{
	private static final long serialVersionUID = 1L;


	/**
	 * A List rather than a Set, so the sort entries keep their order and may repeat.
	 */
	protected List<SortXmlData> sorts;
	protected Set<FilterXmlData> filters;
	protected String bgColor;
	/**
	 * A primitive boolean, so it defaults to false and, unlike the collections, never reads as
	 * null.
	 */
	protected boolean showHeader;
	/**
	 * Each conditional background carries its own filter set, separate from filters above.
	 */
	protected Set<CondBgXmlData> condBgs;
	protected Set<String> compounds;
	protected Set<String> containers;
	/**
	 * Can be any LayoutXmlElem subclass, so readers use getType to find out what it is. It stays
	 * null until set, since no getter creates it.
	 */
	protected LayoutXmlElem layout;
	
	
	/**
	 * Same lazy pattern as the other collection getters: null becomes a new empty collection,
	 * which is stored and returned on later calls.
	 */
	public List<SortXmlData> getSorts()
	{
		if (sorts == null)
			sorts = new ArrayList<SortXmlData>();
		
		return sorts;
	}
	
	public void setSorts(List<SortXmlData> sorts)
	{
		this.sorts = sorts;
	}
	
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
	
	public String getBgColor()
	{
		return bgColor;
	}
	
	public void setBgColor(String bgColor)
	{
		this.bgColor = bgColor;
	}
	
	public boolean isShowHeader()
	{
		return showHeader;
	}
	
	public void setShowHeader(boolean showHeader)
	{
		this.showHeader = showHeader;
	}
	
	public Set<CondBgXmlData> getCondBgs()
	{
		if (condBgs == null)
			condBgs = new HashSet<CondBgXmlData>();
		
		return condBgs;
	}
	
	public void setCondBgs(Set<CondBgXmlData> condBgs)
	{
		this.condBgs = condBgs;
	}
	
	public Set<String> getCompounds()
	{
		if (compounds == null)
			compounds = new HashSet<String>();
		
		return compounds;
	}
	
	public void setCompounds(Set<String> compounds)
	{
		this.compounds = compounds;
	}
	
	public Set<String> getContainers()
	{
		if (containers == null)
			containers = new HashSet<String>();
		
		return containers;
	}
	
	public void setContainers(Set<String> containers)
	{
		this.containers = containers;
	}
	
	/**
	 * Unlike the collection getters, this returns null when no layout was set.
	 */
	public LayoutXmlElem getLayout()
	{
		return layout;
	}
	
	public void setLayout(LayoutXmlElem layout)
	{
		this.layout = layout;
	}
	
}
