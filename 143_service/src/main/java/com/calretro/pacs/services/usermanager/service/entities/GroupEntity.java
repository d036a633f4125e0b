/*
 * Holds one group row: its id, two rights strings, a version number, a location-needed value and a
 * timezone. GroupEntityManager fills it from the database and writes it back. Until they are set,
 * the object fields stay null and the version stays 0.
 */
package com.calretro.pacs.services.usermanager.service.entities;

import mellevex.types.enumeration.IMTypeyd;

public class GroupEntity
{
	private String id;
	private String rights;
	private String hardRights;
	/**
	 * Stored as an int column, so a SQL NULL read back becomes 0.
	 */
	private int version;
	private IMTypeyd.Value locationNeeded;
	private String timezone;
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}

	public String getRights()
	{
		return rights;
	}

	public void setRights(String rights)
	{
		this.rights = rights;
	}

	public String getHardRights()
	{
		return hardRights;
	}

	public void setHardRights(String hardRights)
	{
		this.hardRights = hardRights;
	}

	public int getVersion()
	{
		return version;
	}

	public void setVersion(int version)
	{
		this.version = version;
	}

	public IMTypeyd.Value getLocationNeeded()
	{
		return locationNeeded;
	}

	public void setLocationNeeded(IMTypeyd.Value locationNeeded)
	{
		this.locationNeeded = locationNeeded;
	}

	public String getTimezone()
	{
		return timezone;
	}

	public void setTimezone(String timezone)
	{
		this.timezone = timezone;
	}
	
}
