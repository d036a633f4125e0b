/*
 * Describes one cell of a list layout: a column id, a style string, a width string and a list of
 * format items. Its element type is fixed to CELL.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import com.calretro.pacs.modules.gwt.descriptors.list.ListItemString;

import java.util.ArrayList;
import java.util.List;

/**
 * Every instance reports CELL from getType, since the only constructor passes that type up and
 * type has no setter.
 */
public class LayoutXmlCell extends LayoutXmlElem
{
	private static final long serialVersionUID = 1L;
	
	
	protected String colId;
	protected String layoutStyle;
	protected String layoutWidth;
	/**
	 * Created on demand by its getter, so getFormatList never returns null.
	 */
	protected List<ListItemString> formatList; 
	
	
	public LayoutXmlCell()
	{
		super(LIST_TYPE.CELL);
	}
	
	public String getColId()
	{
		return colId;
	}
	
	public void setColId(String colId)
	{
		this.colId = colId;
	}
	
	public String getLayoutStyle()
	{
		return layoutStyle;
	}
	
	public void setLayoutStyle(String layoutStyle)
	{
		this.layoutStyle = layoutStyle;
	}
	
	public String getLayoutWidth()
	{
		return layoutWidth;
	}
	
	public void setLayoutWidth(String layoutWidth)
	{
		this.layoutWidth = layoutWidth;
	}
	
	/**
	 * Keeps the list it creates, so items added through the result stay in this cell until
	 * setFormatList replaces the list.
	 */
	public List<ListItemString> getFormatList()
	{
		if (formatList == null)
			formatList = new ArrayList<ListItemString>();
		
		return formatList;
	}
	
	public void setFormatList(List<ListItemString> formatList)
	{
		this.formatList = formatList;
	}
}
