/*
 * Holds one group's XML data on top of the shared user and group fields. Group identity comes from
 * id alone, so equals ignores every other field.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager.xml;

import java.util.HashSet;
import java.util.Set;

public class GroupXmlData extends UserGroupCommonXmlData
{
	private static final long serialVersionUID = 1L;


	/**
	 * The only field equals compares, so two groups with the same id match even when their time
	 * zones or start pages differ.
	 */
	protected String id;
	protected String defaultStartPage;
	protected String locationNeeded;
	protected String reportEdit;
	protected String timezone;
	/**
	 * Created on demand by its getter, unlike the other fields.
	 */
	protected Set<String> visibleGroupIdsForMessaging;
	protected String viewerVersion;


	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getDefaultStartPage()
	{
		return defaultStartPage;
	}

	public void setDefaultStartPage(String defaultStartPage)
	{
		this.defaultStartPage = defaultStartPage;
	}

	public String getLocationNeeded()
	{
		return locationNeeded;
	}

	public void setLocationNeeded(String locationNeeded)
	{
		this.locationNeeded = locationNeeded;
	}

	public String getReportEdit()
	{
		return reportEdit;
	}

	public void setReportEdit(String reportEdit)
	{
		this.reportEdit = reportEdit;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}

	/**
	 * Returns a new empty set while the field is null, and the same set after that, so callers can
	 * add ids directly.
	 */
	public Set<String> getVisibleGroupIdsForMessaging()
	{
		if (visibleGroupIdsForMessaging == null)
			visibleGroupIdsForMessaging = new HashSet<String>();

		return visibleGroupIdsForMessaging;
	}

	public void setVisibleGroupIdsForMessaging(Set<String> visibleGroupIdsForMessaging)
	{
		this.visibleGroupIdsForMessaging = visibleGroupIdsForMessaging;
	}

	public String getViewerVersion()
	{
		return viewerVersion;
	}

	public void setViewerVersion(String viewerVersion)
	{
		this.viewerVersion = viewerVersion;
	}

	/**
	 * Compares only id: a group with id "radiology" equals any other GroupXmlData, or subclass of
	 * it, with id "radiology", and two groups whose ids are both null are equal. A group with a
	 * null id never equals one with a non-null id.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof GroupXmlData))
			return false;
		GroupXmlData other = (GroupXmlData) obj;
		if (id == null)
		{
			return other.id == null ? true : false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}


}
