/*
 * Pairs the XML data of a viewer profile backup with a list of viewer session strings for one
 * page. Both are fixed at construction and only read afterwards.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.ViewerProfileBackupXmlData;

import java.io.Serializable;
import java.util.List;

public class ViewerProfileBackupPageData implements Serializable
{
	private static final long serialVersionUID = 1L;


	private ViewerProfileBackupXmlData xmlData;
	private List<String> viewerSessionList;
	
	
	/**
	 * Leaves both fields null. Only subclasses and code in this package can call it.
	 */
	protected ViewerProfileBackupPageData()
	{
		
	}
	
	/**
	 * Stores the given references as they are, without copying or checking for null.
	 */
	public ViewerProfileBackupPageData(ViewerProfileBackupXmlData xmlData, List<String> viewerSessionList)
	{
		this.xmlData = xmlData;
		this.viewerSessionList = viewerSessionList;
	}

	
	public ViewerProfileBackupXmlData getXmlData()
	{
		return xmlData;
	}
	
	public List<String> getViewerSessionList()
	{
		return viewerSessionList;
	}
	
}
