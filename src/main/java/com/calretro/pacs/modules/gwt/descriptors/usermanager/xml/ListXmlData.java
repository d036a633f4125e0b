/*
 * Names a list and links it to its ListDescXmlData description. Both fields start null.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.io.Serializable;

public class ListXmlData implements Serializable
{
	private static final long serialVersionUID = 1L;


	protected String name;
	protected ListDescXmlData listDesc;
	
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * Not created on demand, unlike the collections inside the description, so this returns null
	 * until setListDesc is called.
	 */
	public ListDescXmlData getListDesc()
	{
		return listDesc;
	}
	
	public void setListDesc(ListDescXmlData listDesc)
	{
		this.listDesc = listDesc;
	}
	
}
