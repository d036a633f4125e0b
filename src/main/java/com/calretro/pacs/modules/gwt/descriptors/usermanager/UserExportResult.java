/*
 * Collects what a user export produces: the groups and users to write, plus every export or import
 * exception gathered along the way. Callers fill it through addException and the setters, or by
 * adding to the live collections the getters return.
 */
package com.calretro.pacs.modules.gwt.descriptors.usermanager;

import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.GroupXmlData;
import com.calretro.pacs.modules.gwt.descriptors.usermanager.xml.UserXmlData;
import com.calretro.pacs.modules.gwt.exception.usermanager.ExportImportException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserExportResult implements Serializable
{
	private static final long serialVersionUID = 1L;


	/**
	 * Starts empty rather than null, so callers can read the list without checking for null.
	 */
	protected List<ExportImportException> exceptions = new ArrayList<ExportImportException>();
	/**
	 * These sets start empty, but setGroups and setUsers replace them with whatever is passed,
	 * null included.
	 */
	protected Set<GroupXmlData> groups = new HashSet<GroupXmlData>();
	protected Set<UserXmlData> users = new HashSet<UserXmlData>();


	/**
	 * Appends in call order and keeps duplicates. The same list is returned by getExceptions, so
	 * later additions show up there too.
	 */
	public void addException(ExportImportException exception)
	{
		exceptions.add(exception);
	}
	
	
	//------------------------------------------------------------------------------------------------------------
	// getters and setters
	//------------------------------------------------------------------------------------------------------------

	public List<ExportImportException> getExceptions()
	{
		return exceptions;
	}

	public Set<GroupXmlData> getGroups()
	{
		return groups;
	}
	
	public void setGroups(Set<GroupXmlData> groups)
	{
		this.groups = groups;
	}
	
	public Set<UserXmlData> getUsers()
	{
		return users;
	}
	
	public void setUsers(Set<UserXmlData> users)
	{
		this.users = users;
	}
}
