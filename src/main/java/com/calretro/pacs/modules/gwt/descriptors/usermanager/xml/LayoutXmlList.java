package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.util.ArrayList;
import java.util.List;

/**
 * A row or a column of an exported worklist layout: the layout elements in it, in order.
 */
public class LayoutXmlList extends LayoutXmlElem
{
	private static final long serialVersionUID = 1L;

	private List<LayoutXmlElem> list = new ArrayList<LayoutXmlElem>();

	public LayoutXmlList(LIST_TYPE type)
	{
		super(type);
	}

	/**
	 * Returns the live list.
	 */
	public List<LayoutXmlElem> getList()
	{
		return list;
	}
}
