/*
 * Holder of fixed placeholder answers that User exposes through getTtrbic.
 */
package com.calretro.pacs.services.usermanager.client.descriptors;

import java.io.Serializable;

public class ThingsToRefactorButItCompiles implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public boolean isStatic()
	{
		return false;
	}

	public boolean isReseller()
	{
		return false;
	}
	
	public String getUserProperty(String name) 
	{
		// Always "nope", whatever the name.
		String propValue="nope";
		return propValue;
	}
	
	public String getTimeZone()
	{
		return null;
	}
}
