/*
 * Implements the licensing facade by asking TabBean for the current license and turning its
 * IMException into a LicenseException that keeps only the message; user creation is also checked
 * against the licensed user count.
 */
package com.calretro.pacs.services.licensing.service;

import com.calretro.pacs.common.descriptors.stuff.LicenseInfo;
import com.calretro.pacs.services.licensing.client.exceptions.LicenseException;
import com.calretro.pacs.services.licensing.client.interfaces.LicensingFacade;

import mellevex.exception.IMException;
import mellevex.http.tabs.TabBean;

public class Licensing implements LicensingFacade
{
	
	@Override
	public void checkLicense() throws LicenseException 
	{
		try 
		{
			TabBean.checkLicense(false);
		}
		catch (IMException e)
		{
			throw new LicenseException(e.getMessage());
		}
	}

	@Override
	public void validateUserCreation(int numberOfUsers) throws LicenseException 
	{
		LicenseInfo def = null;
		try 
		{
			def = TabBean.checkLicense(false);
		}
		catch (IMException e)
		{
			throw new LicenseException(e.getMessage());
		}
		
		// A user count of zero means no limit. With a count of 5, a numberOfUsers of 5 is rejected
		// and 4 passes.
		if ((def.getUserCount() != 0) && (numberOfUsers >= def.getUserCount()))
		{
			throw new LicenseException("You have a license for only " + def.getUserCount() + " users on your system!");
		}
	}

}
